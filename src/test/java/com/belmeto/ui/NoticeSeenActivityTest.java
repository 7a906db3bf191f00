/*
 * Tests the screen listing who saw a notice or a video, or who attended an online schedule.
 * CALL_FROM picks the endpoint, the request fields, the heading and the row label, while ID and
 * CLASS_ID feed the request. The dispatcher serves notice viewers in pages of 20 keyed by the last
 * id received, and one fixed row for each of the other two lists. Each test checks both the
 * request body and what the list shows. rows lays the list out, which is also what pulls the next
 * page.
 */
package com.belmeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NoticeSeenActivityTest {

    private static final String X = "belmeto.intent.extra.";
    private final MockWebServer server = new MockWebServer();
    /**
     * Counts notice-viewer requests, so the first request gets the full page and every later one
     * gets the single last row.
     */
    private final AtomicInteger noticeChunks = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String rows;
                if (request.getPath().equals("/api/getNoticeSeens")) {
                    // A full chunk of 20 (ids 101-120) first, then the last one.
                    int from = noticeChunks.getAndIncrement() == 0 ? 101 : 121;
                    int to = from == 101 ? 120 : 121;
                    StringBuilder seens = new StringBuilder();
                    for (int id = from; id <= to; id++) {
                        seens.append(seens.length() == 0 ? "" : ",").append("{\"Id\":").append(id).append(",\"Name\":\"P").append(id).append("\"}");
                    }
                    rows = "\"NoticeSeens\":[" + seens + "]";
                } else {
                    // Both lists share one body, and each screen mode must read only its own key.
                    // The video screen therefore shows Ravi and the attendee screen Mina.
                    rows = "\"VideoSeens\":[{\"Id\":1,\"Name\":\"Ravi\"}],\"ScheduleAttends\":[{\"Id\":2,\"Name\":\"Mina\"}]";
                }
                return new MockResponse().setBody("{\"Status\":\"Success\"," + rows + "}");
            }
        });
        server.start();
        TestSupport.signIn(3, server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Asserts that the very next request is to path, without skipping others, so requests must
     * arrive in exactly this order.
     */
    private JsonObject take(String path) throws Exception {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    /**
     * Every screen gets ID 9 and CLASS_ID 8; which of them appears in the request depends on
     * CALL_FROM.
     */
    private static Activity open(String callFrom) {
        return Robolectric.buildActivity(NoticeSeenActivity.class, new Intent(RuntimeEnvironment.getApplication(), NoticeSeenActivity.class)
                .putExtra(X + "CALL_FROM", callFrom).putExtra(X + "ID", 9).putExtra(X + "CLASS_ID", 8)).setup().get();
    }

    /** Lays the list out (which is also when it asks for more) once it holds the count. */
    private static RecyclerView rows(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @Test
    public void noticeSeenListPagesFromTheLastId() throws Exception {
        Activity activity = open("PreviousNoticeFragment");
        JsonObject first = take("/api/getNoticeSeens");
        assertEquals(9, first.get("Id").getAsInt());
        // The first page starts from -1 and asks for 20 rows.
        assertEquals(-1, first.get("ChunkStart").getAsInt());
        assertEquals(20, first.get("ChunkSize").getAsInt());
        RecyclerView list = rows(activity, 20);
        assertTrue(TestSupport.texts(list).containsAll(Arrays.asList("P101", "Seen")));
        assertEquals("Notice seen by:", ((TextView) activity.findViewById(R.id.txtSeenBy)).getText().toString());

        // Laying out the full page triggers the next request, which starts from 120, the last id
        // received.
        assertEquals(120, take("/api/getNoticeSeens").get("ChunkStart").getAsInt());
        rows(activity, 21);
        // A short chunk was the last one.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void callFromPicksVideoViewersOrAttendees() throws Exception {
        // The "Video" mode posts VideoId 9 and ClassId 8 to /api/getVideoSeens and heads the list
        // "Video seen by:".
        Activity video = open("Video");
        JsonObject videoSeens = take("/api/getVideoSeens");
        assertEquals(9, videoSeens.get("VideoId").getAsInt());
        assertEquals(8, videoSeens.get("ClassId").getAsInt());
        assertTrue(TestSupport.texts(rows(video, 1)).contains("Ravi"));
        assertEquals("Video seen by:", ((TextView) video.findViewById(R.id.txtSeenBy)).getText().toString());

        // The "OnlineSchedule" mode posts Id 9 to /api/getAttendees, and its rows carry the label
        // "Attended". The video screen's list held one short chunk, so the next request taken is
        // this one.
        Activity attendees = open("OnlineSchedule");
        assertEquals(9, take("/api/getAttendees").get("Id").getAsInt());
        assertTrue(TestSupport.texts(rows(attendees, 1)).containsAll(Arrays.asList("Mina", "Attended")));
        assertEquals("Attendees List:", ((TextView) attendees.findViewById(R.id.txtSeenBy)).getText().toString());
    }
}
