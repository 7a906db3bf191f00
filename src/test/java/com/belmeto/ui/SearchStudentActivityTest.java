/*
 * Exercises SearchStudentActivity against a MockWebServer. A search sends the text, the teacher id
 * and the coordinator flag, and the matches are listed as rows. The helpers chain together:
 * searchRi queues two students and waits for both rows, tap and option click inside the first row,
 * and next checks and consumes the activity that was started. A type 1 user is signed in before
 * each test. The search request made by searchRi stays on the server until a test takes it, which
 * is why several tests take or skip it first.
 */
package com.belmeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.TestSupport;
import com.belmeto.db.SettingsStore;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SearchStudentActivityTest {

    /**
     * The first student's contact holds colons, a comma and a trailing space. The call tests
     * expect "98:765,123 " to dial 98765: only the part before the comma is used, and its colons
     * are removed.
     */
    private static final String STUDENTS = "{\"Status\":\"Success\",\"Message\":\"\",\"Students\":["
            + "{\"StudentId\":11,\"Name\":\"Ria Sen\",\"ContactNumber\":\"98:765,123 \",\"ParentId\":21,\"ClassId\":5,"
            + "\"ClassName\":\"5A\",\"AdmissionCode\":\"AD11\"},"
            + "{\"StudentId\":12,\"Name\":\"Ravi Rao\",\"ContactNumber\":\"9000\",\"ParentId\":22,\"ClassId\":5,"
            + "\"ClassName\":\"5A\",\"AdmissionCode\":\"AD12\"}]}";

    private static final String X = "belmeto.intent.extra.";

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        TestSupport.signIn(1, server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Starts the screen searching for "Ri" through the name extra and waits for the two rows. */
    private SearchStudentActivity searchRi() throws Exception {
        // A name extra starts the search during setup, so the reply has to be queued before the
        // screen is built.
        server.enqueue(new MockResponse().setBody(STUDENTS));
        SearchStudentActivity activity = Robolectric.buildActivity(SearchStudentActivity.class,
                new Intent().putExtra(X + "name", "Ri")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerSearchStudent);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Laying the list out creates the row views that tap and TestSupport.texts rely on.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return activity;
    }

    private static JsonObject body(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    /** Taps the view with the id in the first row. */
    private static void tap(Activity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.recyclerSearchStudent);
        // The first row is the first student in the reply, with StudentId 11, ParentId 21 and
        // ClassId 5.
        list.getChildAt(0).findViewById(id).performClick();
    }

    /** Chooses an option of the first row's dot menu, as a menu click does. */
    private static void option(Activity activity, int option) {
        tap(activity, R.id.btn_dot);
        // The dot button opens a popup menu. The option ids used by these tests are 1 to 6.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(option, 0);
    }

    /** The next started activity's intent, checked to start the class. */
    private static Intent next(Activity activity, Class<?> started) {
        // Consumes the intent, so a second call returns the activity started after it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void nameExtraSearchesAtOnceAndListsTheMatches() throws Exception {
        SearchStudentActivity activity = searchRi();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/searchStudent", request.getPath());
        // The signed-in token is sent as the whole Authorization header, with no scheme prefix.
        assertEquals("test-token", request.getHeader("Authorization"));
        JsonObject body = body(request);
        assertEquals("Ri", body.get("Searchstring").getAsString());
        // The coordinator flag goes out false because the preference is not set for the type 1
        // user.
        assertEquals(false, body.get("IsCord").getAsBoolean());
        assertTrue(TestSupport.texts(activity.findViewById(R.id.recyclerSearchStudent)).contains("Ravi Rao"));
    }

    @Test
    public void teacherIdByUserTypeAndNoRecord() throws Exception {
        // An admin (type 1) sends -1, a teacher (type 3) its own id.
        searchRi();
        assertEquals(-1, body(server.takeRequest(5, TimeUnit.SECONDS)).get("TeacherId").getAsInt());

        // After the switch to a type 3 user, the TeacherId sent is the signed-in user's own id.
        // The IsCoordinator preference is what turns IsCord to true.
        TestSupport.signIn(3, server);
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("IsCoordinator", true).commit();
        server.enqueue(new MockResponse().setBody("{\"Status\":\"Success\",\"Message\":\"\",\"Students\":[]}"));
        // Without a name extra nothing is searched at start. The search only runs when the
        // keyboard's search action is triggered.
        SearchStudentActivity activity = Robolectric.buildActivity(SearchStudentActivity.class).setup().get();
        EditText box = activity.findViewById(R.id.edtSearch);
        box.setText("Zed");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        JsonObject body = body(server.takeRequest(5, TimeUnit.SECONDS));
        assertEquals(31, body.get("TeacherId").getAsInt());
        assertEquals(true, body.get("IsCord").getAsBoolean());
        // An empty Students list produces both the toast and the no-record panel.
        TestSupport.waitFor(() -> "No record found.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_no_record).getVisibility());
    }

    @Test
    public void emptyBoxToastsAndSendsNothingAndTheCrossClears() throws Exception {
        SearchStudentActivity activity = Robolectric.buildActivity(SearchStudentActivity.class).setup().get();
        EditText box = activity.findViewById(R.id.edtSearch);
        // With an empty box the search action only shows a toast, so the server records no
        // request.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter name to search.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        box.setText("Ria");
        View cross = activity.findViewById(R.id.imageView);
        // The clear icon shows as soon as the box holds text. Tapping it empties the box and hides
        // the icon again.
        assertEquals(View.VISIBLE, cross.getVisibility());
        cross.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, cross.getVisibility());
    }

    @Test
    public void rowOpensTheProfileAndItsReturnSearchesAgain() throws Exception {
        SearchStudentActivity activity = searchRi();
        server.takeRequest(5, TimeUnit.SECONDS);
        RecyclerView list = activity.findViewById(R.id.recyclerSearchStudent);
        // Tapping a row opens the profile for a result and passes the student id as an int.
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProfileActivityNew.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(11, started.intent.getIntExtra(X + "STUDENT_ID", 0));

        // A RESULT_OK return repeats the last search with the same text, so its reply must be
        // queued before the result is delivered.
        server.enqueue(new MockResponse().setBody(STUDENTS));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("Ri", body(server.takeRequest(5, TimeUnit.SECONDS)).get("Searchstring").getAsString());
    }

    @Test
    public void homeworkButtonShowsTheStudentsDayReport() throws Exception {
        SearchStudentActivity activity = searchRi();
        tap(activity, R.id.btn_homework);
        Intent intent = next(activity, FragmentHolderActivity.class);

        // The dispatcher answers getDayReport with one homework item. Any other request gets an
        // empty previous work list.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/api/getDayReport")) {
                    return new MockResponse().setBody("{\"Status\":\"Success\",\"Message\":\"\",\"DayReport\":{\"Works\":["
                            + "{\"WorkId\":7,\"Type\":\"Homework\",\"Title\":\"Read chapter 2\","
                            + "\"DueDateTime\":\"03/05/2024 10:00:00\"}]}}");
                }
                return new MockResponse().setBody("{\"Status\":\"Success\",\"Message\":\"\",\"PrevWorks\":[]}");
            }
        });
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        // Takes and discards the search request that searchRi left on the server.
        server.takeRequest(5, TimeUnit.SECONDS);
        RecordedRequest request;
        // The holder can send other requests first, so requests are skipped until the day report
        // request appears.
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (!request.getPath().equals("/api/getDayReport"));
        assertEquals(11, body(request).get("StudentId").getAsInt());
        RecyclerView works = holder.findViewById(R.id.recyclerPreviousWork);
        // The list must both hold the one item and be visible before its rows are read.
        TestSupport.waitFor(() -> works.getAdapter().getItemCount() == 1 && works.getVisibility() == View.VISIBLE);
        works.measure(0, 0);
        works.layout(0, 0, 1000, 2000);
        assertTrue(TestSupport.texts(works).contains("Read chapter 2"));
    }

    @Test
    public void buttonsAndDotOptionsOpenTheirScreens() throws Exception {
        SearchStudentActivity activity = searchRi();
        tap(activity, R.id.btn_attandance);
        Intent intent = next(activity, FragmentHolderActivity.class);
        // Attendance passes the student id as an int. The notice button below passes the parent id
        // as a string.
        assertEquals("AttendanceReport", intent.getStringExtra(X + "frag_tag"));
        assertEquals(11, intent.getIntExtra(X + "STUDENT_ID", 0));
        tap(activity, R.id.btn_notice);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("PreviousNoticeFragment", intent.getStringExtra(X + "frag_tag"));
        assertEquals("21", intent.getStringExtra(X + "PARENT_ID"));

        option(activity, 1);
        // Option 1 opens performance with the class id as an int and the student's name under the
        // CLASS_NAME key.
        intent = next(activity, PerformanceActivity.class);
        assertEquals(5, intent.getIntExtra(X + "CLASS_ID", 0));
        assertEquals("Ria Sen", intent.getStringExtra(X + "CLASS_NAME"));

        option(activity, 2);
        next(activity, GalleryActivity.class);
        option(activity, 3);
        // Option 3 passes the student id as a string.
        assertEquals("11", shadowOf(activity).getNextStartedActivity().getStringExtra(X + "STUDENT_ID"));
        option(activity, 4);
        next(activity, LeaveApplicationsActivity.class);
    }

    @Test
    public void feeOptionPicksTheScreenByTheSetting() throws Exception {
        SearchStudentActivity activity = searchRi();
        option(activity, 5);
        Intent intent = next(activity, FeeDetailsActivity.class);
        assertEquals("AD11", intent.getStringExtra(X + "Student Admission Code"));

        // The fee screen follows the IsEasyFee setting as it stands at the moment of the tap.
        // Changing it after setup switches the same row's option to the other screen.
        activity.getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("IsEasyFee", true).commit();
        option(activity, 5);
        next(activity, AdminEasyFeeDetailsActivity.class);
    }

    @Test
    public void callOptionAndNumberTapDialTheFirstNumberWithoutColons() throws Exception {
        // Granting CALL_PHONE up front means option 6 dials at once, without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        SearchStudentActivity activity = searchRi();
        option(activity, 6);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:98765", intent.getDataString());

        // A tap on the number calls the same way.
        tap(activity, R.id.txt_contactNumber);
        assertEquals("tel:98765", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void callAsksForThePermissionFirst() throws Exception {
        SearchStudentActivity activity = searchRi();
        // When a rationale is due, a snackbar explains first and its OK asks.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        // With a rationale due, the option first shows a snackbar and does not request the
        // permission yet.
        option(activity, 6);
        TestSupport.waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertTrue(TestSupport.texts(activity.findViewById(com.google.android.material.R.id.snackbar_text))
                .contains(activity.getString(R.string.permission_email_rationale)));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Robolectric records a permission request as a started activity carrying the request
        // permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // The grant dials the chosen student's first number without colons.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is delivered with the request's own code. The chosen row's number is still
        // dialled, so the choice is kept across the request.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The dial is waited for rather than expected at once.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("tel:98765", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
