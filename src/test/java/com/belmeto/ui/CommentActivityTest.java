/*
 * Drives the comment screen of a work or notice under Robolectric against a local MockWebServer.
 * The server's dispatcher answers /api/getComments with one comment carrying one reply, and
 * answers every other path with a bare success. Each test signs in, opens the screen, and reads
 * the JSON bodies the screen posts in the order they arrive, using take to skip unrelated calls.
 * open waits for both list loads and lays the list out, so row views exist before any click.
 * Posting, deleting and pull-to-refresh are checked through request bodies, the cleared input, the
 * toast and the started intents.
 */
package com.belmeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belmeto.R;
import com.belmeto.TestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * Prefix shared by every intent extra key these screens read, so a key is X followed by its
     * short name.
     */
    private static final String X = "belmeto.intent.extra.";
    /**
     * One comment (id 41) with one reply (sub id 77). These ids come back in the delete, reply and
     * edit requests, and the raw date is expected on screen as "Mar 05, 2024  10:15AM".
     */
    private static final String COMMENTS = "{\"Status\":\"Success\",\"Comments\":[{\"CommentId\":\"41\",\"CommentText\":\"Done?\","
            + "\"CommentDate\":\"Mar 05 2024 10:15AM\",\"UserDetails\":{\"Name\":\"Asha\",\"PhotoPath\":null},\"Reply\":[{\"SubId\":\"77\","
            + "\"SubCommentText\":\"Yes\",\"SubCommentDate\":\"Mar 05 2024\",\"SubUserTypeId\":3,\"SubUserDetails\":{\"Name\":\"Ms Rao\",\"PhotoPath\":null}}]}]}";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // A dispatcher is used rather than queued replies because the screen reloads comments
        // several times, and each reload must see the same single comment again.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().equals("/api/getComments") ? COMMENTS
                        : "{\"Status\":\"Success\",\"Message\":\"SUCCESS\"}");
            }
        });
        server.start();
        // Signs in as user type 2 before any activity starts; the posting test expects LoggedInId
        // "21" from this sign-in.
        TestSupport.signIn(2, server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until a request to the path comes (others are skipped); its JSON body. */
    private JsonObject take(String path) throws Exception {
        // Polls for up to five seconds. Idling the main looper on each pass lets posted callbacks
        // send their requests, and the 10 ms take keeps the loop from blocking the looper for
        // long.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest request = server.takeRequest(10, TimeUnit.MILLISECONDS);
            // Requests to other paths are consumed and dropped. A caller must therefore ask for
            // paths in the order they are sent, or it will miss a request that was already
            // skipped.
            if (request != null && request.getPath().equals(path)) {
                return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            }
        }
        throw new AssertionError("no request to " + path);
    }

    /** Opens the comments of work 4 and waits for both loads (onCreate's and onResume's) to arrive. */
    private CommentActivity open() throws Exception {
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CommentActivity.class).putExtra(X + "CALL_FROM", "Work").putExtra(X + "WORK_ID", 4)).setup().get();
        // The first load must say what the comments are on: CALL_FROM "Work" becomes CommentOn
        // "work", and WORK_ID becomes Id.
        JsonObject load = take("/api/getComments");
        assertEquals("work", load.get("CommentOn").getAsString());
        assertEquals(4, load.get("Id").getAsInt());
        take("/api/getComments");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waiting 300 ms past the second request gives its reply time to land, so the count of 1
        // is not read between the two loads.
        long settled = System.currentTimeMillis() + 300;
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && System.currentTimeMillis() > settled);
        // Measuring and laying out binds the rows, so getChildAt and texts see real row views.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return activity;
    }

    private static void confirm() {
        // Expects the delete click to have opened a platform AlertDialog. Pressing its positive
        // button and then idling the looper lets the delete request go out.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete comment ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutACallerTheCommentsAreANoticesComments() throws Exception {
        // There is no CALL_FROM extra, and the load then asks for CommentOn "notice".
        Robolectric.buildActivity(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra(X + "WORK_ID", 4)).setup();
        assertEquals("notice", take("/api/getComments").get("CommentOn").getAsString());
    }

    @Test
    public void listsCommentsWithRepliesAndPostsANewOne() throws Exception {
        CommentActivity activity = open();
        // The comment and its reply are bound into the same list row set, with the author names,
        // texts and formatted date.
        assertTrue(TestSupport.texts(activity.findViewById(R.id.recycler_view)).containsAll(Arrays.asList(
                "Asha", "Done?", "Mar 05, 2024  10:15AM", "Ms Rao", "Yes")));
        ((CheckBox) activity.findViewById(R.id.chkIsPublic)).setChecked(false);
        ((TextView) activity.findViewById(R.id.edtAddComment)).setText("Thanks");
        // With the public box cleared, the post carries IsPublic false and the signed-in id "21"
        // as a string.
        activity.findViewById(R.id.imgAddComment).performClick();
        JsonObject add = take("/api/addComment");
        assertEquals("Thanks", add.get("Comment").getAsString());
        assertFalse(add.get("IsPublic").getAsBoolean());
        assertEquals("21", add.get("LoggedInId").getAsString());
        // A successful post triggers a fresh load, and the input box is emptied afterwards.
        take("/api/getComments");
        TestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.edtAddComment)).getText().length() == 0);
    }

    @Test
    public void teachersPostPublicCommentsAndPullingRefreshes() throws Exception {
        // The type 3 sign-in replaces the type 2 one from setUp before the screen opens.
        TestSupport.signIn(3, server);
        CommentActivity activity = open();
        // For this user type the public box is hidden, yet the post below still goes out with
        // IsPublic true and LoggedInId "31".
        assertFalse(activity.findViewById(R.id.chkIsPublic).isShown());
        ((TextView) activity.findViewById(R.id.edtAddComment)).setText("Well done");
        activity.findViewById(R.id.imgAddComment).performClick();
        JsonObject add = take("/api/addComment");
        assertTrue(add.get("IsPublic").getAsBoolean());
        assertEquals("31", add.get("LoggedInId").getAsString());
        take("/api/getComments");
        TestSupport.waitFor(() -> ((TextView) activity.findViewById(R.id.edtAddComment)).getText().length() == 0);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // The spinner is set by hand because onRefreshComments is called directly, not by a swipe.
        // The reload's reply is then expected to turn the spinner off.
        swipe.setRefreshing(true);
        activity.onRefreshComments();
        take("/api/getComments");
        TestSupport.waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void deletesAfterConfirmingAndOpensTheReplyScreens() throws Exception {
        CommentActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The first child holds both comment 41 and its reply 77, so one row view serves all four
        // clicks below.
        View row = list.getChildAt(0);
        row.findViewById(R.id.textDeleteComment).performClick();
        confirm();
        // Each delete goes out only after confirmation. A comment delete carries CommentId, and a
        // reply delete carries SubCommentId.
        assertEquals("41", take("/api/deleteComment").get("CommentId").getAsString());
        TestSupport.waitFor(() -> "Comment deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        row.findViewById(R.id.textDeleteCommentRep).performClick();
        confirm();
        assertEquals("77", take("/api/deleteSubComment").get("SubCommentId").getAsString());

        // Replying opens ReplyCommentActivity with the comment id and comment_from true. Editing a
        // reply passes the sub id with is_subcomment true.
        row.findViewById(R.id.textReplyComment).performClick();
        Intent reply = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyCommentActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("41", reply.getStringExtra(X + "ID"));
        assertTrue(reply.getBooleanExtra(X + "comment_from", false));
        row.findViewById(R.id.textEditCommentRep).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("77", edit.getStringExtra(X + "ID"));
        assertTrue(edit.getBooleanExtra(X + "is_subcomment", false));
    }
}
