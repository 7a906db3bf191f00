package com.belmeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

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

    @Test
    public void showsTheServersNotifications() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"Status\":\"Success\",\"Message\":\"\",\"RetreiveNotification\":["
                + "{\"Id\":5,\"Title\":\"Sports day\",\"Message\":\"Friday\",\"Date\":\"Mar 01, 2024\",\"IsRead\":false,\"Data\":{\"TypeId\":7,\"RefId\":3}}]}"));
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class).setup();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/getNotificationList", request.getPath());
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("21", body.get("UserId").getAsString());
        assertEquals(-1, body.get("ChunkStart").getAsInt());

        RecyclerView list = controller.get().findViewById(R.id.recyclerNotification);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertTrue(TestSupport.texts(list).contains("Sports day"));
    }
}
