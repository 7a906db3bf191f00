/*
 * Shows one class's weekly timetable and lets the user open per-class screens from each entry.
 * onCreateView reads the class id and view mode, then setupRecyclers wires the adapters and starts
 * two requests: fetchTimeTable loads every entry for the class into classList, and
 * fetchPreviousWork loads the class list that the floating button's picker offers. A loaded
 * timetable goes to populateWeekStrip, which builds a seven-day strip for selectedDate's week and
 * calls filterClassesByDay to show that day's entries sorted by start time. Tapping a strip day or
 * picking a date in the date picker rebuilds the strip for the new date, and picking another class
 * refetches the timetable. The two network callbacks return early once onDetach has cleared
 * context.
 */
package com.belmeto.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belmeto.R;
import com.belmeto.adapter.AdapterHorizontalList;
import com.belmeto.adapter.AdminTecherTimeTableAdapter;
import com.belmeto.adapter.BooleanTypeAdapter;
import com.belmeto.api.ApiClient;
import com.belmeto.dialog.ClassPickerDialog;
import com.belmeto.dialog.ClassTimetableDialog;
import com.belmeto.model.DayItem;
import com.belmeto.model.MenuOption;
import com.belmeto.model.PreviousWorkItem;
import com.belmeto.model.TimeTableEntry;
import com.belmeto.ui.AllTeacherTimeTableActivity;
import com.belmeto.ui.AttendanceActivity;
import com.belmeto.ui.DiaryActivity;
import com.belmeto.ui.GalleryActivity;
import com.belmeto.ui.HomeworkTabActivity;
import com.belmeto.ui.LeaveApplicationsActivity;
import com.belmeto.ui.NoticeTabActivity;
import com.belmeto.ui.PerformanceTabActivity;
import com.belmeto.ui.StudentWarningCardListActivity;
import com.belmeto.ui.SyllabusCoveredNextScreen;
import com.belmeto.ui.TeacherProfileActivity;
import com.belmeto.ui.widget.OptionsDialog;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.DateUtils;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import core.network.NetworkChecker;
import core.ui.base.BaseFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AllTeacherTimeTableFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Every timetable entry for the current class, across all weekdays; filterClassesByDay copies
     * the matching subset into the adapter and never changes this list.
     */
    private  ArrayList<TimeTableEntry> classList;
    /**
     * Date whose week the strip shows; fetchTimeTable reuses it, so a class picked later opens on
     * the same week and day.
     */
    private Date selectedDate;
    private  Context context;


    /**
     * Holds the date last chosen in the picker (today until one is chosen); tapping a strip day
     * does not change it, and the attendance DATE flag compares against it.
     */
    private final Calendar calendar = Calendar.getInstance();
    public static String TAG = "AllTeacherTimeTableFragment";

    FloatingActionButton fab;

    TextView dateView;
    TextView emptyView;
    RecyclerView timeTableRecycler;
    RecyclerView previousWorkRecycler;

    /**
     * Today formatted as "MMM dd, yyyy"; isToday is set by comparing the shown date text against
     * it.
     */
    String todayDate;
    /**
     * True when the shown date is today, and passed as the DATE extra to the homework and notice
     * screens.
     */
    boolean isToday = false;

    /**
     * Classes returned by fetchPreviousWork; the floating button opens the class picker only when
     * this is non-empty.
     */
    private ArrayList<PreviousWorkItem> previousWorkList;


    /**
     * Set to false in onCreateView when the arguments carry a USER_TYPE key, which switches
     * fetchTimeTable to the student endpoint.
     */
    private boolean isTeacherView = true;

    /**
     * Class whose timetable is requested; set from arguments and replaced when a class is picked.
     */
    private int classId;

    private LoadingDialog loadingDialog;

    /**
     * Adapter for the timetable entries in previousWorkRecycler; filterClassesByDay clears and
     * refills it.
     */
    private AdminTecherTimeTableAdapter adapter;
    /**
     * Builds the seven days of the week containing date, records date as selectedDate, filters the
     * entries to date's weekday and installs a new strip adapter. Each pass starts from date,
     * moves back to the locale's first day of the week and adds i days; with a Sunday-first locale
     * and Wednesday the 20th, the days run Sunday 17 through Saturday 23. Any exception is printed
     * and the strip is left as it was.
     */
    private void populateWeekStrip(final Context context, Date date) {
        selectedDate = date;
        try {
            List<DayItem> dayList = new ArrayList<>();
            for (int i = 0; i <= 6; i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.set(Calendar.DAY_OF_WEEK, calendar
                        .getFirstDayOfWeek());
                calendar.add(Calendar.DAY_OF_YEAR, i);

                Date resultDate = calendar.getTime();
                String displayName = (String) DateFormat.format("EEE",
                        resultDate);
                String day = (String) DateFormat.format("dd",
                        resultDate); // 20
                // Each DayItem gets the selected date's day-of-month alongside its own, so every
                // item in a strip carries the same todayIs value.
                String todayIs = (String) DateFormat.format("dd",
                        date); // 20
                DayItem dayItem = new DayItem(displayName, day, todayIs, calendar.getTimeInMillis());
                dayList.add(dayItem);
            }
            // The selected day is matched by its "EEE" text in English, the server's locale. Rows
            // only match when that abbreviation equals the first three letters of the server's day
            // name, ignoring case.
            filterClassesByDay(new SimpleDateFormat("EEE", Locale.ENGLISH).format(
                    date));
            // A new adapter is built on every call, so the strip is recreated each time the date
            // changes.
            AdapterHorizontalList adapter = new AdapterHorizontalList(context, timeTableRecycler, new AdapterHorizontalList.OnDateClickListener() {
                @Override
                public void onDateClick(View v, DayItem item, int position) {
                    dateView.setText(DateUtils.formatMillis("MMM dd, yyyy", item.timeInMillis));
                    // Tapping a day updates the shown date and isToday, then rebuilds the whole
                    // strip around the tapped day. That rebuild runs filterClassesByDay again with
                    // the English abbreviation, so the final list follows the English weekday name
                    // and not item.dayName.
                    isToday =todayDate.equalsIgnoreCase(dateView.getText().toString());
                    TextView textView = v.findViewById(R.id.txtDate);
                    textView.setTextColor(AppUtils.getColor(context, android.R.color.white));
                    textView.setBackgroundColor(AppUtils.getColor(context, R.color.theme_primary));
                    filterClassesByDay(item.dayName);
                    populateWeekStrip(context, new Date(item.timeInMillis));
                }
            });

                adapter.setItems(dayList);
            timeTableRecycler.setAdapter(adapter);
            if(loadingDialog != null)
            loadingDialog.hide(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the adapter's rows with the entries whose day name starts with selectedDay,
     * ignoring case. For example, a day of "Monday" gives "Mon" and matches a selectedDay of
     * "mon"; a day shorter than three letters is compared whole. When classList is null or empty,
     * or nothing matches, the adapter is left empty and the empty view is shown.
     */
    private void filterClassesByDay(String selectedDay) {
        try {
            ArrayList<TimeTableEntry> filtered = new ArrayList<>();
            if(adapter != null) {
                adapter.clearItems();
                adapter.notifyDataSetChanged();
            }
            if (classList != null && classList.size() > 0) {
                adapter.clearItems();
                for (int i = 0; i < classList.size(); i++) {
                    String getWeekName = classList.get(i).getDay();
                    String firstThreeLetters = getWeekName.substring(0, Math.min(getWeekName.length(), 3));
                    if (firstThreeLetters
                            .equalsIgnoreCase(selectedDay)) {
                        filtered.add(classList.get(i));
                    }
                }
                // Sorts by start time: the part of the time before the first "-" is parsed as
                // "hh:mm a", so "09:30 AM-10:15 AM" sorts by 09:30 AM. If either time cannot be
                // parsed, the pair compares as equal.
                Collections.sort(filtered, new Comparator<TimeTableEntry>() {
                    @Override
                    public int compare(TimeTableEntry timeTableEntry, TimeTableEntry t1) {
                        try {
                            return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(
                                    timeTableEntry.getTime().split("-")[0]).compareTo(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(t1.getTime().split("-")[0]));
                        } catch (ParseException e) {

                        }
                        return 0;
                    }
                });
                emptyView.setVisibility(View.GONE);
                adapter.addItems(filtered);
                adapter.notifyDataSetChanged();
            }
            if (filtered.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens ClassTimetableDialog for one entry and turns the chosen option number into a screen
     * launch. Cases that build a bundle and intent are launched together at the end; the
     * warning-card options (7 and 8) start their screen directly and leave intent null, and a
     * disabled leave feature shows a toast and returns without launching anything.
     */
    private void showClassActions(final TimeTableEntry entry){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ClassTimetableDialog frag = new ClassTimetableDialog(getActivity(), entry.isClassTeacher(), new ClassTimetableDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int which) {
                Bundle bundle = null;
                Intent intent = null;
                switch (which) {
                    case 1:
                        bundle = new Bundle();
                        intent = new Intent(context, SyllabusCoveredNextScreen.class);
                        // Syllabus screen gets the DATE flag as false, whatever the shown date is.
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putInt("belmeto.intent.extra.CLASS_ID", entry.getClassId());
                        bundle.putInt("belmeto.intent.extra.SUBJECT", entry.getSubjectId());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", entry.getClassName() + "-" + entry.getSubjectName());
                        bundle.putBoolean("belmeto.intent.extra.DATE", false);
                        break;
                    case 2:
                        bundle = new Bundle();
                        intent = new Intent(context, HomeworkTabActivity.class);
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putString("belmeto.intent.extra.TEACHER_ID", String.valueOf(entry.getTeacherId()));
                        bundle.putBoolean("belmeto.intent.extra.DATE", isToday);
                        break;
                    case 3:
                        bundle = new Bundle();
                        intent = new Intent(context, NoticeTabActivity.class);
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putString("belmeto.intent.extra.TEACHER_ID", String.valueOf(entry.getTeacherId()));
                        bundle.putString("belmeto.intent.extra.USer_TEACHER_ID", String.valueOf(entry.getUserTeacherId()));
                        bundle.putInt("belmeto.intent.extra.CLASS_ID", entry.getClassId());
                        bundle.putString("belmeto.intent.extra.SELECTED_DATE", dateView.getText().toString());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putString("extra_activity_from", "AdminTeacherNotice");
                        bundle.putBoolean("belmeto.intent.extra.DATE", isToday);
                        break;
                    case 4:
                        bundle = new Bundle();
                        intent = new Intent(context, GalleryActivity.class);
                        bundle.putString("extra_activity_from", "GalleryAdmin");
                        bundle.putInt("belmeto.intent.extra.ID", entry.getTeacherId());
                        bundle.putString("extra_entity_for", "Teacher");
                        bundle.putString("belmeto.intent.extra.name", entry.getTeacherName());
                        break;
                    case 5:
                        bundle = new Bundle();
                        intent = new Intent(context, DiaryActivity.class);
                        bundle.putInt("belmeto.intent.extra.CLASS_ID", entry.getClassId());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putInt("belmeto.intent.extra.SUBJECT", entry.getSubjectId());
                        break;
                    case 6:
                        bundle = new Bundle();
                        intent = new Intent(context, AttendanceActivity.class);

                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", entry.getTeacherClassId());
                        bundle.putString("belmeto.intent.extra.SELECTED_DATE", dateView.getText().toString());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putString("belmeto.intent.extra.SUBID", String.valueOf(entry.getSubjectId()));
                        // DATE here is true only when the shown date equals the date held in
                        // calendar, which is the last picked date, not necessarily today or the
                        // last tapped strip day.
                        bundle.putBoolean("belmeto.intent.extra.DATE", DateUtils.formatMillis("MMM dd, yyyy", calendar.getTimeInMillis()).equalsIgnoreCase(dateView.getText().toString()));
                        if (entry.isClassTeacher()) {
                            // extra_activity_from is a boolean here (whether this entry's teacher
                            // is the class teacher), while other screens receive a string under
                            // the same key.
                            bundle.putBoolean("extra_activity_from", true);
                        } else {
                            bundle.putBoolean("extra_activity_from", false);
                        }
                        if (PrefUtils.isCoordinator(context)) {
                            bundle.putString("belmeto.intent.extra.CALL_FROM", "coordinateClass");
                        }
                        break;
                    case 7:
                        // User type 1 is passed to the warning-card list as the is_admin flag; "W"
                        // and "A" select the card type, here and in case 8.
                        startActivity(new Intent(context, StudentWarningCardListActivity.class).putExtra("belmeto.intent.extra.TEACHER_ID", entry.getTeacherId()).putExtra("belmeto.intent.extra.SUBID", entry.getSubjectId()).putExtra("belmeto.intent.extra.CLASS_ID", entry.getClassId()).putExtra("belmeto.intent.extra.card_type", "W").putExtra("belmeto.intent.extra.is_admin", PrefUtils.getUserType(getActivity()) == 1));
                        break;
                    case 8:
                        startActivity(new Intent(context, StudentWarningCardListActivity.class).putExtra("belmeto.intent.extra.TEACHER_ID", entry.getTeacherId()).putExtra("belmeto.intent.extra.SUBID", entry.getSubjectId()).putExtra("belmeto.intent.extra.CLASS_ID", entry.getClassId()).putExtra("belmeto.intent.extra.card_type", "A").putExtra("belmeto.intent.extra.is_admin", PrefUtils.getUserType(getActivity()) == 1));
                        break;
                    case 9:
                        // Leave applications open only when the leave feature is enabled in
                        // preferences; otherwise the method returns before the final launch.
                        if (PrefUtils.isLeaveEnabled(getActivity())) {
                            bundle = new Bundle();
                            intent = new Intent(context, LeaveApplicationsActivity.class);
                            bundle.putInt("belmeto.intent.extra.TEACHER_ID", entry.getTeacherId());
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    case 10:
                        bundle = new Bundle();
                        intent = new Intent(context, PerformanceTabActivity.class);
                        bundle.putString("belmeto.intent.extra.SUBJECT", entry.getSubjectName());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", entry.getClassName());
                        bundle.putString("belmeto.intent.extra.CLASS_ID", String.valueOf(entry.getClassId()));
                        bundle.putString("belmeto.intent.extra.SUBID", String.valueOf(entry.getSubjectId()));
                        bundle.putString("extra_activity_from", "teacherPerformance");
                        break;
                }
                if (intent != null) {
                    startActivity(intent.putExtras(bundle));
                }
            }
        });
        frag.show(fm, "");
    }

    /**
     * Sets up the horizontal day strip in timeTableRecycler and the vertical entry list in
     * previousWorkRecycler, then starts both requests. It must run after the views and
     * loadingDialog are assigned, since both fetch methods call loadingDialog.show().
     */
    private void setupRecyclers() {

        timeTableRecycler.setHasFixedSize(true);
        timeTableRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        previousWorkRecycler.setHasFixedSize(true);
        adapter = new AdminTecherTimeTableAdapter(
                new AdminTecherTimeTableAdapter.OnItemActionListener() {
                    @Override
                    public void onItemAction(View view, TimeTableEntry entity, int pos) {
                        Bundle bundle = null;
                        Intent intent = null;
                        // The adapter reports which child view was tapped; the view id picks the
                        // action, and anything without its own case falls to the teacher-profile
                        // branch.
                        switch (view.getId()) {
                            case R.id.btn_homework:
                                bundle = new Bundle();
                                intent = new Intent(context, HomeworkTabActivity.class);
                                bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", entity.getTeacherClassId());
                                bundle.putString("belmeto.intent.extra.CLASS_NAME", entity.getClassName());
                                bundle.putString("belmeto.intent.extra.TEACHER_ID", String.valueOf(entity.getTeacherId()));
                                bundle.putBoolean("belmeto.intent.extra.DATE", isToday);
                                break;
                            case R.id.btn_dot:
                                // For the dot button, pos is switched on as the chosen menu option
                                // number (1 to 8), with a different numbering from the
                                // ClassTimetableDialog options in showClassActions.
                                switch (pos) {
                                    case 1:
                                        bundle = new Bundle();
                                        intent = new Intent(context, NoticeTabActivity.class);
                                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", entity.getTeacherClassId());
                                        bundle.putString("belmeto.intent.extra.TEACHER_ID", String.valueOf(entity.getTeacherId()));
                                        bundle.putString("belmeto.intent.extra.USer_TEACHER_ID", String.valueOf(entity.getUserTeacherId()));
                                        bundle.putInt("belmeto.intent.extra.CLASS_ID", entity.getClassId());
                                        bundle.putString("belmeto.intent.extra.SELECTED_DATE", dateView.getText().toString());
                                        bundle.putString("belmeto.intent.extra.CLASS_NAME", entity.getClassName());
                                        bundle.putString("extra_activity_from", "AdminTeacherNotice");
                                        bundle.putBoolean("belmeto.intent.extra.DATE", isToday);
                                        break;
                                    case 2:
                                        bundle = new Bundle();
                                        intent = new Intent(context, GalleryActivity.class);
                                        bundle.putString("extra_activity_from", "GalleryAdmin");
                                        bundle.putInt("belmeto.intent.extra.ID", entity.getTeacherId());
                                        bundle.putString("extra_entity_for", "Teacher");
                                        bundle.putString("belmeto.intent.extra.name", entity.getTeacherName());
                                        break;
                                    case 3:
                                        bundle = new Bundle();
                                        intent = new Intent(context, DiaryActivity.class);
                                        bundle.putInt("belmeto.intent.extra.CLASS_ID", entity.getClassId());
                                        bundle.putString("belmeto.intent.extra.CLASS_NAME", entity.getClassName());
                                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", entity.getTeacherClassId());
                                        bundle.putInt("belmeto.intent.extra.SUBJECT", entity.getSubjectId());
                                        break;
                                    case 4:
                                        bundle = new Bundle();
                                        intent = new Intent(context, AttendanceActivity.class);

                                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", entity.getTeacherClassId());
                                        bundle.putString("belmeto.intent.extra.SELECTED_DATE", dateView.getText().toString());
                                        bundle.putString("belmeto.intent.extra.CLASS_NAME", entity.getClassName());
                                        bundle.putString("belmeto.intent.extra.SUBID", String.valueOf(entity.getSubjectId()));
                                        bundle.putBoolean("belmeto.intent.extra.DATE", DateUtils.formatMillis("MMM dd, yyyy", calendar.getTimeInMillis()).equalsIgnoreCase(dateView.getText().toString()));
                                        if (entity.isClassTeacher()) {
                                            bundle.putBoolean("extra_activity_from", true);
                                        } else {
                                            bundle.putBoolean("extra_activity_from", false);
                                        }
                                        if (PrefUtils.isCoordinator(context)) {
                                            bundle.putString("belmeto.intent.extra.CALL_FROM", "coordinateClass");
                                        }

                                        break;
                                    case 5:
                                        // These warning-card launches send only the teacher id and
                                        // card type, unlike the class-action dialog, which also
                                        // sends subject, class and admin flag.
                                        startActivity(new Intent(context, StudentWarningCardListActivity.class).putExtra("belmeto.intent.extra.TEACHER_ID", entity.getTeacherId())
                                                .putExtra("belmeto.intent.extra.card_type", "W"));
                                        break;
                                    case 6:
                                        if (PrefUtils.isLeaveEnabled(getActivity())) {
                                            bundle = new Bundle();
                                            intent = new Intent(context, LeaveApplicationsActivity.class);
                                            bundle.putInt("belmeto.intent.extra.TEACHER_ID", entity.getTeacherId());
                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        break;
                                    case 7:
                                        bundle = new Bundle();
                                        intent = new Intent(context, PerformanceTabActivity.class);
                                        bundle.putString("belmeto.intent.extra.SUBJECT", entity.getSubjectName());
                                        bundle.putString("belmeto.intent.extra.CLASS_NAME", entity.getClassName());
                                        bundle.putString("belmeto.intent.extra.CLASS_ID", String.valueOf(entity.getClassId()));
                                        bundle.putString("belmeto.intent.extra.SUBID", String.valueOf(entity.getSubjectId()));
                                        bundle.putString("extra_activity_from", "teacherPerformance");
                                        break;
                                    case 8:
                                        startActivity(new Intent(context, StudentWarningCardListActivity.class).putExtra("belmeto.intent.extra.TEACHER_ID", entity.getTeacherId())
                                                .putExtra("belmeto.intent.extra.card_type", "A"));
                                        break;
                                }
                                break;

                            case R.id.btn_syllabus:
                                bundle = new Bundle();
                                intent = new Intent(context, SyllabusCoveredNextScreen.class);
                                bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", entity.getTeacherClassId());
                                bundle.putInt("belmeto.intent.extra.CLASS_ID", entity.getClassId());
                                bundle.putInt("belmeto.intent.extra.SUBJECT", entity.getSubjectId());
                                bundle.putString("belmeto.intent.extra.CLASS_NAME", entity.getClassName() + "-" + entity.getSubjectName());
                                bundle.putBoolean("belmeto.intent.extra.DATE", false);
                                break;
                            case R.id.img_category:
                                // The category image opens the full class-action dialog for the
                                // entry.
                                showClassActions(entity);
                                break;
                            default:
                                // Tapping any other view opens the teacher's profile, but only for
                                // user type 1; other users get no action.
                                if (PrefUtils.getUserType(getActivity()) == 1)
                                    startActivity(new Intent(getActivity(), TeacherProfileActivity.class)
                                            .putExtra("belmeto.intent.extra.TEACHER_ID", String.valueOf(entity.getTeacherId())));


                                break;


                        }
                        if (intent != null) {
                            startActivity(intent.putExtras(bundle));
                        }


                    }
                });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        previousWorkRecycler.setLayoutManager(layoutManager);
        previousWorkRecycler.setAdapter(adapter);
        // Both requests run in parallel and share loadingDialog, so whichever callback finishes
        // first hides it.
        fetchTimeTable();
        fetchPreviousWork();
    }

    /**
     * Loads the list of classes for the class picker into previousWorkList. A coordinator with
     * user type 3 sends their own user id; everyone else sends -1. On a success status each item
     * in "Classes" is parsed with a lenient Gson that uses BooleanTypeAdapter for boolean fields.
     * Other responses hide the dialog and toast the server's Message or the HTTP message.
     */
    private void fetchPreviousWork() {
        // Without a network the method returns before showing the loading dialog.
        if(!NetworkChecker.isConnected(getActivity())){
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();

        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("DbCon", PrefUtils.getDbCon(getActivity()));
            if (PrefUtils.getUserType(getActivity()) == 3 && PrefUtils.isCoordinator(getActivity())) {
                jsonObject.addProperty("Id", PrefUtils.getUserId(getActivity()));
            } else {
                jsonObject.addProperty("Id", -1);
            }
            retrofit2.Call<JsonObject>call = ApiClient.getInstance(getActivity()).getService().getClasses(AppUtils.getAuthToken(getActivity()),jsonObject);

            call.enqueue(new retrofit2.Callback<JsonObject>() {
                @SuppressLint("DefaultLocale")
                @Override
                public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                    // Context is cleared in onDetach, so a response that arrives after the
                    // fragment is detached is dropped.
                    if (context == null) return;
                    if (response.body() != null) {
                        if (response.isSuccessful()) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                JsonArray classesArray = response.body().getAsJsonArray("Classes");
                                // The list is replaced only on a success status; a failed request
                                // keeps any earlier list.
                                previousWorkList = new ArrayList<>();
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.setLenient();
                                gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                Gson gson = gsonBuilder.create();
                                if (classesArray.size() > 0) {
                                    for (int i = 0; i < classesArray.size(); i++) {
                                        PreviousWorkItem item = gson
                                                .fromJson(classesArray.get(i).getAsJsonObject(), PreviousWorkItem.class);
                                        previousWorkList.add(item);
                                    }
                                }
                                if(loadingDialog != null)
                                    loadingDialog.hide(getActivity());
                            } else {
                                if(loadingDialog != null)
                                    loadingDialog.hide(getActivity());                                    Toast.makeText(getActivity(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if(loadingDialog != null)
                                loadingDialog.hide(getActivity());                                Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if(loadingDialog != null)
                            loadingDialog.hide(getActivity());                            Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                    if (context == null) return;
                    if(loadingDialog != null)
                        loadingDialog.hide(getActivity());                    Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Requests the timetable for classId: the teacher endpoint by default, or the student endpoint
     * with the stored student id when the arguments asked for the student view. A successful
     * response replaces classList, and a non-empty list is shown through populateWeekStrip for
     * selectedDate. An empty array or a JSON-null TimeTableData shows the empty view and hides the
     * entry list instead.
     */
    private void fetchTimeTable() {
        if (!NetworkChecker.isConnected(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("DbCon", PrefUtils.getDbCon(context));
            jsonObject.addProperty("ClassId", classId);
            if (!isTeacherView) {
                jsonObject.addProperty("StudentId", PrefUtils.getStudentId(context));
            }
            retrofit2.Call<JsonObject> call = isTeacherView ? ApiClient.getInstance(context).getService().getClassTimeTable(AppUtils.getAuthToken(getActivity()),
                    jsonObject) : ApiClient.getInstance(context).getService().getStudentTimeTable(AppUtils.getAuthToken(getActivity()),
                    jsonObject);
            call.enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                    if (context == null) return;
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().get("Status").getAsString()
                                    .equalsIgnoreCase("Success")) {
                                if (!response.body().get("TimeTableData").isJsonNull()) {

                                    // The Gson setup matches fetchPreviousWork: lenient parsing
                                    // with BooleanTypeAdapter registered for boolean fields.
                                    JsonArray timeTableArray = response.body().getAsJsonArray("TimeTableData");

                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.setLenient();
                                    gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                    Gson gson = gsonBuilder.create();

                                    // Built fresh for each response, so entries from a previously
                                    // selected class never remain.
                                    classList = new ArrayList<>();
                                    if (timeTableArray.size() > 0) {
                                        for (int entry = 0; entry < timeTableArray.size(); entry++) {
                                            TimeTableEntry timeTableEntry = gson
                                                    .fromJson(timeTableArray.get(entry).getAsJsonObject(), TimeTableEntry.class);
                                            classList.add(timeTableEntry);
                                        }
                                        // the loading dialog is hidden by populateWeekStrip
                                        populateWeekStrip(context, selectedDate);
                                        previousWorkRecycler.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                    } else {
                                        if(loadingDialog != null)
                                            loadingDialog.hide(context);                                            previousWorkRecycler.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                    // Returning here skips the shared hide below, since both
                                    // branches above have already hidden the dialog.
                                    return;
                                }
                                // A JSON-null TimeTableData clears the entries and shows the empty
                                // view; the shared hide below then runs.
                                classList = new ArrayList<>();
                                previousWorkRecycler.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);

                            } else {
                                Toast.makeText(context, response.body().get("Message").getAsString(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, response.message(),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context, response.message(),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Reached by every non-success path, including a timetable field that fails
                    // the check above, which shows the empty view.
                    if(loadingDialog != null)
                    loadingDialog.hide(context);
                }

                @Override
                public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                    if (context == null) return;
                    Toast.makeText(context, getString(R.string.not_responding),
                            Toast.LENGTH_SHORT).show();
                    if(loadingDialog != null)
                    loadingDialog.hide(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        /**
         * Opens the date picker on today's date, whatever date is shown; onDateSet receives the
         * choice.
         */
        private void showDatePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                AllTeacherTimeTableFragment.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        // The context must be an AppCompatActivity; the picker is shown through its support
        // fragment manager.
        dpd.show(((AppCompatActivity) context).getSupportFragmentManager(), "Datepickerdialog");
        // Styling is applied after show, to the dialog that was just shown.
        AppUtils.styleDatePicker(context, dpd);
    }

    /**
     * Hides the loading dialog before the view goes away, so a request still running does not
     * leave it on screen.
     */
    @Override
    public void onDestroyView() {
        if(loadingDialog != null)
        loadingDialog.hide(context);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing context is the signal the network callbacks check before touching the views.
        context = null;
    }

    /**
     * Tapping the date text opens the date picker.
     */
    @OnClick(R.id.date)
    void onClick() {
            showDatePicker();
    }


    /**
     * Item id 1 exists only for user type 1 (see onCreateOptionsMenu); it shows an OptionsDialog
     * with two fixed entries. The call always falls through to the superclass, so the item is
     * never reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                FragmentManager fm = ((AppCompatActivity)context).getSupportFragmentManager();
                ArrayList<MenuOption> arrayList = new ArrayList<>();
                arrayList.add(new MenuOption(R.drawable.syllabus, "Syllbus", "#bcbc51"));
                arrayList.add(new MenuOption(R.drawable.homework, "Work", "#aa6eab"));

                OptionsDialog frag = new OptionsDialog(context, arrayList);
                frag.show(fm, "");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The floating button opens the class picker only once fetchPreviousWork has loaded at least
     * one class; before that, a tap does nothing.
     */
    @OnClick(R.id.fab)
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.fab) {
            if (previousWorkList != null && previousWorkList.size() > 0) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ClassPickerDialog frag = new ClassPickerDialog(getActivity(), previousWorkList, classId, "TimeTable", new ClassPickerDialog.OnPickListener() {
                    @Override
                    public void onItemSelected(int position) {

                    }

                    @Override
                    public void onClassPicked(int id, String className) {
                        ((AllTeacherTimeTableActivity)getActivity()).getSupportActionBar().setTitle(className);
                        classId = id;
                        // The static selectedClassId on the activity is updated too, so the choice
                        // is visible beyond this fragment.
                        AllTeacherTimeTableActivity.selectedClassId = id;
                        if (NetworkChecker.isConnected(context)) {
                            // Without a network the old timetable stays on screen and only a toast
                            // is shown.
                            loadingDialog.show();
                            fetchTimeTable();
                        } else {
                            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                frag.show(fm, "");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu, which adds the info item for user type 1.
        setHasOptionsMenu(true);

    }

    /**
     * Called when a fragment is first attached to its context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for use by the views, dialogs and network callbacks; onDetach sets it back to
        // null.
        this.context = context;
    }

    /**
     * Applies a date chosen in the picker. calendar is updated first, even when the date is later
     * rejected. The date is formatted as "MMM dd, yyyy" and parsed back with the same pattern, so
     * the session check and the week strip use the day exactly as it is shown.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar newDate = Calendar.getInstance();
        newDate.set(Calendar.YEAR, year);
        newDate.set(Calendar.MONTH, monthOfYear);
        newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        String dateText = DateUtils.formatMillis("MMM dd, yyyy",calendar.getTimeInMillis());
        Date date = DateUtils.parseDate("MMM dd, yyyy", dateText);
        boolean isInSession = (AppUtils.isWithinSession(date, context));

        // Outside the session the shown date, isToday and the strip stay unchanged and only a
        // toast appears.
        if (isInSession) {
            isToday = todayDate.equalsIgnoreCase(dateText);
            populateWeekStrip(context, date);
            dateView.setText(dateText);

        } else {
            Toast.makeText(context, "Time table is not available for this session.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("AlwaysShowAction")
    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater i) {
        // Only user type 1 gets the info action, which onOptionsItemSelected handles as item id 1.
        if (PrefUtils.getUserType(context) == 1)
            m.add(Menu.NONE, 1, 1, "").setIcon(R.drawable.info).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    }

    /**
     * Inflates the layout and binds the views, creates the loading dialog, reads the arguments and
     * shows today's date, then calls setupRecyclers, which starts loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View rootView = inflater.inflate(R.layout.activity_all_teacher_timetable, container, false);
        bindViews(rootView);
        fab = rootView.findViewById(R.id.fab);
        dateView = rootView.findViewById(R.id.date);
        emptyView = rootView.findViewById(android.R.id.empty);
        timeTableRecycler = rootView.findViewById(R.id.recyclerTime);
        previousWorkRecycler = rootView.findViewById(R.id.recyclerPreviousWork);
        loadingDialog = new LoadingDialog(context, "Please wait...");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no CLASS_ID argument this falls back to 0 and that id is requested.
            classId = bundle.getInt("belmeto.intent.extra.CLASS_ID");
            // Only the presence of the USER_TYPE key matters; its value is not read.
            if (bundle.containsKey("belmeto.intent.extra.USER_TYPE")) {
                isTeacherView = false;
            }
        }
        // User type 2 never sees the floating button, so it cannot switch classes.
        if (PrefUtils.getUserType(getActivity()) == 2) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
        dateView.setText(DateUtils.getCurrentDate("MMM dd, yyyy"));
        todayDate = DateUtils.getCurrentDate("MMM dd, yyyy");

        // The shown text and todayDate are both today's date here, so isToday starts out true.
        isToday = todayDate.equalsIgnoreCase(dateView.getText().toString());
        // The first strip is built for the current week once the timetable arrives.
        selectedDate = new Date();
        setupRecyclers();

        return rootView;

    }

}
