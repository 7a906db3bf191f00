/*
 * Exercises the notification list against MockWebServer. The first load posts the user's id and
 * type with ChunkStart -1. Each later page starts from the id of the last row held, but only after
 * a full chunk of 20 has arrived. Filter and category choices restart from -1 with their StatusId
 * or CategoryId. Tapping a row marks an unread one read and opens a screen picked by its TypeId,
 * passing RefId as the id extra. reply, item and items build the server bodies, and layout binds
 * rows so clicks and colors can be read.
 */
package com.belmeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.Fragment.PreviousWarningCardFragment;
import com.belmeto.Fragment.StudentAttendanceCalendarFargment;
import com.belmeto.R;
import com.belmeto.TestSupport;
import com.belmeto.dialog.NotificationFilterDialog;
import com.belmeto.utils.PrefUtils;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Type 2 sign-in is used by every test; sendsTheUserIdOfEachUserType signs in again for
        // each type.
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
        // Type 2 sends "21" as the user id, and the first chunk asks from -1.
        assertEquals("21", body.get("UserId").getAsString());
        assertEquals(-1, body.get("ChunkStart").getAsInt());

        RecyclerView list = controller.get().findViewById(R.id.recyclerNotification);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The title, message and date of the row are each bound to the view.
        assertTrue(TestSupport.texts(list).containsAll(Arrays.asList("Sports day", "Friday", "Mar 01, 2024")));
    }

    @Test
    public void asksForTheNextChunkFromTheLastIdOnlyAfterAFullChunk() throws Exception {
        // Queues 20 rows with ids 100 down to 81, then 3 rows with ids 80 to 78.
        server.enqueue(reply(items(100, 20)));
        server.enqueue(reply(items(80, 3)));
        RecyclerView list = list(start());
        server.takeRequest(5, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);

        // Scrolling to the end of a full chunk asks for the next one from 81, the last id
        // received, again in chunks of 20.
        TestSupport.scrollToEnd(list);
        JsonObject next = body(server.takeRequest(5, TimeUnit.SECONDS));
        assertEquals(81, next.get("ChunkStart").getAsInt());
        assertEquals(20, next.get("ChunkSize").getAsInt());
        // 20 + 3 = 23 rows, so the next page is appended rather than replacing the list.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 23);

        // Three rows is short of 20, so reaching the end again sends nothing within a second.
        TestSupport.scrollToEnd(list);
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void noRecordPanelOnlyForAnEmptyFirstChunk() throws Exception {
        // An empty first chunk shows the no-record panel and hides the list.
        server.enqueue(reply(""));
        NotificationActivity empty = start();
        server.takeRequest(5, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> empty.findViewById(R.id.relative_no_record).isShown());
        assertEquals(View.GONE, list(empty).getVisibility());

        server.enqueue(reply(items(100, 20)));
        // An empty later chunk must leave the 20 rows in place, keep the list visible and keep the
        // panel hidden.
        server.enqueue(reply(""));
        NotificationActivity activity = start();
        server.takeRequest(5, TimeUnit.SECONDS);
        RecyclerView list = list(activity);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);
        TestSupport.scrollToEnd(list);
        assertEquals(81, body(server.takeRequest(5, TimeUnit.SECONDS)).get("ChunkStart").getAsInt());
        // Waits until the latest dialog has closed, so the checks below see the state after the
        // empty page was handled.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relative_no_record).getVisibility());
    }

    @Test
    public void sendsTheUserIdOfEachUserType() throws Exception {
        // Type 1 sends "-1", type 2 sends "21", and type 3 sends the stored TeacherId "41". Each
        // request also carries UserTypeId equal to its type.
        String[] expected = {"-1", "21", "41"};
        for (int type = 1; type <= 3; type++) {
            TestSupport.signIn(type, server);
            // Written after signIn, so this value is the one in place when the screen reads
            // TeacherId.
            RuntimeEnvironment.getApplication().getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().putString("TeacherId", "41").commit();
            // An empty reply, so each started screen stops after its one request and the next pass
            // takes a fresh one.
            server.enqueue(reply(""));
            start();
            JsonObject body = body(server.takeRequest(5, TimeUnit.SECONDS));
            assertEquals(expected[type - 1], body.get("UserId").getAsString());
            assertEquals(type, body.get("UserTypeId").getAsInt());
        }
    }

    @Test
    public void toastsTheServersMessageOnAFailedStatus() throws Exception {
        // On a Failed status, the server's Message is shown as a toast.
        server.enqueue(new MockResponse().setBody("{\"Status\":\"Failed\",\"Message\":\"Session expired\"}"));
        start();
        TestSupport.waitFor(() -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void filterChoiceReloadsFromTheStartWithItsStatusAndTitle() throws Exception {
        // Three replies in order: one row for the first load, 20 rows (ids 50 to 31) for the
        // filter reload, and an empty page after them.
        server.enqueue(reply(items(100, 1)));
        server.enqueue(reply(items(50, 20)));
        server.enqueue(reply(""));
        NotificationActivity activity = start();
        server.takeRequest(5, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> list(activity).getAdapter().getItemCount() == 1);

        activity.findViewById(R.id.fab).performClick();
        TestSupport.waitFor(() -> filterDialog(activity) != null);
        ListView choices = filterDialog(activity).getListView();
        // The dialog opens with position 1 checked. Clicking position 0 picks the choice that
        // titles the screen "Notifications(All)".
        assertEquals(1, choices.getCheckedItemPosition());
        choices.performItemClick(null, 0, 0);

        // The reload restarts at -1 with StatusId -1, and the list then holds the 20 new rows in
        // place of the single earlier one.
        JsonObject body = body(server.takeRequest(5, TimeUnit.SECONDS));
        assertEquals(-1, body.get("StatusId").getAsInt());
        assertEquals(-1, body.get("ChunkStart").getAsInt());
        assertEquals("Notifications(All)", activity.getSupportActionBar().getTitle().toString());
        TestSupport.waitFor(() -> list(activity).getAdapter().getItemCount() == 20);

        TestSupport.scrollToEnd(list(activity));
        body = body(server.takeRequest(5, TimeUnit.SECONDS));
        // The next page continues from 31, the last id of the filtered reload, and keeps the
        // chosen StatusId.
        assertEquals(31, body.get("ChunkStart").getAsInt());
        assertEquals(-1, body.get("StatusId").getAsInt());
    }

    @Test
    public void categoryMenuReloadsFromTheStartWithItsCategory() throws Exception {
        // Every request, including each reload, gets one row, so the wait at the top of each pass
        // ends once the previous reload is done.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return reply(items(100, 1));
            }
        });
        NotificationActivity activity = start();
        server.takeRequest(5, TimeUnit.SECONDS);
        int[] menu = {R.id.action_cards, R.id.action_leave, R.id.action_messages, R.id.action_other, R.id.action_all};
        // Category ids paired by index with the menu items: cards 1, leave 2, messages 3, other 4,
        // all -1.
        int[] category = {1, 2, 3, 4, -1};
        for (int i = 0; i < menu.length; i++) {
            TestSupport.waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
            shadowOf(activity).clickMenuItem(menu[i]);
            JsonObject body = body(server.takeRequest(5, TimeUnit.SECONDS));
            assertEquals(category[i], body.get("CategoryId").getAsInt());
            assertEquals(-1, body.get("ChunkStart").getAsInt());
            // Each menu reload restarts at -1 and sends StatusId 0.
            assertEquals(0, body.get("StatusId").getAsInt());
        }
    }

    @Test
    public void tapOnAnUnreadNotificationMarksItReadAndOpensItsScreen() throws Exception {
        // markAsRead gets an empty object. Every list request gets notice 5 (TypeId 7, unread) and
        // notice 6 (TypeId 28, read).
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/api/markAsRead")) {
                    return new MockResponse().setBody("{}");
                }
                return reply(item(5, 7, false) + "," + item(6, 28, true));
            }
        });
        NotificationActivity activity = start();
        server.takeRequest(5, TimeUnit.SECONDS);
        RecyclerView list = list(activity);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list, 2000);
        // Tapping unread notice 5 opens ViewDetailsActivity with its RefId 1005 and CALL_FROM
        // "Notice".
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1005, started.getIntExtra("belmeto.intent.extra.ID", 0));
        assertEquals("Notice", started.getStringExtra("belmeto.intent.extra.CALL_FROM"));
        // The same tap posts Id 5 to markAsRead with the "test-token" Authorization header this
        // test expects after sign-in.
        RecordedRequest mark = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/markAsRead", mark.getPath());
        assertEquals(5, body(mark).get("Id").getAsInt());
        assertEquals("test-token", mark.getHeader("Authorization"));
        // Lays the list out again on every poll, so the row is rebound after its read state
        // changes, until its background is transparent.
        TestSupport.waitFor(() -> {
            layout(list, 2000);
            return background(list, 0) == Color.TRANSPARENT;
        });

        // Tapping read notice 6 with TypeId 28 opens with RefId 1006 and CALL_FROM "Work", and
        // sends no markAsRead.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(1006, started.getIntExtra("belmeto.intent.extra.ID", 0));
        assertEquals("Work", started.getStringExtra("belmeto.intent.extra.CALL_FROM"));
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void tapOpensTheFragmentScreensAndOnlyKnownTypes() throws Exception {
        // TypeIds 3, 12 and 15 go through FragmentHolderActivity, TypeId 9 opens
        // LeaveApplicationsActivity, and TypeId 99 opens nothing.
        server.enqueue(reply(item(1, 3, true) + "," + item(2, 12, true) + "," + item(3, 15, true) + ","
                + item(4, 9, true) + "," + item(5, 99, true)));
        NotificationActivity activity = start();
        RecyclerView list = list(activity);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 5);
        layout(list, 2000);
        String[] fragments = {"StudentLeaveFragment", PreviousWarningCardFragment.TAG, StudentAttendanceCalendarFargment.TAG};
        String[] titles = {"Student Leaves", "Warning Cards", "Attendance"};
        for (int i = 0; i < 3; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Building the holder from the started intent shows which fragment tag is added and
            // which title the screen gets.
            FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, started).setup().get();
            assertTrue(holder.getSupportFragmentManager().findFragmentByTag(fragments[i]).isAdded());
            assertEquals(titles[i], holder.getSupportActionBar().getTitle().toString());
        }
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(LeaveApplicationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Only one activity was started for the TypeId 9 tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        // The unknown TypeId 99 starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static MockResponse reply(String items) {
        return new MockResponse().setBody("{\"Status\":\"Success\",\"Message\":\"\",\"RetreiveNotification\":[" + items + "]}");
    }

    private static String item(int id, int typeId, boolean read) {
        // RefId is always id + 1000, so notice 5 opens with id 1005. Titles are "N" followed by
        // the id.
        return "{\"Id\":" + id + ",\"Title\":\"N" + id + "\",\"IsRead\":" + read
                + ",\"Data\":{\"TypeId\":" + typeId + ",\"RefId\":" + (id + 1000) + "}}";
    }

    /** count unread notices with ids falling from firstId. */
    private static String items(int firstId, int count) {
        StringBuilder json = new StringBuilder(item(firstId, 7, false));
        // For example, items(100, 20) yields ids 100 to 81, so the next chunk starts at 81;
        // items(80, 3) yields 80, 79 and 78.
        for (int id = firstId - 1; id > firstId - count; id--) {
            json.append(",").append(item(id, 7, false));
        }
        return json.toString();
    }

    private static NotificationActivity start() {
        return Robolectric.buildActivity(NotificationActivity.class).setup().get();
    }

    private static RecyclerView list(NotificationActivity activity) {
        return activity.findViewById(R.id.recyclerNotification);
    }

    private static JsonObject body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static AlertDialog filterDialog(NotificationActivity activity) {
        // Returns null until the filter dialog fragment is added, which lets callers poll for it
        // with waitFor.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationFilterDialog) {
                return (AlertDialog) ((NotificationFilterDialog) fragment).getDialog();
            }
        }
        return null;
    }

    private static void layout(RecyclerView list, int height) {
        // Exact specs, unlike measure(0, 0), give the list a real 1000-by-height size. Each row is
        // then laid out, and findViewHolderForAdapterPosition can find it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, height);
    }


    private static int background(RecyclerView list, int position) {
        // Reads the row's background color; the cast expects that background to be a
        // ColorDrawable.
        return ((ColorDrawable) list.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }
}
