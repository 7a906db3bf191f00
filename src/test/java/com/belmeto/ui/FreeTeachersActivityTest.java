/*
 * Checks the free-teachers screen. It opens on today's weekday, asks the server for that day's
 * free teachers, and reloads when another day is picked in the spinner. The day sent is the
 * 1-based position of the day name in R.array.Days_array. The second test holds today's reply back
 * with a latch until a later day's reply has been shown, proving a stale reply does not overwrite
 * the newer list.
 */
package com.belmeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FreeTeachersActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Signs in as user type 1. The screen starts loading as soon as it is created, so the
        // sign-in must come first.
        TestSupport.signIn(1, server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Reads the JSON body of the next recorded request, waiting up to five seconds for it to
     * arrive.
     */
    private JsonObject sent() throws Exception {
        return JsonParser.parseString(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8()).getAsJsonObject();
    }

    @Test
    public void listsTodaysFreeTeachersThenReloadsForAnotherDay() throws Exception {
        // Two replies are queued in order: two teachers for today, then an empty list for the
        // other day.
        server.enqueue(new MockResponse().setBody("{\"Status\":\"Success\",\"FreeTeachersInfo\":[{\"TeacherName\":\"Ravi\"},{\"TeacherName\":\"Meena\"}]}"));
        server.enqueue(new MockResponse().setBody("{\"Status\":\"Success\",\"FreeTeachersInfo\":[]}"));
        FreeTeachersActivity activity = Robolectric.buildActivity(FreeTeachersActivity.class).setup().get();

        Spinner days = activity.findViewById(R.id.spinDays);
        // Used as today's weekday name, which the spinner must show as its initial selection.
        String today = TimeTableActivityTest.day("EEEE", 0);
        assertEquals(today, days.getSelectedItem().toString());
        // Day ids are 1-based. If today is the third entry of Days_array, the request must carry
        // Id 3.
        int todayId = Arrays.asList(activity.getResources().getStringArray(R.array.Days_array)).indexOf(today) + 1;
        assertEquals(todayId, sent().get("Id").getAsInt());

        RecyclerView list = activity.findViewById(R.id.recyclerFreeTeachers);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertTrue(TestSupport.texts(list).containsAll(Arrays.asList("Ravi", "Meena")));

        // Position todayId % 7 is always another day. Id 3 gives position 3, the fourth day, while
        // id 7 wraps to position 0, the first day.
        int other = todayId % 7;
        days.setSelection(other);
        // Waiting for the second request keeps sent() from reading before the selection listener
        // has fired its load.
        TestSupport.waitFor(() -> server.getRequestCount() == 2);
        assertEquals(other + 1, sent().get("Id").getAsInt());
        View noRecord = activity.findViewById(R.id.relative_no_record);
        // An empty reply hides the RecyclerView, shows the no-record panel and leaves no old rows
        // in the adapter.
        TestSupport.waitFor(() -> noRecord.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aReplyForAnEarlierDayIsIgnored() throws Exception {
        String today = TimeTableActivityTest.day("EEEE", 0);
        int todayId = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Days_array)).indexOf(today) + 1;
        CountDownLatch todaysReply = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Only today's request blocks in the dispatcher. The other day's reply, "Asha", is
                // therefore served first while "Ravi" is still held.
                boolean forToday = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject().get("Id").getAsInt() == todayId;
                if (forToday) {
                    todaysReply.await(5, TimeUnit.SECONDS);
                }
                return new MockResponse().setBody("{\"Status\":\"Success\",\"FreeTeachersInfo\":[{\"TeacherName\":\""
                        + (forToday ? "Ravi" : "Asha") + "\"}]}");
            }
        });
        FreeTeachersActivity activity = Robolectric.buildActivity(FreeTeachersActivity.class).setup().get();
        // Takes today's request first, so the spinner change happens while that load is still in
        // flight.
        server.takeRequest(5, TimeUnit.SECONDS);
        ((Spinner) activity.findViewById(R.id.spinDays)).setSelection(todayId % 7);
        RecyclerView list = activity.findViewById(R.id.recyclerFreeTeachers);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Once todaysReply is released and the late reply for today can be served, the list must
        // still hold exactly the one "Asha" row.
        TestSupport.release(todaysReply);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertTrue(TestSupport.texts(list).contains("Asha"));
    }
}
