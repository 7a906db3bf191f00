/*
 * Shows a paged list of previous homework items in a RecyclerView and opens a detail screen for
 * any tapped item. onCreateView picks the data source from the arguments: a student's day report
 * when coming from the admin student list, a JSON array passed in directly, or otherwise pages of
 * previous works for a teacher class. Every source ends in showWorks, which fills the adapter and
 * uses chunkStart and hasMorePages to choose between replacing and appending and to decide whether
 * the scroll listener may ask for another page. Screens started with request code 101 cause a
 * reload from the first page when they return RESULT_OK. The context field, set in onAttach and
 * cleared in onDetach, lets network callbacks skip UI work once the fragment is detached.
 */
package com.belmeto.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.adapter.BooleanTypeAdapter;
import com.belmeto.adapter.PreviousWorkAdapterNew;
import com.belmeto.api.ApiClient;
import com.belmeto.model.HomeworkItem;
import com.belmeto.model.MenuOption;
import com.belmeto.ui.FragmentHolderActivity;
import com.belmeto.ui.ViewDetailsActivity;
import com.belmeto.ui.widget.OptionsDialog;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.DateUtils;
import com.belmeto.utils.EndlessScrollListener;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;

import core.network.NetworkChecker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviousWorkFragment extends Fragment {

    public static String screenTag = "PreviousHomeworkFragment";
    RecyclerView worksList;
    TextView emptyMessage;
    RelativeLayout noRecordLayout;
    ImageView noRecordImage;
    private Context context;
    /**
     * Cleared when the arguments select the day report or pre-supplied JSON, so onCreateView skips
     * the default class request.
     */
    private boolean fetchOnCreate = true;
    private LoadingDialog loadingDialog;
    private String className;
    private String teacherId;
    private int teacherClassId;
    private boolean isAdmin;
    private PreviousWorkAdapterNew adapter;
    /**
     * Paging cursor sent as ChunkStart. It is -1 for the first page; after that it holds the
     * WorkId of the last item shown, so a page of 20 ending with work id 345 makes the next
     * request start at 345. showWorks also reads -1 as replace rather than append.
     */
    private int chunkStart = -1;
    /**
     * Stays 0 unless the admin student list path sets it; onActivityResult treats a non-zero value
     * as the signal to reload the day report.
     */
    private int studentId;
    /**
     * Set true only when a page returns at least 20 items, and reset by the scroll listener before
     * it asks for more, so each full page allows one further request.
     */
    private boolean hasMorePages;
    /**
     * Holds the last day report works array; showWorks receives the array as a parameter and does
     * not read this field.
     */
    private JsonArray works;


    /**
     * Requests the day report for studentId for the day after today, with the date formatted as
     * MMM dd, yyyy and the fixed text PENDING. A Success status passes DayReport.Works to
     * showWorks; any other status except OK shows the server Message, and an HTTP error shows the
     * response message.
     */
    private void loadDayReport() {
        JsonObject postParam = new JsonObject();
        Calendar calendar = Calendar.getInstance();
        // Moves the date one day past now, so the report is asked for tomorrow.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String selectedDate = DateUtils.formatMillis("MMM dd, yyyy", calendar.getTimeInMillis());
        postParam.addProperty("DbCon", PrefUtils.getDbCon(getActivity()));
        postParam.addProperty("EffectiveDate", selectedDate);
        postParam.addProperty("EffectiveText", "PENDING");
        postParam.addProperty("StudentId", studentId);

        ApiClient.getInstance(getActivity()).getService().getDayReport(AppUtils.getAuthToken(getActivity()), postParam).enqueue(new Callback<JsonObject>() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // context is null once onDetach has run, so a late reply is dropped before any
                // Toast or view access.
                if (context == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    // An OK status only closes the dialog and returns, leaving the list as it was.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (loadingDialog != null) loadingDialog.dismissDialog(getActivity());

                        return;
                    }
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // Reads DayReport.Works from a Success body and hands that array straight
                        // to showWorks.
                        JsonObject dayReportModel = response.body().getAsJsonObject("DayReport");
                        works = dayReportModel.getAsJsonArray("Works");
                        showWorks(works);
                    } else {
                        Toast.makeText(getActivity(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                }
                // Reached for every status except OK, which already dismissed the dialog and
                // returned.
                if (loadingDialog != null) loadingDialog.dismissDialog(getActivity());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (context == null) return;

                // Covers network errors and unreadable replies alike with one not-responding
                // message; the list is left unchanged.
                Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) loadingDialog.dismissDialog(getActivity());
            }
        });
    }

    /**
     * Fetches one page of up to 20 previous works for teacherClassId, starting from chunkStart. It
     * serves the first load, each endless-scroll page and each reload after a result.
     */
    private void loadPreviousWorks() {
        JsonObject postParam = new JsonObject();
        postParam.addProperty("DbCon", PrefUtils.getDbCon(getActivity()));
        postParam.addProperty("TeacherClassId", teacherClassId);
        // Page size; it must match the 20 that showWorks compares against when it decides whether
        // more pages exist.
        postParam.addProperty("ChunkSize", 20);
        postParam.addProperty("ChunkStart", chunkStart);

        ApiClient.getInstance(context).getService().getPreviousWorks(AppUtils.getAuthToken(getActivity()), postParam).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (context == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // A JSON null PrevWorks skips showWorks entirely, so even on the first
                        // page the no-record view is not shown.
                        if (!response.body().get("PrevWorks").isJsonNull()) {
                            JsonArray workDetails = response.body().getAsJsonArray("PrevWorks");
                            showWorks(workDetails);
                        }
                    } else {
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed here even for scroll-triggered pages, where it was never
                // shown.
                if (loadingDialog != null) loadingDialog.dismissDialog(context);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (context == null) return;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) loadingDialog.dismissDialog(context);
            }
        });
    }

    // A chunkStart of -1 means a fresh load; otherwise the items are appended as the next page
    private void showWorks(JsonArray works) {
        // A lenient Gson with BooleanTypeAdapter registered for primitive boolean fields maps each
        // JSON object onto a HomeworkItem.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
        Gson gson = gsonBuilder.create();

        ArrayList<HomeworkItem> itemList = new ArrayList<>();
        if (works.size() > 0) {
            // This check comes before the loop because the loop overwrites chunkStart. A fresh
            // load, whether the first page or a reload after a result, drops the old items first.
            if (chunkStart == -1)
                adapter.clearItems();
            for (int i = 0; i < works.size(); i++) {
                HomeworkItem item = gson.fromJson(works.get(i).getAsJsonObject(), HomeworkItem.class);
                item.setPreviousWork(true);
                itemList.add(item);
                // After the loop chunkStart holds the last item's WorkId, which loadPreviousWorks
                // sends as the start of the next page.
                chunkStart = item.getWorkId();
            }
            adapter.addItems(itemList);
            adapter.notifyDataSetChanged();

            noRecordLayout.setVisibility(View.GONE);
            worksList.setVisibility(View.VISIBLE);

            // A full page of 20 lets one more page be requested. A shorter page leaves
            // hasMorePages false, because the scroll listener cleared it before the request, and
            // that ends paging.
            if (works.size() >= 20) {
                hasMorePages = true;
            }
        } else if (chunkStart == -1) {
            noRecordLayout.setVisibility(View.VISIBLE);
            worksList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog together with the view, even while a request is still pending.
        if (loadingDialog != null)
            loadingDialog.dismissDialog(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the network callbacks find null and return early.
        context = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle args = new Bundle();
        switch (item.getItemId()) {
            // Item 1 shows an OptionsDialog of icon and label pairs for the work types and a
            // calendar entry. The three approval entries are added only when the user type is not
            // 2.
            case 1:
                androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ArrayList<MenuOption> menuOptions = new ArrayList<>();
                menuOptions.add(new MenuOption(R.drawable.ic_homework, "Homework", "" ));
                menuOptions.add(new MenuOption(R.drawable.ic_test_color, "Test", "" ));
                menuOptions.add(new MenuOption(R.drawable.ic_assignment, "Assignment", ""));
                menuOptions.add(new MenuOption(R.drawable.ic_calendar, "Save to Calender", ""));
                if(PrefUtils.getUserType(getActivity()) != 2){
                    menuOptions.add(new MenuOption(R.drawable.ic_waiting, "Pending for approval", ""));
                    menuOptions.add(new MenuOption(R.drawable.ic_approved, "Approved",""));
                    menuOptions.add(new MenuOption(R.drawable.ic_not_approved, "Not Approved",""));
                }
                OptionsDialog optionsDialog = new OptionsDialog(getActivity(), menuOptions);
                optionsDialog.show(fragmentManager, "");
                // The break leads to the superclass call, so selecting item 1 returns that call's
                // result, which is false by default.
                break;
            case 2:
                args.putBoolean("belmeto.intent.extra.DATE", true);
                args.putString("belmeto.intent.extra.frag_tag", NewHomeworkFragment.TAG);
                args.putString("belmeto.intent.extra.CLASS_NAME", className);
                args.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", teacherClassId);
                // Opens the new-homework screen inside FragmentHolderActivity with this class's
                // name and id. Request code 101 shares the reload path in onActivityResult with
                // the details screen.
                startActivityForResult(new Intent(getActivity(), FragmentHolderActivity.class)
                                .putExtras(args),
                        101
                );
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // Resetting to -1 makes the reload fetch the first page and makes showWorks replace
            // the current items instead of appending to them.
            chunkStart = -1;
            if (NetworkChecker.isConnected(getActivity())) {
                loadingDialog.show();
                // A student's list (only its path sets studentId) reloads the day report.
                if (studentId != 0) {
                    loadDayReport();
                } else {
                    loadPreviousWorks();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for Toasts and for the null check in the callbacks; it is set only between onAttach
        // and onDetach.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu would not run for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add button appears only for user type 1, and it is the only way to reach item 2 in
        // onOptionsItemSelected.
        if(PrefUtils.getUserType(getActivity())==1){
            menu.add(Menu.NONE, 2, 2, "")
                    .setIcon(getResources().getDrawable(R.drawable.ic_add_white))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Item 1 is always added, and its order value of 1 places it before the add button, which
        // has order 2.
        menu.add(Menu.NONE, 1, 1, "")
                .setIcon(R.drawable.info)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        worksList = (RecyclerView) view.findViewById(R.id.recyclerPreviousWork);
        emptyMessage = (TextView) view.findViewById(R.id.empty_text);
        noRecordLayout = (RelativeLayout) view.findViewById(R.id.relative_no_record);
        noRecordImage = (ImageView) view.findViewById(R.id.image_no_record);
        // A new mutated copy of the drawable is tinted, so the color filter does not change the
        // shared drawable state used elsewhere.
        Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.homework).getConstantState().newDrawable().mutate();
        icon.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#97afc3"), PorterDuff.Mode.MULTIPLY));
        noRecordImage.setBackground(icon);
        emptyMessage.setText("Work not found.");

        // The click handler copies the tapped item into extras for ViewDetailsActivity. It starts
        // that screen with request code 101, so returning RESULT_OK reloads this list.
        adapter = new PreviousWorkAdapterNew(new PreviousWorkAdapterNew.OnItemClickListener() {
            @Override
            public void onItemClick(View v, HomeworkItem previousWork, int pos) {
                Bundle args = new Bundle();
                args.putString("belmeto.intent.extra.TYPE", previousWork.getType());
                try {
                    // Tests carry a time, so their dates use a pattern with hours and AM/PM, while
                    // other types keep only the date. A parse failure is logged, this extra is
                    // left out, and the screen still opens.
                    args.putString("belmeto.intent.extra.DATE", previousWork.getType().equalsIgnoreCase("Test") ?  DateUtils.formatDateTime("MM/dd/yyyy HH:mm:ss", previousWork.getDate(), "MMM dd yyyy hh:mma") : DateUtils.formatDate("MM/dd/yyyy HH:mm:ss", previousWork.getDate(), "MMM dd, yyyy"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    args.putString("belmeto.intent.extra.SELECTED_DATE", previousWork.getType().equalsIgnoreCase("Test") ?  DateUtils.formatDateTime("MM/dd/yyyy HH:mm:ss", previousWork.getSelectedDate(), "MMM dd yyyy hh:mma") : DateUtils.formatDate("MM/dd/yyyy HH:mm:ss", previousWork.getSelectedDate(), "MMM dd, yyyy"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                args.putString(AppUtils.EXTRA_TITLE, previousWork.getTitle());
                args.putString("belmeto.intent.extra.DESCRIPTION", previousWork.getDescription());
                args.putString("belmeto.intent.extra.SUBJECT", previousWork.getSubject());
                args.putString("belmeto.intent.extra.TEACHER", previousWork.getTeacher());
                args.putString("belmeto.intent.extra.CLASS_NAME", previousWork.getClassName());
                args.putInt("belmeto.intent.extra.WORK_ID", previousWork.getWorkId());
                args.putInt("belmeto.intent.extra.APPROVAL_STATUS", previousWork.getApprovalStatus());
                args.putString("belmeto.intent.extra.CALL_FROM", PreviousWorkFragment.class.getSimpleName());
                args.putParcelableArrayList("belmeto.intent.extra.IMAGES", previousWork.getImages());
                args.putBoolean("belmeto.intent.extra.enable_comment", previousWork.isCommentEnabled());
                args.putBoolean("belmeto.intent.extra.is_solution", previousWork.isSolution());
                args.putString(AppUtils.EXTRA_SECTION, previousWork.getSection());
                args.putString(AppUtils.EXTRA_TITLE, previousWork.getTitle());
                args.putString("belmeto.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                args.putBoolean("belmeto.intent.extra.is_admin", isAdmin);
                args.putBoolean("belmeto.intent.extra.is_delete", true);
                // Link and file URL extras are added only when non-empty, so an empty value and a
                // missing one reach the details screen the same way.
                if (!TextUtils.isEmpty(previousWork.getLink())) {
                    args.putString(AppUtils.EXTRA_STUDY_LINK, previousWork.getLink());
                }
                if (!TextUtils.isEmpty(previousWork.getFileUrl())) {
                    args.putString(AppUtils.EXTRA_SOLUTION_FILE, previousWork.getFileUrl());
                }

                startActivityForResult(new Intent(getActivity(), ViewDetailsActivity.class)
                                .putExtras(args),
                        101
                );
            }
        }
        );
        worksList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        worksList.setLayoutManager(linearLayoutManager);
        worksList.setAdapter(adapter);

        // Every load-more request goes to loadPreviousWorks, whatever the initial source was.
        // hasMorePages is cleared first, so further scrolling cannot send a second request for the
        // same page before the reply arrives.
        worksList.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (hasMorePages) {
                    hasMorePages = false;
                    loadPreviousWorks();
                }
            }
        });

        // Created before the arguments are read, because the day report path and the default path
        // show it right away.
        loadingDialog = new LoadingDialog(getActivity(), "Please wait...");

        // The adapter and views are already set up at this point, which the JSON path needs
        // because it calls showWorks synchronously.
        Bundle args = getArguments();
        if (args != null) {
            // On this path only the day report is loaded; the class request below is not sent.
            if (args.containsKey("extra_activity_from")) {
                // Any other value of extra_activity_from leaves fetchOnCreate true, so the class
                // request still runs.
                if (args.getString("extra_activity_from").equalsIgnoreCase("Admin Student List")) {
                    fetchOnCreate = false;
                    studentId = args.getInt("belmeto.intent.extra.STUDENT_ID");
                    if (NetworkChecker.isConnected(getActivity())) {
                        loadingDialog.show();
                        loadDayReport();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (args.containsKey("belmeto.intent.extra.JSON")) {
                fetchOnCreate = false;
                // The JSON string is parsed as an array and shown while chunkStart is still -1, so
                // it forms the first page, and its last WorkId becomes the cursor if scrolling
                // asks for more.
                showWorks(new JsonParser().parse(args.getString("belmeto.intent.extra.JSON")).getAsJsonArray());
            }
            // These are read after the source branch, but the default request below still sees
            // teacherClassId because it runs later in this method.
            teacherClassId = args.getInt("belmeto.intent.extra.TEACHER_CLASS_ID");
            teacherId = args.getString("belmeto.intent.extra.TEACHER_ID");
            className = args.getString("belmeto.intent.extra.CLASS_NAME");
            // isAdmin stays false unless the extra is present.
            if (args.containsKey("belmeto.intent.extra.is_admin")) {
                isAdmin = args.getBoolean("belmeto.intent.extra.is_admin");
            }
        }
        if (fetchOnCreate) {
            if (NetworkChecker.isConnected(getActivity())) {
                loadingDialog.show();
                loadPreviousWorks();
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

}
