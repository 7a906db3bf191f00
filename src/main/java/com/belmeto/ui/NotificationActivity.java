/*
 * Shows the user's notifications in a list fetched from the server 20 at a time, and opens a
 * matching screen when one is tapped. loadNotifications posts the user, status filter, category
 * and a cursor, which is the id of the last item received. It then hands the parsed chunk to the
 * adapter. The endless scroll listener calls it again while hasMoreData is true. The fab filter
 * dialog and the options menu change statusId or categoryId, reset the cursor to -1, clear the
 * adapter and reload. Tapping an unread item also sends a mark-as-read request.
 */
package com.belmeto.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belmeto.Fragment.PreviousWarningCardFragment;
import com.belmeto.Fragment.StudentAttendanceCalendarFargment;
import com.belmeto.R;
import com.belmeto.adapter.BooleanTypeAdapter;
import com.belmeto.adapter.NotificationAdapter;
import com.belmeto.api.ApiClient;
import com.belmeto.dialog.NotificationFilterDialog;
import com.belmeto.model.NotificationItem;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.EndlessScrollListener;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;

import core.ui.base.BaseActivity;
import core.network.NetworkChecker;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends BaseActivity {

    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;

    @BindView(R.id.recyclerNotification)
    RecyclerView mRecyclerNotification;

    private NotificationAdapter adapter;
    /**
     * Cursor sent as ChunkStart. -1 means no chunk has been received for the current filters, and
     * the empty-array branch relies on that to decide whether to show the no-record layout. Every
     * filter change puts it back to -1.
     */
    private int lastNotificationId = -1;
    /**
     * Category filter sent as CategoryId: -1 for the All menu item, and 1 to 4 for the cards,
     * leave, messages and other items.
     */
    private int categoryId = -1;
    /**
     * Gate for the scroll listener, which starts a load only while this is true. A chunk with
     * items sets it from the chunk size, and an empty chunk sets it false.
     */
    private boolean hasMoreData = true;
    private LoadingDialog loadingDialog;

    private int statusId = 0;// 0>Unread/New, 1>Read, -1>All

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must run before setupRecycler, whose first load uses mRecyclerNotification and
        // mLayoutNoRecord.
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // This title matches the initial statusId of 0. The filter listener rewrites it for
            // each choice.
            getSupportActionBar().setTitle("Notifications(Unread)");
        }

        // Created before setupRecycler because that method ends with loadNotifications, which
        // shows this dialog.
        loadingDialog = new LoadingDialog(this, "Please wait...");

        setupRecycler();
    }

    private void loadNotifications() {
        // With no connection nothing is sent and hasMoreData goes back to true, so a later scroll
        // retries the same cursor.
        if (!NetworkChecker.isConnected(this)) {
            hasMoreData = true;
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog.show();

        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("DbCon", PrefUtils.getDbCon(this));
        final String sid;
        // UserId depends on the user type. Type 2 sends the stored parent id, type 1 sends the
        // literal "-1", and any other type sends the stored teacher id.
        if (PrefUtils.getUserTypeId(this) == 2) {
            sid = PrefUtils.getParentId(this);
        } else if (PrefUtils.getUserTypeId(this) == 1) {
            sid = "-1";
        } else {
            sid = PrefUtils.getTeacherId(this);
        }
        jsonObj.addProperty("UserId", sid);
        jsonObj.addProperty("UserTypeId", PrefUtils.getUserTypeId(this));
        // This chunk size must stay equal to the 20 that the response handler compares against to
        // set hasMoreData.
        jsonObj.addProperty("ChunkSize", 20);
        jsonObj.addProperty("ChunkStart", lastNotificationId);
        jsonObj.addProperty("StatusId", statusId);
        jsonObj.addProperty("CategoryId", categoryId);

        // The request is queued. Both callbacks below dismiss the loading dialog whatever the
        // outcome.
        Call<JsonObject> call = ApiClient.getInstance(this).getService().getNotificationList(AppUtils.getAuthToken(this), jsonObj);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> callApi, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Status is compared case-insensitively. Any value other than Success shows
                    // the server's Message and re-enables loading.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        // A JSON null array leaves the list, both layouts' visibility and
                        // hasMoreData as they were.
                        if (!response.body().get("RetreiveNotification").isJsonNull()) {
                            JsonArray mJsonArray = response.body().getAsJsonArray("RetreiveNotification");
                            Gson gson;
                            // A lenient Gson with a custom adapter for primitive boolean fields is
                            // built on each response and turns every array element into a
                            // NotificationItem.
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setLenient();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            gson = gsonBuilder.create();

                            ArrayList<NotificationItem> notificationList = new ArrayList<>();

                            if (mJsonArray.size() > 0) {
                                // Example: a reply of 20 items leaves lastNotificationId at the
                                // 20th item's id and hasMoreData true, so the next scroll asks for
                                // the chunk after it. A reply of 7 items sets hasMoreData false,
                                // and further scrolling loads nothing.
                                for (int i = 0; i < mJsonArray.size(); i++) {
                                    com.belmeto.model.NotificationItem item = gson.fromJson(mJsonArray.get(i).getAsJsonObject(),
                                            com.belmeto.model.NotificationItem.class);
                                    notificationList.add(item);

                                    // The id of the last item is the start of the next chunk
                                    if (i == mJsonArray.size() - 1) {
                                        lastNotificationId = item.getId();
                                    }

                                    // A full chunk of 20 means more may follow
                                    if (mJsonArray.size() == 20) {
                                        hasMoreData = true;
                                    } else {
                                        hasMoreData = false;
                                    }
                                }

                                // The adapter receives this chunk's list. The no-record layout is
                                // hidden and the list is shown.
                                adapter.setNotifications(notificationList);
                                adapter.notifyDataSetChanged();
                                mLayoutNoRecord.setVisibility(View.GONE);
                                mRecyclerNotification.setVisibility(View.VISIBLE);
                            } else {
                                // An empty chunk ends paging. The no-record layout replaces the
                                // list only while the cursor is still -1, meaning the first chunk
                                // for these filters came back empty. An empty later chunk leaves
                                // the loaded items visible.
                                hasMoreData = false;
                                if (lastNotificationId == -1) {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerNotification.setVisibility(View.GONE);
                                }
                            }
                        }

                    } else {
                        hasMoreData = true;
                        Toast.makeText(NotificationActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // An HTTP error or a missing body shows the HTTP status message and re-enables
                    // loading so a scroll can retry.
                    hasMoreData = true;
                    Toast.makeText(NotificationActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss(NotificationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The request failed before a response arrived. Loading is re-enabled so scrolling
                // can retry.
                hasMoreData = true;
                Toast.makeText(NotificationActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss(NotificationActivity.this);
                }
            }
        });
    }

    /**
     * Sends the item's id to the mark-as-read endpoint. Only a successful HTTP response flips the
     * item to read and passes it back to the adapter. The body is not examined. This method shows
     * no dialog itself, but it dismisses the shared loading dialog on each outcome.
     */
    private void markNotificationRead(final com.belmeto.model.NotificationItem item) {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObj.addProperty("Id", item.getId());

        Call<JsonObject> call;
        call = ApiClient.getInstance(this).getService().markAsRead(AppUtils.getAuthToken(this), jsonObj);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> callApi, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    item.setRead(true);
                    adapter.updateItem(item);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(NotificationActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss(NotificationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(NotificationActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss(NotificationActivity.this);
                }
            }
        });
    }

    @OnClick(value = {R.id.fab})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                FragmentManager fm = getSupportFragmentManager();
                final NotificationFilterDialog filterDialog =
                        new NotificationFilterDialog(
                                this,
                                statusId,
                                new NotificationFilterDialog.OnFilterSelectedListener() {
                                    @Override
                                    public void onFilterSelected(int filter) {
                                        // The chosen filter replaces statusId. The cursor is reset
                                        // and the list cleared before the reload, so the first
                                        // chunk for the new filter is requested. A value other
                                        // than -1, 0 or 1 still reloads but leaves the title
                                        // unchanged.
                                        statusId = filter;
                                        lastNotificationId = -1;
                                        adapter.clear();
                                        loadNotifications();
                                        switch (filter) {
                                            case -1:
                                                getSupportActionBar().setTitle("Notifications(All)");
                                                break;
                                            case 0:
                                                getSupportActionBar().setTitle("Notifications(Unread)");
                                                break;
                                            case 1:
                                                getSupportActionBar().setTitle("Notifications(Read)");
                                                break;
                                        }
                                    }
                                });
                filterDialog.show(fm, "");
                break;
        }
    }

    /**
     * Builds the adapter with the tap handler, attaches a vertical layout, adds scroll paging and
     * starts the first load. The adapter must exist before loadNotifications, because its callback
     * writes to it.
     */
    private void setupRecycler() {
        adapter = new NotificationAdapter(new NotificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, com.belmeto.model.NotificationItem item, int position, boolean isSelected) {

                // The read request runs in the background. The navigation below does not wait for
                // it.
                if (!item.isRead()) {
                    markNotificationRead(item);
                }

                Intent intent;

                // Open the screen that matches the notification type
                switch (item.getData().getTypeId()) {
                    // Types 1 and 2 both open the card detail screen with the ref id: type 1 with
                    // card type "W", type 2 with "A".
                    case 1:

                        intent = new Intent(NotificationActivity.this, WarningCardDetailActivity.class);
                        intent.putExtra("belmeto.intent.extra.card_type", "W");
                        intent.putExtra("belmeto.intent.extra.CALL_FROM", AppUtils.CALL_FROM);
                        intent.putExtra("belmeto.intent.extra.ID", item.getData().getRefId());
                        break;
                    case 2:

                        intent = new Intent(NotificationActivity.this, WarningCardDetailActivity.class);
                        intent.putExtra("belmeto.intent.extra.card_type", "A");
                        intent.putExtra("belmeto.intent.extra.CALL_FROM", AppUtils.CALL_FROM);
                        intent.putExtra("belmeto.intent.extra.ID", item.getData().getRefId());
                        break;
                    case 3:

                        // Types 3 and 4 open FragmentHolderActivity with a leave fragment tag. In
                        // both, the ref id travels under the STUDENT_ID key.
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("belmeto.intent.extra.frag_tag", "StudentLeaveFragment");
                        intent.putExtra("belmeto.intent.extra.STUDENT_ID", item.getData().getRefId());
                        intent.putExtra("extra_activity_from", AppUtils.CALL_FROM);
                        break;
                    case 4:

                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("belmeto.intent.extra.frag_tag", "TeacherLeaveFragment");
                        intent.putExtra("belmeto.intent.extra.STUDENT_ID", item.getData().getRefId());
                        intent.putExtra("extra_activity_from", AppUtils.CALL_FROM);
                        break;
                    case 5:

                        intent = new Intent(NotificationActivity.this, AdminNoteCommentActivity.class);
                        intent.putExtra("belmeto.intent.extra.CALL_FROM", AppUtils.CALL_FROM);
                        // Type 5 converts the ref id to a String. The other cases pass getRefId()
                        // unchanged.
                        intent.putExtra("belmeto.intent.extra.STUDENT_ID", String.valueOf(item.getData().getRefId()));
                        break;
                    case 7:
                    case 8:
                    case 16:
                    case 17:
                    case 18:
                    case 24:
                    case 25:

                        // These seven types share the detail screen, with CALL_FROM set to
                        // "Notice".
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("belmeto.intent.extra.ID", item.getData().getRefId());
                        intent.putExtra("belmeto.intent.extra.CALL_FROM", "Notice");
                        break;
                    case 12:
                    case 13:

                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("belmeto.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        // Type 12 maps to card type "W" and 13 to "A". The student id comes from
                        // preferences, not from the notification.
                        intent.putExtra("belmeto.intent.extra.card_type", item.getData().getTypeId() == 12 ? "W" : "A");
                        intent.putExtra("belmeto.intent.extra.STUDENT_ID", PrefUtils.getStudentId(NotificationActivity.this));
                        intent.putExtra("belmeto.intent.extra.CALL_FROM", "Student");
                        break;
                    case 21:
                    case 22:

                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("belmeto.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        // Same rule as types 12 and 13, with 21 as "W" and 22 as "A", keyed by the
                        // stored teacher id.
                        intent.putExtra("belmeto.intent.extra.card_type", item.getData().getTypeId() == 21 ? "W" : "A");
                        intent.putExtra("belmeto.intent.extra.TEACHER_ID", PrefUtils.getTeacherId(NotificationActivity.this));
                        intent.putExtra("belmeto.intent.extra.CALL_FROM", "Teacher");
                        break;
                    case 14:

                        intent = new Intent(NotificationActivity.this, AdminNoteCommentActivity.class)
                                .putExtra("belmeto.intent.extra.STUDENT_ID", PrefUtils.getStudentId(NotificationActivity.this))
                                .putExtra("belmeto.intent.extra.PARENT_ID", PrefUtils.getParentId(NotificationActivity.this));
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 19:
                    case 20:

                        // These types launch their screen here and set intent to null, so the
                        // shared startActivity at the end does not start a second one.
                        startActivity(new Intent(NotificationActivity.this, LeaveApplicationsActivity.class));
                        intent = null;
                        break;
                    case 15:

                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("belmeto.intent.extra.frag_tag", StudentAttendanceCalendarFargment.TAG);
                        // The stored student id is parsed as an int, so it must be a numeric
                        // string. Otherwise NumberFormatException is thrown before anything
                        // starts.
                        intent.putExtra("belmeto.intent.extra.STUDENT_ID", Integer.parseInt(PrefUtils.getStudentId(NotificationActivity.this)));
                        intent.putExtra("belmeto.intent.extra.name", "Attendance");
                        break;
                    case 23:

                        intent = new Intent(NotificationActivity.this, NoticeDashboardTabActivity.class);
                        break;
                    case 26:
                    case 27:

                        intent = new Intent(NotificationActivity.this, AppointmentListActivity.class);
                        break;
                    case 28:
                    case 30:

                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("belmeto.intent.extra.ID", item.getData().getRefId());
                        intent.putExtra("belmeto.intent.extra.CALL_FROM", "Work");
                        break;
                    case 29:

                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("extra_activity_from", "Notification");
                        intent.putExtra("belmeto.intent.extra.ID", item.getData().getRefId());
                        // Type 29 differs from 28 and 30 by adding extra_activity_from and by
                        // sending "work" in lower case. The receiving screen sees these exact
                        // strings.
                        intent.putExtra("belmeto.intent.extra.CALL_FROM", "work");
                        break;
                    case 31:

                        intent = new Intent(NotificationActivity.this, VideoActivity.class);
                        intent.putExtra("con_is_video_id", item.getData().getSecondaryId());
                        intent.putExtra("belmeto.intent.extra.ID", item.getData().getRefId());
                        intent.putExtra("belmeto.intent.extra.IS_SCHOOL_VIDEO", true);
                        break;
                    case 32:

                        intent = new Intent(NotificationActivity.this, SubmitHomeworkActivity.class);
                        intent.putExtra("belmeto.intent.extra.WORK_ID", item.getData().getRefId());
                        // Type 32 parses the secondary id as the student id, so it must be a
                        // numeric string.
                        intent.putExtra("belmeto.intent.extra.STUDENT_ID", Integer.parseInt(item.getData().getSecondaryId()));
                        break;
                    case 33:

                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("belmeto.intent.extra.CALL_FROM", "Work");
                        intent.putExtra("belmeto.intent.extra.ID", item.getData().getRefId());
                        break;
                    case 35:

                        intent = new Intent(NotificationActivity.this, SubmitHomeworkActivity.class);
                        intent.putExtra("belmeto.intent.extra.WORK_ID", item.getData().getRefId());
                        break;
                    default:
                        // Types not listed, such as 6 or 34, open nothing, though an unread item
                        // has still been sent to mark-as-read.
                        intent = null;

                }

                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerNotification.setLayoutManager(layoutManager);
        mRecyclerNotification.setAdapter(adapter);
        // page and totalItemsCount are ignored. The cursor in lastNotificationId decides which
        // chunk is fetched.
        mRecyclerNotification.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (hasMoreData) {
                    // Cleared before the request starts, so further scroll callbacks cannot start
                    // parallel loads for the same cursor. A successful response with a
                    // non-null array sets it again, and only to true when that chunk held exactly
                    // 20 items.
                    // A failed or unsent load sets it true again.
                    hasMoreData = false;
                    loadNotifications();
                }
            }
        });

        // The first chunk is requested directly, without checking hasMoreData.
        loadNotifications();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the category items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_notification_categories, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_all:
                // Each category item sets its id (-1 all, 1 cards, 2 leave, 3 messages, 4 other),
                // resets the cursor, clears the list and reloads. statusId is kept, so the status
                // and category filters combine.
                categoryId = -1;
                lastNotificationId = -1;
                adapter.clear();
                loadNotifications();
                break;
            case R.id.action_cards:
                categoryId = 1;
                lastNotificationId = -1;
                adapter.clear();
                loadNotifications();
                break;
            case R.id.action_leave:
                categoryId = 2;
                lastNotificationId = -1;
                adapter.clear();
                loadNotifications();
                break;
            case R.id.action_messages:
                categoryId = 3;
                lastNotificationId = -1;
                adapter.clear();
                loadNotifications();
                break;
            case R.id.action_other:
                categoryId = 4;
                lastNotificationId = -1;
                adapter.clear();
                loadNotifications();
                break;
        }
        // The superclass result is returned for every item, whether handled above or not.
        return super.onOptionsItemSelected(item);
    }
}
