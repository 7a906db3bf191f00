/*
 * Checks the announcements screen for two user types against a MockWebServer holding one queued
 * /api/ShowNotices reply. A type 1 sign-in gets a single list titled with the class name and no
 * tabs. A type 3 sign-in gets Create and Previous tabs whose fragments carry the teacher's class
 * id in their arguments. In both cases one ShowNotices request is sent, and its single notice must
 * appear in the recyclerPreviousWork list.
 */
package com.belmeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.Fragment.NewNoticeFragment;
import com.belmeto.Fragment.PreviousNoticeFragment;
import com.belmeto.R;
import com.belmeto.TestSupport;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The announcement screen: the admin's single list, and the Create/Previous tabs of everyone else. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTabActivityTest {

    /**
     * Prefix of the intent extra keys, which the tab fragments also use as argument keys.
     */
    private static final String X = "belmeto.intent.extra.";
    /**
     * A single notice whose title is the only text the list assertion checks.
     */
    private static final String ONE_NOTICE = "{\"Status\":\"Success\",\"Message\":\"\",\"ShowNotices\":[{\"NoticeId\":5,"
            + "\"Title\":\"Sports day\",\"Description\":\"Friday\",\"DueDate\":\"03/05/2024\",\"NoticeCreationDate\":\"03/01/2024\"}]}";

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Only one reply is queued per test, so each test expects exactly one ShowNotices request.
        server.enqueue(new MockResponse().setBody(ONE_NOTICE));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private NoticeTabActivity start(Intent intent) {
        // Sets the component on the caller's intent, so tests only need to supply extras.
        intent.setClass(RuntimeEnvironment.getApplication(), NoticeTabActivity.class);
        return Robolectric.buildActivity(NoticeTabActivity.class, intent).setup().get();
    }

    private JsonObject noticesRequest() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/ShowNotices", request.getPath());
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static void assertShowsSportsDay(NoticeTabActivity activity) {
        // The same list id is found in both modes: in the admin's single list and in the Previous
        // tab.
        RecyclerView list = activity.findViewById(R.id.recyclerPreviousWork);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(TestSupport.texts(list).contains("Sports day"));
    }

    @Test
    public void adminSeesTheServersAnnouncementsAlone() throws Exception {
        TestSupport.signIn(1, server);
        NoticeTabActivity activity = start(new Intent().putExtra(X + "CLASS_NAME", "5A"));

        JsonObject body = noticesRequest();
        assertEquals("31", body.get("UserId").getAsString());
        // The admin request carries UserId "31" and no TeacherClassId field at all.
        assertFalse(body.has("TeacherClassId"));
        assertEquals("Announcements - 5A", activity.getSupportActionBar().getTitle().toString());
        // For this user type the tab strip is gone and only the list is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
        assertShowsSportsDay(activity);
    }

    @Test
    public void teacherGetsCreateAndPreviousTabs() throws Exception {
        TestSupport.signIn(3, server);
        NoticeTabActivity activity = start(new Intent().putExtra(X + "TEACHER_CLASS_ID", 7));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Create", tabs.getTabAt(0).getText().toString());
        assertEquals("Previous", tabs.getTabAt(1).getText().toString());
        // The Create tab is shown first and receives the class id from the intent as a fragment
        // argument.
        assertTrue(shown(activity) instanceof NewNoticeFragment);
        assertEquals(7, shown(activity).getArguments().getInt(X + "TEACHER_CLASS_ID"));

        // Switching to Previous replaces the fragment in pagerNew. Because noticesRequest checks
        // the path of the very next request, the Create tab must not have sent any other request
        // first.
        tabs.getTabAt(1).select();
        TestSupport.waitFor(() -> shown(activity) instanceof PreviousNoticeFragment);
        // The Previous tab's fragment receives APPROVAL_STATUS true, and its load sends the user
        // id and TeacherClassId 7 as numbers.
        assertTrue(shown(activity).getArguments().getBoolean(X + "APPROVAL_STATUS"));
        JsonObject body = noticesRequest();
        assertEquals(31, body.get("UserId").getAsInt());
        assertEquals(7, body.get("TeacherClassId").getAsInt());
        assertShowsSportsDay(activity);
    }

    private static Fragment shown(NoticeTabActivity activity) {
        // Reads whichever fragment currently occupies the pagerNew container, which is how tab
        // switches are observed.
        return activity.getSupportFragmentManager().findFragmentById(R.id.pagerNew);
    }
}
