/*
 * Shows one student's paged list of either homework items or notices. The "extra_activity_from"
 * argument picks the mode: "Homework" (any case) selects works, and any other value selects
 * notices. onCreateView reads the arguments, styles the empty-state view, builds both adapters,
 * attaches the one for the mode and requests the first page. The scroll listener then requests
 * later pages through the same fetch method. Both fetch methods share two paging fields:
 * lastChunkId, which is sent as ChunkStart, and canLoadMore. Tapping a row packs its fields into a
 * Bundle and opens ViewDetailsActivity, and the menu icon opens an options dialog that depends on
 * the mode and the user role.
 */
package com.belmeto.Fragment;

import android.annotation.SuppressLint;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.belmeto.R;
import com.belmeto.adapter.BooleanTypeAdapter;
import com.belmeto.adapter.PreviousNoticeAdapter;
import com.belmeto.adapter.PreviousWorkAdapterNew;
import com.belmeto.api.ApiClient;
import com.belmeto.model.HomeworkItem;
import com.belmeto.model.MenuOption;
import com.belmeto.model.Notice;
import com.belmeto.ui.ViewDetailsActivity;
import com.belmeto.ui.widget.OptionsDialog;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.EndlessScrollListener;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;
import com.belmeto.utils.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import core.network.NetworkChecker;
import core.ui.base.BaseFragment;

public class HomeworkNoticeFragment extends BaseFragment {

    /**
     * These four views are assigned from the inflated layout by
     * HomeworkNoticeFragment_ViewBinding, and its unbind sets them back to null.
     */
    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_text)
    TextView mTxtEmpty;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    @BindView(R.id.image_no_record)
    ImageView mImgHW;

    private LoadingDialog progressDialog;
    /**
     * Read from the arguments, where Bundle.getInt gives 0 if the key is absent, and sent as
     * StudentId with every page request.
     */
    private int studentId;
    private PreviousWorkAdapterNew workAdapter;
    private PreviousNoticeAdapter noticeAdapter;
    private Context hostContext;

    /**
     * Starts as the fragment arguments, but each row tap replaces it with a new Bundle built for
     * the details screen.
     */
    private Bundle arguments;

    /**
     * fromActivity picks the mode, and callFrom is sent as EffectiveText and also decides the
     * request date. fromDate and selectedDate keep the last dates formatted by a notice tap.
     */
    private String fromActivity, callFrom, fromDate, selectedDate;

    /**
     * -1 means no non-empty page has arrived yet. After each non-empty page it holds the id of
     * that page's last item, which becomes the next ChunkStart. The response handlers also use it
     * to tell the first page from later ones.
     */
    private int lastChunkId = -1;
    /**
     * Gate for the scroll listener. It is cleared before each paged request, so repeated scroll
     * callbacks start no duplicate request. A response carrying items, or a failed or unsent
     * request, sets it true again.
     */
    private boolean canLoadMore = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceSate) {
        super.onActivityCreated(savedInstanceSate);
        super.onCreate(savedInstanceSate);
        // Without this, the fragment's onCreateOptionsMenu is not called and the info icon never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used by the adapters, dialog, toasts and API calls below, and set to null in onDetach.
        hostContext = context;
    }

    @SuppressLint("AlwaysShowAction")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 is what onOptionsItemSelected matches to open the options dialog.
        menu.add(0, 1, 1, "").setIcon(R.drawable.info).setShowAsActionFlags(
                MenuItem.SHOW_AS_ACTION_ALWAYS |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        bindViews(view);
        arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("extra_activity_from")) {
                fromActivity = arguments.getString("extra_activity_from");
            }

            if (arguments.containsKey("belmeto.intent.extra.CALL_FROM")) {
                callFrom = arguments.getString("belmeto.intent.extra.CALL_FROM");
            }

            // Bundle.getInt returns 0 when the student id key is missing.
            studentId = arguments.getInt("belmeto.intent.extra.STUDENT_ID");
        }
        // fromActivity must be set by now; if the arguments lacked "extra_activity_from", this
        // call would throw a NullPointerException.
        if (fromActivity.equalsIgnoreCase(("Homework"))) {
            // newDrawable().mutate() gives this view its own copy, so the colour filter does not
            // tint other users of the same drawable resource.
            Drawable mDrawable = ContextCompat.getDrawable(hostContext, R.drawable.homework).getConstantState()
                    .newDrawable().mutate();
            // MULTIPLY mode multiplies each pixel of the icon by the given colour.
            mDrawable.setColorFilter(new
                    PorterDuffColorFilter(Color.parseColor("#aa6eab"), PorterDuff.Mode.MULTIPLY));
            mImgHW.setBackground(mDrawable);
            mTxtEmpty.setText("Work not found.");
        } else {
            Drawable mDrawable = ContextCompat.getDrawable(hostContext, R.drawable.notice).getConstantState()
                    .newDrawable().mutate();
            mDrawable.setColorFilter(new
                    PorterDuffColorFilter(Color.parseColor("#aa6eab"), PorterDuff.Mode.MULTIPLY));
            mImgHW.setBackground(mDrawable);
            mTxtEmpty.setText("Notice not found.");
        }

        // One dialog is shared by the first load and every scroll-triggered page. It is dismissed
        // after each response or failure and in onDestroyView.
        progressDialog = new LoadingDialog(hostContext, "Please wait...");
        // The adapters must exist before a response arrives, because the fetch callbacks append to
        // them.
        setupRecyclerView();
        // When offline, no request is sent and the empty-state view stays hidden, so the list is
        // simply blank.
        if (NetworkChecker.isConnected(hostContext)) {
            progressDialog.show();
            if (fromActivity.equalsIgnoreCase(("Homework"))) {
                fetchWorks();
            } else {
                fetchNotices();
            }
        } else {
            Toast.makeText(hostContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only id 1, the info icon added in onCreateOptionsMenu, is handled. The method still
        // returns the superclass result for it.
        switch (item.getItemId()) {
            case 1: {
                FragmentManager manager = ((AppCompatActivity) hostContext).getSupportFragmentManager();
                // Entries are added in order: three type entries in homework mode only, then the
                // calendar entry, then three approval entries for any role other than 2. For
                // example, notice mode with role 2 gives just "Save to Calender", and homework
                // mode with role 1 gives seven entries.
                ArrayList<MenuOption> options = new ArrayList<>();
                if (fromActivity.equalsIgnoreCase(("Homework"))) {
                    options.add(new MenuOption(R.drawable.ic_homework, "Homework", ""));
                    options.add(new MenuOption(R.drawable.ic_test, "Test", ""));
                    options.add(new MenuOption(R.drawable.ic_assignment, "Assignment", ""));
                }
                options.add(new MenuOption(R.drawable.ic_save_to_calender, "Save to Calender", ""));
                if (PrefUtils.getUserRole(hostContext) != 2) {
                    options.add(new MenuOption(R.drawable.ic_waiting, "Pending for approval", ""));
                    options.add(new MenuOption(R.drawable.ic_approved, "Approved", ""));
                    options.add(new MenuOption(R.drawable.ic_not_approved, "Not Approved", ""));
                }
                OptionsDialog optionsDialog = new OptionsDialog(hostContext, options);
                optionsDialog.show(manager, "");
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // progressDialog is null if onCreateView never ran, and dismissing is done only while it is showing.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, both fetch callbacks return at once, so a response arriving late touches no
        // views.
        hostContext = null;
    }

    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        // Both adapters are built every time, but only the one for the current mode is attached
        // below and fed by the fetch methods.
        workAdapter = new PreviousWorkAdapterNew(new PreviousWorkAdapterNew.OnItemClickListener() {
            @Override
            public void onItemClick(View view, HomeworkItem item, int pos) {
                // Replaces the field that held the fragment arguments. Those arguments were
                // already read in onCreateView, so only this details Bundle is lost on the next
                // tap.
                arguments = new Bundle();
                arguments.putString("belmeto.intent.extra.TYPE", item.getType());
                // Tests get a date-and-time format and every other type a date-only format. If
                // parsing fails, the exception is caught and the DATE key is left out, while the
                // rest of the Bundle is still built.
                try {
                    if (item.getType().equalsIgnoreCase("Test")) {
                        arguments.putString("belmeto.intent.extra.DATE", DateUtils.convertDateTime("MM/dd/yyyy HH:mm:ss", item.getDate(), "MMM dd yyyy hh:mma"));
                    } else {
                        arguments.putString("belmeto.intent.extra.DATE", DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", item.getDate(), "MMM dd, yyyy"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is a separate try from the DATE conversion, so a failure in one date does
                // not drop the other.
                try {
                    if (item.getType().equalsIgnoreCase("Test")) {
                        arguments.putString("belmeto.intent.extra.SELECTED_DATE", DateUtils.convertDateTime("MM/dd/yyyy HH:mm:ss", item.getSelectedDate(), "MMM dd yyyy hh:mma"));
                    } else {
                        arguments.putString("belmeto.intent.extra.SELECTED_DATE", DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", item.getSelectedDate(), "MMM dd, yyyy"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                arguments.putString(AppUtils.EXTRA_TITLE, item.getTitle());
                arguments.putString("belmeto.intent.extra.DESCRIPTION", item.getDescription());
                arguments.putString("belmeto.intent.extra.SUBJECT", item.getSubject());
                arguments.putString("belmeto.intent.extra.TEACHER", item.getTeacher());
                arguments.putString("belmeto.intent.extra.CLASS_NAME", item.getClassName());
                arguments.putInt("belmeto.intent.extra.WORK_ID", item.getWorkId());
                arguments.putBoolean("belmeto.intent.extra.is_work_submitted", item.isWorkSubmitted());
                arguments.putInt("belmeto.intent.extra.APPROVAL_STATUS", item.getApprovalStatus());
                // The receiving screen gets the mode string itself as its caller value.
                arguments.putString("belmeto.intent.extra.CALL_FROM", fromActivity);
                arguments.putBoolean("belmeto.intent.extra.enable_comment", item.isCommentEnabled());
                arguments.putBoolean("belmeto.intent.extra.is_solution", item.isSolution());
                arguments.putString(AppUtils.EXTRA_REMARKS, item.getRemarks());
                arguments.putString(AppUtils.EXTRA_TITLE, item.getTitle());
                arguments.putParcelableArrayList("belmeto.intent.extra.IMAGES", item.getImages());
                // Rows opened from here always carry an empty teacher id and a false admin flag.
                arguments.putString("belmeto.intent.extra.TEACHER_ID", "");
                arguments.putBoolean("belmeto.intent.extra.is_admin", false);
                // The link and file extras are added only when non-empty, so the receiver sees a
                // missing key rather than an empty string.
                if (!TextUtils.isEmpty(item.getLinkUrl())) {
                    arguments.putString(AppUtils.EXTRA_STUDY_LINK, item.getLinkUrl());
                }
                if (!TextUtils.isEmpty(item.getFileUrl())) {
                    arguments.putString(AppUtils.EXTRA_SOLUTION_FILE, item.getFileUrl());
                }
                Intent intent = new Intent(hostContext, ViewDetailsActivity.class).putExtras(arguments);
                startActivity(intent);
            }

        });

        noticeAdapter = new PreviousNoticeAdapter(hostContext, new PreviousNoticeAdapter.OnNoticeClickListener() {
            @Override
            public void onItemClick(View view, Notice item, int pos) {
                // Notice rows are always sent with the type "NOTICE", whatever the notice
                // contains.
                arguments = new Bundle();
                arguments.putString("belmeto.intent.extra.TYPE", "NOTICE");
                arguments.putString(AppUtils.EXTRA_TITLE, item.getTitle());
                // The from date is optional. When it is empty, no DATE extra is sent.
                if (!TextUtils.isEmpty(item.getFromDate())) {
                    // Runs of spaces are collapsed only for the length check. The value parsed is
                    // the original text with double quotes removed, read as month/day/year and
                    // rewritten as a short month name, day and year.
                    String dateFrom = item.getFromDate().replaceAll(" +", " ");
                    fromDate = item.getFromDate();
                    if (isShortText(dateFrom)) {
                        fromDate = DateUtils.format("MMM dd, yyyy",
                                DateUtils.parse("MM/dd/yyyy", item.getFromDate().replace("\"", "")).getTime());
                    }
                    arguments.putString("belmeto.intent.extra.DATE", fromDate);
                }
                // Unlike the from date, the to date is used without an emptiness check, so a null
                // value would throw here.
                String dateTo = item.getToDate().replaceAll(" +", " ");
                selectedDate = item.getToDate();
                if (isShortText(dateTo)) {
                    selectedDate = DateUtils.format("MMM dd, yyyy",
                            DateUtils.parse("MM/dd/yyyy", item.getToDate().replace("\"", "")).getTime());
                }
                arguments.putString("belmeto.intent.extra.SELECTED_DATE", selectedDate);
                arguments.putString("belmeto.intent.extra.DESCRIPTION", item.getDescription());
                // The caller name sent is PreviousNoticeFragment's simple name, not this class's
                // name.
                arguments.putString("belmeto.intent.extra.CALL_FROM", PreviousNoticeFragment.class.getSimpleName());
                arguments.putParcelableArrayList("belmeto.intent.extra.IMAGES", item.getImages());
                arguments.putString("extra_entity_for", item.getEntityFor());
                arguments.putBoolean("belmeto.intent.extra.enable_comment", item.isCommentEnabled());
                arguments.putBoolean("belmeto.intent.extra.is_solution", false);
                arguments.putBoolean("belmeto.intent.extra.is_admin", false);
                arguments.putParcelableArrayList(AppUtils.EXTRA_ATTACHMENTS, item.getAttachments());
                arguments.putString("extra_entity_for", item.getEntityFor());
                arguments.putString("belmeto.intent.extra.TEACHER_ID", "");
                // The notice id travels under the same WORK_ID key that homework rows use.
                arguments.putInt("belmeto.intent.extra.WORK_ID", item.getNoticeId());
                // Only role 3 adds APPROVAL_STATUS, and here it is a boolean true, whereas
                // homework rows put the item's int status. Other roles leave the key absent.
                int approvalStatus = PrefUtils.getUserRole(hostContext);
                if (approvalStatus == 3) {
                    arguments.putBoolean("belmeto.intent.extra.APPROVAL_STATUS", true);
                }
                Intent intent = new Intent(hostContext, ViewDetailsActivity.class).putExtras(arguments);
                startActivity(intent);
            }
        });

        // The same layout manager is given to the scroll listener, which uses it to detect when
        // the end of the list is near.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(hostContext, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        if (fromActivity.equalsIgnoreCase(("Homework"))) {
            mRecyclerView.setAdapter(workAdapter);
        } else {
            mRecyclerView.setAdapter(noticeAdapter);
        }
        // canLoadMore is cleared before the network check. After that, further scroll callbacks do
        // nothing until a response with items, a failure or the offline toast sets it again.
        EndlessScrollListener scrollListener = new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (canLoadMore) {
                    canLoadMore = false;
                    if (NetworkChecker.isConnected(hostContext)) {
                        progressDialog.show();
                        if (fromActivity.equalsIgnoreCase(("Homework"))) {
                            fetchWorks();
                        } else {
                            fetchNotices();
                        }
                    } else {
                        canLoadMore = true;
                        Toast.makeText(hostContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    // Only values of up to 18 characters are reformatted as dates.
    private boolean isShortText(String date) {
        // The check uses the space-collapsed text. A month/day/year value of 10 characters is
        // reformatted, while one followed by a space and an hours:minutes:seconds time is 19
        // characters long and is kept as received.
        return (date.length() <= 18);
    }

    /**
     * Builds the request from the shared paging state, sends it asynchronously and appends the
     * decoded items on success. It must run only after setupRecyclerView has created workAdapter.
     */
    public void fetchWorks() {
        JsonObject params = new JsonObject();
        Calendar calendar = Calendar.getInstance();
        // "ALL" (any case) uses today's date; any other callFrom moves the effective date forward
        // one day. A null callFrom would throw here.
        if (!callFrom.equalsIgnoreCase("ALL"))
            calendar.add(Calendar.DAY_OF_YEAR, +1);
        String currentDate = DateUtils.formatMillis("MMM dd, yyyy", calendar.getTimeInMillis());
        // The page size is sent as a JSON number here but as the string "20" in fetchNotices.
        params.addProperty("ChunkSize", 20);
        // -1 on the very first request, and afterwards the id of the last work received.
        params.addProperty("ChunkStart", lastChunkId);
        params.addProperty("DbCon", PrefUtils.getDbCon(hostContext));
        params.addProperty("EffectiveDate", currentDate);
        params.addProperty("EffectiveText", callFrom);
        params.addProperty("StudentId", studentId);
        params.addProperty("Entity", PrefUtils.getEntity(hostContext));
        params.addProperty("EntityId", PrefUtils.getWorkEntityId(hostContext));

        // enqueue returns at once, and Retrofit on Android delivers these callbacks on the main
        // thread, so they may touch views directly.
        ApiClient.getInstance(hostContext).getService().getWorkList(AppUtils.getAuthToken(getActivity()), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // If the fragment was detached meanwhile, the callback returns before dismissing
                // anything; onDestroyView has already dismissed the dialog.
                if (hostContext == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    String status = response.body().get("Status").getAsString();
                    if (status.equalsIgnoreCase("Success")) {
                        // If "Works" is JSON null, nothing changes. After a scroll-triggered
                        // request canLoadMore stays false, so paging stops; after the first load
                        // it stays true.
                        if (!response.body().get("Works").isJsonNull()) {
                            JsonArray arrayWorks = response.body().getAsJsonArray("Works");
                            // A fresh lenient Gson is built for each response, and
                            // BooleanTypeAdapter handles every primitive boolean field of
                            // HomeworkItem.
                            GsonBuilder builder = new GsonBuilder();
                            builder.setLenient();
                            builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson mGson = builder.create();
                            ArrayList<HomeworkItem> works = new ArrayList<>();
                            if (arrayWorks.size() > 0) {
                                for (int i = 0; i < arrayWorks.size(); i++) {
                                    HomeworkItem work = mGson.fromJson(arrayWorks.get(i).getAsJsonObject(), HomeworkItem.class);
                                    works.add(work);
                                    // A first page with fewer than 10 items has nothing more to load
                                    if (lastChunkId == -1) {
                                        // This runs for each item, so the final count decides the
                                        // outcome. A first page of 12 gives false for items one to
                                        // nine and true from the tenth on, while a first page of 7
                                        // leaves paging off. Any later page with at least one item
                                        // turns paging back on.
                                        if (works.size() >= 10) {
                                            canLoadMore = true;
                                        } else {
                                            canLoadMore = false;
                                        }
                                    } else {
                                        canLoadMore = true;
                                    }
                                    // Only the last element's id is kept, so the next request
                                    // starts after it.
                                    if (i == arrayWorks.size() - 1) {
                                        lastChunkId = work.getWorkId();
                                    }
                                }
                                // The items are appended to those already shown, not used to
                                // replace them.
                                workAdapter.addItems(works);
                                workAdapter.notifyDataSetChanged();
                            } else {
                                // An empty array ends paging. The empty-state view is shown only
                                // if no page has arrived before, so an empty later page leaves the
                                // existing rows visible.
                                canLoadMore = false;
                                if (lastChunkId == -1) {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // For a non-success status the server's Message is shown. canLoadMore is
                        // not reset, so after a scroll request paging stays off.
                        status = response.body().get("Message").getAsString();
                        Toast.makeText(hostContext, status, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For an HTTP error or a missing body, the HTTP reason phrase is shown, and
                    // canLoadMore is likewise left as it was.
                    String errorMsg = response.message();
                    Toast.makeText(hostContext, errorMsg, Toast.LENGTH_SHORT).show();
                }
                // This runs on every path through a handled response, so the dialog shown before
                // the request is always dismissed.
                if (progressDialog != null) progressDialog.dismissDialog(hostContext);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A toast and dismissal, and paging is enabled again so the next scroll retries.
                if (hostContext == null) return;
                // The gate is set back to true even on the first load, so a failed first request
                // can be retried by scrolling.
                canLoadMore = true;
                Toast.makeText(hostContext, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) progressDialog.dismissDialog(hostContext);
            }
        });
    }

    /**
     * Mirrors fetchWorks, but calls the notice endpoint with the notice entity id and reads the
     * "Notices" array. It uses the same lastChunkId and canLoadMore, and needs noticeAdapter to
     * exist first.
     */
    public void fetchNotices() {
        JsonObject params = new JsonObject();

        Calendar calendar = Calendar.getInstance();
        // Same date rule as for works: "ALL" uses today, and anything else uses tomorrow.
        if (!callFrom.equalsIgnoreCase("ALL"))
            calendar.add(Calendar.DAY_OF_YEAR, +1);
        String currentDate = DateUtils.formatMillis("MMM dd, yyyy", calendar.getTimeInMillis());
        params.addProperty("ChunkSize", "20");
        // On later pages this is the id of the last notice received.
        params.addProperty("ChunkStart", lastChunkId);
        params.addProperty("DbCon", PrefUtils.getDbCon(hostContext));
        params.addProperty("EffectiveDate", currentDate);
        params.addProperty("EffectiveText", callFrom);
        params.addProperty("StudentId", studentId);
        params.addProperty("Entity", PrefUtils.getEntity(hostContext));
        params.addProperty("EntityId", PrefUtils.getNoticeEntityId(hostContext));

        ApiClient.getInstance(hostContext).getService().getNoticeList(AppUtils.getAuthToken(getActivity()), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A detached fragment ignores the response and leaves the adapter and views
                // untouched.
                if (hostContext == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    String status = response.body().get("Status").getAsString();
                    if (status.equalsIgnoreCase("Success")) {
                        // A JSON null "Notices" changes no state, so a scroll-triggered request
                        // leaves paging off.
                        if (!response.body().get("Notices").isJsonNull()) {
                            JsonArray arrayNotices = response.body().getAsJsonArray("Notices");
                            GsonBuilder builder = new GsonBuilder();
                            builder.setLenient();
                            builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson mGson = builder.create();
                            ArrayList<Notice> notices = new ArrayList<>();
                            if (arrayNotices.size() > 0) {
                                for (int i = 0; i < arrayNotices.size(); i++) {
                                    Notice notice = mGson.fromJson(arrayNotices.get(i).getAsJsonObject(), Notice.class);
                                    notices.add(notice);
                                    // A first page with fewer than 10 items has nothing more to load
                                    if (lastChunkId == -1) {
                                        // The same rule as for works: a first page needs at least
                                        // 10 notices to keep paging on, while any non-empty later
                                        // page turns it on.
                                        if (notices.size() >= 10) {
                                            canLoadMore = true;
                                        } else {
                                            canLoadMore = false;
                                        }
                                    } else {
                                        canLoadMore = true;
                                    }
                                    if (i == arrayNotices.size() - 1) {
                                        // The last notice's id becomes the ChunkStart of the next
                                        // request.
                                        lastChunkId = notice.getNoticeId();
                                    }
                                }
                                noticeAdapter.addItems(notices);
                                noticeAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page stops paging, and the empty-state view appears
                                // only when nothing has been loaded yet.
                                canLoadMore = false;
                                if (lastChunkId == -1) {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // The server message is shown, and canLoadMore keeps its current value.
                        status = response.body().get("Message").getAsString();
                        Toast.makeText(hostContext, status, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String errorMsg = response.message();
                    Toast.makeText(hostContext, errorMsg, Toast.LENGTH_SHORT).show();
                }
                // Dismissed after success, an empty page, a server error message and an HTTP error
                // alike.
                if (progressDialog != null) progressDialog.dismissDialog(hostContext);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (hostContext == null) return;
                // Reopening the gate lets the next scroll send the same ChunkStart again.
                canLoadMore = true;
                Toast.makeText(hostContext, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) progressDialog.dismissDialog(hostContext);
            }
        });

    }
}
