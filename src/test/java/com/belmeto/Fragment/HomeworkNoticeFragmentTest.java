package com.belmeto.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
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

    private static FragmentHolderActivity open(String from, String callFrom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra(X + "frag_tag", "HomeworkNoticeFragment").putExtra("extra_activity_from", from)
                .putExtra(X + "CALL_FROM", callFrom).putExtra(X + "STUDENT_ID", 11);
        return Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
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
        StringBuilder json = new StringBuilder("{\"Status\":\"Success\",\"Notices\":[");
        for (int id = 201; id <= 212; id++) {
            json.append(id > 201 ? "," : "").append("{\"NoticeId\":").append(id).append(",\"Title\":\"Notice ").append(id)
                    .append("\",\"DueDate\":\"03/05/2024\",\"NoticeCreationDate\":\"03/01/2024\"}");
        }
        server.enqueue(new MockResponse().setBody(json.append("]}").toString()));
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
    }
}
