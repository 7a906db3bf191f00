/*
 * Checks how NotificationDetailActivity routes a tapped push. The tap helper builds an intent that
 * carries the push values under the AppUtils keys and runs the activity through setup, so the
 * routing happens before the test reads anything. Each test then takes the one activity that was
 * started, if any. Every known type must forward the same values under the target screen's extra
 * keys and then finish. An unknown type or an empty intent must start nothing and still finish.
 */
package com.belmeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.belmeto.Fragment.PreviousWarningCardFragment;
import com.belmeto.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationDetailActivityTest {

    @Test
    public void eachPushTypeStartsItsScreenWithTheRenamedExtrasAndFinishes() {
        // The types and the expected screens are parallel arrays: entry i of one pairs with entry
        // i of the other, so both must change together.
        String[] types = {"Notice", "work", "WCardApproval", "WCardParent", "ParentNoteComment", "Outpass"};
        Class<?>[] screens = {NotificationViewActivity.class, NotificationViewActivity.class, AdminWaningCardActivity.class,
                FragmentHolderActivity.class, AdminNoteDetailActivity.class, OutpassActivity.class};
        for (int i = 0; i < types.length; i++) {
            NotificationDetailActivity activity = tap(types[i]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Bundle extras = started.getExtras();
            // Each forwarded value is the tap's own string moved from an NTF key to an intent
            // extra key. Only the parent id keeps its AppUtils key.
            assertEquals("Notification", extras.getString("extra_activity_from"));
            assertEquals("7", extras.getString("belmeto.intent.extra.ID"));
            assertEquals(types[i], extras.getString("belmeto.intent.extra.NOTICE_TYPE"));
            assertEquals("4", extras.getString("belmeto.intent.extra.CLASS_ID"));
            assertEquals("21", extras.getString(AppUtils.NTF_PARENT_ID));
            assertEquals("11", extras.getString("belmeto.intent.extra.STUDENT_ID"));
            assertTrue(activity.isFinishing());
        }
        // A fresh tap is needed here because getNextStartedActivity already consumed the earlier
        // intents. The parent warning card route also names the fragment to show and gives
        // Dashboard as the caller.
        Intent cards = shadowOf(tap("WCardParent")).getNextStartedActivity();
        assertEquals(PreviousWarningCardFragment.TAG, cards.getStringExtra("belmeto.intent.extra.frag_tag"));
        assertEquals("Dashboard", cards.getStringExtra("belmeto.intent.extra.CALL_FROM"));
    }

    @Test
    public void unknownTypeOrNoPayloadStartsNothingButFinishes() {
        NotificationDetailActivity unknown = tap("Birthday");
        assertNull(shadowOf(unknown).getNextStartedActivity());
        assertTrue(unknown.isFinishing());

        // With no extras at all, the routing finds no type, and the screen still has to finish.
        NotificationDetailActivity bare = Robolectric.buildActivity(NotificationDetailActivity.class).setup().get();
        assertNull(shadowOf(bare).getNextStartedActivity());
        assertTrue(bare.isFinishing());
    }

    /**
     * Every value goes in as a string, which is why the forwarded extras are read back with
     * getString.
     */
    private static NotificationDetailActivity tap(String type) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationDetailActivity.class)
                .putExtra(AppUtils.NTF_NOTICE_TYPE, type)
                .putExtra(AppUtils.NTF_ID, "7")
                .putExtra(AppUtils.NTF_CLASS_ID, "4")
                .putExtra(AppUtils.NTF_PARENT_ID, "21")
                .putExtra(AppUtils.NTF_STUDENT_ID, "11");
        return Robolectric.buildActivity(NotificationDetailActivity.class, push).setup().get();
    }
}
