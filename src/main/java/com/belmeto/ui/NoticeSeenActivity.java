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
import com.belmeto.api.ApiClientFactory;
import com.belmeto.model.SeenEntry;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.EndlessScrollListener;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;

import e.f.c.f_2;
import e.f.c.g_2;
import e.f.c.i_2;
import e.f.c.o;

import java.util.ArrayList;
import java.util.Objects;

import m.b_2;
import m.d_2;
import m.r;

/**
 * Shows who has seen a video or notice, or who attends an online schedule. The CALL_FROM extra
 * picks the list, and only the notice lists load in chunks.
 */
public class NoticeSeenActivity extends d.b.a.a {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.txtSeenBy)
    TextView txtSeenBy;
    private NoticeVideoSeenAdapter adapter;
    private LoadingDialog progressDialog;
    /**
     * Stays -1 when the extra is absent, and -1 is still sent to the server.
     */
    private int itemId = -1;
    private int classId = -1;
    // Id of the last loaded notice entry, sent as the start of the next chunk
    private int chunkStart = -1;
    /**
     * With no CALL_FROM extra this stays empty. No loader runs and onLoadMore never matches.
     */
    private String callFrom = "";
    private boolean hasMoreData = true;

    @Override
    protected int R() {
        return R.layout.activity_notice_seen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if (U()) {
            N(S());
            G().t(true);
            G().x(AppUtils.getDrawable(this, R.drawable.ic_up));
            G().A("Work Seen Detail");
        }
        // Created before any loader runs, since every loader calls show() on it.
        progressDialog = new LoadingDialog(this, "Please wait...");
        // Must run before the loaders so the adapter exists when their callbacks arrive.
        setupRecyclerView();

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("belmeto.intent.extra.ID")) {
                itemId = getIntent().getExtras().getInt("belmeto.intent.extra.ID");
            }

            if (getIntent().getExtras().containsKey("belmeto.intent.extra.CLASS_ID")) {
                classId = getIntent().getExtras().getInt("belmeto.intent.extra.CLASS_ID");
            }

            if (getIntent().getExtras().containsKey("belmeto.intent.extra.CALL_FROM")) {
                callFrom = getIntent().getExtras().getString("belmeto.intent.extra.CALL_FROM");
                // The extra is read again here. requireNonNull throws if the key is present with a
                // null value. Other values start no load.
                switch (Objects.requireNonNull(getIntent().getExtras().getString("belmeto.intent.extra.CALL_FROM"))) {
                    case "Video":
                        txtSeenBy.setText("Video seen by:");
                        Objects.requireNonNull(G()).A("Video Seen Detail");
                        loadVideoSeens();
                        break;
                    case "OnlineSchedule":
                        txtSeenBy.setText("Attendees List:");
                        Objects.requireNonNull(G()).A("Attendees");
                        loadAttendees();
                        break;
                    case "Notice":
                    case "PreviousNoticeFragment":
                        txtSeenBy.setText("Notice seen by:");
                        Objects.requireNonNull(G()).A("Notice Seen Detail");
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
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Only the notice lists are loaded in chunks
                if ((callFrom.equalsIgnoreCase("Notice") || callFrom.equalsIgnoreCase("PreviousNoticeFragment")) && hasMoreData) {
                    // Cleared before the request so repeated scroll callbacks don't start a second
                    // load while one is in flight. Only a Success reply with a non-empty array can
                    // set it true again.
                    hasMoreData = false;
                    loadNoticeSeens();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void loadVideoSeens() {
        // With no network only a toast is shown and no request is made. After onLoadMore this
        // leaves hasMoreData false.
        if (!d.c.a.a(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        b_2<o> call;

        o param = new o();
        param.x("DbCon", PrefUtils.getDbCon(this));
        param.w("VideoId", itemId);
        param.w("ClassId", classId);

        call = ApiClientFactory.get(this).getService().getVideoSeens(AppUtils.getAuthToken(this), param);


        call.K0(new d_2<o>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void a(b_2<o> call, r<o> response) {
                if (response.d() && response.a() != null) {
                    if (response.a().D("Status").m().equalsIgnoreCase("OK")) {

                        if (progressDialog != null) {
                            progressDialog.dismiss(NoticeSeenActivity.this);
                        }

                        return;
                    } else if (response.a().D("Status").m().equalsIgnoreCase("Success")) {

                        if (!response.a().D("VideoSeens").o()) {
                            i_2 videoSeensArray = response.a().E("VideoSeens");
                            g_2 gsonBuilder = new g_2();
                            gsonBuilder.c();
                            // Primitive boolean fields in each entry are read through
                            // BooleanTypeAdapter. A new builder is made for every response.
                            gsonBuilder.d(boolean.class, new BooleanTypeAdapter());
                            f_2 gson = gsonBuilder.b();
                            ArrayList<SeenEntry> videoSeens = new ArrayList<>();

                            if (videoSeensArray.size() > 0) {
                                for (int i = 0; i < videoSeensArray.size(); i++) {
                                    SeenEntry videoSeen = gson.f(videoSeensArray.v(i).k(), SeenEntry.class);
                                    videoSeens.add(videoSeen);

                                    videoSeen.setSeen(false);
                                }

                                adapter.setItems(videoSeens);
                            }
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), response.a().D("Message").m(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NoticeSeenActivity.this, response.e(), Toast.LENGTH_SHORT).show();
                }

                // Reached on every path except "OK", including error statuses and failed HTTP
                // replies.
                if (progressDialog != null) {
                    progressDialog.dismiss(NoticeSeenActivity.this);
                }
            }

            @Override
            public void b(b_2<o> call, Throwable t) {
                // Network or parsing failure: no list change, and hasMoreData keeps its current
                // value.
                Toast.makeText(NoticeSeenActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss(NoticeSeenActivity.this);
                }
            }
        });
    }

    private void loadNoticeSeens() {
        if (!d.c.a.a(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        b_2<o> call;

        o param = new o();
        param.x("DbCon", PrefUtils.getDbCon(this));
        param.w("Id", itemId);
        // -1 on the first request, then the id of the last loaded entry.
        param.w("ChunkStart", chunkStart);
        // Must match the 20 in the full-chunk check below, or paging stops early or never stops.
        param.w("ChunkSize", 20);

        call = ApiClientFactory.get(this).getService().getNoticeSeens(AppUtils.getAuthToken(this), param);


        call.K0(new d_2<o>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void a(b_2<o> call, r<o> response) {
                if (response.d() && response.a() != null) {
                    // On an "OK" status the list is left unchanged. The early return skips the
                    // dismiss at the end, so the dialog is closed here.
                    if (response.a().D("Status").m().equalsIgnoreCase("OK")) {

                        if (progressDialog != null) {
                            progressDialog.dismiss(NoticeSeenActivity.this);
                        }

                        return;
                    } else if (response.a().D("Status").m().equalsIgnoreCase("Success")) {

                        if (!response.a().D("NoticeSeens").o()) {
                            i_2 noticeSeensArray = response.a().E("NoticeSeens");
                            g_2 gsonBuilder = new g_2();
                            gsonBuilder.c();
                            gsonBuilder.d(boolean.class, new BooleanTypeAdapter());
                            f_2 gson = gsonBuilder.b();
                            ArrayList<SeenEntry> noticeSeens = new ArrayList<>();

                            if (noticeSeensArray.size() > 0) {
                                for (int i = 0; i < noticeSeensArray.size(); i++) {
                                    SeenEntry noticeSeen = gson.f(noticeSeensArray.v(i).k(), SeenEntry.class);
                                    noticeSeens.add(noticeSeen);

                                    // Notice entries are marked seen, while video entries and
                                    // attendees are marked not seen. The entry is flagged after
                                    // being added, and the list holds the same object.
                                    noticeSeen.setSeen(true);
                                    // After the loop this holds the last entry's id, which is sent
                                    // as ChunkStart on the next request. For example, if a chunk
                                    // ends at id 57, the next call asks from 57.
                                    chunkStart = noticeSeen.getId();
                                }
                                // A full chunk means more entries may follow
                                hasMoreData = noticeSeensArray.size() >= 20;
                                adapter.setItems(noticeSeens);
                            } else {
                                // An empty chunk ends paging for this screen.
                                hasMoreData = false;
                            }
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), response.a().D("Message").m(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NoticeSeenActivity.this, response.e(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.dismiss(NoticeSeenActivity.this);
                }
            }

            @Override
            public void b(b_2<o> call, Throwable t) {
                Toast.makeText(NoticeSeenActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss(NoticeSeenActivity.this);
                }
            }
        });
    }

    private void loadAttendees() {
        if (!d.c.a.a(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        b_2<o> call;

        o param = new o();
        param.x("DbCon", PrefUtils.getDbCon(this));
        param.w("Id", itemId);

        call = ApiClientFactory.get(this).getService().getAttendees(AppUtils.getAuthToken(this), param);


        call.K0(new d_2<o>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void a(b_2<o> call, r<o> response) {
                if (response.d() && response.a() != null) {
                    if (response.a().D("Status").m().equalsIgnoreCase("OK")) {

                        if (progressDialog != null) {
                            progressDialog.dismiss(NoticeSeenActivity.this);
                        }

                        return;
                    } else if (response.a().D("Status").m().equalsIgnoreCase("Success")) {

                        if (!response.a().D("ScheduleAttends").o()) {
                            i_2 attendsArray = response.a().E("ScheduleAttends");
                            g_2 gsonBuilder = new g_2();
                            gsonBuilder.c();
                            gsonBuilder.d(boolean.class, new BooleanTypeAdapter());
                            f_2 gson = gsonBuilder.b();
                            ArrayList<SeenEntry> attends = new ArrayList<>();

                            if (attendsArray.size() > 0) {
                                for (int i = 0; i < attendsArray.size(); i++) {
                                    SeenEntry attend = gson.f(attendsArray.v(i).k(), SeenEntry.class);
                                    attends.add(attend);

                                    attend.setSeen(false);
                                    // Attendee entries are also flagged as attended.
                                    attend.setAttended(true);
                                }

                                adapter.setItems(attends);
                            }
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), response.a().D("Message").m(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NoticeSeenActivity.this, response.e(), Toast.LENGTH_SHORT).show();
                }

                if (progressDialog != null) {
                    progressDialog.dismiss(NoticeSeenActivity.this);
                }
            }

            @Override
            public void b(b_2<o> call, Throwable t) {
                Toast.makeText(NoticeSeenActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss(NoticeSeenActivity.this);
                }
            }
        });
    }
}
