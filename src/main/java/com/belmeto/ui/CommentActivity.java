/*
 * Shows the comment thread for one work item or notice and lets the user add comments, delete
 * comments and replies, or open ReplyCommentActivity to reply or edit. onCreate reads the intent
 * extras into fields, works out commentOn, sets up the views and calls loadComments. Add and
 * delete requests show loadingDialog, and on success call loadComments again, which rebuilds the
 * adapter list and dismisses the dialog. Every request shares commentOn, dbCon and workId, and
 * takes the user type from PrefUtils to choose LoggedInId. onResume reloads, so changes made on
 * the reply screen appear when the user comes back.
 */
package com.belmeto.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.belmeto.Fragment.ApprovedWorkFragment;
import com.belmeto.Fragment.PreviousWorkFragment;
import com.belmeto.R;
import com.belmeto.adapter.BooleanTypeAdapter;
import com.belmeto.adapter.CommentAdapter;
import com.belmeto.api.ApiClient;
import com.belmeto.model.Comment;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.DateUtils;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;

import core.network.NetworkChecker;
import core.ui.base.BaseActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 * Displays the Comments..
 *
 */
public class CommentActivity extends BaseActivity {

    /**
     * ButterKnife.bind in onCreate fills these view fields, so they are null before that call.
     */
    @BindView(R.id.toolbar)
    Toolbar mActionBarToolbar;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.layoutNoRecord)
    RelativeLayout mLayoutNoRecord;
    @BindView(R.id.txtEmpty)
    TextView mTxtEmpty;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeLayout;
    @BindView(R.id.edtAddComment)
    EditText mEdtAddComment;
    @BindView(R.id.imgAddComment)
    ImageView mImgAddComment;
    @BindView(R.id.imgHW)
    ImageView mImgHW;
    /**
     * Starts as an empty string, so the equalsIgnoreCase checks in onCreate never run on null,
     * even when the intent carries no CALL_FROM extra.
     */
    private String callFrom = "";
    /**
     * Id of the item whose comments are shown. Bundle.getInt gives 0 when the WORK_ID extra is
     * missing, and 0 is then sent as "Id".
     */
    private int workId;
    private ArrayList<Comment> comments;
    private CommentAdapter commentAdapter;
    private LoadingDialog loadingDialog;
    private CheckBox isPublicCheckBox;
    /**
     * Follows the checkbox through its listener. It stays true unless a user of type 2 unchecks
     * the box, and it is only sent for that user type.
     */
    private boolean isPublic =true;


    /**
     * Set once in onCreate to either "work" or "notice". It is sent as "CommentOn" in every
     * request and passed to ReplyCommentActivity as CALL_FROM.
     */
    private String commentOn="";

    /**
     * When true, new comments are posted under teacherId with user type 3 instead of the stored
     * user's ids.
     */
    private boolean isAdmin;
    private String teacherId;

    /**
     * Connection value sent as "DbCon" with every request. It comes from the intent, or from
     * PrefUtils when the extras lack it.
     */
    private String dbCon;
    /**
     * True when the intent had a comment_from key. Only then does onCreateOptionsMenu add the info
     * item.
     */
    private boolean fromMessage=false;

    private String classId;
    /**
     * Replaced by the intent extras in onCreate, and again by a fresh bundle when the info item is
     * tapped.
     */
    private Bundle extras = new Bundle();


    @Override
    protected int getLayoutResId() {
        // Layout resource for this screen, handed to BaseActivity.
        return R.layout.activity_comment;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate and before any @BindView field is touched below.
        ButterKnife.bind(this);

        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActionBarToolbar.setNavigationIcon(AppUtils.getDrawable(this,R.drawable.ic_up));
            mActionBarToolbar.setTitle("Comments");
        }


        // newDrawable().mutate() gives a separate copy, so the MULTIPLY colour filter tints only
        // this icon and not other users of the same drawable resource.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.comments).getConstantState().newDrawable().mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#aa6eab"), PorterDuff.Mode.MULTIPLY));
        // View.setBackground exists only from API 16. Older devices get the tinted drawable as the
        // image instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mImgHW.setBackground(drawable);
        } else {
            mImgHW.setImageDrawable(drawable);
        }

        mTxtEmpty.setText("Comments not found.");

        extras = new Bundle();

        Intent intent = getIntent();
        // getExtras can return null, which is why every read below sits inside the null check.
        // With no extras, dbCon stays null and callFrom stays "".
        extras = intent.getExtras();
        if(extras != null) {
            if (extras.containsKey("belmeto.intent.extra.is_admin")) {
                isAdmin = extras.getBoolean("belmeto.intent.extra.is_admin");
            }

            if (extras.containsKey("belmeto.intent.extra.TEACHER_ID")) {
                teacherId = extras.getString("belmeto.intent.extra.TEACHER_ID");
            }

            if (extras.containsKey("belmeto.intent.extra.dbcon")) {
                dbCon = extras.getString("belmeto.intent.extra.dbcon");
            }
            else
            {
                // The preference fallback applies only when extras exist but lack the dbcon key.
                dbCon=PrefUtils.getDbCon(this);
            }

            if (extras.containsKey("belmeto.intent.extra.comment_from")) {
                // Only the presence of the key matters here; its value is never read.
                fromMessage=true;
            }

            if (extras.containsKey("belmeto.intent.extra.CLASS_ID")) {
                classId=extras.getString("belmeto.intent.extra.CLASS_ID");
            }

            callFrom = extras.getString("belmeto.intent.extra.CALL_FROM", "");
            workId = extras.getInt("belmeto.intent.extra.WORK_ID");
        }

        // Two fragment class names and the literals "work" and "Homework" select "work", compared
        // case-insensitively. Anything else, including the default "", selects "notice". For
        // example, callFrom "homework" gives "work".
        if ((!TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase(PreviousWorkFragment.class.getSimpleName()))||(!TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase(ApprovedWorkFragment.class.getSimpleName()))||(callFrom.equalsIgnoreCase("work"))||(callFrom.equalsIgnoreCase("Homework")))
        {
            commentOn ="work";
        }else {
            commentOn ="notice";
        }


        // One dialog instance is reused by submit and delete. loadComments only dismisses it and
        // never shows it.
        loadingDialog = new LoadingDialog(this, "Please wait...");

        comments = new ArrayList<>();

        setupRecyclerView();

       // Looked up by hand rather than bound. It must be assigned before loadComments, because the
       // load callback calls setChecked on it.
       isPublicCheckBox =(CheckBox) findViewById(R.id.chkIsPublic);
       isPublicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton compoundButton, boolean complete) {
               // The second parameter is the new checked state, copied straight into isPublic.
               isPublic=complete;
           }
       });

        // The public/private choice is offered only to user type 2. This matches submitComment,
        // which sends isPublic only for that type and true for everyone else.
        if(PrefUtils.getUserTypeId(this)==2)
        {
            isPublicCheckBox.setVisibility(View.VISIBLE);
        }else {
            isPublicCheckBox.setVisibility(View.GONE);
        }

        // ADJUST_RESIZE shrinks the layout so the input row stays above the keyboard.
        // ALWAYS_HIDDEN keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mEdtAddComment.addTextChangedListener(new TextWatcher() {


            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Turns the send icon grey for empty text and active otherwise. The check is
            // untrimmed, so spaces alone show the active icon, although onClick still rejects
            // them.
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
                if (charSequence.toString().isEmpty()) {
                    mImgAddComment.setImageResource(R.drawable.ic_approved_grey);
                } else {
                    mImgAddComment.setImageResource(R.drawable.ic_approved);
                }
            }
        });
        // First load of the list. onResume runs after onCreate as well and calls loadComments too,
        // so the first display starts two requests.
        loadComments();


        if (mSwipeLayout != null) {
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshComments();
                }
            });
            // setProgressViewOffset is used only from KitKat. It places the spinner between 0 and
            // 200 pixels from the top.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mSwipeLayout.setProgressViewOffset(false, 0, 200);
            }
            mSwipeLayout.setColorSchemeResources(getSwipeColors());
            mSwipeLayout.setDistanceToTriggerSync(getSwipeTriggerDistance());
        }
    }

    /**
     * Hook first, then reload. loadComments stops the spinner in every branch, including the
     * no-network return.
     */
    protected void onRefreshComments() {
        setupSwipeLayout(mSwipeLayout);
        loadComments();
    }

    /**
     * Empty hook for subclasses to adjust the swipe layout before each pull-to-refresh reload.
     */
    protected void setupSwipeLayout(SwipeRefreshLayout mSwipeLayout) {
    }

    protected int[] getSwipeColors() {
        // Colour resources the refresh spinner cycles through in order.
        return new int[]{R.color.theme_primary, R.color.theme_primary, R.color.theme_primary_dark, R.color.theme_primary};

    }

    protected int getSwipeTriggerDistance() {
        // Converts 64 dp to pixels. On a screen with density 2.0 the pull must travel 128 pixels
        // to trigger a refresh.
        return (int) (64 * getResources().getDisplayMetrics().density);
    }

    public void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);

        // The adapter reports taps through this listener. onCommentClick handles top-level comment
        // actions, and onReplyClick handles reply, edit and sub-comment actions.
        commentAdapter = new CommentAdapter(this, new CommentAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(View view, final Comment contact, int position) {
                switch (view.getId()) {
                    // Asks for confirmation first. The network is checked only when "Yes" is
                    // pressed, because deleteComment itself does not check it.
                    case R.id.textDeleteComment:
                        final AlertDialog.Builder aBuilder = new AlertDialog.Builder(CommentActivity.this);
                        aBuilder.setTitle("Confirm");
                        aBuilder.setMessage("Do you want to delete comment ?");
                        aBuilder.setNegativeButton("No", null);
                        aBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (NetworkChecker.isNetworkAvailable(CommentActivity.this)) {
                                    deleteComment(contact.getId());
                                } else {
                                    Toast.makeText(CommentActivity.this, "No network connection.Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        AlertDialog aDialog = aBuilder.create();
                        aDialog.show();
                        break;
                }
            }

            @Override
            public void onReplyClick(View view, final Comment contact, int position, View rootView, String subCommentId, String subUserTypeId, final JsonObject subContact) {
                switch (view.getId()) {

                    case R.id.textReplyComment:
                        Intent intentReplyComment = new Intent(CommentActivity.this, ReplyCommentActivity.class);
                        // comment_from true tells ReplyCommentActivity to post a reply to this
                        // comment. The update case below sends false for the same comment id.
                        intentReplyComment.putExtra("belmeto.intent.extra.comment_from", true);
                        intentReplyComment.putExtra("belmeto.intent.extra.name", contact.getUser().getName());
                        intentReplyComment.putExtra("belmeto.intent.extra.comment_name", contact.getCommentText());
                        intentReplyComment.putExtra(AppUtils.EXTRA_IMAGE, contact.getUser().getPhotoPath(CommentActivity.this));
                        intentReplyComment.putExtra("belmeto.intent.extra.CALL_FROM",commentOn);
                        intentReplyComment.putExtra("belmeto.intent.extra.dbcon",dbCon);
                        intentReplyComment.putExtra("belmeto.intent.extra.ID", contact.getId());
                        intentReplyComment.putExtra("belmeto.intent.extra.is_admin",isAdmin);
                        intentReplyComment.putExtra("belmeto.intent.extra.TEACHER_ID", teacherId);
                        startActivity(intentReplyComment);
                        break;

                    case R.id.textUpdateComment:
                        // Edits the top-level comment. Unlike the reply case it passes no is_admin
                        // or TEACHER_ID extras.
                        Intent IntentReply = new Intent(CommentActivity.this, ReplyCommentActivity.class);
                        IntentReply.putExtra("belmeto.intent.extra.comment_from", false);
                        IntentReply.putExtra("belmeto.intent.extra.name", contact.getUser().getName());
                        IntentReply.putExtra("belmeto.intent.extra.comment_name", contact.getCommentText());
                        IntentReply.putExtra(AppUtils.EXTRA_IMAGE, contact.getUser().getPhotoPath(CommentActivity.this));
                        IntentReply.putExtra("belmeto.intent.extra.CALL_FROM",commentOn);
                        IntentReply.putExtra("belmeto.intent.extra.dbcon",dbCon);
                        IntentReply.putExtra("belmeto.intent.extra.ID", contact.getId());
                        startActivity(IntentReply);
                        break;

                    // Deletes one reply. The id is taken from the reply's JSON "SubId" rather than
                    // from the parent Comment.
                    case R.id.textDeleteCommentRep:
                        final AlertDialog.Builder aBuilder1 = new AlertDialog.Builder(CommentActivity.this);
                        aBuilder1.setTitle("Confirm");
                        aBuilder1.setMessage("Do you want to delete comment ?");
                        aBuilder1.setNegativeButton("No", null);
                        aBuilder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (NetworkChecker.isNetworkAvailable(CommentActivity.this)) {
                                    deleteSubComment(subContact.get("SubId").getAsString());
                                } else {
                                    Toast.makeText(CommentActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        AlertDialog aDialog1 = aBuilder1.create();
                        aDialog1.show();
                        break;

                    case R.id.textEditCommentRep:
                        // Defaults used when the reply's user details are JSON null. In that case
                        // scId also stays "", because SubId is read only inside the check below.
                        String subName = "";
                        String image = "";
                        String scId = "";

                        if (!subContact.get("SubUserDetails").isJsonNull()) {
                            JsonObject subContact1 = subContact.get("SubUserDetails").getAsJsonObject();
                            if (!subContact1.get("PhotoPath").isJsonNull()) {
                                image = subContact1.get("PhotoPath").getAsString();
                            }
                            if (!subContact1.get("Name").isJsonNull()) {
                                subName = subContact1.get("Name").getAsString();
                            }
                            if (!subContact.get("SubId").isJsonNull()) {
                                scId = subContact.get("SubId").getAsString();
                            }
                        }

                        Intent intentReply = new Intent(CommentActivity.this, ReplyCommentActivity.class);
                        intentReply.putExtra("belmeto.intent.extra.name", subName);
                        // The reply text is read without a null check, unlike the name and photo
                        // fields above.
                        intentReply.putExtra("belmeto.intent.extra.comment_name", subContact.get("SubCommentText").getAsString());
                        intentReply.putExtra(AppUtils.EXTRA_IMAGE, image);
                        intentReply.putExtra("belmeto.intent.extra.CALL_FROM",commentOn);
                        intentReply.putExtra("belmeto.intent.extra.ID", scId);
                        // is_subcomment marks the target as a reply, so its scId is used rather
                        // than a top-level comment id.
                        intentReply.putExtra("belmeto.intent.extra.is_subcomment", true);
                        intentReply.putExtra("belmeto.intent.extra.is_admin",isAdmin);
                        intentReply.putExtra("belmeto.intent.extra.TEACHER_ID", teacherId);
                        startActivity(intentReply);
                        break;
                }
            }
        });

        LinearLayoutManager Manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // stackFromEnd anchors the list to the bottom, so the last comments sit next to the input
        // row.
        Manager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(Manager);
        // Adds the still-empty initial list. loadComments later clears the adapter and fills it
        // with a new list.
        commentAdapter.addItems(comments);
        mRecyclerView.setAdapter(commentAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    @OnClick(R.id.imgAddComment)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgAddComment:
                // Whitespace-only input is rejected here, but the untrimmed text is what gets
                // sent. The keyboard is hidden before the request so the list has room.
                if (!TextUtils.isEmpty(mEdtAddComment.getText().toString().trim())) {
                    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mEdtAddComment.getWindowToken(), 0);

                    submitComment();

                } else {
                    Toast.makeText(this, "Please enter the comment.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Posts the typed text as a new comment for workId. On success it clears the input and reloads
     * the whole list rather than inserting the new item locally.
     */
    public void submitComment() {
        if (!NetworkChecker.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // Every callback branch below dismisses this dialog before showing any message.
        loadingDialog.show();

        JsonObject objComm = new JsonObject();
        objComm.addProperty("Comment", mEdtAddComment.getText().toString());
        objComm.addProperty("CommentOn", commentOn);
        objComm.addProperty("DbCon", dbCon);
        objComm.addProperty("Id", workId);
        // Only user type 2 controls visibility. For all other types IsPublic is always true,
        // whatever the hidden checkbox holds.
        objComm.addProperty("IsPublic",PrefUtils.getUserTypeId(this)==2?isPublic:true);
        // Admin mode posts as the teacher passed in the intent, with a fixed UserTypeId of 3,
        // ignoring the stored user type.
        if(isAdmin)
        {
            objComm.addProperty("LoggedInId", teacherId);
            objComm.addProperty("UserTypeId", 3);
        }
        else
        {
            // User type 2 posts with the parent id, and every other type with the teacher id.
            objComm.addProperty("LoggedInId", PrefUtils.getUserTypeId(this)==2? PrefUtils.getParentId(this): PrefUtils.getTeacherId(this));
            objComm.addProperty("UserTypeId", PrefUtils.getUserTypeId(this));
        }

        objComm.addProperty("SchoolCode", PrefUtils.getSchoolCode(this));
        objComm.addProperty("SchoolId", PrefUtils.getSchoolId(this));
        objComm.addProperty("StudentId", PrefUtils.getStudentId(this));

        ApiClient.getInstance(this).getService().addComment(AppUtils.getAuthToken(this), objComm).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (loadingDialog != null) {
                            loadingDialog.dismissSafely(CommentActivity.this);
                        }
                        // Counts as success only when both Status is "Success" and Message is
                        // "SUCCESS", compared case-insensitively. Otherwise the server's Message
                        // is shown and the typed text is kept.
                        if (response.body().get("Status").getAsString().
                                equalsIgnoreCase("Success") && response.body().get("Message").getAsString().
                                equalsIgnoreCase("SUCCESS")) {

                            mEdtAddComment.setText("");
                            loadComments();

                        } else {
                            Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismissSafely(CommentActivity.this);
                        }
                        Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely(CommentActivity.this);
                    }
                    Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely(CommentActivity.this);
                }
                Toast.makeText(CommentActivity.this, CommentActivity.this.getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes a top-level comment by id and reloads the list on success. Callers check the network
     * first. The dialog is shown here and dismissed in every callback branch.
     */
    public void deleteComment(String id) {
        loadingDialog.show();

        JsonObject objDeleteComment = new JsonObject();
        objDeleteComment.addProperty("CommentId", id);
        objDeleteComment.addProperty("CommentOn", commentOn);
        objDeleteComment.addProperty("DbCon", dbCon);
        // Same LoggedInId rule as submitComment without the admin branch: parent id for type 2,
        // teacher id otherwise.
        objDeleteComment.addProperty("LoggedInId", PrefUtils.getUserTypeId(this)==2? PrefUtils.getParentId(this): PrefUtils.getTeacherId(this));
        objDeleteComment.addProperty("UserTypeId", PrefUtils.getUserTypeId(this));

        ApiClient.getInstance(this).getService().deleteComment(AppUtils.getAuthToken(this), objDeleteComment).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (loadingDialog != null) {
                            loadingDialog.dismissSafely(CommentActivity.this);
                        }

                        // Only Status is checked here, unlike submitComment, which also checks
                        // Message.
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            Toast.makeText(getApplicationContext(), "Comment deleted successfully.", Toast.LENGTH_SHORT).show();
                            loadComments();

                        } else {
                            Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismissSafely(CommentActivity.this);
                        }
                        Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely(CommentActivity.this);
                    }
                    Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely(CommentActivity.this);
                }
                Toast.makeText(CommentActivity.this, CommentActivity.this.getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as deleteComment, but sends the id as "SubCommentId" to the deleteSubComment
     * endpoint.
     */
    public void deleteSubComment(String id) {
        loadingDialog.show();

        JsonObject objDeleteSubComment = new JsonObject();
        objDeleteSubComment.addProperty("SubCommentId", id);
        objDeleteSubComment.addProperty("CommentOn", commentOn);
        objDeleteSubComment.addProperty("DbCon", dbCon);
        objDeleteSubComment.addProperty("LoggedInId", PrefUtils.getUserTypeId(this)==2? PrefUtils.getParentId(this): PrefUtils.getTeacherId(this));
        objDeleteSubComment.addProperty("UserTypeId", PrefUtils.getUserTypeId(this));

        ApiClient.getInstance(this).getService().deleteSubComment(AppUtils.getAuthToken(this), objDeleteSubComment).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (loadingDialog != null) {
                            loadingDialog.dismissSafely(CommentActivity.this);
                        }

                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            Toast.makeText(getApplicationContext(), "Comment deleted successfully.", Toast.LENGTH_SHORT).show();
                            loadComments();

                        } else {
                            Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismissSafely(CommentActivity.this);
                        }
                        Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely(CommentActivity.this);
                    }
                    Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely(CommentActivity.this);
                }
                Toast.makeText(CommentActivity.this, CommentActivity.this.getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches all comments for workId and replaces the adapter contents. It never shows
     * loadingDialog itself, but it dismisses a dialog left open by a caller and always stops the
     * swipe spinner.
     */
    public void loadComments() {
        if (!NetworkChecker.isNetworkAvailable(this)) {
            mSwipeLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject objLoadComments = new JsonObject();
        objLoadComments.addProperty("CommentOn", commentOn);
        objLoadComments.addProperty("DbCon", dbCon);
        objLoadComments.addProperty("Id", workId);
        // The rule here differs from submit and delete: type 3 sends the teacher id and every
        // other type the parent id. Type 1, for example, loads with the parent id but posts with
        // the teacher id.
        objLoadComments.addProperty("LoggedInId", PrefUtils.getUserTypeId(this)==3? PrefUtils.getTeacherId(this): PrefUtils.getParentId(this));
        objLoadComments.addProperty("UserTypeId", PrefUtils.getUserTypeId(this));

        ApiClient.getInstance(this).getService().getComments(AppUtils.getAuthToken(this), objLoadComments).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            // Resets the checkbox after each successful load. Its listener runs
                            // and puts isPublic back to true.
                            isPublicCheckBox.setChecked(true);
                            JsonArray commentList = new JsonArray();
                            // A JSON null "Comments" leaves an empty array, which leads to the
                            // no-record view below.
                            if (!response.body().get("Comments").isJsonNull()) {
                                commentList = response.body().getAsJsonArray("Comments");
                            }
                            if (commentList.size() > 0) {
                                // A new list is built on each load, so repeated loads do not pile
                                // up duplicates.
                                comments = new ArrayList<>();
                                Comment comment = null;

                                GsonBuilder builder = new GsonBuilder();
                                // Lenient parsing, plus BooleanTypeAdapter for primitive boolean
                                // fields, lets server values that do not match strict Gson decode
                                // into Comment.
                                builder.setLenient();
                                builder.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                                Gson gson = builder.create();

                                for (int i = 0; i < commentList.size(); i++) {
                                    JsonObject contactObj = commentList.get(i).getAsJsonObject();
                                    comment = gson.fromJson(contactObj, Comment.class);
                                    // Runs of whitespace become single spaces first, because the
                                    // input pattern expects exactly one space between fields. The
                                    // result is reformatted for display.
                                    comment.setCommentDate(DateUtils.formatDate("MMM dd yyyy hh:mma", comment.getCommentDate().replaceAll("\\s+", " "), "MMM dd, yyyy  hh:mmaa"));
                                    // Replies are stored as raw JSON text; the adapter later reads
                                    // fields such as SubId and SubCommentText from it.
                                    comment.setReply(contactObj.get("Reply").getAsJsonArray().toString());
                                    comments.add(comment);
                                }
                                commentAdapter.clearItems();
                                commentAdapter.addItems(comments);
                                commentAdapter.notifyDataSetChanged();
                                mLayoutNoRecord.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                // An empty result only hides the list. The adapter keeps its
                                // previous items until a non-empty load clears them.
                                mLayoutNoRecord.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }

                            if (loadingDialog != null) {
                                loadingDialog.dismissSafely(CommentActivity.this);
                            }
                            mSwipeLayout.setRefreshing(false);
                        } else {
                            if (loadingDialog != null) {
                                if (loadingDialog.isShowing()) {
                                    // This branch dismisses only when the dialog is showing,
                                    // instead of calling dismissSafely like the other branches.
                                    loadingDialog.dismiss();
                                }
                            }
                            mSwipeLayout.setRefreshing(false);
                            Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismissSafely(CommentActivity.this);
                        }
                        mSwipeLayout.setRefreshing(false);
                        Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely(CommentActivity.this);
                    }
                    mSwipeLayout.setRefreshing(false);
                    Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely(CommentActivity.this);
                }
                mSwipeLayout.setRefreshing(false);
                Toast.makeText(CommentActivity.this, CommentActivity.this.getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The info icon appears only when the screen was opened with a comment_from extra. Its
        // item id 1 is handled in onOptionsItemSelected.
        if(fromMessage)
        {
            menu.add(Menu.NONE, 1, 1, "").setIcon(getResources().getDrawable(R.drawable.info)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case 1:
                Intent idetail = new Intent(CommentActivity.this, NotificationViewActivity.class);
                // Overwrites the extras field with a new bundle for the next screen. The intent
                // values were already copied into fields in onCreate.
                extras = new Bundle();
                extras.putString("belmeto.intent.extra.ID", String.valueOf(1));
                extras.putString("belmeto.intent.extra.NOTICE_TYPE", "Notice");
                extras.putString("belmeto.intent.extra.comment_from", "message");
                extras.putString("belmeto.intent.extra.CLASS_ID", classId);
                extras.putString("belmeto.intent.extra.SUBID", PrefUtils.getSchoolId(CommentActivity.this));
                extras.putString("belmeto.intent.extra.STUDENT_ID", PrefUtils.getStudentId(CommentActivity.this));
                idetail.putExtras(extras);
                startActivity(idetail);
                break;
        }

        // Both handled cases still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if a request is still pending, so it does not stay attached to the
        // closing window.
        if (loadingDialog != null) {
            loadingDialog.dismissSafely(CommentActivity.this);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so replies and edits made in ReplyCommentActivity
        // appear without a manual refresh.
        loadComments();

    }
}
