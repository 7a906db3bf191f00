/*
 * Robolectric tests for ViewDetailsActivity, which shows one work or notice, either from intent
 * extras or loaded by id, and from there approves, edits, deletes, enables comments, downloads
 * attachments and solutions, and opens other screens. A dispatcher answers each request from the
 * replies map by path and returns 404 when no reply is set; it records every path so tests can
 * count fetches. Each test starts signed in as user type 3 with an empty download folder, cleared
 * FileProvider roots and a PDF viewer registered, and tests needing another user sign in again
 * before opening the screen. The take(), click(), next() and menu() helpers idle the main looper
 * or wait, so asynchronous calls settle before the assertions run.
 */
package com.belmeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.belmeto.R;
import com.belmeto.TestSupport;
import com.belmeto.model.Recipient;
import com.belmeto.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ViewDetailsActivityTest {

    /**
     * Prefix for most of the screen's intent extra keys, e.g. X + WORK_ID.
     */
    private static final String X = "belmeto.intent.extra.";
    /**
     * The order of the four attachments sets the thumbnail index: 0 pdf, 1 jpg, 2 doc, 3 m4a.
     */
    private static final String ATTACHMENTS = "[{\"FileName\":\"notes.pdf\",\"Type\":\"pdf\"},{\"FileName\":\"pic.jpg\",\"Type\":\"jpg\"},"
            + "{\"FileName\":\"sheet.doc\",\"Type\":\"doc\"},{\"FileName\":\"talk.m4a\",\"Type\":\"m4a\"}]";
    private final MockWebServer server = new MockWebServer();
    /**
     * Both collections are concurrent because the dispatcher runs on the server's threads while
     * the test thread writes replies and reads paths; replies may be replaced mid-test, as the
     * status test does.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Tests compare the files written here with the content URIs the screen opens.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "BelmeTo");

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path is recorded, even unanswered ones, so a test can prove that a file
                // was or was not fetched.
                paths.add(request.getPath());
                String body = replies.get(request.getPath());
                // The 404 for an unset path is what makes the gone.pdf download fail.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        TestSupport.signIn(3, server);
        // Must run before any screen builds a content URI; otherwise roots cached for an earlier
        // test's folders would be used.
        forgetProviderRoots();
        folder.mkdirs();
        // Removing leftovers means a repeat click can only be served from a file this test wrote.
        for (File f : folder.listFiles()) {
            f.delete();
        }
        // A PDF viewer, so the screen finds an app for its view intent.
        ComponentName viewer = new ComponentName("com.viewer", "com.viewer.Pdf");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        // Registering the activity and an ACTION_VIEW filter for application/pdf lets the package
        // manager resolve the PDF view intents.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** FileProvider keeps its roots in a static cache, while Robolectric gives each test new folders. */
    static void forgetProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Intent details(String callFrom) {
        // Every details intent carries WORK_ID 12, which tests expect back as WorkId, NoticeId, Id
        // or a forwarded extra.
        return new Intent(RuntimeEnvironment.getApplication(), ViewDetailsActivity.class)
                .putExtra(X + "CALL_FROM", callFrom).putExtra(X + "WORK_ID", 12);
    }

    private static ViewDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(ViewDetailsActivity.class, intent).setup().get();
    }

    /** Runs the main looper until a request to the path comes (others are skipped); its JSON body. */
    private JsonObject take(String path) throws Exception {
        // Requests to other paths are taken off the queue and dropped, so a later take() for such
        // a path will not see them.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper each round lets callbacks from earlier responses run and send
            // the next request.
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest request = server.takeRequest(10, TimeUnit.MILLISECONDS);
            if (request != null && request.getPath().equals(path)) {
                String body = request.getBody().readUtf8();
                // An empty body becomes an empty JsonObject instead of a parse error.
                return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            }
        }
        throw new AssertionError("no request to " + path);
    }

    private static List<String> texts(Activity activity) {
        return TestSupport.texts(activity.findViewById(android.R.id.content));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // Waits until an intent is started, then removes it, so each call consumes exactly one.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Visibility of the delete, comments and seen items, e.g. "101". */
    private static String menu(Activity activity) {
        // The 100 ms idle lets menu updates posted after creation apply before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        String shown = "";
        // One digit per id from 1 to 3 in order; findItem must find each id.
        for (int id = 1; id <= 3; id++) {
            shown += menu.findItem(id).isVisible() ? "1" : "0";
        }
        return shown;
    }

    private static void confirm(String message) {
        // The latest AlertDialog must carry exactly this message; its positive button is pressed
        // and the looper idled so the confirmed request goes out.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View thumb(Activity activity, int index) {
        // Each attachment is a child of linearImage, and its clickable thumbnail is that child's
        // first child.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.linearImage)).getChildAt(index)).getChildAt(0);
    }

    private ViewDetailsActivity openWorkById(String attachments) throws Exception {
        // Dates arrive as MM/dd/yyyy and are expected on screen as MMM dd, yyyy, e.g. 03/05/2024
        // as Mar 05, 2024.
        replies.put("/api/getWorkDetails", "{\"Status\":\"Success\",\"Work\":{\"WorkId\":5,\"Type\":\"Homework\",\"Title\":\"Fractions\","
                + "\"Description\":\"Page 4\",\"Subject\":\"Maths\",\"TeacherName\":\"Ms Rao\",\"ClassName\":\"5A\",\"DueDate\":\"03/05/2024\","
                + "\"DueDateTime\":\"03/05/2024 10:00:00\",\"CreatedDate\":\"03/01/2024\",\"Attachments\":" + attachments + "}}");
        // Opening with ID and CALL_FROM Work makes the screen fetch the work instead of reading
        // extras.
        ViewDetailsActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ViewDetailsActivity.class)
                .putExtra(X + "CALL_FROM", "Work").putExtra(X + "ID", 5));
        assertEquals(5, take("/api/getWorkDetails").get("WorkId").getAsInt());
        // Waiting for the title ensures the loaded reply has been applied before the caller
        // inspects views such as thumbnails.
        TestSupport.waitFor(() -> texts(activity).contains("Fractions"));
        return activity;
    }

    @Test
    public void detailsFromExtrasShowTheWorkAndMarkItSeen() throws Exception {
        // User type 2 replaces the sign-in from setUp for this test.
        TestSupport.signIn(2, server);
        ViewDetailsActivity activity = open(details("HomeWork").putExtra(X + "TYPE", "Homework").putExtra(AppUtils.EXTRA_TITLE, "Fractions")
                .putExtra(X + "DESCRIPTION", "Page 4").putExtra(X + "DATE", "Mar 05, 2024").putExtra(X + "SELECTED_DATE", "Mar 01, 2024")
                .putExtra(X + "SUBJECT", "Maths").putExtra(X + "TEACHER", "Ms Rao").putExtra(X + "CLASS_NAME", "5A"));
        // Every extra appears as text, and the submit button label keeps its trailing space.
        assertTrue(texts(activity).containsAll(Arrays.asList(
                "Homework", "Fractions", "Page 4", "Mar 05, 2024", "Mar 01, 2024", "Maths", "Ms Rao", "5A", "Submit Homework ")));
        // Opening as HomeWork also marks the work seen with WorkId 12 and StudentId 11.
        JsonObject seen = take("/api/markWorkSeen");
        assertEquals(12, seen.get("WorkId").getAsInt());
        assertEquals("11", seen.get("StudentId").getAsString());

        // From PreviousNoticeFragment the screen posts to /api/markNoticeSeen instead, with Id 11.
        open(details("PreviousNoticeFragment"));
        assertEquals("11", take("/api/markNoticeSeen").get("Id").getAsString());
        ViewDetailsActivity notice = open(details("Notice"));
        // For Notice the save button is hidden.
        assertEquals(View.GONE, notice.findViewById(R.id.btnSave).getVisibility());
    }

    @Test
    public void detailsByIdShowTheLoadedWork() throws Exception {
        ViewDetailsActivity activity = openWorkById("[]");
        assertTrue(texts(activity).containsAll(Arrays.asList(
                "Fractions", "Page 4", "Maths", "Ms Rao", "5A", "Mar 05, 2024", "Mar 01, 2024")));
    }

    @Test
    public void approveSendsTheWorkIdAndFinishesOnSuccess() throws Exception {
        replies.put("/api/approveWork", "{\"Status\":\"Success\",\"Message\":\"\"}");
        ViewDetailsActivity activity = open(details("ApprovalFragment"));
        click(activity, R.id.btnSave);
        assertEquals(12, take("/api/approveWork").get("WorkId").getAsInt());
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("Work approved successfully", ShadowToast.getTextOfLatestToast());
        // Success also sets the static refreshNeeded flag, besides the toast and finishing.
        assertTrue(ViewDetailsActivity.refreshNeeded);
    }

    @Test
    public void updateAndDeleteSendTheirRequestsAndCloseWithOk() throws Exception {
        replies.put("/api/updateWorkDescription", "{\"Status\":\"Success\"}");
        replies.put("/api/deleteNotice", "{\"Status\":\"Success\"}");
        ViewDetailsActivity activity = open(details("PreviousWorkFragment").putExtra(X + "APPROVAL_STATUS", 0));
        ((TextView) activity.findViewById(R.id.edtContent)).setText("Page 5");
        // The saved description is read from edtContent at click time, here Page 5, and goes with
        // WorkId 12.
        click(activity, R.id.btnSave);
        JsonObject update = take("/api/updateWorkDescription");
        assertEquals("Page 5", update.get("Description").getAsString());
        assertEquals(12, update.get("WorkId").getAsInt());
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // On a notice with is_delete true, menu item 1 asks for confirmation before posting
        // /api/deleteNotice with NoticeId 12.
        ViewDetailsActivity notice = open(details("PreviousNoticeFragment").putExtra(X + "is_delete", true));
        shadowOf(notice).clickMenuItem(1);
        confirm("Do you want to delete notice ?");
        assertEquals(12, take("/api/deleteNotice").get("NoticeId").getAsInt());
        TestSupport.waitFor(notice::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
    }

    @Test
    public void commentsAreEnabledAfterConfirmingAndThenOpen() throws Exception {
        replies.put("/api/enableComments", "{\"Status\":\"Success\"}");
        ViewDetailsActivity activity = open(details("PreviousWorkFragment").putExtra(X + "APPROVAL_STATUS", 1));
        // The first tap of item 2 asks to enable comments; after the success toast the same item
        // opens CommentActivity with the work id and caller name.
        shadowOf(activity).clickMenuItem(2);
        confirm("Are you want to enable comments for this homework ?");
        assertEquals(12, take("/api/enableComments").get("Id").getAsInt());
        TestSupport.waitFor(() -> "Comment enable for this homework successfully.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(activity).clickMenuItem(2);
        Intent comments = next(activity);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(12, comments.getIntExtra(X + "WORK_ID", 0));
        assertEquals("PreviousWorkFragment", comments.getStringExtra(X + "CALL_FROM"));
    }

    @Test
    public void pdfAttachmentDownloadsIntoTheFolderAndOpensThroughTheProvider() throws Exception {
        // This body becomes the file content that is later read back from the folder.
        replies.put("/WorkImages/SC1/notes.pdf", "%PDF-1.4 notes");
        ViewDetailsActivity activity = openWorkById(ATTACHMENTS);
        thumb(activity, 0).performClick();
        take("/WorkImages/SC1/notes.pdf");
        Intent view = next(activity);
        // The bytes land in folder/notes.pdf and open through a content URI under
        // belmeto_downloads with a read grant and the PDF type.
        assertEquals("%PDF-1.4 notes", new String(Files.readAllBytes(new File(folder, "notes.pdf").toPath())));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.belmeto.provider/belmeto_downloads/notes.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("File Downloaded", ShadowToast.getTextOfLatestToast());

        // A second tap reuses the file on disk: the same URI opens and the path was fetched only
        // once.
        thumb(activity, 0).performClick();
        assertEquals(view.getData(), next(activity).getData());
        assertEquals(1, Collections.frequency(paths, "/WorkImages/SC1/notes.pdf"));
    }

    @Test
    public void imageDocAndAudioAfterAPdfOpenTheirOwnViewers() throws Exception {
        replies.put("/api/getAudioUrl", "{\"Message\":\"http://media.test/talk.m4a\"}");
        ViewDetailsActivity activity = openWorkById(ATTACHMENTS);
        // Non-PDF attachments are opened from this base URL rather than downloaded.
        String base = server.url("/WorkImages/SC1/").toString();
        // The jpg at index 1 opens the slider with a one-item list of its full URL and position 0.
        thumb(activity, 1).performClick();
        Intent slider = next(activity);
        assertEquals(ImageSlideActivtiy.class.getName(), slider.getComponent().getClassName());
        assertEquals(Arrays.asList(base + "pic.jpg"), slider.getStringArrayListExtra(X + "IMAGES"));
        assertEquals(0, slider.getIntExtra(AppUtils.EXTRA_POSITION, -1));

        // The doc opens as ACTION_VIEW of its server URL typed application/msword.
        thumb(activity, 2).performClick();
        Intent doc = next(activity);
        assertEquals(Intent.ACTION_VIEW, doc.getAction());
        assertEquals(base + "sheet.doc", doc.getData().toString());
        assertEquals("application/msword", doc.getType());

        thumb(activity, 3).performClick();
        JsonObject audio = take("/api/getAudioUrl");
        assertEquals("talk.m4a", audio.get("FileName").getAsString());
        assertEquals("SC1", audio.get("SchoolCode").getAsString());
        Intent player = next(activity);
        assertEquals("http://media.test/talk.m4a", player.getData().toString());
        assertEquals("audio/*", player.getType());
    }

    @Test
    public void videoStudyLinkCopyAndSubmitOpenTheirScreens() throws Exception {
        TestSupport.signIn(2, server);
        // A video id, a study link and is_work_submitted true each enable the control this test
        // taps.
        ViewDetailsActivity activity = open(details("HomeWork").putExtra(X + "DESCRIPTION", "Page 4").putExtra(X + "is_work_submitted", true)
                .putExtra(AppUtils.EXTRA_VIDEO_ID, "vid1").putExtra(AppUtils.EXTRA_STUDY_LINK, "https://study.test/read"));
        click(activity, R.id.imgYouTube);
        Intent video = next(activity);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video extra key has no X prefix.
        assertEquals("vid1", video.getStringExtra("con_is_video_id"));
        click(activity, R.id.imgStudyLink);
        assertEquals("https://study.test/read", next(activity).getData().toString());
        click(activity, R.id.img_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the description on the clipboard and shows a toast.
        assertEquals("Page 4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied.", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.btnSubmitHomework);
        Intent submit = next(activity);
        assertEquals(SubmitHomeworkActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals(12, submit.getIntExtra(X + "WORK_ID", 0));
        assertTrue(submit.getBooleanExtra(X + "is_work_submitted", false));
    }

    @Test
    public void menuItemsFollowUserTypeAndItemType() throws Exception {
        // With user type 3, approval status 0 shows delete, comments and seen, while status 1 with
        // enable_is_seen_hide false shows only comments.
        assertEquals("111", menu(open(details("PreviousWorkFragment").putExtra(X + "APPROVAL_STATUS", 0))));
        assertEquals("010", menu(open(details("PreviousWorkFragment").putExtra(X + "APPROVAL_STATUS", 1)
                .putExtra(X + "enable_is_seen_hide", false))));
        // A deletable notice shows only delete.
        assertEquals("100", menu(open(details("PreviousNoticeFragment").putExtra(X + "is_delete", true)
                .putExtra(X + "enable_is_seen_hide", false))));
        TestSupport.signIn(2, server);
        // User type 2 on HomeWork without enable_comment sees no item.
        assertEquals("000", menu(open(details("HomeWork"))));
        TestSupport.signIn(1, server);
        // User type 1 on a notice sees only the seen item, which opens NoticeSeenActivity with ID
        // 12.
        ViewDetailsActivity notice = open(details("PreviousNoticeFragment"));
        assertEquals("001", menu(notice));
        shadowOf(notice).clickMenuItem(3);
        Intent seen = next(notice);
        assertEquals(NoticeSeenActivity.class.getName(), seen.getComponent().getClassName());
        assertEquals(12, seen.getIntExtra(X + "ID", 0));
    }

    @Test
    public void commentsStartOffWhileTheFromDateIsAhead() {
        TestSupport.signIn(2, server);
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        String today = format.format(new Date());
        // 86400000 ms is one day, so tomorrow is strictly ahead of today.
        String tomorrow = format.format(new Date(System.currentTimeMillis() + 86400000L));
        // With enable_comment true, the comments item stays hidden while FROM_DATE is tomorrow and
        // shows once it is today.
        assertEquals("000", menu(open(details("HomeWork").putExtra(X + "enable_comment", true).putExtra(X + "FROM_DATE", tomorrow))));
        assertEquals("010", menu(open(details("HomeWork").putExtra(X + "enable_comment", true).putExtra(X + "FROM_DATE", today))));
    }

    @Test
    public void sentToNamesTheRecipientsEntity() {
        // Gson fills each Recipient from Name alone; one keeps only the first.
        ArrayList<Recipient> three = new Gson().fromJson("[{\"Name\":\"5A\"},{\"Name\":\"5B\"},{\"Name\":\"6A\"}]",
                new TypeToken<ArrayList<Recipient>>() { }.getType());
        ArrayList<Recipient> one = new ArrayList<>(three.subList(0, 1));
        ViewDetailsActivity classes = open(notice("class", three));
        // Entity class with three recipients reads Sent to classes, and txtSendToLayout holds one
        // child per recipient.
        assertEquals("Sent to classes", sentTo(classes));
        assertEquals(3, ((ViewGroup) classes.findViewById(R.id.txtSendToLayout)).getChildCount());
        // Other entities are named as given, and School is passed with no recipient list.
        assertEquals("Sent to Section", sentTo(open(notice("Section", one))));
        assertEquals("Sent to School", sentTo(open(notice("School", null))));
        TestSupport.signIn(2, server);
        // Under user type 2 the label is not shown.
        assertFalse(open(notice("class", three)).findViewById(R.id.txtSendTo).isShown());
    }

    private static Intent notice(String entityFor, ArrayList<Recipient> recipients) {
        // extra_entity_for is a literal key without the X prefix.
        return details("PreviousNoticeFragment").putExtra("extra_entity_for", entityFor)
                .putParcelableArrayListExtra(AppUtils.EXTRA_ENTITY_RECIPIENTS, recipients);
    }

    private static String sentTo(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtSendTo)).getText().toString();
    }

    @Test
    public void okStatusOnlyClosesTheDialogWhileOtherStatusesShowTheMessage() throws Exception {
        // Status OK differs from Success: the progress dialog closes, no toast appears and the
        // screen stays open.
        replies.put("/api/approveWork", "{\"Status\":\"OK\"}");
        ViewDetailsActivity activity = open(details("ApprovalFragment"));
        click(activity, R.id.btnSave);
        take("/api/approveWork");
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Any other status shows the server's Message as a toast and keeps the screen open.
        replies.put("/api/approveWork", "{\"Status\":\"Failed\",\"Message\":\"Already approved\"}");
        click(activity, R.id.btnSave);
        take("/api/approveWork");
        TestSupport.waitFor(() -> "Already approved".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    private ViewDetailsActivity solution(String fileName) {
        // is_solution with a file name makes textDownload fetch /UploadedPdf/ followed by that
        // name.
        ViewDetailsActivity activity = open(details("HomeWork").putExtra(X + "is_solution", true).putExtra(AppUtils.EXTRA_SOLUTION_FILE, fileName));
        click(activity, R.id.textDownload);
        return activity;
    }

    @Test
    public void solutionLinkDownloadsIntoTheFolderOnly() throws Exception {
        replies.put("/UploadedPdf/sol.pdf", "%PDF-1.4 solution");
        ViewDetailsActivity activity = solution("sol.pdf");
        take("/UploadedPdf/sol.pdf");
        // A solution opens through the provider like an attachment, and the link text changes to
        // the view prompt.
        assertEquals("content://com.belmeto.provider/belmeto_downloads/sol.pdf", next(activity).getData().toString());
        assertEquals("Click here to view solution", ((TextView) activity.findViewById(R.id.textDownload)).getText().toString());

        // A name leading out of the folder is not fetched; a failed download leaves no file.
        String error = "Error in downloading the file, please try again later.";
        solution("../out.pdf");
        TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "out.pdf").exists());
        assertTrue(paths.stream().noneMatch(path -> path.endsWith("out.pdf")));
        // Resetting toasts makes the next wait depend on a fresh error rather than the previous
        // one.
        ShadowToast.reset();
        ViewDetailsActivity missing = solution("gone.pdf");
        // gone.pdf has no reply and so gets 404; no partial file remains and no viewer starts.
        take("/UploadedPdf/gone.pdf");
        TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(folder, "gone.pdf").exists());
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void aDocSolutionOpensAsAWordDocument() throws Exception {
        ComponentName viewer = new ComponentName("com.viewer", "com.viewer.Pdf");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/msword");
        // The same viewer also accepts application/msword here, so the doc intent resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        replies.put("/UploadedPdf/sol.doc", "solution");
        ViewDetailsActivity activity = solution("sol.doc");
        take("/UploadedPdf/sol.doc");
        assertEquals("application/msword", next(activity).getType());
        // A second click opens the document again with the same type.
        click(activity, R.id.textDownload);
        assertEquals("application/msword", next(activity).getType());
    }
}
