/*
 * Drives PerformanceActivity and PerformanceTabActivity against a MockWebServer. Each test either
 * queues JSON replies in order or installs a dispatcher, opens a screen from intent extras, and
 * reads the recorded request to check its path and body. Because replies arrive asynchronously,
 * the test then polls with TestSupport.waitFor until the views show the result. Before every test
 * the server starts and a type 1 user signs in, and the server shuts down afterwards. Any reply a
 * screen needs must be queued before that screen is built, because the screen sends its request
 * during setup.
 */
package com.belmeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.TestSupport;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PerformanceActivityTest {

    /**
     * Prefix shared by the intent extra keys that the screens read and write.
     */
    private static final String X = "belmeto.intent.extra.";

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // signIn is handed the server, and every request the screens make in these tests is then
        // recorded by it.
        TestSupport.signIn(1, server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the performance screen as the search's option 1 does, for student 11 of class 5. */
    private PerformanceActivity openPerformance(String reply) {
        // The subjects request goes out during setup, so its reply has to be queued first, because
        // queued replies are served strictly in order.
        server.enqueue(new MockResponse().setBody(reply));
        // Here the student and class ids go in as ints. The list forwards them as strings, as the
        // tap assertions below show.
        return Robolectric.buildActivity(PerformanceActivity.class, new Intent()
                .putExtra(X + "STUDENT_ID", 11)
                .putExtra(X + "CLASS_ID", 5)
                .putExtra("extra_activity_from", "ParentPerformance")
                .putExtra(X + "CLASS_NAME", "Ria Sen")).setup().get();
    }

    /** Opens subject 3's results for student 12 as the given caller, optionally of type "Term". */
    private PerformanceTabActivity openResults(String from, String type) {
        Intent intent = new Intent().putExtra(X + "STUDENT_ID", "12")
                .putExtra(X + "SUBID", "3")
                .putExtra(X + "CLASS_ID", "5")
                .putExtra(X + "SUBJECT", "Maths");
        // A null type or caller leaves that extra out entirely, which exercises the screen's
        // default choice.
        if (type != null) {
            intent.putExtra(X + "TYPE", type);
        }
        if (from != null) {
            intent.putExtra("extra_activity_from", from);
        }
        return Robolectric.buildActivity(PerformanceTabActivity.class, intent).setup().get();
    }

    /** Answers every results request with no results. */
    private void serveNoResults() {
        // One fixed reply answers any number of requests, so the tests need not match one queued
        // reply to each screen they open. The body carries both an empty class list and an empty
        // test list, so it fits the class endpoints and the student endpoints alike.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"Status\":\"Success\",\"Message\":\"\",\"ClassResults\":[],\"ListOfAllTest\":[]}");
            }
        });
    }

    /**
     * readUtf8 drains the recorded body buffer, so call this only once per request.
     */
    private static JsonObject body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    @Test
    public void listsTheSubjectsAndATapShowsThatStudentsResults() throws Exception {
        // Two subjects, with the subject id 3 row first. That row is the one tapped below.
        PerformanceActivity activity = openPerformance("{\"Status\":\"Success\",\"Message\":\"\",\"Subjects\":["
                + "{\"SubjectId\":3,\"SubjectName\":\"Maths\"},{\"SubjectId\":4,\"SubjectName\":\"Science\"}]}");
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/getStudentSubjects", request.getPath());
        JsonObject body = body(request);
        // On this screen the ids are sent as JSON numbers. The tab screen below sends them as
        // strings.
        assertEquals(11, body.get("StudentId").getAsInt());
        assertEquals(5, body.get("ClassId").getAsInt());

        RecyclerView list = activity.findViewById(R.id.recyclerPreviousWork);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The list is measured and laid out so that the RecyclerView creates its row views.
        // Without this step getChildAt and TestSupport.texts find no rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(TestSupport.texts(list).contains("Science"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerbar).getVisibility());
        list.getChildAt(0).performClick();
        // The tap hands the caller on unchanged and converts the int ids to strings for the
        // results screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PerformanceTabActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ParentPerformance", intent.getStringExtra("extra_activity_from"));
        assertEquals("11", intent.getStringExtra(X + "STUDENT_ID"));
        assertEquals("3", intent.getStringExtra(X + "SUBID"));
        assertEquals("5", intent.getStringExtra(X + "CLASS_ID"));
        assertEquals("Maths", intent.getStringExtra(X + "SUBJECT"));

        server.enqueue(new MockResponse().setBody("{\"Status\":\"Success\",\"Message\":\"\",\"ListOfAllTest\":["
                + "{\"TestName\":\"Unit test 1\",\"TestDate\":\"03/05/2024\",\"MarksObtained\":18,\"MaxMarks\":20}]}"));
        // Building the tab screen from the captured intent replays the tap. This reply, with one
        // test, was queued just before so that it answers the getAllTests request.
        PerformanceTabActivity tabs = Robolectric.buildActivity(PerformanceTabActivity.class, intent).setup().get();
        request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/getAllTests", request.getPath());
        body = body(request);
        assertEquals("11", body.get("StudentId").getAsString());
        assertEquals("3", body.get("SubjectId").getAsString());
        // The results list exists only once the reply has been shown, so the test waits for the
        // view itself and not for a count.
        TestSupport.waitFor(() -> tabs.findViewById(R.id.recycler_results) != null);
        RecyclerView results = tabs.findViewById(R.id.recycler_results);
        results.measure(0, 0);
        results.layout(0, 0, 1000, 2000);
        assertTrue(TestSupport.texts(results).contains("Unit test 1"));
        assertTrue(TestSupport.texts(results).contains("18 / 20"));
        LineChart chart = tabs.findViewById(R.id.chart_results);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(1, chart.getData().getDataSets().size());
        assertEquals("Maths", chart.getData().getDataSets().get(0).getLabel());
        // The point is the percentage, not the raw mark: 18 out of 20 gives 18 / 20 × 100 = 90.
        assertEquals(90f, chart.getData().getDataSets().get(0).getEntryForIndex(0).getY(), 0.01f);

        // A class's results: one line per student, x the test's place among the test names.
        server.enqueue(new MockResponse().setBody("{\"Status\":\"Success\",\"Message\":\"\",\"ClassResults\":["
                + result("Asha", "Unit 1", 84) + "," + result("Ravi", "Unit 1", 68) + "," + result("Asha", "Unit 2", 76) + "," + result("Ravi", "Unit 2", 88) + "]}"));
        // With the teacherPerformance caller and no type, the screen loads the class results
        // instead of one student's tests.
        PerformanceTabActivity classTabs = openResults("teacherPerformance", null);
        TestSupport.waitFor(() -> classTabs.findViewById(R.id.chart_results) != null);
        LineData data = ((LineChart) classTabs.findViewById(R.id.chart_results)).getData();
        // Two students give two lines, in the order they first appear in the reply.
        assertEquals(2, data.getDataSets().size());
        assertEquals("Ravi", data.getDataSets().get(1).getLabel());
        assertEquals(2, data.getDataSets().get(1).getEntryCount());
        // The second student's second entry is Unit 2. Unit 2 sits at index 1 among the distinct
        // test names, so x is 1.
        assertEquals(1f, data.getDataSets().get(1).getEntryForIndex(1).getX(), 0f);
        // With MaxMarks 100 the percentage equals the mark: 88 / 100 × 100 = 88.
        assertEquals(88f, data.getDataSets().get(1).getEntryForIndex(1).getY(), 0.01f);
    }

    /**
     * Builds one ClassResults entry. MaxMarks is fixed at 100, so every mark reads directly as its
     * percentage.
     */
    private static String result(String student, String test, int marks) {
        return "{\"StudentName\":\"" + student + "\",\"TestName\":\"" + test + "\",\"TestDate\":\"03/05/2024\",\"MarksObtained\":" + marks + ",\"MaxMarks\":100}";
    }

    @Test
    public void noSubjectsShowsThePanelAndAFailedStatusItsMessage() throws Exception {
        // An empty Subjects list under a Success status counts as no data.
        PerformanceActivity activity = openPerformance("{\"Status\":\"Success\",\"Message\":\"\",\"Subjects\":[]}");
        TestSupport.waitFor(() -> activity.findViewById(R.id.relative_no_record).getVisibility() == View.VISIBLE);
        assertTrue(TestSupport.texts(activity.findViewById(R.id.relative_no_record)).contains("No subject found."));
        // The header bar is hidden while the no-record panel is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.headerbar).getVisibility());

        // A Failed status with a null Subjects list must surface the server's Message as a toast.
        // It is checked on a second, separate screen.
        openPerformance("{\"Status\":\"Failed\",\"Message\":\"Student not found\",\"Subjects\":null}");
        TestSupport.waitFor(() -> "Student not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void endpointByCallerAndTermAndStudentByUserType() throws Exception {
        // The dispatcher lets all five screens below get an answer without counting queued
        // replies.
        serveNoResults();
        // Type Term from the TestAdmin caller selects the term endpoint for the whole class.
        openResults("TestAdmin", "Term");
        assertEquals("/api/getTermClassResults", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        openResults("teacherPerformance", null);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/getClassResults", request.getPath());
        assertEquals("5", body(request).get("ClassId").getAsString());
        // A lowercase term from the parent caller still selects the term endpoint, this time for
        // one student's tests.
        openResults("ParentPerformance", "term");
        assertEquals("/api/getTermAllTests", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // Any other type falls back to the plain tests endpoint. Its body carries the student id
        // from the extra, 12, because the type 1 user is still signed in.
        openResults("ParentPerformance", "Unit");
        request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/getAllTests", request.getPath());
        assertEquals("12", body(request).get("StudentId").getAsString());

        // A parent sees only the own child's tests.
        TestSupport.signIn(2, server);
        // Once a type 2 user is signed in, the body carries 11 even though the extra still says
        // 12.
        openResults("ParentPerformance", null);
        assertEquals("11", body(server.takeRequest(5, TimeUnit.SECONDS)).get("StudentId").getAsString());
    }

    /** The shown list of results once it holds the text. */
    private static void showsResult(PerformanceTabActivity tabs, String text) {
        // The list appears only after the reply is handled. Each poll lays the list out again so
        // that newly bound rows become visible to TestSupport.texts.
        TestSupport.waitFor(() -> {
            RecyclerView results = tabs.findViewById(R.id.recycler_results);
            if (results == null) {
                return false;
            }
            results.measure(0, 0);
            results.layout(0, 0, 1000, 2000);
            return TestSupport.texts(results).contains(text);
        });
    }

    @Test
    public void aStudentsTestsWithoutACallerReloadAfterAnAdd() throws Exception {
        // A template whose placeholder is the test name, so the reload's reply can be told apart
        // from the first.
        String tests = "{\"Status\":\"Success\",\"Message\":\"\",\"ListOfAllTest\":[{\"TestName\":\"%s\",\"TestDate\":\"03/05/2024\",\"MarksObtained\":18,\"MaxMarks\":20}]}";
        server.enqueue(new MockResponse().setBody(String.format(tests, "Unit test 1")));
        // With no caller, the screen still asks for one student's tests. The id comes from the
        // extra because a type 1 user is signed in.
        PerformanceTabActivity tabs = openResults(null, null);
        assertEquals("12", body(server.takeRequest(5, TimeUnit.SECONDS)).get("StudentId").getAsString());
        showsResult(tabs, "Unit test 1");

        Menu menu = ((Toolbar) tabs.findViewById(R.id.toolbar)).getMenu();
        // Menu item 1 appears in the toolbar only after the screen has set up its menu, so the
        // test waits for it.
        TestSupport.waitFor(() -> menu.findItem(1) != null);
        menu.performIdentifierAction(1, 0);
        // Receiving the result makes the screen fetch again, so the second reply must be queued
        // before the result is delivered.
        server.enqueue(new MockResponse().setBody(String.format(tests, "Unit test 2")));
        // Hands RESULT_OK back to the request that the menu action started. That result is what
        // triggers the reload.
        shadowOf(tabs).receiveResult(shadowOf(tabs).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("/api/getAllTests", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        showsResult(tabs, "Unit test 2");
    }

    @Test
    public void addItemByCallerAndUserType() throws Exception {
        serveNoResults();
        // A type 1 user on the TestAdmin caller gets menu item 1, which opens AddTestActivity for
        // a result with the subject and class ids.
        PerformanceTabActivity admin = openResults("TestAdmin", null);
        Menu menu = ((Toolbar) admin.findViewById(R.id.toolbar)).getMenu();
        TestSupport.waitFor(() -> menu.findItem(1) != null);
        menu.performIdentifierAction(1, 0);
        ShadowActivity.IntentForResult started = shadowOf(admin).getNextStartedActivityForResult();
        assertEquals(AddTestActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("3", started.intent.getStringExtra(X + "SUBID"));
        assertEquals("5", started.intent.getStringExtra(X + "CLASS_ID"));

        PerformanceTabActivity parentScreen = openResults("ParentPerformance", null);
        // Waiting for the second request means this screen has loaded, so a missing item is a real
        // absence and not a screen that is still building.
        TestSupport.waitFor(() -> server.getRequestCount() == 2);
        assertNull(((Toolbar) parentScreen.findViewById(R.id.toolbar)).getMenu().findItem(1));

        TestSupport.signIn(2, server);
        // The TestAdmin caller alone is not enough: with a type 2 user signed in, item 1 stays
        // absent.
        PerformanceTabActivity parent = openResults("TestAdmin", null);
        TestSupport.waitFor(() -> server.getRequestCount() == 3);
        assertNull(((Toolbar) parent.findViewById(R.id.toolbar)).getMenu().findItem(1));
    }
}
