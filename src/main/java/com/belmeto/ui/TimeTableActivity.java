/*
 * Shows one teacher's timetable one day at a time and opens class screens for a chosen lesson.
 * onCreate sets today as the shown date and, when online, calls loadTimetable. A successful
 * response fills timetableItems, and loadWeekDays then builds a seven-day strip for the week of
 * selectedDate and calls filterByDay to show that day's lessons in sorted order. Picking a date in
 * the picker or tapping a day card runs loadWeekDays again on the lessons already held, without a
 * new request. The shared isUpcoming field is recomputed whenever the shown date changes, and most
 * launchers pass it on as the DATE extra.
 */
package com.belmeto.ui;

import android.annotation.SuppressLint;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmeto.R;
import com.belmeto.adapter.AdapterHorizontalList;
import com.belmeto.adapter.BooleanTypeAdapter;
import com.belmeto.adapter.TimetableAdapter;
import com.belmeto.api.ApiClient;
import com.belmeto.dialog.TeacherTimetableDialog;
import com.belmeto.model.DayItem;
import com.belmeto.model.MenuOption;
import com.belmeto.model.TimetableItem;
import com.belmeto.ui.widget.OptionsDialog;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.DateUtils;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import core.network.NetworkChecker;
import core.ui.base.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Callback;
import retrofit2.Response;

public class TimeTableActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.recycler_view_second)
    RecyclerView mRecyclerViewTime;
    @BindView(R.id.txt_date)
    TextView mTxtDate;
    @BindView(R.id.txt_empty)
    TextView mTxtEmpty;
    /**
     * True when the date in mTxtDate is today or earlier. It starts false, and onCreate sets it
     * before any launcher can read it.
     */
    boolean isUpcoming = false;
    /**
     * Created in onCreate before the request is sent, so the response path can fill it;
     * filterByDay clears and refills it for each day.
     */
    private TimetableAdapter adapter;
    /**
     * Shown in onCreate just before the request; both network callbacks and onDestroy dismiss it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Holds the date last accepted from the picker and seeds the picker's starting year, month and
     * day; it starts at the moment the activity is created.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Read from the TEACHER_ID extra; it stays 0 when the activity gets no extras. It is sent in
     * the request only for user type 1 and is copied into several launch extras.
     */
    int teacherId;
    /**
     * Today's date passed through the "MMM dd, yyyy" text form, so it compares like other dates
     * parsed with the same pattern.
     */
    Date todayDate = null;
    /**
     * Today as "MMM dd, yyyy" text, set once in onCreate.
     */
    String todayText;
    /**
     * The lessons from the last successful response, for all days; null until then. filterByDay
     * only reads it.
     */
    private ArrayList<TimetableItem> timetableItems;
    /**
     * The date the week strip is first built around; onCreate sets it to today and later date
     * changes do not update it.
     */
    private Date selectedDate;


    /**
     * Replaces the list with the lessons for one day. An item is kept when its day's first three
     * characters (or the whole day if shorter) appear in dayName, compared case-sensitively; e.g.
     * "Monday" gives "Mon", which "Mon" contains, so it is kept.
     */
    private void filterByDay(String dayName) {
        ArrayList<TimetableItem> temp = new ArrayList<>();

        // Clearing first means a day with no lessons shows an empty list instead of the previous
        // day's rows.
        if(adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // With no response data yet, the filter step is skipped and only the empty message is
        // shown below.
        if (timetableItems != null && timetableItems.size() > 0) {
            for (int i = 0; i < timetableItems.size(); i++) {
                String dayValue = timetableItems.get(i).getDay();
                // Logs each item's three-letter prefix at error level.
                Log.e("TimetableActivity", "" + dayValue.substring(0, Math.min(dayValue.length(), 3)));
                if (dayName.contains(dayValue.substring(0, Math.min(dayValue.length(), 3)))) {
                    temp.add(timetableItems.get(i));
                }
            }

            // Orders the day's lessons by lecture time. A pair where either start time is null
            // compares as equal, and since Collections.sort is stable such items keep their server
            // order.
            Collections.sort(temp, new Comparator<TimetableItem>() {
                @Override
                public int compare(TimetableItem timetableItem, TimetableItem t1) {
                    if (timetableItem.getStartTime() != null && t1.getStartTime() != null) {
                        return timetableItem.getLectureTime().compareTo(t1.getLectureTime());
                    }
                    return 0;
                }
            });

            // The adapter is used without a null check here; it is always set in onCreate before
            // any response arrives.
            adapter.addItems(temp);
            adapter.notifyDataSetChanged();

            // Hidden here even if temp is empty; the check below shows it again in that case.
            mTxtEmpty.setVisibility(View.GONE);
        }

        // Covers both outcomes: no data at all, and data with no lesson on this day.
        if(temp.size() == 0) {
            mTxtEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the timetable request asynchronously. The body carries the DbCon preference and a
     * TeacherId: for user type 1 it is the teacherId from the intent, for every other type it is
     * the stored teacher id.
     */
    private void loadTimetable() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(TimeTableActivity.this));
        if (PrefUtils.getUserType(this) == 1){
            jsonObject.addProperty("TeacherId", teacherId);
        } else {
            jsonObject.addProperty("TeacherId", PrefUtils.getTeacherId(this));
        }

        // The auth token goes with the call; enqueue returns at once and Retrofit runs the
        // callbacks on the main thread on Android.
        retrofit2.Call<JsonObject> jsonObjectCall = ApiClient.getInstance(this)
                .getService()
                .getTimetable(AppUtils.getAuthToken(this), jsonObject);

        jsonObjectCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The Status value is compared case-insensitively, so "SUCCESS" or "success"
                    // both count.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // A JSON null TimeTableData leaves timetableItems and the list as they
                        // were; the dialog is still dismissed below.
                        if (!response.body().get("TimeTableData").isJsonNull()){
                            JsonArray jsonArray = response.body().getAsJsonArray("TimeTableData");
                            // A lenient Gson with BooleanTypeAdapter registered for primitive
                            // boolean fields, used for every element of the array.
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setLenient();
                            //Add deserializer to gsonBuilder
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();

                            // Replaced rather than appended to, so a later response never mixes
                            // with older lessons.
                            timetableItems = new ArrayList<>();
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                    TimetableItem timetableItem = gson.fromJson(
                                            jsonObject, TimetableItem.class);
                                    timetableItems.add(timetableItem);
                                }
                                // The week strip is built around selectedDate, which is today from
                                // onCreate, not any date picked while the request was running.
                                loadWeekDays(TimeTableActivity.this, selectedDate);
                            } else {
                                // An empty array shows the empty message, and the week strip is
                                // never built.
                                mTxtEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // The server answered but did not report success; its Message text is
                        // shown.
                        Toast.makeText(TimeTableActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // HTTP error or empty body: the HTTP reason phrase is shown.
                    Toast.makeText(TimeTableActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                // Runs after every branch of onResponse, so the dialog never stays up once a reply
                // arrives.
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(TimeTableActivity.this);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                // Network or conversion failure; only a generic message is shown and
                // timetableItems is left unchanged.
                Toast.makeText(TimeTableActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT)
                        .show();

                if (loadingDialog != null) {
                    loadingDialog.dismissDialog(TimeTableActivity.this);
                }
            }
        });
    }

    /**
     * Opens TeacherTimetableDialog with the lesson's own menu options and maps the chosen option
     * id to a screen. Ids 1 to 8 are handled; any other id leaves intent null, so nothing starts.
     */
    private void showItemMenu(final TimetableItem item) {
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        TeacherTimetableDialog teacherTimetableDialog = new TeacherTimetableDialog(
                this, item.getMenuOptions(), new TeacherTimetableDialog.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(int optionId) {
                Intent intent = null;
                Bundle bundle = new Bundle();
                switch (optionId) {
                    case 1:
                        // Option 1, attendance: sends the shown date text together with the class,
                        // teacher-class and subject ids.
                        intent = new Intent(TimeTableActivity.this, AttendanceActivity.class);
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", item.getTeacherClassId());
                        bundle.putString("belmeto.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName());
                        bundle.putInt("belmeto.intent.extra.CLASS_ID", item.getClassId());
                        bundle.putString("belmeto.intent.extra.SUBID", String.valueOf(item.getSubjectId()));
                        boolean shownDateUpcoming = isUpcoming;
                        if (PrefUtils.getUserType(TimeTableActivity.this) == 1) {
                            // This writes the field, not a local. Later options and item buttons
                            // would see it, so it is restored once the DATE extra is put.
                            isUpcoming = true;
                        }
                        bundle.putBoolean("belmeto.intent.extra.DATE", isUpcoming);
                        isUpcoming = shownDateUpcoming;

                        // extra_activity_from is false for user type 1 and true for every other
                        // type.
                        if (PrefUtils.getUserType(TimeTableActivity.this) == 1) {
                            bundle.putBoolean("extra_activity_from", false);
                        } else {
                            bundle.putBoolean("extra_activity_from", true);
                        }
                        bundle.putString("belmeto.intent.extra.CALL_FROM", "Dashboard");

                        break;

                    case 2:
                        // Option 2, homework: the teacherId from the intent goes as a string.
                        intent = new Intent(TimeTableActivity.this, HomeworkTabActivity.class);
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", item.getTeacherClassId());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName());
                        bundle.putString("belmeto.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putBoolean("belmeto.intent.extra.DATE", isUpcoming);
                        break;

                    case 3:
                        // Option 3, notice: also carries the lesson's flagged state and user
                        // teacher id.
                        intent = new Intent(TimeTableActivity.this, NoticeTabActivity.class);
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", item.getTeacherClassId());
                        bundle.putInt("belmeto.intent.extra.CLASS_ID", item.getClassId());
                        bundle.putString("belmeto.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName());
                        bundle.putString("belmeto.intent.extra.SUBID", String.valueOf(item.getSubjectId()));
                        bundle.putString("belmeto.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putString("belmeto.intent.extra.USer_TEACHER_ID", String.valueOf(item.getUserTeacherId()));
                        bundle.putBoolean(AppUtils.EXTRA_FLAGGED, item.isFlagged());
                        bundle.putString("extra_activity_from", "AdminTeacher");
                        bundle.putString("extra_activity_from", "AdminTeacherNotice");
                        bundle.putBoolean("belmeto.intent.extra.DATE", isUpcoming);
                        bundle.putBoolean("belmeto.intent.extra.DATE", isUpcoming);
                        break;

                    case 4:
                        // Option 4, syllabus: the class name is joined with the subject, e.g. "7A"
                        // and "Maths" give "7A-Maths".
                        intent = new Intent(TimeTableActivity.this, SyllabusCoveredNextScreen.class);
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", item.getTeacherClassId());
                        bundle.putInt("belmeto.intent.extra.CLASS_ID", item.getClassId());
                        bundle.putInt("belmeto.intent.extra.SUBJECT", item.getSubjectId());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName() + "-" + item.getSubjectName());
                        bundle.putBoolean("belmeto.intent.extra.DATE", isUpcoming);


                        break;

                    case 5:
                        // Option 5, diary: unlike the other bundle-based options, no DATE extra is
                        // added.
                        intent = new Intent(TimeTableActivity.this, DiaryActivity.class);
                        bundle.putInt("belmeto.intent.extra.CLASS_ID", item.getClassId());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName());
                        bundle.putInt("belmeto.intent.extra.SUBJECT", item.getSubjectId());
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", item.getTeacherClassId());
                        break;

                    case 6:
                        // Option 6, warning cards of type "W". Extras go straight onto the intent
                        // with ids as ints, and is_admin is true only for user type 1.
                        intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                        intent.putExtra("belmeto.intent.extra.TEACHER_ID", teacherId);
                        intent.putExtra("belmeto.intent.extra.SUBID", item.getSubjectId());
                        intent.putExtra("belmeto.intent.extra.CLASS_ID", item.getClassId());
                        intent.putExtra("belmeto.intent.extra.card_type", "W");
                        if (PrefUtils.getUserType(TimeTableActivity.this) == 1) {
                            intent.putExtra("belmeto.intent.extra.is_admin", true);
                        } else {
                            intent.putExtra("belmeto.intent.extra.is_admin", false);
                        }

                        break;

                    case 7:
                        // Option 7, the same as option 6 but with card type "A".
                        intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);

                        intent.putExtra("belmeto.intent.extra.TEACHER_ID", teacherId);
                        intent.putExtra("belmeto.intent.extra.SUBID", item.getSubjectId());
                        intent.putExtra("belmeto.intent.extra.CLASS_ID", item.getClassId());
                        intent.putExtra("belmeto.intent.extra.card_type", "A");
                        if (PrefUtils.getUserType(TimeTableActivity.this) == 1) {
                            intent.putExtra("belmeto.intent.extra.is_admin", true);
                        } else {
                            intent.putExtra("belmeto.intent.extra.is_admin", false);
                        }
                        break;

                    case 8:
                        // Option 8, performance: every extra is a string, including the class and
                        // subject ids.
                        intent = new Intent(TimeTableActivity.this, PerformanceTabActivity.class);
                        bundle.putString("belmeto.intent.extra.SUBJECT", item.getSubjectName());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName());
                        bundle.putString("belmeto.intent.extra.CLASS_ID", String.valueOf(item.getClassId()));
                        bundle.putString("belmeto.intent.extra.SUBID", String.valueOf(item.getSubjectId()));
                        bundle.putString("extra_activity_from", "teacherPerformance");


                        break;

                    default:
                }

                // The bundle is merged into the intent even when empty, as it is for options 6 and
                // 7.
                if (intent != null) {
                    startActivity(intent.putExtras(bundle));
                }
            }
        });
        teacherTimetableDialog.show(fragmentManager, "");
    }

    /**
     * Shows a single date picker. An earlier "date_dialog" fragment is removed in the same
     * transaction, and the transaction is added to the back stack. The picker opens on the date
     * held in the calendar field.
     */
    private void showDatePicker() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("date_dialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dataPickerDialog, int year, int month, int day) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);

                        // Only year, month and day of the field are replaced; its time of day
                        // stays from creation, and the picker reopens on this date.
                        TimeTableActivity.this.calendar.set(Calendar.YEAR, year);
                        TimeTableActivity.this.calendar.set(Calendar.MONTH, month);
                        TimeTableActivity.this.calendar.set(Calendar.DAY_OF_MONTH, day);

                        // Formatting and re-parsing keeps only the day, month and year that the
                        // pattern holds before the session check.
                        String date = DateUtils.format("MMM dd, yyyy", TimeTableActivity.this.calendar.getTimeInMillis());
                        Date mainDate = DateUtils.parse("MMM dd, yyyy", date);

                        // A date outside the session changes nothing: shown date, isUpcoming and
                        // list stay as they were.
                        if (AppUtils.isInSession(mainDate, TimeTableActivity.this)) {

                            // Example: with today Mar 10, picking Mar 8 gives isUpcoming true,
                            // picking Mar 10 gives true, and picking Mar 12 gives false.
                            mTxtDate.setText(date);

                            // True when the shown date is today or earlier
                            isUpcoming = todayText.equalsIgnoreCase(mTxtDate.getText().toString());
                            isUpcoming = (todayDate.equals(DateUtils.parse("MMM dd, yyyy", mTxtDate.getText().toString()))
                                    || todayDate.after(DateUtils.parse("MMM dd, yyyy",
                                    mTxtDate.getText().toString())) ? true : false);


                            // Rebuilds the strip and list from the lessons already loaded; no new
                            // request is made.
                            loadWeekDays(TimeTableActivity.this, mainDate);

                        } else {
                            Toast.makeText(TimeTableActivity.this, "Time table is not available for this session.", Toast.LENGTH_SHORT).show();
                        }


                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show(fragmentTransaction, "date_dialog");
        AppUtils.styleDatePicker(this, datePickerDialog);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_timetable;
    }

    /**
     * Builds the seven-day strip for the week holding date, then filters the list to date's
     * weekday. Example: with Sunday as the locale's first day and date Wed Mar 13, the first day
     * is set to Sun Mar 10, and i = 0..6 gives Mar 10 through Mar 16.
     */
    public void loadWeekDays(final Context context,  Date date) {
        final List<DayItem> dayItems = new ArrayList<>();
        for (int i = 0; i <= 6; i++) {
            // A fresh Calendar each pass, so every day is counted from the week's start and not
            // from the previous pass.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            calendar.add(Calendar.DAY_OF_YEAR, i);
            Date testEndDate = calendar.getTime();

            // android.text.format.DateFormat uses the device locale here, so card day names can
            // differ from the English name used for filtering below.
            String dayName = (String) DateFormat.format("EEE", testEndDate);
            String dayNum = (String) DateFormat.format("dd", testEndDate);
            // The same day number of date goes into each of the seven items.
            String selectedDay = (String) DateFormat.format("dd", date);
            DayItem dayItem = new DayItem(dayName, dayNum, selectedDay, calendar.getTimeInMillis());
            dayItems.add(dayItem);
        }

        // The short day name is English, the server's locale. Server day names only match where their
        // first three letters equal that locale's abbreviation.
        filterByDay(new SimpleDateFormat("EEE", Locale.ENGLISH).format(date));

        // A card tap shows the tapped date, recomputes isUpcoming, colours the card, and rebuilds
        // the strip around it. filterByDay runs once with the card's name; then loadWeekDays calls
        // it again with the English name, and that later call sets the list.
        AdapterHorizontalList adapterHorizontalList = new AdapterHorizontalList(context, this.mRecyclerViewTime,
                new AdapterHorizontalList.OnDateClickListener() {
            @Override
            public void onDateClick(View dateCard, DayItem dayItemSelected, int position) {
                mTxtDate.setText(DateUtils.format("MMM dd, yyyy", dayItemSelected.timeInMillis));

                isUpcoming = todayText.equalsIgnoreCase(mTxtDate.getText().toString());
                isUpcoming = (todayDate.equals(DateUtils.parse("MMM dd, yyyy", mTxtDate.getText().toString()))
                        || todayDate.after(DateUtils.parse("MMM dd, yyyy",
                        mTxtDate.getText().toString())) ? true : false);


                TextView txtDate = (TextView) dateCard.findViewById(R.id.txtDate);
                txtDate.setTextColor(AppUtils.getColor(context, android.R.color.white));
                txtDate.setBackgroundColor(AppUtils.getColor(context, R.color.theme_primary));

                filterByDay(dayItemSelected.dayName);

                // The application context is passed to the rebuilt strip's adapter.
                loadWeekDays(getApplicationContext(), new Date(dayItemSelected.timeInMillis));
            }
        });
        // A new adapter replaces the strip's old one on every call, including each card tap.
        adapterHorizontalList.setItems(dayItems);
        mRecyclerViewTime.setAdapter(adapterHorizontalList);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound, the adapter is set up and the date fields are filled
        // before loadTimetable, whose response uses all three.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerViewTime.setHasFixedSize(true);
        // The day strip scrolls horizontally; the lesson list is set up as a vertical list further
        // down.
        mRecyclerViewTime.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mTxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        // Item buttons and dot options open their screen with the extras built for them
        adapter = new TimetableAdapter(new TimetableAdapter.OnItemClickListener() {

            // Dispatches on the clicked view's id. Most paths end at the shared tail, which adds
            // DATE and starts the screen; paths that start their screen themselves return early
            // and skip that tail.
            @Override
            public void onItemClick(View view, TimetableItem item, int position) {
                Intent intent = null;
                Bundle bundle = new Bundle();
                switch (view.getId()) {
                    case R.id.btn_attendance:
                        intent = new Intent(TimeTableActivity.this, AttendanceActivity.class);
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", item.getTeacherClassId());
                        bundle.putString("belmeto.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName());
                        bundle.putInt("belmeto.intent.extra.CLASS_ID", item.getClassId());
                        bundle.putString("belmeto.intent.extra.SUBID", String.valueOf(item.getSubjectId()));
                        // Here user types 1 and 3 both force isUpcoming to true, and the field
                        // is restored once the DATE extra is put.
                        boolean shownDateUpcoming = isUpcoming;
                        if (PrefUtils.getUserType(TimeTableActivity.this) == 1 || PrefUtils.getUserType(TimeTableActivity.this) == 3) {
                            isUpcoming = true;
                        }
                        bundle.putBoolean("belmeto.intent.extra.DATE", isUpcoming);
                        isUpcoming = shownDateUpcoming;
                        bundle.putString("belmeto.intent.extra.CALL_FROM", "Dashboard");

                        // Returns at once, so the shared tail does not overwrite the DATE value
                        // set for user types 1 and 3.
                        startActivity(intent.putExtras(bundle));
                        return;

                    case R.id.btn_homework:
                        // Homework, notice and syllabus buttons break to the shared tail and get
                        // DATE from isUpcoming unchanged.
                        intent = new Intent(TimeTableActivity.this, HomeworkTabActivity.class);
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", item.getTeacherClassId());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName());
                        bundle.putString("belmeto.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        break;

                    case R.id.btn_notice:
                        intent = new Intent(TimeTableActivity.this, NoticeTabActivity.class);
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", item.getTeacherClassId());
                        bundle.putInt("belmeto.intent.extra.CLASS_ID", item.getClassId());
                        bundle.putString("belmeto.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName());
                        bundle.putString("belmeto.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putString("belmeto.intent.extra.USer_TEACHER_ID", String.valueOf(item.getUserTeacherId()));
                        break;

                    case R.id.btn_syllabus:
                        intent = new Intent(TimeTableActivity.this, SyllabusCoveredNextScreen.class);
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", item.getTeacherClassId());
                        bundle.putInt("belmeto.intent.extra.CLASS_ID", item.getClassId());
                        bundle.putInt("belmeto.intent.extra.SUBJECT", item.getSubjectId());
                        bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName() + "-" + item.getSubjectName());

                        break;

                    // Opens the lesson's own option menu; nothing is started here.
                    case R.id.img_menu:
                        showItemMenu(item);
                        return;

                    case R.id.img_dot: {
                        // Here position is read as the chosen dot option. Options 1 and 2 break to
                        // the shared tail and get DATE; options 3, 5, 6 and 7 start their screen
                        // without DATE; any other value opens nothing.
                        switch (position) {
                            case 1:
                                intent = new Intent(TimeTableActivity.this, SyllabusCoveredNextScreen.class);
                                bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", item.getTeacherClassId());
                                bundle.putInt("belmeto.intent.extra.CLASS_ID", item.getClassId());
                                bundle.putInt("belmeto.intent.extra.SUBJECT", item.getSubjectId());
                                bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName() + "-" + item.getSubjectName());

                                break;

                            case 2:

                                intent = new Intent(TimeTableActivity.this, NoticeTabActivity.class);
                                bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", item.getTeacherClassId());
                                bundle.putInt("belmeto.intent.extra.CLASS_ID", item.getClassId());
                                bundle.putString("belmeto.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                                bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName());
                                bundle.putString("belmeto.intent.extra.SUBID", String.valueOf(item.getSubjectId()));
                                bundle.putString("belmeto.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                                bundle.putString("belmeto.intent.extra.USer_TEACHER_ID", String.valueOf(item.getUserTeacherId()));
                                bundle.putBoolean(AppUtils.EXTRA_FLAGGED, item.isFlagged());
                                bundle.putString("extra_activity_from", "AdminTeacher");
                                bundle.putString("extra_activity_from", "AdminTeacherNotice");

                                break;
                            case 3:

                                intent = new Intent(TimeTableActivity.this, DiaryActivity.class);
                                bundle.putInt("belmeto.intent.extra.CLASS_ID", item.getClassId());
                                bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName());
                                bundle.putInt("belmeto.intent.extra.SUBJECT", item.getSubjectId());
                                bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", item.getTeacherClassId());

                                startActivity(intent.putExtras(bundle));
                                return;

                            case 5:
                                // Option 5 sends only the card type "W" and teacherId; the bundle
                                // merged in is empty.
                                intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);

                                intent.putExtra("belmeto.intent.extra.card_type", "W");
                                intent.putExtra("belmeto.intent.extra.TEACHER_ID", teacherId);

                                startActivity(intent.putExtras(bundle));
                                return;
                            case 6:
                                // A fresh bundle, although the one above is still empty at this
                                // point.
                                bundle = new Bundle();
                                intent = new Intent(TimeTableActivity.this, PerformanceTabActivity.class);
                                bundle.putString("belmeto.intent.extra.SUBJECT", item.getSubjectName());
                                bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName());
                                bundle.putString("belmeto.intent.extra.CLASS_ID", String.valueOf(item.getClassId()));
                                bundle.putString("belmeto.intent.extra.SUBID", String.valueOf(item.getSubjectId()));
                                bundle.putString("extra_activity_from", "teacherPerformance");

                                startActivity(intent.putExtras(bundle));
                                return;
                            case 7:
                                // Option 7 matches option 5 but with card type "A".
                                intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                                intent.putExtra("belmeto.intent.extra.card_type", "A");
                                intent.putExtra("belmeto.intent.extra.TEACHER_ID", teacherId);
                                startActivity(intent.putExtras(bundle));
                                return;
                            default:
                                return;
                        }


                    }
                    // Reached only after dot options 1 and 2, which both set intent.
                    break;
                    default:
                        // Clicks on other views open nothing.
                        return;
                }

                // Every path that reaches this line has set intent to a non-null value.
                bundle.putBoolean("belmeto.intent.extra.DATE", isUpcoming);
                startActivity(intent.putExtras(bundle));
            }
        });

        // Without extras, teacherId stays 0 and the toolbar title is left unchanged.
        if (getIntent().getExtras() != null) {
            teacherId = getIntent().getExtras().getInt("belmeto.intent.extra.TEACHER_ID");
            if (getIntent().getExtras().containsKey("belmeto.intent.extra.name")) {
                // The title becomes "Time Table - " followed by the name extra, or plain "Time
                // Table" when there is no name.
                getSupportActionBar().setTitle("Time Table - " + getIntent().getExtras().getString("belmeto.intent.extra.name"));
            } else {
                getSupportActionBar().setTitle("Time Table");
            }
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);

        // The shown date, todayText and todayDate all use the same pattern, so the text and date
        // comparisons made later agree.
        mTxtDate.setText(DateUtils.getCurrentDate("MMM dd, yyyy"));
        todayText = DateUtils.getCurrentDate("MMM dd, yyyy");
        todayDate = DateUtils.parse("MMM dd, yyyy",
                DateUtils.getCurrentDate("MMM dd, yyyy"));
        isUpcoming = todayText.equalsIgnoreCase(mTxtDate.getText().toString());
        // This compares today's date with itself parsed again, so isUpcoming starts true for the
        // date first shown.
        isUpcoming = todayDate.equals(DateUtils.parse("MMM dd, yyyy",
                DateUtils.getCurrentDate("MMM dd, yyyy")));

        // Fixed here as the week the first successful response is shown in.
        selectedDate = DateUtils.parse("MMM dd, yyyy", mTxtDate.getText().toString());

        // Created even when offline, so onDestroy always has a dialog to dismiss.
        loadingDialog = new LoadingDialog(TimeTableActivity.this, "Please wait...");
        if (NetworkChecker.isConnected(this)) {
            loadingDialog.show();
            loadTimetable();
        } else {
            // Offline: no request is sent, so the list and day strip stay empty.
            Toast.makeText(TimeTableActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the info item with id 1, always shown in the action bar; onOptionsItemSelected
        // checks for this id.
        menu.add(Menu.NONE, 1, 1, "").setIcon(R.drawable.info).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismisses a loading dialog that is still showing if the activity ends during the
        // request.
        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismissDialog(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 opens an options dialog with two fixed entries, and home closes the activity. Both
        // cases still fall through to the base class handler.
        switch (item.getItemId()) {
            case 1:
                androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
                ArrayList<MenuOption> menuOptionList = new ArrayList<>();
                // Each entry has an icon, a label and a colour given as a hex string.
                menuOptionList.add(new MenuOption(R.drawable.attendance, "Attendance", "#FA8072"));
                menuOptionList.add(new MenuOption(R.drawable.homework, "Work", "#aa6eab"));

                OptionsDialog optionsDialog = new OptionsDialog(this, menuOptionList);
                optionsDialog.show(fragmentManager, "");
                break;

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
