/*
 * Lets a user search students by name, shows the matches in a list, and opens per-student screens
 * from each row. A search starts from the keyboard's search action, from a name passed in the
 * launching intent, or when the profile screen returns RESULT_OK. searchStudents checks the input
 * and the network, posts a JSON request built from stored login settings, and on a "Success"
 * status parses the Students array into StudentRecord objects for the adapter. Each row action
 * stores selectedStudent, then either builds an intent with extras for a target screen or dials
 * the student. When the call permission is missing it is requested under code 4, and the student
 * is dialled once it is granted.
 */
package com.belmeto.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belmeto.Fragment.PreviousWarningCardFragment;
import com.belmeto.Fragment.PreviousWorkFragment;
import com.belmeto.R;
import com.belmeto.adapter.BooleanTypeAdapter;
import com.belmeto.adapter.SearchStudentAdapter;
import com.belmeto.api.ApiClient;
import com.belmeto.db.SettingsStore;
import com.belmeto.model.StudentRecord;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PermissionUtils;
import com.belmeto.utils.PrefUtils;

import core.network.NetworkChecker;
import core.ui.base.BaseActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchStudentActivity extends BaseActivity {

    /**
     * The four view fields are filled by ButterKnife.bind in onCreate, so they are null until that
     * call; imgCross is the clear button, visible only while the search box holds text.
     */
    @BindView(R.id.edtSearch)
    EditText edtSearch;
    @BindView(R.id.imageView)
    ImageView imgCross;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    @BindView(R.id.recyclerSearchStudent)
    RecyclerView mRecyclerView;

    /**
     * Shown at the start of each request and dismissed in every response and failure branch of the
     * callback.
     */
    private LoadingDialog loadingDialog;
    private SearchStudentAdapter adapter;
    /**
     * Row last acted on; kept in a field because onRequestPermissionsResult receives no row and
     * must still know whom to dial.
     */
    private StudentRecord selectedStudent;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_student;
    }


    /**
     * The result comes back through onRequestPermissionsResult, which recognises it by request
     * code 4.
     */
    @SuppressLint("NewApi")
    private void requestCallPermission() {
        requestPermissions(PermissionUtils.CALL_PERMISSIONS, 4);
    }

    /**
     * Both views are wired to this method, but only the clear button acts: emptying the box fires
     * afterTextChanged, which hides the button again; a tap on the search box matches no case and
     * does nothing.
     */
    @OnClick({R.id.edtSearch, R.id.imageView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView:
                edtSearch.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before any use of the view fields below, including setupRecyclerView
        // and the search started from the intent.
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this, "Please wait...");

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Student Search");
        }

        AppUtils.setDrawableLeft(edtSearch, R.drawable.ic_search_black_24dp, this);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO){
                    searchStudents();
                }
                return true;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the current length, so typing the first character shows the
                // clear button and deleting the last one hides it.
                if (s.length() > 0) {
                    imgCross.setVisibility(View.VISIBLE);
                } else {
                    imgCross.setVisibility(View.GONE);
                }
            }
        });
        // The adapter has to exist before the intent-driven search below, because searchStudents
        // calls adapter.clearItems.
        setupRecyclerView();

        // A name passed in by the caller fills the box and starts a search at once; without that
        // extra the screen waits for input.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(
                    "belmeto.intent.extra.name")) {
                edtSearch.setText(getIntent().getExtras().getString(
                        "belmeto.intent.extra.name"));
                searchStudents();
            }
        }
        // Replaces the listener set above
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Only the keyboard's search action starts a search and is consumed; returning false
            // for other actions leaves them to the default handling.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchStudents();
                    return true;
                }
                return false;
            }
        });

        // The keyboard stays hidden when the screen opens, including after a search started from
        // the intent.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Hides the keyboard, rejects an empty box or a missing connection with a toast, then clears
     * the list and posts the query; results arrive asynchronously in the callback.
     */
    private void searchStudents() {
        hideKeyboard();

        // TextUtils.isEmpty does not trim, so text made only of spaces passes this check and is
        // sent as the search string.
        if (TextUtils.isEmpty(edtSearch.getText().toString())) {
            Toast.makeText(this, "Please enter name to search.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetworkChecker.isConnected(SearchStudentActivity.this)) {
            Toast.makeText(this, getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog.show();
        // The list is cleared only after both checks pass, so a rejected search leaves the earlier
        // results on screen.
        adapter.clearItems();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("IsCord", PrefUtils.isCoordinator(this));
        jsonObject.addProperty("Searchstring", edtSearch.getText().toString());
        // TeacherId carries the numeric user id only when the user type is 3 and is -1 otherwise;
        // for example type 3 with stored id "57" sends 57. For type 3 a non-numeric id makes
        // Integer.parseInt throw NumberFormatException before the request is sent.
        jsonObject.addProperty("TeacherId", PrefUtils.getUserType(this) == 3 ? Integer.parseInt(PrefUtils.getUserId(this)) : -1);

        // Retrofit on Android delivers onResponse and onFailure on the main thread, which is why
        // the callbacks below touch views and show toasts directly.
        ApiClient.getInstance(this).getService()
                .searchStudent(AppUtils.getAuthToken(this), jsonObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // For a successful HTTP response the Status string picks one branch; any
                        // toast chosen there is shown once after the chain, followed by dismissing
                        // the dialog.
                        if (response.isSuccessful()) {
                            Toast toast = null;

                            if (response.body() == null) {
                                toast = Toast.makeText(SearchStudentActivity.this, response.message(), Toast.LENGTH_SHORT);
                            } else if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                                if (loadingDialog != null && loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                                return;
                            } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // A JSON null Students value produces only the toast; the
                                // no-record layout keeps whatever visibility it had.
                                if (response.body().get("Students").isJsonNull()) {
                                    toast = Toast.makeText(SearchStudentActivity.this, "No record found.", Toast.LENGTH_SHORT);
                                } else {
                                    JsonArray studentsArray = response.body().getAsJsonArray("Students");
                                    ArrayList<StudentRecord> arrStudentRecord = new ArrayList<>();

                                    // An empty array shows the no-record layout plus a toast,
                                    // while a non-empty one hides that layout again after a
                                    // previous empty search.
                                    if (studentsArray.size() > 0) {
                                        // The lenient Gson with BooleanTypeAdapter registered for
                                        // primitive boolean is built only when there are records
                                        // to parse, and it converts each array element into one
                                        // StudentRecord.
                                        GsonBuilder gsonBuilder = new GsonBuilder();
                                        gsonBuilder.setLenient();
                                        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                        Gson gson = gsonBuilder.create();
                                        for (int i = 0; i < studentsArray.size(); i++) {
                                            StudentRecord studentRecord = gson.fromJson(studentsArray.get(i).getAsJsonObject(), StudentRecord.class);
                                            arrStudentRecord.add(studentRecord);
                                        }
                                        // All parsed records are added in one batch, followed by a
                                        // full refresh of the list.
                                        adapter.addItems(arrStudentRecord);
                                        adapter.notifyDataSetChanged();
                                        mLayoutNoRecord.setVisibility(View.GONE);
                                    } else {
                                        mLayoutNoRecord.setVisibility(View.VISIBLE);
                                        toast = Toast.makeText(SearchStudentActivity.this, "No record found.", Toast.LENGTH_SHORT);
                                    }
                                }
                            } else {
                                // Any other status falls back to the HTTP reason phrase from
                                // response.message().
                                toast = Toast.makeText(SearchStudentActivity.this, response.message(), Toast.LENGTH_SHORT);
                            }
                            if (toast != null) {
                                toast.show();
                            }
                            if (loadingDialog != null)
                                loadingDialog.dismissSafely(SearchStudentActivity.this);
                        } else {
                            // A non-2xx response dismisses the dialog and shows the HTTP reason
                            // phrase; the body is not read.
                            if (loadingDialog != null)
                                loadingDialog.dismissSafely(SearchStudentActivity.this);
                            Toast toast = Toast.makeText(SearchStudentActivity.this, response.message(), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {
                        // Network errors and failures to convert the response land here and show
                        // the generic not_responding message.
                        if (loadingDialog != null)
                            loadingDialog.dismissSafely(SearchStudentActivity.this);
                        Toast.makeText(SearchStudentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A single listener handles every clickable part of a row, branching on the id of the tapped
     * view.
     */
    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        adapter = new SearchStudentAdapter(new SearchStudentAdapter.ItemActionListener() {
            @Override
            public void onItemAction(View view, StudentRecord item, int position) {
                // Stored before branching so the permission flow can dial this student after the
                // user grants access.
                selectedStudent = item;
                // Branches that dial or open the profile leave intent null, so the shared launch
                // at the end skips them.
                Intent intent = null;
                Bundle bundle = null;
                switch (view.getId()) {

                    // Like option 6, the number is dialled through callStudent,
                    // which strips colons and uses only the first number.
                    case R.id.txt_contactNumber:
                        // Dials at once when the permission is already held; otherwise shows an
                        // indefinite snackbar whose OK button requests it when a rationale is due,
                        // or requests it directly.
                        if (PermissionUtils.hasPermissions(SearchStudentActivity.this, PermissionUtils.CALL_PERMISSIONS)) {
                            callStudent(selectedStudent);
                        } else {
                            if (PermissionUtils.shouldShowRationale(SearchStudentActivity.this, PermissionUtils.CALL_PERMISSIONS)) {
                                Snackbar.make(mRecyclerView, R.string.permission_email_rationale,
                                        Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        requestCallPermission();
                                    }
                                }).show();
                            } else {
                                requestCallPermission();
                            }
                        }
                        break;

                    case R.id.btn_attandance:
                        bundle = new Bundle();
                        intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class);
                        bundle.putString("belmeto.intent.extra.frag_tag", "AttendanceReport");
                        bundle.putInt("belmeto.intent.extra.STUDENT_ID", item.getStudentId());
                        bundle.putString("belmeto.intent.extra.name", item.getName());
                        bundle.putString("extra_activity_from", "Admin Student List");
                        break;

                    case R.id.btn_homework:
                        bundle = new Bundle();
                        intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class);
                        bundle.putString("belmeto.intent.extra.frag_tag", PreviousWorkFragment.screenTag);
                        bundle.putInt("belmeto.intent.extra.STUDENT_ID", item.getStudentId());
                        bundle.putString("belmeto.intent.extra.name", item.getName());
                        bundle.putString("extra_activity_from", "Admin Student List");

                        break;

                    case R.id.btn_notice:
                        bundle = new Bundle();
                        intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class);
                        bundle.putString("belmeto.intent.extra.frag_tag", "PreviousNoticeFragment");
                        // This screen receives the parent id as a string extra rather than an int.
                        String parentIdStr = String.valueOf(item.getParentId());
                        bundle.putString("belmeto.intent.extra.PARENT_ID", parentIdStr);
                        bundle.putString("belmeto.intent.extra.name", item.getName());
                        break;

                    // For the overflow button, position selects one of options 1 to 6; any other
                    // value leaves intent null, so nothing starts.
                    case R.id.btn_dot:
                        switch (position) {

                            case 1:
                                bundle = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, PerformanceActivity.class);
                                bundle.putInt("belmeto.intent.extra.STUDENT_ID", item.getStudentId());
                                bundle.putInt("belmeto.intent.extra.CLASS_ID", item.getClassId());
                                bundle.putString("extra_activity_from", "ParentPerformance");
                                bundle.putString("belmeto.intent.extra.CLASS_NAME", item.getName());
                                break;

                            case 2:
                                bundle = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, GalleryActivity.class);
                                bundle.putString("extra_activity_from", "GalleryAdmin");
                                bundle.putInt("belmeto.intent.extra.ID", item.getStudentId());
                                bundle.putString("extra_entity_for", "Student");
                                bundle.putString("belmeto.intent.extra.name", item.getName());
                                break;

                            case 3:
                                bundle = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class);
                                bundle.putString("belmeto.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                                // Unlike the other branches, the warning-card screen receives the
                                // student id as a string extra.
                                bundle.putString("belmeto.intent.extra.STUDENT_ID", String.valueOf(item.getStudentId()));
                                bundle.putString("belmeto.intent.extra.CALL_FROM", "Dashboard");
                                break;

                            case 4:
                                bundle = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, LeaveApplicationsActivity.class);
                                bundle.putInt("belmeto.intent.extra.STUDENT_ID", item.getStudentId());
                                bundle.putString("belmeto.intent.extra.CALL_FROM", "StudentLeaves");
                                break;

                            case 5:
                                bundle = new Bundle();
                                // The stored IsEasyFee flag chooses between the two fee screens;
                                // both receive only the admission code.
                                SettingsStore settingStore = new SettingsStore();

                                if (settingStore.getBoolean(SearchStudentActivity.this,
                                        "IsEasyFee")) {
                                    intent = new Intent(SearchStudentActivity.this, AdminEasyFeeDetailsActivity.class);
                                } else {
                                    intent = new Intent(SearchStudentActivity.this, FeeDetailsActivity.class);
                                }

                                bundle.putString("belmeto.intent.extra.Student Admission Code", item.getAdmissionCode());

                                break;

                            case 6:
                                if (PermissionUtils.hasPermissions(SearchStudentActivity.this, PermissionUtils.CALL_PERMISSIONS)) {
                                    callStudent(selectedStudent);
                                } else {
                                    if (PermissionUtils.shouldShowRationale(SearchStudentActivity.this, PermissionUtils.CALL_PERMISSIONS)) {
                                        Snackbar.make(mRecyclerView, R.string.permission_email_rationale,
                                                Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                requestCallPermission();
                                            }
                                        }).show();
                                    } else {
                                        requestCallPermission();
                                    }
                                }
                                break;

                        }
                        break;

                    // Any other view id opens the profile with request code 200, and
                    // onActivityResult runs the search again when that screen returns RESULT_OK.
                    default:
                        startActivityForResult(new Intent(SearchStudentActivity.this, ProfileActivityNew.class)
                                .putExtra("belmeto.intent.extra.STUDENT_ID", item.getStudentId())
                                .putExtra("belmeto.intent.extra.diary_item", item), 200);
                        break;
                }
                if (intent != null) {
                    // Every branch that sets intent also creates bundle, so the bundle's extras go
                    // with the launch.
                    startActivity(bundle != null ? intent.putExtras(bundle) : intent);
                }
            }
        });

        // A vertical, non-reversed list with one student per row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * The lint check is suppressed because every caller here has the call permission first.
     */
    @SuppressLint("MissingPermission")
    public void callStudent(StudentRecord studentRecord) {
        // ACTION_CALL places the call directly instead of opening the dialer, which is why it
        // needs the call permission. For example "9876:543210,11223" becomes "9876543210,11223"
        // and then "9876543210" is dialled.
        Intent intent = new Intent(Intent.ACTION_CALL);
        String number = studentRecord.getContactNumber().replace(":", "").trim();
        // Only the first of several comma-separated numbers is dialled
        intent.setData(Uri.parse("tel:" + (number.contains(",") ? number.split(",")[0] : number)));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the profile screen refreshes the results; the current box
        // text is searched again.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            searchStudents();
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 4 is the call-permission request; any other code is passed on to the base class.
        if (requestCode == 4) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // Dial the selected student's number once the confirmation is shown
                Snackbar.make(mRecyclerView, "Permission granted.",
                        Snackbar.LENGTH_SHORT).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                        callStudent(selectedStudent);
                    }
                }).show();

            } else {
                // On denial only a message is shown; nothing is dialled, and the dismiss callback
                // does nothing beyond the base behaviour.
                Snackbar.make(mRecyclerView, "Permissions not granted. ",
                        Snackbar.LENGTH_LONG).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                    }
                }).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
