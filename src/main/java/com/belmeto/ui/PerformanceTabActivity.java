/*
 * Shows a subject's test or term performance as two swipeable tabs, a list and a chart, both built
 * from one JSON array string. onCreate reads ids and mode flags from the intent. It then starts
 * one of two network loads: class-wide results when opened from "TestAdmin" or
 * "teacherPerformance", otherwise one student's tests. Each load stores the returned array in the
 * results field and installs a fresh TabPagerAdapter, whose getItem hands that string and the ids
 * to the fragments. Returning from AddTestActivity with RESULT_OK repeats the same load, so newly
 * added tests appear.
 */
package com.belmeto.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.belmeto.Fragment.CopyOfTestDetailFragment;
import com.belmeto.Fragment.TestSubjectDetailFragment;
import com.belmeto.R;
import com.belmeto.api.ApiClient;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;

import core.network.NetworkChecker;
import core.ui.base.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PerformanceTabActivity extends BaseActivity {

    @BindView(R.id.pager)
    ViewPager viewPager;

    @BindView(R.id.chart)
    LineChart mChart;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    /**
     * The class and subject fields are read from the intent and forwarded both to the fragments
     * and to AddTestActivity.
     */
    private String className;
    private String classId;
    /**
     * type starts empty rather than null so the "Term" checks in the loaders can call
     * equalsIgnoreCase on it directly. results starts as the intent's EXTRA_RESULTS value and is
     * replaced by each successful load.
     */
    private String subjectId, activityFrom, subjectName, studentId, type = "", results = "";

    /**
     * One dialog is shared by both loaders and onDestroy, so every callback path must dismiss it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_test_tab;
    }

    @OnClick({R.id.imgBack})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Any request code that returns RESULT_OK jumps back to the list tab and reloads the shown
     * results. Only AddTestActivity (101) is started for a result here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Selecting tab 0 fires the tab listener set in onCreate, which moves the pager to the
            // list page before the reload replaces the adapter.
            tabLayout.getTabAt(0).select();
            // Without a network nothing is reloaded and no toast is shown, so the previous results
            // stay on screen.
            if (NetworkChecker.isNetworkAvailable(this))
                if ("TestAdmin".equalsIgnoreCase(activityFrom) || "teacherPerformance".equalsIgnoreCase(activityFrom))
                    loadClassResults();
                else
                    loadAllTests();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before any use of mChart, tabLayout or viewPager below, since those
        // fields are null until bound.
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        loadingDialog = new LoadingDialog(this, "Please wait...");
        mChart.setVisibility(View.GONE);

        // With no extras every id stays null and type stays empty, so the loaders send null ids
        // and use the non-term endpoints.
        if (getIntent().getExtras() != null) {
            if (hasToolbar())
                getSupportActionBar().setTitle(getIntent().getExtras().getString("belmeto.intent.extra.SUBJECT"));
            if (getIntent().getExtras().containsKey("extra_activity_from")) {
                activityFrom = getIntent().getExtras().getString("extra_activity_from");
            }

            studentId = getIntent().getExtras().getString("belmeto.intent.extra.STUDENT_ID");
            subjectId = getIntent().getExtras().getString("belmeto.intent.extra.SUBID");
            classId = getIntent().getExtras().getString("belmeto.intent.extra.CLASS_ID");
            className = getIntent().getExtras().getString("belmeto.intent.extra.CLASS_NAME");
            subjectName = getIntent().getExtras().getString("belmeto.intent.extra.SUBJECT");
            // This value is what the offline branches below show, since they build the adapter
            // without fetching.
            results = getIntent().getExtras().getString(AppUtils.EXTRA_RESULTS);
            if (getIntent().getExtras().containsKey("belmeto.intent.extra.TYPE"))
                type = getIntent().getExtras().getString("belmeto.intent.extra.TYPE");
        } else {
            if (hasToolbar())
                getSupportActionBar().setTitle("");
        }

        // Tabs are added before any adapter is created because each adapter takes its page count
        // from getTabCount, which is 2 after these two calls.
        tabLayout.addTab(tabLayout.newTab().setText("PERFORMANCE LIST"));
        tabLayout.addTab(tabLayout.newTab().setText("PERFORMANCE CHART"));

        // A null activityFrom makes both equalsIgnoreCase calls return false, so a missing extra
        // falls through to the per-student loadAllTests path.
        if ("TestAdmin".equalsIgnoreCase(activityFrom) || "teacherPerformance".equalsIgnoreCase(activityFrom)) {
            // When online, the adapter is set only inside the load callback, so the pager stays
            // empty until the response arrives.
            if (NetworkChecker.isNetworkAvailable(PerformanceTabActivity.this))
                loadClassResults();
            else {
                TabPagerAdapter adapter;
                adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(adapter);
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (NetworkChecker.isNetworkAvailable(PerformanceTabActivity.this))
                loadAllTests();
            else {
                TabPagerAdapter adapter;
                adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(adapter);
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

        // This listener and the one below keep pager and tabs in step in both directions: swiping
        // updates the selected tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Posts the class and subject with the stored connection and entity values. On success it
     * swaps in the whole class's result array.
     */
    private void loadClassResults() {
        loadingDialog.show();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("SubjectId", subjectId);
        jsonObject.addProperty("ClassId", classId);
        jsonObject.addProperty("Entity", PrefUtils.getEntity(this));
        jsonObject.addProperty("EntityId", PrefUtils.getEntityId(this));

        Call<JsonObject> objectApiCall = null;
        // "Term" in any letter case picks the term endpoint; any other value, including the empty
        // default, picks the ordinary one.
        if (type.equalsIgnoreCase("Term")) {
            objectApiCall = ApiClient.getInstance(this).getService().getTermClassResults(AppUtils.getAuthToken(this), jsonObject);
        } else {
            objectApiCall = ApiClient.getInstance(this).getService().getClassResults(AppUtils.getAuthToken(this), jsonObject);
        }
        objectApiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // A JSON-null ClassResults leaves results and the current adapter
                        // untouched, so the pager keeps whatever it showed before, or nothing on
                        // the first load.
                        if (!response.body().get("ClassResults").isJsonNull()) {
                            results = response.body().getAsJsonArray("ClassResults").toString();

                            // A new adapter is built rather than notifying the old one so that
                            // both fragments are created again with the new results string in
                            // their arguments.
                            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                            viewPager.setAdapter(adapter);
                        }
                    } else {
                        // A reply whose Status is not "Success" shows the server's Message text,
                        // and the displayed data does not change.
                        Toast.makeText(PerformanceTabActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PerformanceTabActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                // Dismissal runs after every response branch, success or not, so the dialog never
                // stays up after a reply.
                if (loadingDialog != null)
                    loadingDialog.dismiss(PerformanceTabActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(PerformanceTabActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null)
                    loadingDialog.dismiss(PerformanceTabActivity.this);
            }
        });
    }

    /**
     * Same flow as loadClassResults, but keyed by a student instead of a class, and it reads the
     * ListOfAllTest array.
     */
    private void loadAllTests() {
        loadingDialog.show();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("SubjectId", subjectId);
        // User types 1 and 3 view a chosen student's results; others view their own
        if (PrefUtils.getUserType(this) == 1 || PrefUtils.getUserType(this) == 3) {
            // studentId here is the intent extra and may be null if the caller did not pass it.
            jsonObject.addProperty("StudentId", studentId);
        } else {
            jsonObject.addProperty("StudentId", PrefUtils.getStudentId(this));
        }
        jsonObject.addProperty("Entity", PrefUtils.getEntity(this));
        jsonObject.addProperty("EntityId", PrefUtils.getEntityId(this));

        Call<JsonObject> objectApiCall = null;
        if (type.equalsIgnoreCase("Term")) {
            objectApiCall = ApiClient.getInstance(this).getService().getTermAllTests(AppUtils.getAuthToken(this), jsonObject);
        } else {
            objectApiCall = ApiClient.getInstance(this).getService().getAllTests(AppUtils.getAuthToken(this), jsonObject);
        }
        objectApiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // As with class results, a JSON-null list keeps the previous adapter and
                        // results.
                        if (!response.body().get("ListOfAllTest").isJsonNull()) {
                            results = response.body().getAsJsonArray("ListOfAllTest").toString();
                            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                            viewPager.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(PerformanceTabActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PerformanceTabActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null)
                    loadingDialog.dismiss(PerformanceTabActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(PerformanceTabActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null)
                    loadingDialog.dismiss(PerformanceTabActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Opened as "ParentPerformance", no menu item is added at all. Otherwise user types 1 and
        // 3 get the add button with item id 1, which onOptionsItemSelected turns into
        // AddTestActivity.
        if (!TextUtils.isEmpty(activityFrom) && activityFrom.equalsIgnoreCase("ParentPerformance")) {

        } else {
            if (PrefUtils.getUserType(this) == 1 || PrefUtils.getUserType(this) == 3)
                menu.add(Menu.NONE, 1, 1, R.string.app_name).setIcon(R.drawable.ic_add_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Returning true shows the menu even when it has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow finishes this screen directly instead of going through
        // onBackPressed as the imgBack view does.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == 1) {
            Intent intent = new Intent(this, AddTestActivity.class);
            intent.putExtra("belmeto.intent.extra.CLASS_ID", classId);
            intent.putExtra("belmeto.intent.extra.SUBID", subjectId);
            intent.putExtra("belmeto.intent.extra.SUBJECT", subjectName);
            intent.putExtra("belmeto.intent.extra.CLASS_NAME", className);
            // Request code 101 comes back through onActivityResult, which reloads on RESULT_OK.
            startActivityForResult(intent, 101);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so its window does not outlive
        // the activity; a load still in flight would otherwise leave it attached.
        if (loadingDialog != null) {
            loadingDialog.dismiss(this);
        }
        super.onDestroy();
    }

    /**
     * This is a non-static inner class, so getItem reads the activity's current fields at the
     * moment a page is created, not when the adapter is built.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Set from tabLayout.getTabCount(), which is 2 whenever the adapter is created after
         * onCreate adds the tabs.
         */
        int pageCount;

        public TabPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();

            // Page 0 is the list fragment and page 1 the chart fragment. Any other position gets
            // null, which only happens if pageCount exceeds 2.
            switch (position) {
                case 0:
                    fragment = new TestSubjectDetailFragment();
                    break;
                case 1:
                    fragment = new CopyOfTestDetailFragment();
                    break;
                default:
                    return null;
            }

            // Both pages get the same bundle contents, so the list and the chart read one results
            // array.
            bundle.putString(AppUtils.EXTRA_RESULTS, results);
            bundle.putString("belmeto.intent.extra.CLASS_ID", classId);
            bundle.putString("belmeto.intent.extra.SUBID", subjectId);
            bundle.putString("belmeto.intent.extra.SUBJECT", subjectName);
            bundle.putString("belmeto.intent.extra.CLASS_NAME", className);
            bundle.putString("extra_activity_from", activityFrom);
            fragment.setArguments(bundle);

            return fragment;
        }

        /**
         * Returning null means the pager saves no fragment states, so on restore the pages are
         * rebuilt from getItem's arguments.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
