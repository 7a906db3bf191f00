/*
 * Shows who has seen a video, who has seen a notice, or who attended an online schedule, chosen by
 * the CALL_FROM intent extra in onCreate. onCreate binds the views, builds the list and its scroll
 * listener, reads the ID and CLASS_ID extras, and then starts one of three loaders. Each loader
 * posts a JSON body through the API client and turns the returned array into SeenEntry items with
 * a lenient Gson. It hands the items to the shared adapter and shows the shared loading dialog
 * while the call runs. Only notice lists are paged, and they do it through chunkStart and
 * hasMoreData, which loadNoticeSeens and the scroll listener share.
 */
package com.belmeto.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmeto.R;
import com.belmeto.adapter.BooleanTypeAdapter;
import com.belmeto.adapter.NoticeVideoSeenAdapter;
import com.belmeto.api.ApiClient;
import com.belmeto.model.SeenEntry;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.EndlessScrollListener;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import core.network.NetworkChecker;
import core.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeSeenActivity extends BaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.txtSeenBy)
    TextView txtSeenBy;
    private NoticeVideoSeenAdapter adapter;
    private LoadingDialog progressDialog;
    /**
     * Stays -1 when the ID extra is absent, and is then sent to the server as -1.
     */
    private int itemId = -1;
    private int classId = -1;
    // Id of the last loaded notice entry, sent as the start of the next chunk
    private int chunkStart = -1;
    /**
     * Stays empty unless the CALL_FROM extra is given; the scroll listener compares it
     * case-insensitively to decide whether paging applies.
     */
    private String callFrom = "";
    /**
     * Starts true so the first scroll through a notice list may ask for another chunk.
     */
    private boolean hasMoreData = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notice_seen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupRecyclerView and the loaders, because it assigns mRecyclerView and
        // txtSeenBy, which they use.
        ButterKnife.bind(this);
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Work Seen Detail");
        }
        // All three loaders share this dialog: each shows it before enqueueing and closes it on
        // every callback path.
        progressDialog = new LoadingDialog(this, "Please wait...");
        // Built before any load starts, so the adapter exists when a response arrives.
        setupRecyclerView();

        // With no extras, or with no CALL_FROM extra, nothing is loaded and the list stays empty.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("belmeto.intent.extra.ID")) {
                itemId = getIntent().getExtras().getInt("belmeto.intent.extra.ID");
            }

            if (getIntent().getExtras().containsKey("belmeto.intent.extra.CLASS_ID")) {
                classId = getIntent().getExtras().getInt("belmeto.intent.extra.CLASS_ID");
            }

            if (getIntent().getExtras().containsKey("belmeto.intent.extra.CALL_FROM")) {
                callFrom = getIntent().getExtras().getString("belmeto.intent.extra.CALL_FROM");
                // requireNonNull throws if CALL_FROM is present but holds null. The switch is
                // case-sensitive, and a value matching no case loads nothing and keeps the default
                // label and title.
                switch (Objects.requireNonNull(getIntent().getExtras().getString("belmeto.intent.extra.CALL_FROM"))) {
                    case "Video":
                        txtSeenBy.setText("Video seen by:");
                        Objects.requireNonNull(getSupportActionBar()).setTitle("Video Seen Detail");
                        loadVideoSeens();
                        break;
                    case "OnlineSchedule":
                        txtSeenBy.setText("Attendees List:");
                        Objects.requireNonNull(getSupportActionBar()).setTitle("Attendees");
                        loadAttendees();
                        break;
                    // Both values lead to the same paged notice list, and the scroll listener
                    // checks the same two names.
                    case "Notice":
                    case "PreviousNoticeFragment":
                        txtSeenBy.setText("Notice seen by:");
                        Objects.requireNonNull(getSupportActionBar()).setTitle("Notice Seen Detail");
                        loadNoticeSeens();
                        break;
                }
            }
        }
    }

    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        adapter = new NoticeVideoSeenAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        // The listener tracks scrolling through the same layout manager, and onLoadMore decides
        // whether another notice chunk is fetched.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Only the notice lists are loaded in chunks
                if ((callFrom.equalsIgnoreCase("Notice") || callFrom.equalsIgnoreCase("PreviousNoticeFragment")) && hasMoreData) {
                    // Cleared before the request so repeated scroll callbacks don't start a second
                    // load while one is in flight. A Success reply with a non-empty array can
                    // set it true again.
                    // A failed or unsent load sets it true again too.
                    hasMoreData = false;
                    loadNoticeSeens();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void loadVideoSeens() {
        // Without a connection only a toast is shown and the dialog is never opened.
        if (!NetworkChecker.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        Call<JsonObject> call;

        JsonObject param = new JsonObject();
        param.addProperty("DbCon", PrefUtils.getDbCon(this));
        param.addProperty("VideoId", itemId);
        param.addProperty("ClassId", classId);

        // The auth token is passed as a separate argument alongside the JSON body.
        call = ApiClient.getInstance(this).getService().getVideoSeens(AppUtils.getAuthToken(this), param);


        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // An "OK" status only closes the dialog and returns, leaving the list
                    // unchanged. Only "Success" fills the list, and any other status shows the
                    // server's Message.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {

                        if (progressDialog != null) {
                            progressDialog.dismiss(NoticeSeenActivity.this);
                        }

                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        // A JSON null array leaves the list unchanged, and so does an empty array,
                        // because setItems runs only when the array has entries.
                        if (!response.body().get("VideoSeens").isJsonNull()) {
                            JsonArray videoSeensArray = response.body().getAsJsonArray("VideoSeens");
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            // Lenient parsing, with BooleanTypeAdapter registered for primitive
                            // boolean, means SeenEntry's boolean fields are read through that
                            // adapter instead of Gson's default.
                            gsonBuilder.setLenient();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            ArrayList<SeenEntry> videoSeens = new ArrayList<>();

                            if (videoSeensArray.size() > 0) {
                                for (int i = 0; i < videoSeensArray.size(); i++) {
                                    SeenEntry videoSeen = gson.fromJson(videoSeensArray.get(i).getAsJsonObject(), SeenEntry.class);
                                    videoSeens.add(videoSeen);

                                    // Video entries are flagged seen=false, unlike notice entries,
                                    // which are set to true.
                                    videoSeen.setSeen(false);
                                }

                                adapter.setItems(videoSeens);
                            }
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Covers a non-2xx status or an empty body, and shows the HTTP reason text
                    // from response.message().
                    Toast.makeText(NoticeSeenActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                // Reached on the Success and error paths; the OK branch has already closed the
                // dialog and returned.
                if (progressDialog != null) {
                    progressDialog.dismiss(NoticeSeenActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Retrofit calls this for transport failures, and it shows a generic toast and
                // closes the dialog.
                Toast.makeText(NoticeSeenActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss(NoticeSeenActivity.this);
                }
            }
        });
    }

    /**
     * Requests one chunk of up to 20 notice viewers and passes it to the adapter. onCreate calls
     * it once, and after that only the scroll listener does.
     */
    private void loadNoticeSeens() {
        if (!NetworkChecker.isConnected(this)) {
            // Resetting the flag lets a later scroll retry once the connection is back, since the
            // listener cleared it before calling.
            hasMoreData = true;
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        Call<JsonObject> call;

        JsonObject param = new JsonObject();
        param.addProperty("DbCon", PrefUtils.getDbCon(this));
        param.addProperty("Id", itemId);
        // The first call sends -1. After each chunk it holds the id of that chunk's last entry, so
        // if the last entry had id 70 the next request sends 70.
        param.addProperty("ChunkStart", chunkStart);
        // Must match the 20 in the hasMoreData check below. A smaller size here stops paging after
        // the first chunk, and a larger one can cost an extra request that comes back empty.
        param.addProperty("ChunkSize", 20);

        call = ApiClient.getInstance(this).getService().getNoticeSeens(AppUtils.getAuthToken(this), param);


        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {

                        if (progressDialog != null) {
                            progressDialog.dismiss(NoticeSeenActivity.this);
                        }

                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        if (!response.body().get("NoticeSeens").isJsonNull()) {
                            JsonArray noticeSeensArray = response.body().getAsJsonArray("NoticeSeens");
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setLenient();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            ArrayList<SeenEntry> noticeSeens = new ArrayList<>();

                            if (noticeSeensArray.size() > 0) {
                                for (int i = 0; i < noticeSeensArray.size(); i++) {
                                    SeenEntry noticeSeen = gson.fromJson(noticeSeensArray.get(i).getAsJsonObject(), SeenEntry.class);
                                    noticeSeens.add(noticeSeen);

                                    // Notice entries are flagged seen=true, unlike video and
                                    // attendee entries.
                                    noticeSeen.setSeen(true);
                                    // Overwritten on every pass, so after the loop it holds the
                                    // last entry's id.
                                    chunkStart = noticeSeen.getId();
                                }
                                // A full chunk means more entries may follow
                                hasMoreData = noticeSeensArray.size() >= 20;
                                // Called once per chunk, so the adapter's setItems decides whether
                                // a later chunk replaces or extends what is shown.
                                adapter.setItems(noticeSeens);
                            } else {
                                // An empty chunk ends paging for this screen.
                                hasMoreData = false;
                            }
                        }

                    } else {
                        // Error statuses turn paging back on so scrolling can retry the same
                        // chunkStart.
                        hasMoreData = true;
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    hasMoreData = true;
                    Toast.makeText(NoticeSeenActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.dismiss(NoticeSeenActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hasMoreData = true;
                Toast.makeText(NoticeSeenActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss(NoticeSeenActivity.this);
                }
            }
        });
    }

    /**
     * Fetches the attendees of the schedule given by itemId in a single request, with no paging.
     */
    private void loadAttendees() {
        if (!NetworkChecker.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        Call<JsonObject> call;

        JsonObject param = new JsonObject();
        param.addProperty("DbCon", PrefUtils.getDbCon(this));
        param.addProperty("Id", itemId);

        call = ApiClient.getInstance(this).getService().getAttendees(AppUtils.getAuthToken(this), param);


        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // As in the other loaders, "OK" shows nothing, "Success" fills the list and
                    // any other status shows the server's Message.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {

                        if (progressDialog != null) {
                            progressDialog.dismiss(NoticeSeenActivity.this);
                        }

                        return;
                    } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        // A JSON null or empty array leaves the list unchanged.
                        if (!response.body().get("ScheduleAttends").isJsonNull()) {
                            JsonArray attendsArray = response.body().getAsJsonArray("ScheduleAttends");
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.setLenient();
                            gsonBuilder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            Gson gson = gsonBuilder.create();
                            ArrayList<SeenEntry> attends = new ArrayList<>();

                            if (attendsArray.size() > 0) {
                                for (int i = 0; i < attendsArray.size(); i++) {
                                    SeenEntry attend = gson.fromJson(attendsArray.get(i).getAsJsonObject(), SeenEntry.class);
                                    attends.add(attend);

                                    // Attendee entries carry seen=false and attended=true for the
                                    // adapter to show.
                                    attend.setSeen(false);
                                    attend.setAttended(true);
                                }

                                adapter.setItems(attends);
                            }
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NoticeSeenActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.dismiss(NoticeSeenActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Paging state is untouched here because attendees are never paged.
                Toast.makeText(NoticeSeenActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss(NoticeSeenActivity.this);
                }
            }
        });
    }
}
