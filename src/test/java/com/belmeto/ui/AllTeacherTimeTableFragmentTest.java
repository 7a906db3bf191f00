/*
 * Robolectric tests of the class timetable, shown by AllTeacherTimeTableActivity for staff and by
 * the AllTeacherTimeTableFragment tag in FragmentHolderActivity for a student, against a
 * MockWebServer. The dispatcher answers /api/getClasses with classes 4, 9 and 7 at picker
 * positions 0, 1 and 2, and answers every other request with timetable() for the ClassId in the
 * request body. Each test starts a screen, waits for rows, then checks request bodies, row order,
 * picking a class or a date, and the intents rows start. Day strings, row lookup, dialog lookup,
 * date picking and session setup come from TimeTableActivityTest.
 */
package com.belmeto.ui;

import static com.belmeto.ui.TimeTableActivityTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.TestSupport;
import com.belmeto.dialog.ClassPickerDialog;
import com.belmeto.dialog.ClassTimetableDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AllTeacherTimeTableFragmentTest {

    /**
     * activity and list are set by startForClass, or by the student test itself, and used by the
     * row helpers.
     */
    private final MockWebServer server = new MockWebServer();
    private AppCompatActivity activity;
    private RecyclerView list;

    private static String entry(String day, String time, String className) {
        // Every entry carries TeacherId 8, TeacherClassId 3 and SubjectId 6, the values the intent
        // checks expect as "8", 3 and 6.
        return "{\"Day\":\"" + day + "\",\"Time\":\"" + time + "\",\"ClassName\":\"" + className + "\",\"SubjectName\":\"Maths\","
                + "\"TeacherName\":\"Ravi\",\"TeacherId\":8,\"TeacherClassId\":3,\"ClassId\":4,\"SubjectId\":6,\"IsClassTeacher\":true}";
    }

    /** Class 9 has one lecture every day, class 7 a null timetable; any other class has today's three (named by their day text) and one tomorrow. */
    private static String timetable(int classId) {
        if (classId == 7) {
            return "{\"Status\":\"Success\",\"TimeTableData\":null}";
        }
        StringBuilder sb = new StringBuilder("{\"Status\":\"Success\",\"TimeTableData\":[");
        // One entry for each of today and the next six days, so every weekday has a lecture; the
        // date test relies on this for a row three days back.
        if (classId == 9) {
            for (int i = 0; i < 7; i++) {
                sb.append(i > 0 ? "," : "").append(entry(day("EEEE", i), "10:00 AM - 10:45 AM", "6B"));
            }
        } else {
            // Today's name appears in upper case, as its first three letters and in full, each
            // labelled by ClassName, with tomorrow's entry as a decoy. Listed start times are
            // 01:00 PM, 09:30 AM, 08:00 AM and 11:00 AM, so sorting them as 12-hour times gives
            // short, full, upper.
            String today = day("EEEE", 0);
            sb.append(entry(today.toUpperCase(), "01:00 PM - 01:45 PM", "upper")).append(',')
                    .append(entry(today.substring(0, 3), "09:30 AM - 10:15 AM", "short")).append(',')
                    .append(entry(day("EEEE", 1), "08:00 AM - 08:45 AM", "tomorrow")).append(',')
                    .append(entry(today, "11:00 AM - 11:45 AM", "full"));
        }
        return sb.append("]}").toString();
    }

    @Before
    public void setUp() throws Exception {
        // Set before start so no request can reach the default queue dispatcher.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/api/getClasses")) {
                    return new MockResponse().setBody("{\"Status\":\"Success\",\"Classes\":[{\"ClassId\":4,\"ClassName\":\"5A\"},{\"ClassId\":9,\"ClassName\":\"6B\"},{\"ClassId\":7,\"ClassName\":\"7C\"}]}");
                }
                // Reads a clone of the body, which leaves the recorded request's body unread for
                // body() later.
                JsonObject body = JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject();
                return new MockResponse().setBody(timetable(body.get("ClassId").getAsInt()));
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecordedRequest take(String path) throws Exception {
        while (true) {
            // Requests on other paths are taken and dropped until one with the wanted path
            // arrives.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            if (request.getPath().equals(path)) {
                return request;
            }
        }
    }

    private static JsonObject body(RecordedRequest request) {
        // Cloned again so the same request can be read more than once.
        return JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject();
    }

    /** Starts the class timetable as an admin (or teacher) for class 4, or for class 9 when asked. */
    private void startForClass(int userType, int classId) {
        TestSupport.signIn(userType, server);
        TimeTableActivityTest.setSession();
        // The class id goes as an int here; the student test passes it as a string.
        Intent intent = new Intent().putExtra("belmeto.intent.extra.CLASS_ID", classId);
        activity = Robolectric.buildActivity(AllTeacherTimeTableActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerPreviousWork);
        // Waits only for some row, so each test starts with the first timetable shown.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    private View row(int position, int id) {
        return TimeTableActivityTest.row(list, position, id);
    }

    private String rowClass(int position) {
        return ((TextView) row(position, R.id.txt_lecture_class)).getText().toString();
    }

    /** Picks the class at the position in the FAB's picker, once the class list has loaded. */
    private void pickClass(int position) {
        // The FAB is clicked again on each poll until the picker is up, since it opens only after
        // the class list has loaded.
        TestSupport.waitFor(() -> {
            boolean shown = activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ClassPickerDialog);
            if (!shown) {
                activity.findViewById(R.id.fab).performClick();
            }
            return shown;
        });
        DialogFragment picker = (DialogFragment) TimeTableActivityTest.shown(activity, ClassPickerDialog.class);
        ((AlertDialog) picker.getDialog()).getListView().performItemClick(null, position, position);
    }

    private Intent next() {
        // Started intents are taken in the order they were started, one per call.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void adminSeesTodaysLecturesOfTheClassSortedByStartTime() throws Exception {
        startForClass(1, 4);
        Map<String, JsonObject> sent = new HashMap<>();
        // The class list and timetable requests may arrive in either order, so they are keyed by
        // path.
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            sent.put(request.getPath(), body(request));
        }
        assertEquals(4, sent.get("/api/getClassTimeTable").get("ClassId").getAsInt());
        assertFalse(sent.get("/api/getClassTimeTable").has("StudentId"));
        // The class list is asked for with Id -1.
        assertEquals(-1, sent.get("/api/getClasses").get("Id").getAsInt());

        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.recyclerTime)).getAdapter().getItemCount());
        // Day names match by their first three letters in any case; start times sort as 12-hour times.
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows by start time: short at 09:30 AM, full at 11:00 AM, upper at 01:00 PM; tomorrow's
        // entry is left out.
        assertEquals("short - Maths", rowClass(0));
        assertEquals("full - Maths", rowClass(1));
        assertEquals("upper - Maths", rowClass(2));
    }

    @Test
    public void classPickRetitlesStoresAndReloads() throws Exception {
        // User type 3 checks that a teacher gets the class picker too.
        startForClass(3, 4);
        // The first timetable request is used up so that take next returns the one the pick
        // causes.
        take("/api/getClassTimeTable");
        // Position 1 is class 9, titled 6B.
        pickClass(1);

        assertEquals(9, body(take("/api/getClassTimeTable")).get("ClassId").getAsInt());
        assertEquals("6B", activity.getSupportActionBar().getTitle().toString());
        // The pick is kept in the activity's static selectedClassId.
        assertEquals(9, AllTeacherTimeTableActivity.selectedClassId);
        // Class 9 has one lecture per day, so one row.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("6B - Maths", rowClass(0));
    }

    @Test
    @Config(qualifiers = "fr")
    public void dayNamesMatchTheServersEnglishNamesOnAFrenchDevice() throws Exception {
        startForClass(1, 4);
        // The same three rows as in the English-locale test.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void classPickKeepsThePickedDayAndANullTimetableClearsTheRows() throws Exception {
        startForClass(1, 4);
        take("/api/getClassTimeTable");
        // Position 2 is class 7, whose timetable is null; the empty view then shows in place of
        // the list.
        pickClass(2);
        assertEquals(7, body(take("/api/getClassTimeTable")).get("ClassId").getAsInt());
        View empty = activity.findViewById(android.R.id.empty);
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // Class 4 has no lecture on the picked day's weekday.
        TimeTableActivityTest.pickDate(activity, R.id.date, -3);
        pickClass(0);
        assertEquals(4, body(take("/api/getClassTimeTable")).get("ClassId").getAsInt());
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(day("MMM dd, yyyy", -3), ((TextView) activity.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void leavingBeforeTheRepliesArriveDoesNotCrash() throws Exception {
        CountDownLatch replies = TestSupport.holdReplies(server);
        TestSupport.signIn(1, server);
        ActivityController<AllTeacherTimeTableActivity> controller = Robolectric.buildActivity(AllTeacherTimeTableActivity.class,
                new Intent().putExtra("belmeto.intent.extra.CLASS_ID", 4)).setup();
        // Both the timetable and class list requests are taken, so both are held in the dispatcher
        // before the screen is destroyed.
        server.takeRequest(5, TimeUnit.SECONDS);
        server.takeRequest(5, TimeUnit.SECONDS);
        controller.pause().stop().destroy();
        TestSupport.release(replies);
    }

    @Test
    public void classOptionsRowButtonsAndRowTapOpenTheirScreens() throws Exception {
        startForClass(1, 4);

        // Item 1 of the options dialog starts HomeworkTabActivity for the row's teacher and
        // teacher class, with DATE true for today.
        row(0, R.id.img_category).performClick();
        DialogFragment options = (DialogFragment) TimeTableActivityTest.shown(activity, ClassTimetableDialog.class);
        ((AlertDialog) options.getDialog()).getListView().performItemClick(null, 1, 1);
        Intent started = next();
        assertEquals(HomeworkTabActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("8", started.getStringExtra("belmeto.intent.extra.TEACHER_ID"));
        assertEquals(3, started.getIntExtra("belmeto.intent.extra.TEACHER_CLASS_ID", 0));
        assertTrue(started.getBooleanExtra("belmeto.intent.extra.DATE", false));

        // CLASS_NAME joins the row's class and subject with a hyphen; SUBJECT is its SubjectId.
        row(0, R.id.btn_syllabus).performClick();
        started = next();
        assertEquals(SyllabusCoveredNextScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("short-Maths", started.getStringExtra("belmeto.intent.extra.CLASS_NAME"));
        assertEquals(6, started.getIntExtra("belmeto.intent.extra.SUBJECT", 0));

        // A tap on the row opens the profile of the row's teacher.
        row(0, 0).performClick();
        started = next();
        assertEquals(TeacherProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("8", started.getStringExtra("belmeto.intent.extra.TEACHER_ID"));
    }

    @Test
    public void studentSeesOwnTimetableWithoutClassPicker() throws Exception {
        TestSupport.signIn(2, server);
        Intent intent = new Intent().putExtra("belmeto.intent.extra.frag_tag", "AllTeacherTimeTableFragment")
                .putExtra("belmeto.intent.extra.CLASS_ID", "12");
        activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        JsonObject body = body(take("/api/getStudentTimeTable"));
        assertEquals(12, body.get("ClassId").getAsInt());
        assertEquals("11", body.get("StudentId").getAsString());
        list = activity.findViewById(R.id.recyclerPreviousWork);
        // Class 12 gets the default timetable, whose three rows are today's.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Timetable", activity.getSupportActionBar().getTitle().toString());
        // The student sees no FAB, so no class picker.
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void datePickerKeepsToTheSessionAndClearsToday() throws Exception {
        // Class 9, since it has a lecture on every weekday.
        startForClass(1, 9);
        TextView date = activity.findViewById(R.id.date);
        TimeTableActivityTest.pickDate(activity, R.id.date, -3);
        assertEquals(day("MMM dd, yyyy", -3), date.getText().toString());
        row(0, R.id.btn_homework).performClick();
        // A past date sends DATE false; the default of true makes a missing extra fail the check.
        assertFalse(next().getBooleanExtra("belmeto.intent.extra.DATE", true));

        // Sixty days ahead lies outside the session, so a toast is shown and the date stays three
        // days back.
        TimeTableActivityTest.pickDate(activity, R.id.date, 60);
        assertEquals("Time table is not available for this session.", ShadowToast.getTextOfLatestToast());
        assertEquals(day("MMM dd, yyyy", -3), date.getText().toString());
    }
}
