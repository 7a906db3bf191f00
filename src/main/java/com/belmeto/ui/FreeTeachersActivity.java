/*
 * Lists the teachers who are free on a chosen weekday, fetched from the server for the current
 * school database. onCreate preselects today in the day spinner, sets up the list, and starts the
 * first load; picking another day starts a new load. Each load clears the list, shows a loading
 * dialog, posts the database connection and the day id, and turns the reply's FreeTeachersInfo
 * array into FreeTeacher rows. A counter shared with the callbacks makes a reply to an older load
 * do nothing, so a fast switch between days never shows the wrong day.
 */
package com.belmeto.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmeto.R;
import com.belmeto.adapter.BooleanTypeAdapter;
import com.belmeto.adapter.FreeTeacherAdapter;
import com.belmeto.api.ApiClient;
import com.belmeto.model.FreeTeacher;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;

import core.ui.base.BaseActivity;
import core.network.NetworkChecker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreeTeachersActivity extends BaseActivity {

    @BindView(R.id.spinDays)
    Spinner mSpnDays;
    @BindView(R.id.recyclerFreeTeachers)
    RecyclerView mRecyclerTeachers;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    private FreeTeacherAdapter adapter;
    /**
     * Stays 0 when today's name is not in the days array, so that first load asks for day id 0.
     */
    private int selectedDay = 0;
    private LoadingDialog loadingDialog;
    /** Counts the loads started, so that a reply to an earlier one is ignored. */
    private int loads = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_free_teachers;
    }

    public String getCurrentDayName() {
        // A fixed English locale keeps the day name the same whatever the device language; the
        // caller compares it case-insensitively with the array entries.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        return formatter.format(new Date());
    }

    public void loadFreeTeachers(int daysId) {
        // Without a network the load returns before the counter is raised, so an earlier load that
        // is still running keeps its reply.
        if (!NetworkChecker.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        final int load = ++loads;

        loadingDialog.show();
        // The old rows are removed before the request, so the list stays empty while waiting and
        // if the reply fails.
        adapter.clearItems();
        adapter.notifyDataSetChanged();

        JsonObject params = new JsonObject();
        params.addProperty("DbCon", PrefUtils.getDbCon(this));
        params.addProperty("Id", daysId);

        ApiClient.getInstance(this).getService().getFreeTeachers(AppUtils.getAuthToken(this), params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A newer load has started since this one; it owns the loading dialog and
                        // will dismiss it itself.
                        if (load != loads) return;
                        if (response.isSuccessful() && response.body() != null) {
                            // A reply whose Status is not "Success" leaves the list empty and the
                            // views as they were; only the dialog is closed.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                JsonArray freeTeacherArray = response.body().get("FreeTeachersInfo").getAsJsonArray();
                                if (freeTeacherArray != null && freeTeacherArray.size() > 0) {
                                    ArrayList<FreeTeacher> freeTeacherLists = new ArrayList<>();
                                    GsonBuilder builder = new GsonBuilder();
                                    // Lenient parsing plus the boolean adapter lets the rows'
                                    // boolean fields be parsed through BooleanTypeAdapter rather
                                    // than Gson's default handling.
                                    builder.setLenient();
                                    builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                    Gson gson = builder.create();

                                    for (int i = 0; i < freeTeacherArray.size(); i++) {
                                        FreeTeacher freeTeacher = gson.fromJson(response.body().get("FreeTeachersInfo")
                                                .getAsJsonArray().get(i).getAsJsonObject(), FreeTeacher.class);
                                        freeTeacherLists.add(freeTeacher);
                                    }

                                    adapter.addItems(freeTeacherLists);
                                    mLayoutNoRecord.setVisibility(View.GONE);
                                    mRecyclerTeachers.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty array switches to the no-record view instead of
                                    // showing a blank list.
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerTeachers.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // An HTTP error or empty body shows the HTTP status message as a
                            // toast.
                            Toast.makeText(FreeTeachersActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismissDialog(FreeTeachersActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (load != loads) return;
                        Toast.makeText(FreeTeachersActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null) {
                            loadingDialog.dismissDialog(FreeTeachersActivity.this);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this, "Please wait...");

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Free Teachers");
        }

        mRecyclerTeachers.setHasFixedSize(true);

        // Day ids are the one-based spinner positions.
        String[] days_array = getResources().getStringArray(R.array.Days_array);
        for (int i = 0; i < days_array.length; i++) {
            String day = days_array[i];
            // For example, on a Wednesday with Wednesday at index 2, the spinner moves to index 2
            // and the day id becomes 3.
            if (day.equalsIgnoreCase(getCurrentDayName())) {
                mSpnDays.setSelection(i);
                selectedDay = i + 1;
                break;
            }
        }
        mSpnDays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // When the spinner reports the selection already stored, such as the one made
                // above, nothing reloads, so the first load is not sent twice.
                if (selectedDay != (i + 1)) {
                    selectedDay = i + 1;
                    loadFreeTeachers(selectedDay);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        adapter = new FreeTeacherAdapter(new FreeTeacherAdapter.OnTeacherClickListener() {
            @Override
            public void onTeacherClick(View view, FreeTeacher item) {

            }
        });
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerTeachers.setLayoutManager(layoutmanager);
        mRecyclerTeachers.setAdapter(adapter);

        // This is the first load; later ones come only from the spinner listener.
        loadFreeTeachers(selectedDay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing when the screen is destroyed before a reply arrives.
        if (loadingDialog != null) {
            loadingDialog.dismissDialog(this);
        }
    }
}
