/*
 * Reads the student and class ids from the launching intent, asks the server for that student's
 * subjects, and fills a vertical list whose rows open a subject's results. onCreate must bind the
 * views and build the adapter before loadSubjects runs, because the response callback writes
 * straight into both. The loading dialog is shared by the request's two callbacks and onDestroy,
 * and each of them closes it. Ids arrive here as ints but are passed on to the next screen as
 * strings.
 */
package com.belmeto.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmeto.R;
import com.belmeto.adapter.StudentSubjectAdapter;
import com.belmeto.api.ApiClient;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import core.network.NetworkChecker;
import core.ui.base.BaseActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one student's performance. SearchStudentActivity opens it with STUDENT_ID and CLASS_ID
 * (int), extra_activity_from "ParentPerformance" and CLASS_NAME holding the student's name, which
 * becomes the title. It lists the student's subjects from the server; a subject opens its results
 * in PerformanceTabActivity. The views are bound by PerformanceActivity_ViewBinding.
 */
public class PerformanceActivity extends BaseActivity {

    /**
     * Holds the subject rows and is shown only when at least one subject came back.
     */
    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;

    /**
     * Panel with the image and text set in onCreate, shown in place of the list when the subject
     * list is empty.
     */
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;

    /**
     * Header above the list, hidden together with the list when there are no subjects.
     */
    @BindView(R.id.headerbar)
    LinearLayout mLayout;

    @BindView(R.id.empty_text)
    TextView mTxtEmpty;

    @BindView(R.id.image_no_record)
    ImageView mImgHW;

    /**
     * Created once in onCreate and shown only while a request is in flight.
     */
    private LoadingDialog loadingDialog;
    private StudentSubjectAdapter adapter;
    /**
     * Both ids stay 0 when the intent has no extras or lacks the key, because Bundle.getInt
     * defaults to 0, and the request then goes out with 0.
     */
    private int studentId;
    private int classId;
    /**
     * The student's name from the CLASS_NAME extra, used as the title and passed on to the results
     * screen.
     */
    private String studentName;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_performance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding comes first because every later step touches the bound views.
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this, "Please wait...");

        // If the layout has no toolbar, the action bar setup is skipped, but the ids are still
        // read below.
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            if (getIntent().getExtras() != null)
                getSupportActionBar().setTitle(getIntent().getExtras().getString("belmeto.intent.extra.CLASS_NAME"));
        }

        if (getIntent().getExtras() != null) {
            studentId = getIntent().getExtras().getInt("belmeto.intent.extra.STUDENT_ID");
            classId = getIntent().getExtras().getInt("belmeto.intent.extra.CLASS_ID");
            studentName = getIntent().getExtras().getString("belmeto.intent.extra.CLASS_NAME");
        }

        // The empty-state image and text are set here so the panel is ready before any response
        // decides whether to show it.
        mImgHW.setImageResource(R.drawable.ic_test_color);
        mTxtEmpty.setText("No subject found.");

        adapter = new StudentSubjectAdapter(new StudentSubjectAdapter.OnSubjectClickListener() {
            @Override
            public void onSubjectClick(View view, JsonObject subject) {
                // PerformanceTabActivity reads every id as a String.
                Intent intent = new Intent(PerformanceActivity.this, PerformanceTabActivity.class);
                intent.putExtra("extra_activity_from", "ParentPerformance");
                intent.putExtra("belmeto.intent.extra.STUDENT_ID", String.valueOf(studentId));
                intent.putExtra("belmeto.intent.extra.CLASS_ID", String.valueOf(classId));
                intent.putExtra("belmeto.intent.extra.CLASS_NAME", studentName);
                // SubjectId is passed on as a string whatever its JSON type; for example, a JSON
                // number 7 becomes "7".
                intent.putExtra("belmeto.intent.extra.SUBID", subject.get("SubjectId").getAsString());
                intent.putExtra("belmeto.intent.extra.SUBJECT", subject.get("SubjectName").getAsString());
                startActivity(intent);
            }
        });
        // The list's own size does not depend on its rows, so RecyclerView can skip remeasuring it
        // when items change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);

        loadSubjects();
    }

    /**
     * Posts the student's subjects request. An empty or null "Subjects" shows the no-record panel;
     * a non-success status shows the server's message. Either callback closes the dialog.
     */
    private void loadSubjects() {
        // With no connection it shows a toast and returns before the dialog is shown, so no dialog
        // is left open without a callback to close it.
        if (!NetworkChecker.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog.show();
        // Example body: for student 42 in class 5 it sends DbCon from preferences, StudentId 42
        // and ClassId 5 as JSON numbers.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("StudentId", studentId);
        jsonObject.addProperty("ClassId", classId);

        ApiClient.getInstance(this).getService().getStudentSubjects(AppUtils.getAuthToken(this), jsonObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The status check ignores case, so "success" and "SUCCESS" both pass;
                            // any other value shows the server's Message instead.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                ArrayList<JsonObject> subjects = new ArrayList<>();
                                // A JSON null Subjects is treated like an empty array, so
                                // showSubjects gets an empty list and shows the no-record panel.
                                if (!response.body().get("Subjects").isJsonNull()) {
                                    JsonArray subjectArray = response.body().getAsJsonArray("Subjects");
                                    for (int i = 0; i < subjectArray.size(); i++) {
                                        subjects.add(subjectArray.get(i).getAsJsonObject());
                                    }
                                }
                                showSubjects(subjects);
                            } else {
                                Toast.makeText(PerformanceActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // An HTTP error or an empty body shows the HTTP reason phrase, not a
                            // server Message.
                            Toast.makeText(PerformanceActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // Reached on every response path, so the dialog closes whether the data
                        // was shown or an error was shown as a toast.
                        if (loadingDialog != null)
                            loadingDialog.dismiss(PerformanceActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(PerformanceActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null)
                            loadingDialog.dismiss(PerformanceActivity.this);
                    }
                });
    }

    /** Lists the subjects under the header, or shows the no-record panel when there are none. */
    private void showSubjects(ArrayList<JsonObject> subjects) {
        adapter.setItems(subjects);
        // For example, three subjects show the header and the list; zero subjects hide both and
        // show the panel.
        boolean found = subjects.size() > 0;
        mLayout.setVisibility(found ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(found ? View.VISIBLE : View.GONE);
        mLayoutNoRecord.setVisibility(found ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish rather than onBackPressed, so the up arrow always closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A request still in flight must not leave the dialog over a destroyed activity.
        if (loadingDialog != null)
            loadingDialog.dismiss(this);
        super.onDestroy();
    }
}
