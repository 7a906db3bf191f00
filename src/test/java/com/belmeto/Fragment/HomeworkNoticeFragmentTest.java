package com.belmeto.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.TestSupport;
import com.belmeto.ui.FragmentHolderActivity;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** A student's works or notices, opened through FragmentHolderActivity's "HomeworkNoticeFragment" tag. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkNoticeFragmentTest {

    private static final String X = "belmeto.intent.extra.";

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        TestSupport.signIn(2, server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static ActivityController<FragmentHolderActivity> start(String from, String callFrom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra(X + "frag_tag", "HomeworkNoticeFragment").putExtra("extra_activity_from", from)
                .putExtra(X + "CALL_FROM", callFrom).putExtra(X + "STUDENT_ID", 11);
        return Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup();
    }

    private static FragmentHolderActivity open(String from, String callFrom) {
        return start(from, callFrom).get();
    }

    /** Queues a Notices reply of the notices with ids from firstId to lastId; the last one has long dates. */
    private void notices(int firstId, int lastId) {
        StringBuilder json = new StringBuilder("{\"Status\":\"Success\",\"Notices\":[");
        for (int id = firstId; id <= lastId; id++) {
            String due = id == lastId ? "03/07/2024 10:00:00 AM" : "03/05/2024";
            String created = id == lastId ? "03/06/2024 09:00:00 AM" : "03/01/2024";
            json.append(id > firstId ? "," : "").append("{\"NoticeId\":").append(id).append(",\"Title\":\"Notice ").append(id)
                    .append("\",\"DueDate\":\"").append(due).append("\",\"NoticeCreationDate\":\"").append(created).append("\"}");
        }
        server.enqueue(new MockResponse().setBody(json.append("]}").toString()));
    }


    private JsonObject request(String path) throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static RecyclerView list(FragmentHolderActivity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.recyclerPreviousWork);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @Test
    public void studentsWorksShowAndATapOpensTheWorkWithLinkAndSolution() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"Status\":\"Success\",\"Works\":[{\"WorkId\":301,\"Type\":\"Homework\","
                + "\"Title\":\"Essay\",\"Link\":\"https://study.example/301\",\"SolutionFileName\":\"sol301.pdf\",\"IsSolution\":true,"
                + "\"DueDateTime\":\"03/05/2024 14:30:00\",\"CreatedDateTime\":\"03/01/2024 09:00:00\"}]}"));
        FragmentHolderActivity activity = open("Homework", "ALL");
        JsonObject body = request("/api/getWorkList");
        assertEquals(11, body.get("StudentId").getAsInt());
        assertEquals(-1, body.get("ChunkStart").getAsInt());
        assertEquals("ALL", body.get("EffectiveText").getAsString());
        assertEquals(DateUtils.getCurrentDate("MMM dd, yyyy"), body.get("EffectiveDate").getAsString());

        RecyclerView list = list(activity, 1);
        assertTrue(TestSupport.texts(list).contains("Essay"));
        list.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("https://study.example/301", details.getStringExtra(AppUtils.EXTRA_STUDY_LINK));
        assertEquals("sol301.pdf", details.getStringExtra(AppUtils.EXTRA_SOLUTION_FILE));
        assertEquals(301, details.getIntExtra(X + "WORK_ID", 0));
        assertEquals("Homework", details.getStringExtra(X + "CALL_FROM"));
        assertEquals("Mar 05, 2024", details.getStringExtra(X + "DATE"));
    }

    @Test
    public void studentsNoticesPageFromTheLastNoticeIdAndKeepRowsOnAnEmptyChunk() throws Exception {
        notices(201, 212);
        FragmentHolderActivity activity = open("Notice", "PENDING");
        JsonObject body = request("/api/getNoticeList");
        assertEquals(-1, body.get("ChunkStart").getAsInt());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(DateUtils.format("MMM dd, yyyy", tomorrow.getTime()), body.get("EffectiveDate").getAsString());

        server.enqueue(new MockResponse().setBody("{\"Status\":\"Success\",\"Notices\":[]}"));
        list(activity, 12);
        assertEquals(212, request("/api/getNoticeList").get("ChunkStart").getAsInt());
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = list(activity, 12);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relative_no_record).getVisibility());

        list.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(201, details.getIntExtra(X + "WORK_ID", 0));
        assertEquals("Mar 05, 2024", details.getStringExtra(X + "DATE"));
        assertEquals("Mar 01, 2024", details.getStringExtra(X + "SELECTED_DATE"));

        // Dates too long to reformat go as they are, not as the notice tapped before.
        list.getChildAt(11).performClick();
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals(212, details.getIntExtra(X + "WORK_ID", 0));
        assertEquals("03/07/2024 10:00:00 AM", details.getStringExtra(X + "DATE"));
        assertEquals("03/06/2024 09:00:00 AM", details.getStringExtra(X + "SELECTED_DATE"));
    }

    @Test
    public void pagingResumesAfterAnOfflineScrollAndAFailedPage() throws Exception {
        notices(201, 212);
        FragmentHolderActivity activity = open("Notice", "ALL");
        request("/api/getNoticeList");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        RecyclerView list = activity.findViewById(R.id.recyclerPreviousWork);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        TestSupport.scrollToEnd(list);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        network.setActiveNetworkInfo(online);
        server.enqueue(new MockResponse().setBody("not json"));
        TestSupport.scrollToEnd(list);
        assertEquals(212, request("/api/getNoticeList").get("ChunkStart").getAsInt());
        TestSupport.waitFor(() -> "Server is not responding. Please try again.".equals(ShadowToast.getTextOfLatestToast()));

        notices(213, 214);
        TestSupport.scrollToEnd(list);
        assertEquals(212, request("/api/getNoticeList").get("ChunkStart").getAsInt());
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 14);
    }

    @Test
    public void leavingBeforeTheReplyArrivesDoesNotCrash() throws Exception {
        CountDownLatch replies = TestSupport.holdReplies(server);
        ActivityController<FragmentHolderActivity> controller = start("Homework", "ALL");
        server.takeRequest(5, TimeUnit.SECONDS);
        controller.pause().stop().destroy();
        TestSupport.release(replies);
    }
}
