/*
 * Robolectric tests for TimeTableActivity: each signs in, stores a session of thirty days either
 * side of today, queues one canned timetable reply and builds the screen, then drives its lecture
 * list, day strip, row buttons, menus and date picker. start() must run first in every test,
 * because it sets the activity and list fields the other helpers read and checks that the first
 * request goes to /api/getTimetable. The reply from week() gives today two lectures and every
 * other day one, so a count of 2 or 1 shows which day is displayed. The static helpers take their
 * activity or list as arguments, and the mock server is started and shut down around each test.
 */
package com.belmeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.TestSupport;
import com.belmeto.dialog.TeacherTimetableDialog;
import com.belmeto.ui.widget.OptionsDialog;
import com.belmeto.utils.PrefUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class TimeTableActivityTest {

    /**
     * Replies are enqueued in request order, so a reply must be queued before the code that sends
     * the matching request runs.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Set by start(); the instance helpers below assume it has run.
     */
    private TimeTableActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Today plus the given days, formatted with the pattern in English. */
    static String day(String pattern, int offset) {
        Calendar c = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year boundaries, so an offset of 3 from Dec
        // 30 gives Jan 2 of the next year.
        c.add(Calendar.DAY_OF_YEAR, offset);
        // Locale.ENGLISH keeps day and month names in English whatever the device locale, so EEEE
        // yields names that can match the server's Day values even under the fr qualifier.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
    }

    /** A session from 30 days ago to 30 days ahead. */
    static void setSession() {
        // commit writes synchronously, so the session dates in MM/dd/yyyy form are stored before
        // the screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("SessionStart", day("MM/dd/yyyy", -30)).putString("SessionEnd", day("MM/dd/yyyy", 30)).commit();
    }

    private static String lecture(String day, String time, String className) {
        // Every lecture shares TeacherClassId 3, ClassId 5 and SubjectId 6, and the row-button and
        // menu tests expect these back in the started intents; StartTime and LectureTime both take
        // the given time.
        return "{\"Day\":\"" + day + "\",\"StartTime\":\"" + time + "\",\"LectureTime\":\"" + time + "\",\"ClassName\":\""
                + className + "\",\"SubjectName\":\"Maths\",\"TeacherClassId\":3,\"ClassId\":5,\"SubjectId\":6,\"MenuOptions\":[2,8]}";
    }

    /** A lecture at 10:00 on each weekday (class "C-" + day) and one more today at 08:15 ("Early"). */
    private static String week() {
        StringBuilder sb = new StringBuilder("{\"Status\":\"Success\",\"TimeTableData\":[");
        // Offsets 0 to 6 name seven consecutive days, so each weekday name appears exactly once
        // and the day strip should hold 7 entries.
        for (int i = 0; i < 7; i++) {
            sb.append(lecture(day("EEEE", i), "10:00", "C-" + day("EEEE", i))).append(',');
        }
        // The 08:15 lecture is appended last, so today's list showing it in row 0 ahead of the
        // 10:00 lecture shows that the screen sorts by time rather than keeping server order.
        return sb.append(lecture(day("EEEE", 0), "08:15", "Early")).append("]}").toString();
    }

    /** Starts the screen as the given user with the intent, answers the timetable load; returns its body. */
    private JsonObject start(int userType, Intent intent) throws Exception {
        // Sign-in, session and reply must all be in place first, because setup() creates the
        // activity and the timetable request goes out then.
        TestSupport.signIn(userType, server);
        setSession();
        server.enqueue(new MockResponse().setBody(week()));
        activity = Robolectric.buildActivity(TimeTableActivity.class, intent).setup().get();
        // takeRequest waits up to five seconds; if nothing arrives it yields null and the test
        // fails at getPath.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/getTimetable", request.getPath());
        list = activity.findViewById(R.id.recycler_view);
        // The load completes asynchronously, so the request body is returned only once the list
        // has items.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    /** The row's view with the id (0: the row itself), after a layout pass. */
    static View row(RecyclerView list, int position, int id) {
        // A measure and layout pass over a 1000 by 4000 area makes the RecyclerView create and
        // bind its view holders; without it findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    private View row(int position, int id) {
        return row(list, position, id);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    static Fragment shown(AppCompatActivity activity, Class<?> type) {
        // The always-true condition gives TestSupport.waitFor a single pass before the fragment
        // manager is read.
        TestSupport.waitFor(() -> true);
        // The first attached fragment of the type is returned; if there is none, the test fails
        // with the type's simple name.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Taps the date view and picks today plus the given days in the date picker. */
    static void pickDate(AppCompatActivity activity, int dateViewId, int offset) {
        activity.findViewById(dateViewId).performClick();
        DatePickerDialog picker = (DatePickerDialog) shown(activity, DatePickerDialog.class);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        // The picker's listener is called directly with Calendar's fields, whose month is
        // zero-based, instead of tapping the dialog.
        picker.getOnDateSetListener().onDateSet(picker, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void teachersWeekShowsTodaySortedAndRefiltersOnDayTap() throws Exception {
        // User type 3 with an empty intent is expected to send TeacherId 31 and DbCon school1 in
        // the timetable request.
        JsonObject body = start(3, new Intent());
        assertEquals("31", body.get("TeacherId").getAsString());
        assertEquals("school1", body.get("DbCon").getAsString());

        RecyclerView strip = activity.findViewById(R.id.recycler_view_second);
        assertEquals(7, strip.getAdapter().getItemCount());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("08:15", ((TextView) row(0, R.id.txt_lecture_time)).getText().toString());
        assertEquals("C-" + day("EEEE", 0) + " - Maths", ((TextView) row(1, R.id.txt_lecture_class)).getText().toString());

        // The strip needs its own layout pass before getChildAt returns views; the test reads its
        // first two children.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 200);
        String today = day("EEE", 0);
        View first = strip.getChildAt(0);
        // If the first entry starts with today's short name, the second one is tapped instead, so
        // the chosen day is never today and its list must drop to one lecture.
        View other = ((TextView) first.findViewById(R.id.txtDate)).getText().toString().startsWith(today) ? strip.getChildAt(1) : first;
        // substring(0, 3) takes the short English day name, which the one remaining row's class
        // must start with, e.g. Tue for C-Tuesday.
        String otherDay = ((TextView) other.findViewById(R.id.txtDate)).getText().toString().substring(0, 3);
        other.performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(((TextView) row(0, R.id.txt_lecture_class)).getText().toString().startsWith("C-" + otherDay));
        // Tapping another day also moves txt_date off today's date.
        assertFalse(day("MMM dd, yyyy", 0).equals(((TextView) activity.findViewById(R.id.txt_date)).getText().toString()));
    }

    @Test
    @Config(qualifiers = "fr")
    public void dayNamesMatchTheServersEnglishNamesOnAFrenchDevice() throws Exception {
        // With the fr qualifier the device locale is French, yet today still shows both lectures,
        // so days are matched against the server's English names.
        start(3, new Intent());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void rowButtonsStartTheirScreens() throws Exception {
        // Extras naming teacher 7 and Ravi replace the signed-in teacher id in the request and set
        // the toolbar title.
        Intent intent = new Intent().putExtra("belmeto.intent.extra.TEACHER_ID", 7).putExtra("belmeto.intent.extra.name", "Ravi");
        JsonObject body = start(1, intent);
        assertEquals(7, body.get("TeacherId").getAsInt());
        assertEquals("Time Table - Ravi", activity.getSupportActionBar().getTitle().toString());

        // Row 0 is today's 08:15 Early lecture because of the time sort.
        row(0, R.id.btn_homework).performClick();
        Intent started = next();
        assertEquals(HomeworkTabActivity.class.getName(), started.getComponent().getClassName());
        // The homework intent carries the lecture's TeacherClassId 3 and class name, the teacher
        // id as the string 7, and DATE true for today.
        assertEquals(3, started.getIntExtra("belmeto.intent.extra.TEACHER_CLASS_ID", 0));
        assertEquals("Early", started.getStringExtra("belmeto.intent.extra.CLASS_NAME"));
        assertEquals("7", started.getStringExtra("belmeto.intent.extra.TEACHER_ID"));
        assertTrue(started.getBooleanExtra("belmeto.intent.extra.DATE", false));

        row(0, R.id.btn_attendance).performClick();
        started = next();
        assertEquals(AttendanceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("belmeto.intent.extra.CLASS_ID", 0));
        // The selected date travels as MMM dd, yyyy text, e.g. today's date.
        assertEquals(day("MMM dd, yyyy", 0), started.getStringExtra("belmeto.intent.extra.SELECTED_DATE"));

        row(0, R.id.img_dot).performClick();
        // ShadowPopupMenu records the last popup shown; its listener is called directly with item
        // id 5.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(5));
        started = next();
        assertEquals(StudentWarningCardListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("W", started.getStringExtra("belmeto.intent.extra.card_type"));
        // Here the teacher id is an int, unlike the string in the homework intent.
        assertEquals(7, started.getIntExtra("belmeto.intent.extra.TEACHER_ID", 0));
    }

    @Test
    public void workButtonOpensTheClassWorks() throws Exception {
        start(3, new Intent());
        row(0, R.id.btn_homework).performClick();
        // The works reply is queued before the next screen is built, because that screen's setup
        // sends /api/getPreviousWorks.
        server.enqueue(new MockResponse().setBody("{\"Status\":\"Success\",\"Message\":\"\",\"PrevWorks\":[{\"WorkId\":41,"
                + "\"Type\":\"Homework\",\"Title\":\"Fractions\",\"DueDateTime\":\"03/05/2024 14:30:00\"}]}"));
        // next() takes the intent started by the Early row's homework button, so the new screen
        // gets its extras.
        HomeworkTabActivity works = Robolectric.buildActivity(HomeworkTabActivity.class, next()).setup().get();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/getPreviousWorks", request.getPath());
        assertEquals(3, JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject().get("TeacherClassId").getAsInt());
        RecyclerView worksList = works.findViewById(R.id.recyclerPreviousWork);
        TestSupport.waitFor(() -> worksList.getAdapter().getItemCount() == 1);
        assertTrue(TestSupport.texts(row(worksList, 0, 0)).contains("Fractions"));
        // The title joins Work with the class name passed from the timetable row.
        assertEquals("Work - Early", works.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void lectureMenuOpensTheChosenScreenAndInfoShowsLegend() throws Exception {
        start(3, new Intent());
        row(0, R.id.img_menu).performClick();
        // Tapping list position 1 in the lecture menu is expected to open performance, with the
        // lecture's class and subject ids passed as the strings 5 and 6.
        DialogFragment menu = (DialogFragment) shown(activity, TeacherTimetableDialog.class);
        ((AlertDialog) menu.getDialog()).getListView().performItemClick(null, 1, 1);
        Intent started = next();
        assertEquals(PerformanceTabActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5", started.getStringExtra("belmeto.intent.extra.CLASS_ID"));
        assertEquals("6", started.getStringExtra("belmeto.intent.extra.SUBID"));

        // Toolbar item id 1 must exist before clickMenuItem; clicking it shows OptionsDialog.
        assertNotNull(activity.getToolbar().getMenu().findItem(1));
        shadowOf(activity).clickMenuItem(1);
        shown(activity, OptionsDialog.class);
    }

    @Test
    public void datePickerKeepsToTheSessionAndSetsUpcoming() throws Exception {
        start(3, new Intent());
        TextView date = activity.findViewById(R.id.txt_date);

        // Three days back is inside the session and in the past, so homework keeps DATE true.
        pickDate(activity, R.id.txt_date, -3);
        assertEquals(day("MMM dd, yyyy", -3), date.getText().toString());
        row(0, R.id.btn_homework).performClick();
        assertTrue(next().getBooleanExtra("belmeto.intent.extra.DATE", false));

        // Three days ahead turns DATE to false.
        pickDate(activity, R.id.txt_date, 3);
        assertEquals(day("MMM dd, yyyy", 3), date.getText().toString());
        row(0, R.id.btn_homework).performClick();
        assertFalse(next().getBooleanExtra("belmeto.intent.extra.DATE", true));

        // Sixty days ahead is past the session end at thirty days, so a toast is shown and the
        // date text stays at the last valid pick, three days ahead.
        pickDate(activity, R.id.txt_date, 60);
        assertEquals("Time table is not available for this session.", ShadowToast.getTextOfLatestToast());
        assertEquals(day("MMM dd, yyyy", 3), date.getText().toString());
    }
}
