/*
 * Robolectric tests that drive PreviousWorkFragment against a MockWebServer, signed in as user
 * type 1, through three sources of works: a student's day report chosen by a STUDENT_ID extra, a
 * teacher class's works paged through /api/getPreviousWorks, and a JSON list passed in the
 * arguments with no network at all. Each test first queues or dispatches canned JSON replies. It
 * then hosts the fragment, either by FragmentHolderActivity's intent or by committing it into the
 * frame itself, and pumps the main looper until the RecyclerView holds the expected row count.
 * Finally it checks the request bodies and the intents started by taps, menu actions and returned
 * results.
 */
package com.belmeto.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.TestSupport;
import com.belmeto.ui.FragmentHolderActivity;
import com.belmeto.ui.HomeworkTabActivity;
import com.belmeto.ui.ViewDetailsActivity;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.DateUtils;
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

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The previous-works list: a teacher class's pages, a student's pending works, a JSON list. */
@RunWith(RobolectricTestRunner.class)
public class PreviousWorkFragmentTest {

    /**
     * Prefix shared by every intent extra and argument key the screens read, so that X +
     * "STUDENT_ID" is the full key; extra_activity_from is the one key used without it.
     */
    private static final String X = "belmeto.intent.extra.";

    /**
     * JUnit makes a new instance per test, so each test gets its own server, with no queued
     * replies or dispatcher left over from another test.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Started before signIn, which stores server.url("/") as the app's base URL, so every API
        // path the app calls lands on this server.
        server.start();
        // Stores token test-token, which request() expects back in the Authorization header of
        // every call.
        TestSupport.signIn(1, server);
    }

    @After
    public void tearDown() throws Exception {
        // Shut down per test so a held or pending request cannot outlive its test.
        server.shutdown();
    }

    /** A JSON array of count homework items with ids from firstId, due Mar 05 2024 14:30. */
    private static String works(int firstId, int count) {
        // Builds the array by hand; a comma precedes every item but the first, e.g. works(121, 3)
        // gives WorkIds 121, 122 and 123 titled "Work 121" to "Work 123", and a count of 0 gives
        // "[]".
        StringBuilder json = new StringBuilder("[");
        for (int id = firstId; id < firstId + count; id++) {
            json.append(id > firstId ? "," : "").append("{\"WorkId\":").append(id).append(",\"Type\":\"Homework\",\"Title\":\"Work ")
                    .append(id).append("\",\"Subject\":\"Maths\",\"DueDateTime\":\"03/05/2024 14:30:00\",\"CreatedDateTime\":\"03/01/2024 09:00:00\"}");
        }
        return json.append("]").toString();
    }

    private void replyPrevWorks(int firstId, int count) {
        // Replies are served in the order they are queued, so each test queues them in the order
        // the fragment will ask.
        server.enqueue(new MockResponse().setBody("{\"Status\":\"Success\",\"Message\":\"\",\"PrevWorks\":" + works(firstId, count) + "}"));
    }

    private JsonObject request(String path) throws InterruptedException {
        // Waits at most five seconds for the next request, which may still be on its way from the
        // app's network thread.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        assertEquals("test-token", request.getHeader("Authorization"));
        // The body is read once and parsed as a JSON object, so callers can check single fields
        // such as ChunkStart.
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    /** Hosts the fragment in FragmentHolderActivity's frame with the arguments its tab host gives. */
    private static FragmentHolderActivity host(Bundle args) {
        // Built with no extras; the fragment is then put into contentFrame by hand, which is how
        // the tests hand it arguments directly.
        FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class).setup().get();
        PreviousWorkFragment fragment = new PreviousWorkFragment();
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so the fragment is attached and has begun its
        // first load before host returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commitNow();
        return activity;
    }

    private static RecyclerView list(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.recyclerPreviousWork);
        // Waits for an exact count, so a list that grows past it, or never reaches it within five
        // seconds, fails the test.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == count);
        // Zero specs measure without limits; the 1000 by 5000 layout then leaves room for every
        // row of these small lists, so child i is the row at adapter position i and its texts can
        // be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @Test
    public void studentsPendingWorksComeFromTheDayReport() throws Exception {
        // A one-element array lets the anonymous dispatcher hand the parsed day-report body back
        // to the test method.
        JsonObject[] dayReport = new JsonObject[1];
        // dispatch runs on the server's thread while the test reads on the main thread, so the
        // list of paths is made safe for both.
        List<String> paths = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                if (!request.getPath().equals("/api/getDayReport")) {
                    // Any other path, such as the class works call, still gets a valid empty
                    // reply, but its path is recorded and breaks the final check.
                    return new MockResponse().setBody("{\"Status\":\"Success\",\"PrevWorks\":[]}");
                }
                dayReport[0] = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                // The work id is 300 plus the number of requests seen, so the first report shows
                // "Work 301" and the reload after the details screen shows "Work 302", proving the
                // list was redrawn from a fresh reply.
                return new MockResponse().setBody("{\"Status\":\"Success\",\"DayReport\":{\"Works\":" + works(300 + paths.size(), 1) + "}}");
            }
        });
        // The fragment is chosen by its screenTag, and the name extra feeds the toolbar title
        // checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra(X + "frag_tag", PreviousWorkFragment.screenTag).putExtra(X + "STUDENT_ID", 11)
                .putExtra(X + "name", "Asha").putExtra("extra_activity_from", "Admin Student List");
        FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        assertTrue(TestSupport.texts(list(activity, 1)).contains("Work 301"));
        assertEquals(11, dayReport[0].get("StudentId").getAsInt());
        assertEquals("PENDING", dayReport[0].get("EffectiveText").getAsString());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The expected date is tomorrow on the device clock, in "MMM dd, yyyy" form, so the check
        // holds whatever day the test runs.
        assertEquals(DateUtils.format("MMM dd, yyyy", tomorrow.getTime()), dayReport[0].get("EffectiveDate").getAsString());
        assertEquals("Homework - Asha", activity.getSupportActionBar().getTitle().toString());

        // A change made in a work's details reloads the day report; the class list is never asked for.
        list(activity, 1).getChildAt(0).performClick();
        // Returns RESULT_OK to the activity for the details screen the tap started, as if the user
        // saved a change there.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(() -> TestSupport.texts(activity.findViewById(R.id.recyclerPreviousWork)).contains("Work 302"));
        // Exactly two requests, both day reports: the first load and the reload after the result.
        assertEquals(Arrays.asList("/api/getDayReport", "/api/getDayReport"), paths);
    }

    @Test
    public void leavingBeforeTheRepliesArriveDoesNotCrash() throws Exception {
        // Every request now blocks on the server until released, then fails with HTTP 500.
        CountDownLatch replies = TestSupport.holdReplies(server);
        Intent student = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra(X + "frag_tag", PreviousWorkFragment.screenTag).putExtra(X + "STUDENT_ID", 11)
                .putExtra("extra_activity_from", "Admin Student List");
        Intent teacherClass = new Intent(RuntimeEnvironment.getApplication(), HomeworkTabActivity.class)
                .putExtra(X + "TEACHER_CLASS_ID", 7).putExtra(X + "CLASS_NAME", "5A");
        ActivityController<FragmentHolderActivity> dayReport = Robolectric.buildActivity(FragmentHolderActivity.class, student).setup();
        // The teacher-class host issues /api/getPreviousWorks, so both loading paths are in flight
        // at once.
        ActivityController<HomeworkTabActivity> works = Robolectric.buildActivity(HomeworkTabActivity.class, teacherClass).setup();
        assertEquals("/api/getDayReport", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals("/api/getPreviousWorks", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // Both screens are destroyed while their requests are still unanswered; release then
        // delivers the 500 replies, and the test passes if handling them after destruction throws
        // nothing.
        dayReport.pause().stop().destroy();
        works.pause().stop().destroy();
        TestSupport.release(replies);
    }

    @Test
    public void teacherClassWorksPageFromTheLastWorkIdAndReloadAfterAnAdd() throws Exception {
        // Queued before host, since the fragment asks for the first page as soon as it is
        // attached.
        replyPrevWorks(101, 20);
        Bundle args = new Bundle();
        args.putInt(X + "TEACHER_CLASS_ID", 7);
        args.putString(X + "CLASS_NAME", "5A");
        FragmentHolderActivity activity = host(args);
        JsonObject body = request("/api/getPreviousWorks");
        assertEquals(7, body.get("TeacherClassId").getAsInt());
        // The first page is asked for with ChunkStart -1.
        assertEquals(-1, body.get("ChunkStart").getAsInt());

        // A full page of 20 arms the next load, from the last work id; a page of 3 does not.
        replyPrevWorks(121, 3);
        list(activity, 20);
        // 120 is the WorkId of the last item of the first page, whose ids run 101 to 120.
        assertEquals(120, request("/api/getPreviousWorks").get("ChunkStart").getAsInt());
        list(activity, 23);
        // No third request within half a second: the short page of 3 did not ask for more.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));

        // Runs main-looper tasks posted up to one second ahead, so that delayed work has run
        // before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Menu item id 2 is the action that starts the new-homework screen checked below.
        menu.performIdentifierAction(2, 0);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(NewHomeworkFragment.TAG, add.getStringExtra(X + "frag_tag"));
        assertEquals(7, add.getIntExtra(X + "TEACHER_CLASS_ID", 0));
        assertEquals("5A", add.getStringExtra(X + "CLASS_NAME"));
        assertTrue(add.getBooleanExtra(X + "DATE", false));

        // Queued before the result, because RESULT_OK makes the fragment reload at once.
        replyPrevWorks(401, 2);
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent());
        // The reload starts over with ChunkStart -1, and the list then holds only the 2 new works,
        // not the 23 shown before.
        assertEquals(-1, request("/api/getPreviousWorks").get("ChunkStart").getAsInt());
        assertTrue(TestSupport.texts(list(activity, 2)).contains("Work 402"));
    }

    @Test
    public void aListPassedAsJsonIsShownAndATapOpensTheWorkWithLinkAndSolution() throws Exception {
        String test = "{\"WorkId\":9,\"Type\":\"Test\",\"Title\":\"Unit test\",\"Link\":\"https://study.example/9\","
                + "\"SolutionFileName\":\"sol9.pdf\",\"IsSolution\":true,\"DueDateTime\":\"03/05/2024 14:30:00\","
                + "\"CreatedDateTime\":\"03/01/2024 09:00:00\"}";
        Bundle args = new Bundle();
        // substring(1) drops the leading bracket of works(10, 1), so the test item and homework
        // item 10 join into one array of two.
        args.putString(X + "JSON", "[" + test + "," + works(10, 1).substring(1));
        args.putString(X + "TEACHER_ID", "9");
        FragmentHolderActivity activity = host(args);
        RecyclerView list = list(activity, 2);
        assertTrue(TestSupport.texts(list).contains("Unit test"));
        // No request at all: the rows come only from the JSON argument.
        assertEquals(0, server.getRequestCount());

        // Row 0 is the Test item, since rows keep the order of the JSON array.
        list.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("https://study.example/9", details.getStringExtra(AppUtils.EXTRA_STUDY_LINK));
        assertEquals("sol9.pdf", details.getStringExtra(AppUtils.EXTRA_SOLUTION_FILE));
        assertEquals(9, details.getIntExtra(X + "WORK_ID", 0));
        // A test keeps its time of day; other works keep the date only.
        assertEquals("Mar 05 2024 02:30PM", details.getStringExtra(X + "DATE"));
        // The created date of a Test also keeps its time of day.
        assertEquals("Mar 01 2024 09:00AM", details.getStringExtra(X + "SELECTED_DATE"));

        list.getChildAt(1).performClick();
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals("Mar 05, 2024", details.getStringExtra(X + "DATE"));
        assertEquals("Mar 01, 2024", details.getStringExtra(X + "SELECTED_DATE"));
        // Homework 10 has no Link field, so the details intent gets no study link extra.
        assertFalse(details.hasExtra(AppUtils.EXTRA_STUDY_LINK));
    }
}
