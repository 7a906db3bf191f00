/*
 * Opens PreviewActivity with every extra a Notice preview carries and checks the result. The texts
 * must show, with the description's HTML tags dropped. The image strip must hold one entry per
 * image plus one for the file. Tapping the image opens it full screen by its URI string. Tapping
 * the file opens a view intent for a content URI with the PDF MIME type.
 */
package com.belmeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.belmeto.R;
import com.belmeto.TestSupport;
import com.belmeto.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private static final String X = "belmeto.intent.extra.";

    @Test
    public void previewShowsTheNoticeItsImagesAndItsPdf() throws Exception {
        ViewDetailsActivityTest.forgetProviderRoots();
        // The PDF must exist under the app's files directory, because the file path extra is
        // turned into a provider content URI.
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notice.pdf");
        pdf.createNewFile();
        ArrayList<Uri> images = new ArrayList<>(Arrays.asList(Uri.parse("file:///sdcard/DCIM/trip.jpg")));
        Activity activity = Robolectric.buildActivity(PreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra(X + "CALL_FROM", "Notice").putExtra(AppUtils.EXTRA_TITLE, "Trip").putExtra(X + "DATE", "Mar 05, 2024")
                .putExtra(X + "DESCRIPTION", "<b>Bring</b> lunch").putExtra(X + "SELECTED_DATE", "Mar 01, 2024").putExtra(X + "CLASS_NAME", "5A")
                .putParcelableArrayListExtra(X + "IMAGES", images).putExtra(AppUtils.EXTRA_FILE_PATH, pdf.getPath())).setup().get();
        // The description is set as "<b>Bring</b> lunch" but shown as "Bring lunch", which shows
        // the HTML is parsed rather than displayed raw.
        assertTrue(TestSupport.texts(activity.findViewById(android.R.id.content)).containsAll(Arrays.asList(
                "Trip", "Mar 05, 2024", "Bring lunch", "Mar 01, 2024", "5A")));

        ViewGroup strip = activity.findViewById(R.id.linearImage);
        // One image plus one PDF make two strip entries. Each entry is a group whose first child
        // takes the tap.
        assertEquals(2, strip.getChildCount());
        ((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageFullViewActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("file:///sdcard/DCIM/trip.jpg", full.getStringExtra(AppUtils.EXTRA_IMAGE_URL));
        ((ViewGroup) strip.getChildAt(1)).getChildAt(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The file path extra comes back as a content URI under the provider's app_files path, not
        // as a file URI.
        assertEquals("content://com.belmeto.provider/app_files/notice.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
    }
}
