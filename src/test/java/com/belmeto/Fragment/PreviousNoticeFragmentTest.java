/*
 * Robolectric tests that open screens showing a notices list against a local MockWebServer. Each
 * test queues canned ShowNotices replies, starts a screen with intent extras, and checks the JSON
 * body the screen posts to /api/ShowNotices. It then drives the list: clicking rows, feeding
 * activity results, using toolbar items and laying the list out to trigger paging. MockWebServer
 * answers requests in the order replies were queued, so each reply() must come before the action
 * that sends its request.
 */
package com.belmeto.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.TestSupport;
import com.belmeto.model.MenuOption;
import com.belmeto.ui.FragmentHolderActivity;
import com.belmeto.ui.NoticeTabActivity;
import com.belmeto.ui.ViewDetailsActivity;
import com.belmeto.ui.widget.OptionsDialog;
import com.belmeto.utils.AppUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The previous-notices list: its three loaders, paging, opening a notice, adding one, reloads. */
@RunWith(RobolectricTestRunner.class)
public class PreviousNoticeFragmentTest {

    /**
     * Prefix joined to most intent extra keys below, for example X + "PARENT_ID".
     */
    private static final String X = "belmeto.intent.extra.";

    /**
     * JUnit builds a new test instance per test, so each test gets its own server and reply queue.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        TestSupport.signIn(1, server);
    }

    @After
    public void tearDown() throws Exception {
        // Each test's server stops here, so replies one test queued but never used cannot reach
        // the next test.
        server.shutdown();
    }

    /** Queues a ShowNotices reply of count notices with ids from firstId. */
    private void reply(int firstId, int count) {
        // For example, reply(8, 2) produces notices 8 and 9, titled "Notice 8" and "Notice 9",
        // each with the same two dates.
        StringBuilder json = new StringBuilder("{\"Status\":\"Success\",\"Message\":\"\",\"ShowNotices\":[");
        for (int id = firstId; id < firstId + count; id++) {
            // A comma goes only before entries after the first, so a count of 0 yields an empty
            // "[]" list, which the empty-page cases use.
            json.append(id > firstId ? "," : "").append("{\"NoticeId\":").append(id).append(",\"Title\":\"Notice ").append(id)
                    .append("\",\"DueDate\":\"03/05/2024\",\"NoticeCreationDate\":\"03/01/2024\"}");
        }
        server.enqueue(new MockResponse().setBody(json.append("]}").toString()));
    }

    private JsonObject request() throws InterruptedException {
        // If no request arrives within 5 s, takeRequest returns null and the next line throws,
        // which fails the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/ShowNotices", request.getPath());
        // Tests read Id with getAsString, so the "21" check holds whether the app sends the id as
        // text or as a number.
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static <T extends Activity> T start(Class<T> type, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // first load can begin before this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The admin's own announcements. */
    private static NoticeTabActivity adminList() {
        Bundle extras = new Bundle();
        // Only a class name is given, with no teacher or parent id; the paging test expects this
        // request to carry UserId 31.
        extras.putString(X + "CLASS_NAME", "5A");
        return start(NoticeTabActivity.class, extras);
    }

    /** The list once it holds count rows, laid out (which also lets it ask for the next page). */
    private static RecyclerView list(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.recyclerPreviousWork);
        // Rows appear asynchronously after the mock reply, so this polls until the adapter holds
        // exactly count rows.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        // An explicit 1000x5000 layout creates child views, so getChildAt(0) works, and it is tall
        // enough to lay out all 15 rows of the largest page here.
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @Test
    public void parentsNoticeOpensInDetailsAndTheParentsListReloadsAfterResultOk() throws Exception {
        reply(5, 1);
        Bundle extras = new Bundle();
        extras.putString(X + "frag_tag", "PreviousNoticeFragment");
        extras.putString(X + "PARENT_ID", "21");
        FragmentHolderActivity activity = start(FragmentHolderActivity.class, extras);
        JsonObject body = request();
        assertEquals("21", body.get("Id").getAsString());
        // The parent list marks itself with UserTypeId 2, and ChunkStart -1 asks for the first
        // page.
        assertEquals(2, body.get("UserTypeId").getAsInt());
        assertEquals(-1, body.get("ChunkStart").getAsInt());

        list(activity, 1).getChildAt(0).performClick();
        // This returns the intent the click would start, without launching the details screen.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5", details.getStringExtra(AppUtils.EXTRA_NOTICE_ID));
        assertEquals("NOTICE", details.getStringExtra(X + "TYPE"));
        // MM/dd/yyyy dates travel as MMM dd, yyyy.
        assertEquals("Mar 05, 2024", details.getStringExtra(X + "DATE"));
        assertEquals("Mar 01, 2024", details.getStringExtra(X + "SELECTED_DATE"));
        // A parent's notice is expected to be sent to the details screen as approved.
        assertTrue(details.getBooleanExtra(X + "APPROVAL_STATUS", false));

        // Queued before the result so that the reload receives notices 8 and 9.
        reply(8, 2);
        // The result intent is empty; RESULT_OK alone triggers the reload here, unlike the teacher
        // test, which also sends EXTRA_UPDATED.
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, new Intent());
        body = request();
        assertEquals("21", body.get("Id").getAsString());
        assertEquals(-1, body.get("ChunkStart").getAsInt());
        // Waiting for exactly 2 rows, not 3, shows that the reload replaced the old row instead of
        // adding to it.
        assertTrue(TestSupport.texts(list(activity, 2)).contains("Notice 9"));
    }

    @Test
    public void leavingBeforeTheRepliesArriveDoesNotCrash() throws Exception {
        // The latch is released only at the end, after every screen has been destroyed.
        CountDownLatch replies = TestSupport.holdReplies(server);
        Bundle parent = new Bundle();
        parent.putString(X + "frag_tag", "PreviousNoticeFragment");
        parent.putString(X + "PARENT_ID", "21");
        Bundle teacher = new Bundle();
        teacher.putString(X + "USer_TEACHER_ID", "44");
        // One screen per loader: the parent list, the teacher list keyed by USer_TEACHER_ID, and
        // the admin's own list keyed by CLASS_NAME.
        ActivityController<?>[] screens = {
                Robolectric.buildActivity(FragmentHolderActivity.class, new Intent().putExtras(parent)).setup(),
                Robolectric.buildActivity(NoticeTabActivity.class, new Intent().putExtras(teacher)).setup(),
                Robolectric.buildActivity(NoticeTabActivity.class, new Intent().putExtra(X + "CLASS_NAME", "5A")).setup()};
        // Each screen's request must reach the server before teardown, so that all three loads are
        // really in flight.
        for (int i = 0; i < screens.length; i++) {
            request();
        }
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // The test passes if the replies that arrive after destruction cause no exception.
        TestSupport.release(replies);
    }

    @Test
    public void adminTeacherListLoadsByUserTeacherIdAndItsAddItemOpensNewNotice() throws Exception {
        reply(5, 1);
        Bundle extras = new Bundle();
        // This key has no X prefix.
        extras.putString("extra_activity_from", "AdminTeacherNotice");
        extras.putString(X + "USer_TEACHER_ID", "44");
        extras.putString(X + "TEACHER_ID", "9");
        extras.putInt(X + "TEACHER_CLASS_ID", 7);
        NoticeTabActivity activity = start(NoticeTabActivity.class, extras);
        JsonObject body = request();
        // UserId comes from USer_TEACHER_ID (44), not from TEACHER_ID (9); TEACHER_ID is only
        // passed on to the add screen.
        assertEquals(44, body.get("UserId").getAsInt());
        assertEquals(7, body.get("TeacherClassId").getAsInt());
        list(activity, 1);

        // Runs one second of posted main-thread work before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Item 2 is the add action, as the intent checked below shows.
        menu.performIdentifierAction(2, 0);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(NewNoticeFragment.TAG, add.getStringExtra(X + "frag_tag"));
        assertEquals(7, add.getIntExtra(X + "TEACHER_CLASS_ID", 0));
        assertEquals("9", add.getStringExtra(X + "TEACHER_ID"));
        assertTrue(add.getBooleanExtra(X + "is_admin", false));

        reply(6, 2);
        // Unlike the parent test, this result carries EXTRA_UPDATED true, and the list reloads for
        // user 44.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra(AppUtils.EXTRA_UPDATED, true));
        assertEquals(44, request().get("UserId").getAsInt());
        list(activity, 2);

        menu.performIdentifierAction(1, 0);
        // Idling lets the dialog fragment's transaction commit so it can be found below.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment legend = (DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OptionsDialog).findFirst().get();
        ListAdapter items = ((AlertDialog) legend.getDialog()).getListView().getAdapter();
        // The expected title keeps the app's spelling.
        assertEquals("Save to Calender", ((MenuOption) items.getItem(0)).getTitle());
    }

    @Test
    public void pagingFollowsTheFirstPageRuleAndKeepsRowsOnAnEmptyLaterChunk() throws Exception {
        // A first page of 15 asks for the next chunk from the last notice id; an empty one keeps the rows.
        reply(101, 15);
        // 15 notices, ids 101 to 115.
        NoticeTabActivity activity = adminList();
        JsonObject body = request();
        assertEquals("31", body.get("UserId").getAsString());
        // Queued before list() lays the rows out, because the layout sends the next-page request.
        reply(0, 0);
        list(activity, 15);
        // The next chunk starts from the last id: 101 + 15 - 1 = 115.
        assertEquals(115, request().get("ChunkStart").getAsInt());
        // Waits for the latest dialog to close, so the empty chunk has been handled before the
        // checks below.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, list(activity, 15).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relative_no_record).getVisibility());

        // A first page of 7 asks for nothing more.
        reply(201, 7);
        NoticeTabActivity second = adminList();
        request();
        list(second, 7);
        // A null from takeRequest after 500 ms means a first page of 7 sent no further request.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));

        // An empty first page shows the no-record panel.
        reply(0, 0);
        NoticeTabActivity third = adminList();
        request();
        View noRecord = third.findViewById(R.id.relative_no_record);
        TestSupport.waitFor(() -> noRecord.getVisibility() == View.VISIBLE);
        assertEquals("Notice not found.", ((TextView) third.findViewById(R.id.empty_text)).getText().toString());
        // With no records, the list is hidden and the no-record panel is shown instead.
        assertEquals(View.GONE, third.findViewById(R.id.recyclerPreviousWork).getVisibility());
    }
}
