/*
 * Lists notices in a RecyclerView, fetched 20 per request from one of three endpoints: parent
 * notices when a PARENT_ID argument is set, general notices for user type 1 without a
 * USer_TEACHER_ID argument, and teacher notices otherwise. Each request sends lastWorkId as
 * ChunkStart. Each non-empty response moves lastWorkId to its last notice's work id and sets
 * hasMore, which the endless scroll listener checks before asking for the next chunk. Tapping a
 * notice opens ViewDetailsActivity with request code 102, and the add item opens
 * FragmentHolderActivity with 101; their results can reset lastWorkId to -1, clear the adapter and
 * reload. The context field lives from onAttach to onDetach, and callbacks return early once it is
 * null.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belmeto.R;
import com.belmeto.adapter.BooleanTypeAdapter;
import com.belmeto.adapter.PreviousNoticeAdapter;
import com.belmeto.api.ApiClient;
import com.belmeto.model.MenuOption;
import com.belmeto.model.Notice;
import com.belmeto.ui.FragmentHolderActivity;
import com.belmeto.ui.ViewDetailsActivity;
import com.belmeto.ui.widget.OptionsDialog;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.DateUtils;
import com.belmeto.utils.EndlessScrollListener;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;

import core.network.NetworkChecker;
import core.ui.base.BaseFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviousNoticeFragment extends BaseFragment {

    /**
     * Shown in place of the list when the first chunk comes back empty, and hidden whenever a
     * chunk has notices.
     */
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;

    /**
     * Uses a vertical LinearLayoutManager and the endless scroll listener, both set up in
     * setupViews.
     */
    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;

    @BindView(R.id.empty_text)
    TextView mTxtEmpty;

    /**
     * Gets the tinted notice drawable as its background in setupViews.
     */
    @BindView(R.id.image_no_record)
    ImageView mImgHW;

    /**
     * Created in setupViews; each non-empty chunk goes in through setNotices then refresh, and
     * returns from the detail or add screens can clear it before reloading.
     */
    private PreviousNoticeAdapter adapter;
    /**
     * className and teacherId come from the arguments and are passed on to the add and detail
     * screens; userTeacherId, when present for user type 1, switches loading from general to
     * teacher notices and must parse as an int.
     */
    private String className, teacherId, userTeacherId;
    /**
     * A non-empty parentId sends every load to loadParentNotices; selectedDate and date only carry
     * the formatted values of the last tapped notice into its detail bundle.
     */
    private String parentId, selectedDate, date;
    /**
     * Created in onCreateView after setupViews, so the click and scroll handlers only reach it
     * after it exists; callbacks hide it, and onDestroyView dismisses it.
     */
    private LoadingDialog progressDialog;
    /**
     * The add menu item appears only when isAdmin and fromActivity are both true; loadEnabled
     * gates every load that is not for a parent.
     */
    private boolean isAdmin, loadEnabled = true, fromActivity = false;
    // lastWorkId is the work id of the last loaded notice, sent as the next chunk start; -1 means the first page
    private int classId, teacherClassId, lastWorkId = -1;
    // whether scrolling to the end should request another chunk
    private boolean hasMore = true;
    /**
     * Set in onAttach and cleared in onDetach; each network callback tests it first, so a response
     * that arrives after detach shows no toast and changes no views.
     */
    private Context context;

    /**
     * Callers must pass a non-null string because length() is called directly. Only strings of at
     * most 18 characters are reformatted. A longer selected date is sent as it is, and a longer
     * notice date adds no DATE extra.
     */
    private boolean isShortEnough(String date) {
        // A value in the MM/dd/yyyy form parsed in setupViews has 10 characters and passes;
        // callers collapse runs of spaces first, so repeated spaces count once.
        return date.length() <= 18;
    }

    /**
     * Requests a chunk of general notices for the stored user; the caller must check the network
     * and show progressDialog first, as onCreateView, the scroll listener and onActivityResult do.
     */
    private void loadNotices() {
        JsonObject mapLogin = new JsonObject();
        mapLogin.addProperty("DbCon", PrefUtils.getDbCon(context));
        mapLogin.addProperty("UserId", PrefUtils.getUserId(context));

        mapLogin.addProperty("ChunkSize", 20);
        // -1 asks for the first chunk; after that it is the work id of the last notice received.
        mapLogin.addProperty("ChunkStart", lastWorkId);
        String url = AppUtils.getApiUrl(getActivity());
        Call<JsonObject> userLogin = ApiClient.getInstance(context).getService().getNotices(url, mapLogin);

        userLogin.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Returning here also skips hiding the dialog and leaves hasMore as the caller
                // left it.
                if (context == null) return;

                if (response.isSuccessful() && response.body() != null) {
                    String status = response.body().get("Status").getAsString();
                    if (status.equalsIgnoreCase("Success")) {

                        // A JSON null list leaves the adapter, the views and hasMore unchanged.
                        if (!response.body().get("ShowNotices").isJsonNull()) {
                            try {

                                JsonArray noticeListing = response.body().getAsJsonArray("ShowNotices");

                                GsonBuilder gsonBuilder = new GsonBuilder();
                                // Lenient parsing plus BooleanTypeAdapter for primitive boolean
                                // fields maps each notice object onto Notice; a new Gson is built
                                // for every response.
                                gsonBuilder.setLenient();
                                gsonBuilder.registerTypeAdapter(boolean.class,
                                        new BooleanTypeAdapter());
                                Gson gson = gsonBuilder.create();

                                ArrayList<Notice> notices = new ArrayList<>();

                                if (noticeListing.size() > 0) {
                                    for (int i = 0; i < noticeListing.size(); i++) {
                                        Notice notice = gson.fromJson(noticeListing.get(i).getAsJsonObject(),
                                                Notice.class);
                                        notices.add(notice);
                                        // The test depends only on the lastWorkId the request was
                                        // sent with, because lastWorkId changes after it on the
                                        // last pass. So the final value is false only when the
                                        // first chunk has fewer than 10 notices. For example, a
                                        // first chunk of 7 stops paging. A first chunk of 15 keeps
                                        // it on, and so does a later chunk of 3, so the next
                                        // scroll asks again and only an empty chunk ends it.
                                        if (lastWorkId == -1 && noticeListing.size() < 10) {
                                            hasMore = false;
                                        } else {
                                            hasMore = true;
                                        }
                                        // The last notice's work id becomes the next ChunkStart,
                                        // in whatever order the server lists them.
                                        if (i == noticeListing.size() - 1)
                                            lastWorkId = notice.getWorkId();
                                    }
                                    // Only a non-empty chunk reaches the adapter and switches the
                                    // views to the list.
                                    adapter.setNotices(notices);
                                    adapter.refresh();

                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    mLayoutNoRecord.setVisibility(View.GONE);
                                } else {
                                    // An empty chunk ends paging; the no-record layout replaces
                                    // the list only on the first chunk, so notices already loaded
                                    // stay on screen.
                                    hasMore = false;
                                    if (lastWorkId == -1) {
                                        mLayoutNoRecord.setVisibility(View.VISIBLE);
                                        mRecyclerView.setVisibility(View.GONE);
                                    }
                                }

                            } catch (Exception e) {
                                // A parse failure leaves the list and lastWorkId as they were, and
                                // the dialog is still hidden below.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A non-success status shows the server's Message text and leaves hasMore
                        // as it was.
                        Toast.makeText(context, response.body().get("Message").
                                getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                // Reached on every response while the fragment is attached, whatever the outcome.
                if (progressDialog != null)
                    progressDialog.hide(context);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (context == null) return;
                // lastWorkId is unchanged, so re-enabling paging makes the next scroll retry the
                // same ChunkStart.
                hasMore = true;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.hide(context);
            }
        });
    }

    /**
     * Same flow as loadNotices, but to the teacher endpoint with TeacherClassId from the
     * arguments; the parameter shadows the teacherId field and is sent as UserId. The caller
     * checks the network and shows the dialog.
     */
    private void loadTeacherNotices(int teacherId) {
        JsonObject mapLogin = new JsonObject();
        mapLogin.addProperty("DbCon", PrefUtils.getDbCon(context));
        mapLogin.addProperty("TeacherClassId", teacherClassId);
        mapLogin.addProperty("UserId", teacherId);

        mapLogin.addProperty("ChunkSize", 20);
        mapLogin.addProperty("ChunkStart", lastWorkId);
        String url = AppUtils.getApiUrl(getActivity());
        Call<JsonObject> userLogin = ApiClient.getInstance(context).getService().getTeacherNotices(url, mapLogin);

        userLogin.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (context == null) return;

                if (response.isSuccessful() && response.body() != null) {
                    String status = response.body().get("Status").
                            getAsString();
                    if (status.equalsIgnoreCase("Success")) {

                        if (!response.body().get("ShowNotices").isJsonNull()) {

                            JsonArray noticeListing = response.body().getAsJsonArray("ShowNotices");

                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setLenient();
                            gsonBuilder.registerTypeAdapter(boolean.class,
                                    new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();

                            ArrayList<Notice> notices = new ArrayList<>();

                            if (noticeListing.size() > 0) {
                                for (int i = 0; i < noticeListing.size(); i++) {
                                    Notice notice = gson.fromJson(noticeListing.get(i).getAsJsonObject(),
                                            Notice.class);
                                    notices.add(notice);

                                    // Same rule as in loadNotices: only a first chunk with fewer
                                    // than 10 notices turns paging off.
                                    if (lastWorkId == -1 && noticeListing.size() < 10) {
                                        hasMore = false;
                                    } else {
                                        hasMore = true;
                                    }
                                    if (i == noticeListing.size() - 1)
                                        lastWorkId = notice.getWorkId();
                                }
                                // Runs after the loop, so it tests the work id just taken from the
                                // last notice, not the value the request was sent with.
                                if (lastWorkId == -1)
                                    adapter.clear();
                                adapter.setNotices(notices);
                                adapter.refresh();

                                mLayoutNoRecord.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                // Empty chunks are handled as in loadNotices: paging stops, and
                                // the no-record layout shows only for the first chunk.
                                hasMore = false;
                                if (lastWorkId == -1) {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                            }

                        }
                    } else {
                        Toast.makeText(context, response.body().get("Message").
                                getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.hide(context);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (context == null) return;
                // Re-enables paging so the next scroll repeats the same ChunkStart.
                hasMore = true;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.hide(context);
            }
        });


    }

    /**
     * Unlike the other two loaders, it checks the network and shows the dialog itself, so callers
     * only reset lastWorkId when they want the first chunk. The request carries the parent id,
     * UserTypeId 2, and the Entity and EntityId stored in preferences.
     */
    private void loadParentNotices(String belmeto_id) {
        if (NetworkChecker.isConnected(context)) {

            // progressDialog must already exist; onCreateView creates it before the first call
            // here.
            progressDialog.show();
            JsonObject mapLogin = new JsonObject();
            mapLogin.addProperty("DbCon", PrefUtils.getDbCon(context));
            mapLogin.addProperty("Id", belmeto_id);
            mapLogin.addProperty("UserTypeId", 2);

            mapLogin.addProperty("ChunkSize", 20);
            mapLogin.addProperty("ChunkStart", lastWorkId);
            mapLogin.addProperty("Entity", PrefUtils.getEntity(context));
            mapLogin.addProperty("EntityId", PrefUtils.getEntityId(context));
            String url = AppUtils.getApiUrl(getActivity());
            Call<JsonObject> userLogin = ApiClient.getInstance(context).getService().getParentNotices(url, mapLogin);

            userLogin.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (context == null) return;
                    if (response.isSuccessful() && response.body() != null) {
                        String status = response.body().get("Status").
                                getAsString();
                        if (status.equalsIgnoreCase("Success")) {
                            if (!response.body().get("ShowNotices").isJsonNull()) {
                                JsonArray noticeListing = response.body().getAsJsonArray("ShowNotices");

                                GsonBuilder gsonBuilder = new GsonBuilder();
                                gsonBuilder.setLenient();
                                gsonBuilder.registerTypeAdapter(boolean.class,
                                        new BooleanTypeAdapter());
                                Gson gson = gsonBuilder.create();

                                ArrayList<Notice> notices = new ArrayList<>();

                                if (noticeListing.size() > 0) {
                                    for (int i = 0; i < noticeListing.size(); i++) {
                                        Notice notice = gson.fromJson(noticeListing.get(i).getAsJsonObject(),
                                                Notice.class);
                                        notices.add(notice);
                                        // Same first-chunk rule as the other loaders.
                                        if (lastWorkId == -1 && noticeListing.size() < 10) {
                                            hasMore = false;
                                        } else {
                                            hasMore = true;
                                        }
                                        if (i == noticeListing.size() - 1)
                                            lastWorkId = notice.getWorkId();
                                    }
                                    adapter.setNotices(notices);
                                    adapter.refresh();

                                    mLayoutNoRecord.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    hasMore = false;
                                    if (lastWorkId == -1) {
                                        mLayoutNoRecord.setVisibility(View.VISIBLE);
                                        mRecyclerView.setVisibility(View.GONE);
                                    }
                                }

                            }
                        } else {
                            Toast.makeText(context, response.body().get("Message").getAsString(),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                    }
                    if (progressDialog != null)
                        progressDialog.hide(context);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (context == null) return;
                    hasMore = true;
                    Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null)
                        progressDialog.hide(context);
                }
            });
        } else {
            // Offline, paging is re-enabled with lastWorkId kept, so a later scroll asks for the
            // same chunk.
            hasMore = true;
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);

        // A click packs the tapped notice's fields into a bundle for ViewDetailsActivity.
        adapter = new PreviousNoticeAdapter(context, (view, notice, position) -> {
            Bundle bundle = new Bundle();
            bundle.putString("belmeto.intent.extra.TYPE", "NOTICE");
            bundle.putString(AppUtils.EXTRA_NOTICE_ID, String.valueOf(notice.getNoticeId()));
            // getDate() must not be null, since replaceAll runs before the isEmpty test. Quotes
            // are stripped, and an MM/dd/yyyy value is rewritten as abbreviated month, day, comma
            // and four-digit year. The DATE extra is added only on this path.
            if (isShortEnough(notice.getDate().replaceAll(" +", " ")))
                if (!TextUtils.isEmpty(notice.getDate())) {
                    date = DateUtils.format("MMM dd, yyyy", DateUtils.parse("MM/dd/yyyy",
                            notice.getDate().replace("\"", "")));
                    bundle.putString("belmeto.intent.extra.DATE", date);
                }
            // getSelectedDate() must not be null either; the field takes the raw value first, so
            // SELECTED_DATE is put in the bundle on every click.
            selectedDate = notice.getSelectedDate();
            if (isShortEnough(notice.getSelectedDate().replaceAll(" +", " ")))
                selectedDate = DateUtils.format("MMM dd, yyyy",
                        DateUtils.parse("MM/dd/yyyy", notice.getSelectedDate().replace("\"", "")));

            bundle.putString("belmeto.intent.extra.SELECTED_DATE", selectedDate);
            bundle.putString("belmeto.intent.extra.DESCRIPTION", notice.getDescription());
            bundle.putString("belmeto.intent.extra.CALL_FROM", PreviousNoticeFragment.class.getSimpleName());
            bundle.putParcelableArrayList("belmeto.intent.extra.IMAGES", notice.getImages());
            bundle.putString("extra_entity_for", notice.getEntityFor());
            bundle.putBoolean("belmeto.intent.extra.enable_comment", notice.isCommentsEnabled());
            bundle.putBoolean("belmeto.intent.extra.is_solution", false);
            bundle.putBoolean("belmeto.intent.extra.is_admin", isAdmin);
            bundle.putParcelableArrayList(AppUtils.EXTRA_ATTACHMENTS, notice.getAttachments());
            bundle.putString("extra_entity_for", notice.getEntityFor());
            bundle.putString("belmeto.intent.extra.TEACHER_ID", teacherId);
            bundle.putBoolean("belmeto.intent.extra.is_delete", true);
            bundle.putInt("belmeto.intent.extra.WORK_ID", notice.getWorkId());
            // APPROVAL_STATUS is true only for user type 1.
            if (PrefUtils.getUserType(context) == 1)
                bundle.putBoolean("belmeto.intent.extra.APPROVAL_STATUS", true);
            else
                bundle.putBoolean("belmeto.intent.extra.APPROVAL_STATUS", false);

            // Request code 102 makes onActivityResult reload, but only when the detail screen
            // returns RESULT_OK.
            startActivityForResult(new Intent(context, ViewDetailsActivity.class)
                            .putExtras(bundle),
                    102);
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context,
                RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);

        // The drawable is copied from its constant state and mutated so the multiply color filter
        // tints only this copy, not other users of the shared resource.
        Drawable myFabSrc = ContextCompat.getDrawable(context, R.drawable.notice);
        Drawable notificationDefault = myFabSrc.getConstantState().newDrawable();
        Drawable willBeWhite = notificationDefault.mutate();
        willBeWhite.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#97afc3"),
                PorterDuff.Mode.MULTIPLY));
        mImgHW.setBackground(willBeWhite);
        mTxtEmpty.setText("Notice not found.");

        // Each end-of-list event clears hasMore before requesting, so later scroll events do
        // nothing until a response or failure sets it again; if loadEnabled is false or a
        // non-success status comes back, it stays false.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (hasMore) {
                    hasMore = false;
                    // Routing matches onCreateView: the parent id comes first, then user type 1
                    // picks general or teacher notices by userTeacherId.
                    if (!TextUtils.isEmpty(parentId))
                        loadParentNotices(parentId);
                    else {
                        if (loadEnabled) {
                            if (NetworkChecker.isConnected(context)) {
                                progressDialog.show();
                                if (PrefUtils.getUserType(context) == 1) {
                                    if (userTeacherId == null)
                                        loadNotices();

                                    else
                                        loadTeacherNotices(Integer.
                                                parseInt(userTeacherId));
                                } else {
                                    // This local shadows the teacherId field; the stored user id
                                    // must be a decimal integer or parseInt throws
                                    // NumberFormatException.
                                    String teacherId = PrefUtils.getUserId(context);
                                    int tId = Integer.parseInt(teacherId);
                                    loadTeacherNotices(tId);
                                }
                            } else {
                                // Offline, paging is re-enabled and lastWorkId is kept, so the
                                // next scroll asks for the same chunk.
                                hasMore = true;
                                Toast.makeText(context, getString(R.string.
                                        no_network), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here stops the dialog window from outliving the view; callbacks after detach
        // skip their own hide call.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending callbacks then see null and return without touching the UI.
        context = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Item ids match those added in onCreateOptionsMenu: 1 is the info icon and 2 is the add
        // icon.
        switch (item.getItemId()) {
            case 1:
                // The host must be an AppCompatActivity for this cast to succeed.
                FragmentManager manager = ((AppCompatActivity) context).
                        getSupportFragmentManager();
                ArrayList<MenuOption> menuOptions = new ArrayList<>();
                menuOptions.add(new MenuOption(R.drawable.ic_save_to_calender, "Save to Calender", ""));
                OptionsDialog optionsDialog = new OptionsDialog(context, menuOptions);
                optionsDialog.show(manager, "");
                // After the dialog is shown, control reaches the superclass call at the end.
                break;
            case 2:
                // Opens the add-notice screen inside FragmentHolderActivity with the class id,
                // name and teacher ids from the arguments, and fromActivity as the is_admin flag.
                Bundle bundle = new Bundle();
                bundle.putInt("belmeto.intent.extra.CLASS_ID", classId);
                bundle.putBoolean("belmeto.intent.extra.DATE", true);
                bundle.putBoolean("belmeto.intent.extra.is_admin", fromActivity);
                bundle.putString("belmeto.intent.extra.frag_tag", NewNoticeFragment.TAG);
                bundle.putString("belmeto.intent.extra.CLASS_NAME", className);
                bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", teacherClassId);
                bundle.putString("belmeto.intent.extra.TEACHER_ID", teacherId);
                // Request code 101 makes onActivityResult reload when the result carries
                // EXTRA_UPDATED.
                startActivityForResult(new Intent(context, FragmentHolderActivity.class)
                                .putExtras(bundle),
                        101);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reloads from the first chunk after the add screen (101) reports an update or the detail
     * screen (102) returns RESULT_OK; any exception along the way is printed and the list is left
     * as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 101) {
                Bundle bundle = data.getExtras();
                // For 101 only the presence of EXTRA_UPDATED matters; resultCode is not checked.
                if (bundle.containsKey(AppUtils.EXTRA_UPDATED)) {
                    if (!TextUtils.isEmpty(parentId)) {
                        // lastWorkId goes back to -1 and the adapter is emptied before each
                        // reload, so the first chunk replaces the old list and the first-chunk
                        // hasMore rule applies.
                        lastWorkId = -1;
                        adapter.clear();
                        loadParentNotices(parentId);
                    } else {
                        if (loadEnabled) {
                            // Offline, the old list and lastWorkId are kept and only a toast is
                            // shown.
                            if (NetworkChecker.isConnected(context)) {
                                progressDialog.show();
                                if (PrefUtils.getUserType(context) != 1) {
                                    lastWorkId = -1;
                                    adapter.clear();
                                    String teacherId = PrefUtils.getUserId(context);
                                    int tId = Integer.parseInt(teacherId);
                                    loadTeacherNotices(tId);
                                } else {
                                    if (userTeacherId == null) {
                                        lastWorkId = -1;
                                        adapter.clear();
                                        loadNotices();
                                    } else {
                                        lastWorkId = -1;
                                        adapter.clear();
                                        loadTeacherNotices(Integer.
                                                parseInt(userTeacherId));
                                    }
                                }
                            } else
                                Toast.makeText(context, getString(R.string.
                                        no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (requestCode == 102
                    && resultCode == Activity.RESULT_OK) {
                // Checked before the reset, so an offline return keeps the current list on screen.
                if (!NetworkChecker.isConnected(context)) {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reset comes before the endpoint is chosen, so the parent path below also
                // starts from the first chunk.
                lastWorkId = -1;
                adapter.clear();
                // A parent's list (opened with PARENT_ID) reloads the parent's notices, as the
                // 101 handler and onCreateView do.
                if (!TextUtils.isEmpty(parentId)) {
                    loadParentNotices(parentId);
                    return;
                }
                if (NetworkChecker.isConnected(context)) {
                    progressDialog.show();
                    // Any user type other than 1 loads teacher notices for its own stored user id.
                    if (PrefUtils.getUserType(context) != 1) {
                        String teacherId = PrefUtils.getUserId(context);
                        int tId = Integer.parseInt(teacherId);
                        loadTeacherNotices(tId);
                    } else {
                        if (userTeacherId == null)
                            loadNotices();
                        else
                            loadTeacherNotices(Integer.
                                    parseInt(userTeacherId));
                    }
                } else
                    Toast.makeText(context, getString(R.string.
                            no_network), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for requests, preferences, dialogs and toasts until onDetach clears it.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add item (id 2) appears only for an admin opened from an activity; the info item (id
        // 1) is always added.
        if (isAdmin && fromActivity)
            menu.add(0, 2, 2, "").setIcon(getResources().
                    getDrawable(R.drawable.ic_add_icon)).
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(1, 1, 1, "").setIcon(R.drawable.info)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS
                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // setupViews uses the view fields, so they must be assigned by this point.
        bindViews(rootView);
        setupViews();
        // Created before any load below, since each branch calls show().
        progressDialog = new LoadingDialog(context, "Please wait...");

        if (getArguments() != null) {
            // Bundle.getInt gives 0 when CLASS_ID or TEACHER_CLASS_ID is absent; teacherClassId
            // then goes to the teacher endpoint as 0.
            classId = getArguments().getInt("belmeto.intent.extra.CLASS_ID");
            className = getArguments().getString("belmeto.intent.extra.CLASS_NAME");
            if (getArguments().containsKey("belmeto.intent.extra.PARENT_ID"))
                parentId = getArguments().getString("belmeto.intent.extra.PARENT_ID");
            if (getArguments().containsKey("belmeto.intent.extra.TEACHER_ID"))
                teacherId = getArguments().getString("belmeto.intent.extra.TEACHER_ID");
            // Without this key userTeacherId stays null, and user type 1 then loads general
            // notices.
            if (getArguments().containsKey("belmeto.intent.extra.USer_TEACHER_ID"))
                userTeacherId = getArguments().getString("belmeto.intent.extra.USer_TEACHER_ID");
            if (getArguments().containsKey("belmeto.intent.extra.is_admin"))
                isAdmin = getArguments().getBoolean("belmeto.intent.extra.is_admin");
            if (getArguments().containsKey("extra_activity_from"))
                fromActivity = getArguments().getBoolean("extra_activity_from");
            teacherClassId = getArguments().getInt("belmeto.intent.extra.TEACHER_CLASS_ID");
        }

        // First load, with lastWorkId still -1; the scroll listener and onActivityResult repeat
        // the same routing.
        if (!TextUtils.isEmpty(parentId)) {
            loadParentNotices(parentId);
        } else {
            if (loadEnabled) {
                if (NetworkChecker.isConnected(context)) {
                    progressDialog.show();
                    if (PrefUtils.getUserType(context) == 1) {
                        if (userTeacherId == null)
                            loadNotices();
                        else
                            loadTeacherNotices(Integer.
                                    parseInt(userTeacherId));
                    } else {
                        String teacherId = PrefUtils.getUserId(context);
                        int tId = Integer.parseInt(teacherId);
                        loadTeacherNotices(tId);
                    }
                } else
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
            }
        }
        return rootView;

    }
}
