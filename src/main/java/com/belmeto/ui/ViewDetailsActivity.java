/*
 * Shows one homework item or notice and lets the user act on it, depending on who opened it and
 * the stored user type. When the intent carries the whole item as extras, onCreate fills the views
 * directly; when it carries only an ID extra, the item is fetched with loadWork or loadNotice.
 * Both routes end in addImages, which builds clickable attachment tiles. Buttons and toolbar items
 * start Retrofit calls that mostly share progressDialog and, on success, may set refreshNeeded and
 * finish. Attachments and solutions are downloaded by AsyncTasks into a BelmeTo folder on external
 * storage and opened through a FileProvider content URI.
 */
package com.belmeto.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.belmeto.Fragment.ApprovedWorkFragment;
import com.belmeto.Fragment.HomeworkNoticeFragment;
import com.belmeto.Fragment.PreviousNoticeFragment;
import com.belmeto.Fragment.PreviousWorkFragment;
import com.belmeto.R;
import com.belmeto.adapter.BooleanTypeAdapter;
import com.belmeto.api.ApiClient;
import com.belmeto.model.AttachmentModel;
import com.belmeto.model.HomeworkItem;
import com.belmeto.model.Notice;
import com.belmeto.model.Recipient;
import com.belmeto.ui.widget.CircleImageView;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.DateUtils;
import com.belmeto.utils.FileDownloader;
import com.belmeto.utils.LoadingDialog;
import com.belmeto.utils.PrefUtils;

import core.ui.base.BaseActivity;
import core.network.NetworkChecker;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewDetailsActivity extends BaseActivity {
    /**
     * Static, so it outlives this instance. onCreate resets it to false, and only a successful
     * update, delete, approve or reject sets it to true. It is public so other classes can read it
     * once this screen has closed.
     */
    public static boolean refreshNeeded;
    /**
     * Comes from the is_work_submitted extra or from loadWork. It chooses the label of the submit
     * button and is passed on unchanged to SubmitHomeworkActivity.
     */
    private boolean isWorkSubmitted;

    /**
     * ButterKnife sends clicks from all seven listed view ids to this method once ButterKnife.bind
     * has run in onCreate, and the view id selects the branch.
     */
    @OnClick({R.id.btnCancel, R.id.btnSave, R.id.btnSubmitHomework, R.id.img_copy, R.id.textDownload, R.id.imgYouTube, R.id.imgStudyLink})
    public void onClick(View view) {
        Intent in;
        switch (view.getId()) {
            case R.id.btnCancel:
                // The button's label decides the action and is compared ignoring case. The
                // fallback branch of onCreate labels it "Reject". With any other label the tap
                // just closes the screen.
                if (mBtnCancel.getText().toString().equalsIgnoreCase("Reject")) {
                    rejectWork();
                } else {
                    finish();
                }
                break;

            case R.id.btnSave:
                // The save button uses the same label dispatch. "Approve" comes from onCreate's
                // fallback branch and "Update" from the approval-status 0 case of
                // PreviousWorkFragment. With any other label the tap does nothing.
                if (mBtnSave.getText().toString().equalsIgnoreCase("Approve")) {
                    approveWork();

                } else if (mBtnSave.getText().toString().equalsIgnoreCase("Update")) {
                    updateDescription();
                }
                break;
            // Passes workId and isWorkSubmitted under the same extra keys this screen reads in
            // onCreate, so the submit screen gets the work in the same form.
            case R.id.btnSubmitHomework:
                in = new Intent(ViewDetailsActivity.this, SubmitHomeworkActivity.class)
                        .putExtra("belmeto.intent.extra.WORK_ID", workId)
                        .putExtra("belmeto.intent.extra.is_work_submitted", isWorkSubmitted);
                startActivity(in);
                break;
            case R.id.img_copy:
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The edit field's current text is used as both the clip's label and its content.
                // The field is hidden in read-only modes, but its text is still set from the
                // extras.
                ClipData myClip = ClipData.newPlainText(mEdtContent.getText().toString(), mEdtContent.getText().toString());
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(ViewDetailsActivity.this, "Text copied.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.textDownload:
                File file;
                // The file is looked up in the same BelmeTo folder that the download tasks
                // write to.
                if (solutionFileName.contains(".pdf")) {
                    file = new File(Environment.getExternalStorageDirectory() + "/BelmeTo/" + solutionFileName);
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + "/BelmeTo/" + solutionFileName);
                }
                // An existing file is opened at once. Otherwise the file is downloaded, and
                // DownloadSolutionTask opens it when done. A failed download deletes its file, so
                // a broken download is not later opened here as if it were complete.
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FileProvider accepts only an authority that matches a provider declared in
                    // the manifest, built here as the package name plus ".provider". getMimeType
                    // picks the type from the part of the name after the last dot.
                    intent.setDataAndType(FileProvider.getUriForFile(ViewDetailsActivity.this,
                            getApplicationContext()
                                    .getPackageName() + ".provider", file), getMimeType(file.getName()));
                    // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                    // The read grant lets the viewer open the content URI without needing its own
                    // storage permission.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    List<ResolveInfo> infos;
                    // Checking for a matching activity first avoids the ActivityNotFoundException
                    // that startActivity throws when no app can handle the intent. An empty result
                    // shows a toast instead.
                    infos = getPackageManager().queryIntentActivities(intent, 0);
                    // Replaces the process VM policy with a newly built one that has no checks
                    // switched on. This runs on every open, just before the viewer is started.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    if (infos.size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Offline, only a toast is shown, and the return leaves onClick without
                    // reaching the break.
                    if (NetworkChecker.isConnected(ViewDetailsActivity.this)) {
                        // Only names containing ".pdf" or ".doc" are fetched, from the UploadedPdf
                        // folder under the base URL. A name such as "answers.docx" matches ".doc".
                        // Any other name falls through with no download and no message.
                        if (solutionFileName.contains(".pdf")) {
                            new DownloadSolutionTask().execute(
                                    PrefUtils.getBaseUrl(this) + "UploadedPdf/" + solutionFileName, solutionFileName);
                        } else if (solutionFileName.contains(".doc")) {
                            new DownloadSolutionTask().execute(
                                    PrefUtils.getBaseUrl(this) + "UploadedPdf/" + solutionFileName, solutionFileName);
                        }
                    } else {
                        Toast.makeText(ViewDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                break;

            case R.id.imgYouTube:
                in = new Intent(ViewDetailsActivity.this, VideoActivity.class);
                // Passes the id read from the EXTRA_VIDEO_ID extra. onCreate hides this icon when
                // that extra was absent, so the empty default is not sent from a visible icon.
                in.putExtra("con_is_video_id", videoId);
                startActivity(in);
                break;

            case R.id.imgStudyLink:
                // URLUtil.isValidUrl checks only for a recognised scheme prefix such as http or
                // https. Any link that passes is handed to whatever app handles ACTION_VIEW for
                // it, while an empty or scheme-less string shows the toast.
                if (URLUtil.isValidUrl(studyLinkUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(studyLinkUrl));
                    startActivity(intent);
                } else {
                    Toast.makeText(ViewDetailsActivity.this, "URL is not valid.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Downloads the homework solution into BelmeTo and opens it when done. The parameters
     * are the URL and then the file name. The result is the downloader's status string, or empty
     * when the path check fails or an exception is thrown.
     */
    private class DownloadSolutionTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                String url = params[0];
                String fileName = params[1];
                String dirPath = Environment.getExternalStorageDirectory().toString();
                File dir = new File(dirPath, "BelmeTo");
                // mkdir creates only the BelmeTo folder itself, and its false return when the
                // folder already exists is ignored.
                dir.mkdir();
                File file = new File(dir, fileName);
                // A name such as "../x.pdf" or one that resolves outside BelmeTo stops the
                // task here with an empty result. onPostExecute then reports a download error.
                // Nothing is created or downloaded in that case.
                if (!isInDirectory(dir, file)) {
                    return result;
                }
                try {
                    // A failure here is only printed, and the download is still attempted.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileDownloader downloader = new FileDownloader();
                // The downloader's string is compared with "OK" here and again in onPostExecute,
                // so any other value counts as a failure.
                result = downloader.download(url, file);

                // A failed download removes whatever was written. This way the exists() checks in
                // onClick and onCreate offer a new download instead of opening a broken file. The
                // path is rebuilt from the storage root and the name, which is the same location
                // as the file above.
                if (!result.equals("OK")) {
                    file = new File(Environment.getExternalStorageDirectory() + "/BelmeTo/" + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }

            } catch (Exception e) {
                // Any exception, including the IOException that isInDirectory can throw, ends
                // here. The result keeps its last value: empty if the failure came before the
                // download, otherwise the downloader's string.
                e.printStackTrace();
            }
            return result;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            // onPreExecute showed the dialog. The null and isShowing checks keep dismiss from
            // running on a dialog that is not up.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On success the solution link is relabelled and the file is opened at once, using the
            // same viewer lookup as onClick. The path comes from the activity field
            // solutionFileName, not from the task's own parameters.
            if (result.equalsIgnoreCase("OK")) {
                Toast.makeText(ViewDetailsActivity.this, "File Downloaded", Toast.LENGTH_SHORT).show();
                mTxtDownloadSolution.setText("Click here to view solution");
                File file;
                if (solutionFileName.contains(".pdf")) {
                    file = new File(Environment.getExternalStorageDirectory() + "/BelmeTo/" + solutionFileName);
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + "/BelmeTo/" + solutionFileName);
                }
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(ViewDetailsActivity.this,
                            getApplicationContext()
                                    .getPackageName() + ".provider", file), getMimeType(file.getName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    List<ResolveInfo> infos;
                    infos = getPackageManager().queryIntentActivities(intent, 0);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    if (infos.size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                    }
                }
                super.onPostExecute(result);
            } else {
                // Any result other than "OK", including the empty result from a failed path check,
                // gives this toast, and the label stays on download.
                Toast.makeText(ViewDetailsActivity.this, "Error in downloading the file, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts. The shared dialog stays up
            // until onPostExecute, whatever the result.
            progressDialog.show();
            super.onPreExecute();
        }

    }

    /**
     * Downloads an attachment into BelmeTo the same way as DownloadSolutionTask but is started
     * from attachment taps in addImages. Its parameters are the URL and then the file name, and
     * the name is kept in a field for onPostExecute.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes writes made in
         * doInBackground visible to onPostExecute. The empty default keeps the name non-null if
         * doInBackground fails before it reads its parameters.
         */
        String fileName = "";

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                String url = params[0];
                fileName = params[1];
                String dirPath = Environment.getExternalStorageDirectory().toString();
                File dir = new File(dirPath, "BelmeTo");
                dir.mkdir();
                File file = new File(dir, fileName);
                // Same containment check as in DownloadSolutionTask. A name that resolves outside
                // BelmeTo gives an empty result, and onPostExecute reports a download error.
                if (!isInDirectory(dir, file)) {
                    return result;
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileDownloader downloader = new FileDownloader();
                result = downloader.download(url, file);

                // As in the solution task, a failed download deletes its file so the exists()
                // check in addImages' tap handler does not open a partial file.
                if (!result.equals("OK")) {
                    file = new File(Environment.getExternalStorageDirectory() + "/BelmeTo/" + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result.equalsIgnoreCase("OK")) {
                Toast.makeText(ViewDetailsActivity.this, "File Downloaded", Toast.LENGTH_SHORT).show();
                // The solution link is relabelled only when the downloaded attachment has the same
                // name as solutionFileName. Other attachments leave the label alone.
                if (fileName.equals(solutionFileName))
                    mTxtDownloadSolution.setText("Click here to view solution");
                File file;
                if (fileName.contains(".pdf")) {
                    file = new File(Environment.getExternalStorageDirectory() + "/BelmeTo/" + fileName);
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + "/BelmeTo/" + fileName);
                }
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // Here the type is always application/pdf, whereas the solution task asks
                    // getMimeType for it.
                    intent.setDataAndType(FileProvider.getUriForFile(ViewDetailsActivity.this,
                            getApplicationContext()
                                    .getPackageName() + ".provider", file), ("application/pdf"));

                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    List<ResolveInfo> infos;
                    infos = getPackageManager().queryIntentActivities(intent, 0);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    if (infos.size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                    }
                }
                super.onPostExecute(result);
            } else {
                Toast.makeText(ViewDetailsActivity.this, "Error in downloading the file, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the shared dialog before the background work starts, and onPostExecute
            // dismisses it.
            progressDialog.show();
            super.onPreExecute();
        }

    }

    /**
     * Editable description field. It is made editable for the Update case, copied by the copy icon
     * and sent by updateDescription. In read-only modes it is hidden in favour of mTxtContent.
     */
    @BindView(R.id.edtContent)
    EditText mEdtContent;
    /**
     * Rebuilds the attachment strip. Each attachment gets an inflated tile whose icon depends on
     * its type. A tap plays audio, opens or downloads a document, or opens the image slider. A
     * null or empty list leaves the strip empty and does not touch the photo label or note.
     */
    private void addImages(ArrayList<AttachmentModel> list) {
        // Clearing first means a later call, for example from a load callback, replaces the tiles
        // instead of adding to them.
        mLinearImage.removeAllViews();

        // Collects only image URLs, in attachment order. The tap handlers capture this list, and
        // it is complete by the time any tap can happen, so the slider always gets every image.
        final ArrayList<String> images = new ArrayList<>();
        if (list != null && list.size() > 0) {
            txtDetailsPhoto.setVisibility(View.VISIBLE);
            txtNote.setVisibility(View.VISIBLE);
            int id = 0;

            for (int i = 0; i < list.size(); i++) {

                final AttachmentModel attachModel = list.get(i);
                String url = attachModel.getFileName();

                // Names that are not already valid URLs are made absolute: notices under
                // NoticeImages, everything else under WorkImages, each followed by the school
                // code. For example, "a.jpg" on a work becomes the base URL plus "WorkImages/",
                // the school code, "/a.jpg". Ignoring case lets both "notice" and "Notice" match.
                if (itemType.equalsIgnoreCase("Notice")) {
                    if (!URLUtil.isValidUrl(url)) {
                        url = PrefUtils.getBaseUrl(this) + "NoticeImages/" + PrefUtils.getSchoolCode(this) + "/" + url;
                    }
                } else {
                    if (!URLUtil.isValidUrl(url)) {
                        url = PrefUtils.getBaseUrl(this) + "WorkImages/" + PrefUtils.getSchoolCode(this) + "/" + url;
                    }
                }

                String type = attachModel.getType();
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.image_view_home_work, null);

                ImageView imageView = view.findViewById(R.id.imageviewMain);
                View imgCross = view.findViewById(R.id.btnCross);
                imgCross.setVisibility(View.GONE);

                // The view id records the attachment's position in the list, because id rises by
                // one for every attachment. The listener reads the position back with
                // finalList.get(view.getId()). With three attachments the ids are 0, 1 and 2.
                imageView.setId(id);
                id++;
                final ArrayList<AttachmentModel> finalList = list;
                // The slider gets only the images, so an image opens at its index among them,
                // which is how many images came before it.
                final int imageIndex = images.size();
                if (!TextUtils.isEmpty(type) || !TextUtils.isEmpty(url)) {
                    // Only the types jpg, jpeg, png and "image" join the slider list and load
                    // through Glide, with the gallery drawable as a placeholder, and spaces become
                    // %20 for that load. The types pdf and m4a get fixed icons. Other types keep
                    // the layout's default image.
                    if (type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("jpeg") || type.equalsIgnoreCase("png") || type.equalsIgnoreCase("image")) {
                        images.add(url);
                        imageView.setImageDrawable(AppUtils.getDrawable(this, R.drawable.gallery_info));
                        Glide.with(this).load(url.replace(" ", "%20")).into(imageView);
                    } else if (type.equalsIgnoreCase("pdf")) {
                        imageView.setImageDrawable(AppUtils.getDrawable(this, R.drawable.pdf));
                    } else if (type.equalsIgnoreCase("m4a")) {
                        imageView.setImageDrawable(AppUtils.getDrawable(this, R.drawable.ic_speaker));
                    }

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The type tests use contains, so "doc" also matches "docx". Audio is
                            // checked first, then documents, and anything else is treated as an
                            // image.
                            AttachmentModel attachments = finalList.get(view.getId());
                            if (attachments.getType().contains("m4a")) {
                                // The dialog is shown here, and both of playAudio's callbacks hide
                                // it.
                                progressDialog.show();
                                playAudio(attachments.getFileName());

                            } else if (attachments.getType().contains("pdf") || attachments.getType().contains("doc")) {

                                // The URL is built again here because the outer url is reassigned,
                                // and an anonymous class may capture only effectively final
                                // locals.
                                String url = attachments.getFileName();
                                if (itemType.equalsIgnoreCase("Notice")) {
                                    if (!URLUtil.isValidUrl(url)) {
                                        url = PrefUtils.getBaseUrl(ViewDetailsActivity.this) + "NoticeImages/" + PrefUtils.getSchoolCode(ViewDetailsActivity.this) + "/" + url;
                                    }
                                } else {
                                    if (!URLUtil.isValidUrl(url)) {
                                        url = PrefUtils.getBaseUrl(ViewDetailsActivity.this) + "WorkImages/" + PrefUtils.getSchoolCode(ViewDetailsActivity.this) + "/" + url;
                                    }
                                }
                                // A URL containing ".pdf" is opened from BelmeTo or downloaded
                                // into it. Anything else goes straight to an external viewer by
                                // its web address.
                                if (url.contains(".pdf")) {
                                    try {
                                        // The local file uses the attachment's raw file name, the
                                        // same name DownloadTask saves under, so a finished
                                        // download is found here on the next tap.
                                        File file = new File(Environment.getExternalStorageDirectory() + "/BelmeTo/" + attachments.getFileName());
                                        if (file.exists()) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);

                                            if (url.contains("pdf")) {
                                                intent.setDataAndType(FileProvider.getUriForFile(ViewDetailsActivity.this,
                                                        getApplicationContext()
                                                                .getPackageName() + ".provider", file), ("application/pdf"));
                                            } else if (url.contains("doc")) {
                                                intent.setDataAndType(FileProvider.getUriForFile(ViewDetailsActivity.this,
                                                        getApplicationContext()
                                                                .getPackageName() + ".provider", file), ("application/msword"));
                                            }

                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            List<ResolveInfo> infos;
                                            infos = getPackageManager().queryIntentActivities(intent, 0);
                                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                            StrictMode.setVmPolicy(builder.build());
                                            if (infos.size() > 0) {
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // Offline, only a toast is shown and nothing is
                                            // queued.
                                            if (NetworkChecker.isConnected(ViewDetailsActivity.this)) {
                                                if (url.contains(".pdf")) {
                                                    new DownloadTask().execute(url, attachments.getFileName());
                                                } else if (url.contains(".doc")) {
                                                    new DownloadTask().execute(url, attachments.getFileName());
                                                }
                                            } else {
                                                Toast.makeText(ViewDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Non-PDF documents are handed to another app as a remote URI,
                                    // with a type taken from the URL's last extension. If no app
                                    // can handle it, the caught exception becomes a toast.
                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(url), getMimeType(url));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(ViewDetailsActivity.this, "There is no application to view this document.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } else {
                                Intent in;
                                in = new Intent(ViewDetailsActivity.this, ImageSlideActivtiy.class)
                                        .putStringArrayListExtra("belmeto.intent.extra.IMAGES", images)
                                        .putExtra(AppUtils.EXTRA_POSITION, imageIndex);
                                startActivity(in);
                            }
                        }
                    });
                }
                // Every attachment gets a tile, including ones that got neither a type icon nor a
                // tap handler.
                mLinearImage.addView(view);
            }
        }
    }

    @BindView(R.id.imgYouTube)
    ImageView imgYouTube;
    @BindView(R.id.imgStudyLink)
    ImageView imgStudyLink;
    /**
     * Filled from the video and study-link extras. Both start empty and are read only by the
     * matching icon clicks.
     */
    private String videoId = "", studyLinkUrl = "";
    /**
     * Read from the is_admin extra and passed unchanged to CommentActivity.
     */
    private boolean isAdmin;
    /**
     * Names the screen or flow that opened this one. onCreate uses it to choose the mode and
     * itemType, and it is passed on to CommentActivity and the seen-list screens.
     */
    private String callFrom;
    /**
     * Set from the APPROVAL_STATUS extra read as a boolean, and forced to true for approval status
     * 0. It decides whether the delete item shows when canDelete is false, and whether the edit
     * field gets its touch listener.
     */
    private boolean isApproved;
    /**
     * Read from the TEACHER_ID extra and passed unchanged to CommentActivity.
     */
    private String teacherId;
    @BindView(R.id.txtprevievwImages)
    TextView txtDetailsPhoto;
    @BindView(R.id.txtNote)
    TextView txtNote;
    @BindView(R.id.txtTitle)
    TextView mTxtTitle;
    @BindView(R.id.btnSubmitHomework)
    Button btnSubmitHomework;
    @BindView(R.id.layoutFromDate)
    LinearLayout layoutFromDate;
    @BindView(R.id.txtFromDate)
    TextView mTxtFromDate;
    /**
     * Sends the edited description with the work id and DbCon. A Status of "Success" shows a
     * toast, sets refreshNeeded and RESULT_OK, and finishes. "OK" only hides the dialog, any other
     * status shows the server's Message, and an HTTP error shows its reason. Offline, only a toast
     * appears and nothing is sent.
     */
    private void updateDescription() {
        if (NetworkChecker.isConnected(this)) {
            progressDialog.show();
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("Description", mEdtContent.getText().toString());
        jsonObject.addProperty("WorkId", workId);

        Call<JsonObject> call = ApiClient.getInstance(this).getService().updateWorkDescription(AppUtils.getAuthToken(this), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // "OK" is checked before "Success" and returns early, so the dialog is hidden
                    // inside this branch because the hide at the end is skipped.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (progressDialog != null) {
                            progressDialog.hide(ViewDetailsActivity.this);
                        }
                        return;
                    }
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        Toast.makeText(getApplicationContext(), "Work description updated  successfully", Toast.LENGTH_SHORT).show();
                        refreshNeeded = true;
                        ViewDetailsActivity.this.setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                // Reached after the success, server-error and HTTP-error branches alike. On
                // success finish() has already been requested, so the hide runs while the activity
                // is finishing.
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Retrofit calls onFailure for network errors and for bodies it cannot convert.
                // Both show the generic not-responding message.
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }
        });
    }

    /**
     * Deletes the notice whose id is held in workId, which doubles as the notice id on notice
     * screens. Response handling matches updateDescription, and success sets RESULT_OK and
     * finishes. It is reached only from the delete confirmation when itemType is notice.
     */
    private void deleteNotice() {
        if (NetworkChecker.isConnected(this)) {
            progressDialog.show();
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("NoticeId", workId);

        Call<JsonObject> call = ApiClient.getInstance(this).getService().deleteNotice(AppUtils.getAuthToken(this), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (progressDialog != null) {
                            progressDialog.hide(ViewDetailsActivity.this);
                        }
                        return;
                    }
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        Toast.makeText(getApplicationContext(), "Notice deleted successfully", Toast.LENGTH_SHORT).show();
                        refreshNeeded = true;
                        ViewDetailsActivity.this.setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }
        });
    }

    /**
     * Deletes the shown work by workId, with the same status handling as deleteNotice. It is
     * reached from the delete confirmation for any itemType other than notice.
     */
    private void deleteWork() {
        if (NetworkChecker.isConnected(this)) {
            progressDialog.show();
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("WorkId", workId);

        Call<JsonObject> call = ApiClient.getInstance(this).getService().deleteWork(AppUtils.getAuthToken(this), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (progressDialog != null) {
                            progressDialog.hide(ViewDetailsActivity.this);
                        }
                        return;
                    }
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        Toast.makeText(getApplicationContext(), "Work deleted successfully", Toast.LENGTH_SHORT).show();
                        refreshNeeded = true;
                        ViewDetailsActivity.this.setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }
        });
    }

    /**
     * Any successful HTTP response counts as enabled: the body is not read, commentsEnabled is set
     * and a fixed message is shown. The id goes under the key "Id". On failure the raw throwable
     * message is shown instead of the not-responding string.
     */
    private void enableComments() {
        if (NetworkChecker.isConnected(this)) {
            progressDialog.show();
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("Id", workId);

        Call<JsonObject> call = ApiClient.getInstance(this).getService().enableComments(AppUtils.getAuthToken(this), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                String message;

                if (response.isSuccessful()) {
                    // From here on, the comments item opens CommentActivity instead of asking to
                    // enable comments again.
                    ViewDetailsActivity.this.commentsEnabled = true;
                    message = "Comment enable for this homework successfully.";
                } else {
                    message = response.message();
                }
                Toast.makeText(ViewDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
                Toast.makeText(ViewDetailsActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void playAudio(String audioFile) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("FileName", audioFile);
        jsonObject.addProperty("SchoolCode", PrefUtils.getSchoolCode(this));

        Call<JsonObject> call = ApiClient.getInstance(this).getFileApi().getAudioUrl(jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // The playable URL is returned in the Message field of the body.
                    String url = response.body().get("Message").getAsString();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // NEW_TASK starts the player in its own task. A missing handler is caught and
                    // shown as a toast.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse(url), "audio/*");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ViewDetailsActivity.this, "There is no application to view this document.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
                Toast.makeText(ViewDetailsActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Supplies the layout resource for the details screen.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_view_details;
    }

    /**
     * "work", "notice" or "Notice" once onCreate has chosen a mode, and always compared ignoring
     * case. It stays empty when there were no extras, and then the menu shows delete only by
     * isApproved and never shows the seen item.
     */
    private String itemType = "";

    /**
     * Name of the solution file inside BelmeTo. It is set from the solution extra or by loadWork,
     * and read by the download click and both download tasks.
     */
    private String solutionFileName = "";

    /**
     * Audience kind, for example "School" or "class", taken from the extra_entity_for extra or the
     * loaded notice. showRecipients compares it directly, so callers check for null before calling
     * it.
     */
    private String entityFor;

    @BindView(R.id.txtNoticeFor)
    TextView mTxtNoticeFor;
    @BindView(R.id.txtSendTo)
    TextView mTxtSendTo;
    @BindView(R.id.dummyNoticeFor)
    TextView mtxtDummyNoticeFor;
    @BindView(R.id.txtSendToLayout)
    LinearLayout mTxtSendLayout;
    @BindView(R.id.linearImage)
    LinearLayout mLinearImage;
    @BindView(R.id.txtlblTime)
    TextView mTxtlblTime;
    @BindView(R.id.txtSubject)
    TextView mTxtSubject;
    @BindView(R.id.txtClass)
    TextView mTxtClass;
    @BindView(R.id.txtContent)
    TextView mTxtContent;
    @BindView(R.id.txtTeacher)
    TextView mTxtTeacher;
    @BindView(R.id.txtCreatedDate)
    TextView mTxtCreatedDate;
    @BindView(R.id.txtTime)
    TextView mTxtTime;
    @BindView(R.id.txtType)
    TextView mTxtType;
    @BindView(R.id.txtDateFrom)
    TextView mTxtDateFrom;
    @BindView(R.id.txtTitleDetail)
    TextView mTxtTitleDetail;

    @BindView(R.id.textDownload)
    TextView mTxtDownloadSolution;
    @BindView(R.id.btnSave)
    Button mBtnSave;
    @BindView(R.id.btnCancel)
    Button mBtnCancel;

    /**
     * One dialog shared by every request and download. It is created in onCreate before any of
     * them can start.
     */
    private LoadingDialog progressDialog;

    /**
     * commentsEnabled controls the comments item and whether a tap opens comments or offers to
     * enable them. seenHideEnabled starts true, so user type 3 sees the seen item unless the extra
     * turns it off. canDelete forces the delete item to show.
     */
    private boolean commentsEnabled, seenHideEnabled = true, canDelete;

    /**
     * Server id of the shown item, used for works and notices alike and sent under keys such as
     * WorkId, NoticeId or Id.
     */
    private int workId;

    @SuppressLint({"RestrictedApi", "ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every @BindView field is null until this bind, so it has to come before any view is
        // touched below.
        ButterKnife.bind(this);
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Work Details");
        }
        // Created before any branch below can start a request that shows it.
        progressDialog = new LoadingDialog(this, "Please wait...");
        // Resets the shared static flag so a value left by an earlier screen does not carry into
        // this one.
        refreshNeeded = false;

        mTxtNoticeFor.setVisibility(View.GONE);
        mtxtDummyNoticeFor.setVisibility(View.GONE);

        if (getIntent().getExtras() != null) {
            Bundle bundles = getIntent().getExtras();
            if (getIntent().getExtras().containsKey("belmeto.intent.extra.enable_is_seen_hide")) {
                seenHideEnabled = getIntent().getExtras().getBoolean("belmeto.intent.extra.enable_is_seen_hide");
            }
            if (getIntent().getExtras().containsKey("belmeto.intent.extra.is_work_submitted"))
                isWorkSubmitted = getIntent().getExtras().getBoolean("belmeto.intent.extra.is_work_submitted");
            // Without an ID extra the caller has passed the whole item as extras. With one, only
            // the id and an optional CALL_FROM are used and the item is fetched from the server.
            if (!getIntent().getExtras().containsKey("belmeto.intent.extra.ID")) {
                if (bundles.containsKey("belmeto.intent.extra.is_admin")) {
                    isAdmin = bundles.getBoolean("belmeto.intent.extra.is_admin");
                }
                if (bundles.containsKey("belmeto.intent.extra.is_delete")) {
                    canDelete = bundles.getBoolean("belmeto.intent.extra.is_delete");
                }

                if (bundles.containsKey("belmeto.intent.extra.TEACHER_ID")) {
                    teacherId = bundles.getString("belmeto.intent.extra.TEACHER_ID");
                }
                // User types 2 and 4 never see the recipients line. Other types see it only when a
                // non-empty audience was passed.
                if (PrefUtils.getUserType(this) == 2 ||
                        PrefUtils.getUserType(this) == 4) {
                    mTxtSendTo.setVisibility(View.GONE);
                } else {
                    entityFor = bundles.getString("extra_entity_for");
                    if (entityFor == null || TextUtils.isEmpty(this.entityFor)) {
                        mTxtSendTo.setVisibility(View.GONE);
                    } else {
                        ArrayList<Recipient> recipients = bundles.getParcelableArrayList(AppUtils.EXTRA_ENTITY_RECIPIENTS);
                        showRecipients(recipients);
                    }
                }
                workId = bundles.getInt("belmeto.intent.extra.WORK_ID");
                getSupportActionBar().setTitle(bundles.getString("belmeto.intent.extra.TYPE"));
                mTxtType.setText(bundles.getString("belmeto.intent.extra.TYPE"));
                mEdtContent.setText(bundles.getString("belmeto.intent.extra.DESCRIPTION"));
                mTxtContent.setText(bundles.getString("belmeto.intent.extra.DESCRIPTION"));
                mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());

                // Comments start from the extra but are turned off when the from date falls after
                // the start of today. startOfDay trims today to midnight, so a from date of
                // tomorrow turns them off. A date that cannot be parsed leaves the flag as it was.
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.enable_comment")) {
                    commentsEnabled = bundles.getBoolean("belmeto.intent.extra.enable_comment");
                    Date currDate = startOfDay(new Date());
                    if (bundles.containsKey("belmeto.intent.extra.FROM_DATE")) {
                        Date fromDate = DateUtils.parseDate("MMM dd, yyyy", bundles.getString("belmeto.intent.extra.FROM_DATE"));
                        if (fromDate != null) {
                            if (fromDate.after(currDate))
                                commentsEnabled = false;
                        }
                        // Makes onPrepareOptionsMenu run again with the updated comment flag.
                        invalidateOptionsMenu();
                    }
                }

                if (getIntent().getExtras().containsKey(AppUtils.EXTRA_VIDEO_ID)) {
                    imgYouTube.setVisibility(View.VISIBLE);
                    videoId = getIntent().getExtras().getString(AppUtils.EXTRA_VIDEO_ID);
                } else {
                    imgYouTube.setVisibility(View.GONE);
                }
                if (getIntent().getExtras().containsKey(AppUtils.EXTRA_STUDY_LINK)) {
                    studyLinkUrl = getIntent().getExtras().getString(AppUtils.EXTRA_STUDY_LINK);
                    imgStudyLink.setVisibility(View.VISIBLE);
                } else {
                    imgStudyLink.setVisibility(View.GONE);
                }
                // The solution link appears only when is_solution is true. Its label says view or
                // download depending on whether the file is already in BelmeTo.
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.is_solution")
                        && bundles.getBoolean("belmeto.intent.extra.is_solution")) {
                    mTxtDownloadSolution.setVisibility(View.VISIBLE);
                    solutionFileName = bundles.getString(AppUtils.EXTRA_SOLUTION_FILE);
                    File file = new File(Environment.getExternalStorageDirectory() + "/BelmeTo/" + solutionFileName);
                    if (file.exists()) {
                        mTxtDownloadSolution.setText("Click here to view solution");
                    } else {
                        mTxtDownloadSolution.setText("Click here to download solution");
                    }
                } else {
                    mTxtDownloadSolution.setVisibility(View.GONE);
                }

                if (getIntent().getExtras().containsKey(AppUtils.EXTRA_TITLE) && !TextUtils.isEmpty(bundles.getString(AppUtils.EXTRA_TITLE))) {
                    mTxtTitleDetail.setText(bundles.getString(AppUtils.EXTRA_TITLE));
                    mTxtTitle.setVisibility(View.VISIBLE);
                    mTxtTitleDetail.setVisibility(View.VISIBLE);
                } else {
                    mTxtTitle.setVisibility(View.GONE);
                    mTxtTitleDetail.setVisibility(View.GONE);
                }

                if (bundles.containsKey("belmeto.intent.extra.DATE") && !TextUtils.isEmpty(bundles.getString("belmeto.intent.extra.DATE"))) {
                    mTxtTime.setText(bundles.getString("belmeto.intent.extra.DATE"));
                } else {
                    mTxtTime.setVisibility(View.GONE);
                    mTxtlblTime.setVisibility(View.GONE);
                }

                if (bundles.containsKey("belmeto.intent.extra.FROM_DATE") && !TextUtils.isEmpty(bundles.getString("belmeto.intent.extra.FROM_DATE"))) {
                    mTxtFromDate.setText(bundles.getString("belmeto.intent.extra.FROM_DATE"));
                } else {
                    layoutFromDate.setVisibility(View.GONE);
                }

                mTxtCreatedDate.setText(bundles.getString("belmeto.intent.extra.SELECTED_DATE"));
                mTxtSubject.setText(bundles.getString("belmeto.intent.extra.SUBJECT"));
                mTxtTeacher.setText(bundles.getString("belmeto.intent.extra.TEACHER"));
                mTxtClass.setText(bundles.getString("belmeto.intent.extra.CLASS_NAME"));
                callFrom = bundles.getString("belmeto.intent.extra.CALL_FROM");
                // getInt returns 0 when the key is missing, so the PreviousWorkFragment case falls
                // into the editable Update mode unless a status is passed.
                int approvalStatus = bundles.getInt("belmeto.intent.extra.APPROVAL_STATUS");
                mtxtDummyNoticeFor.setText(bundles.getString("extra_entity_for"));
                if (bundles.containsKey("belmeto.intent.extra.APPROVAL_STATUS")) {
                    isApproved = bundles.getBoolean("belmeto.intent.extra.APPROVAL_STATUS");
                }
                // For user type 2 opening a homework, the submit button appears with a label
                // chosen by isWorkSubmitted, and the work is marked seen. For user types 2 and 3
                // opening a notice, the notice is marked seen.
                if (!TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase("HomeWork")
                        && PrefUtils.getUserType(this) == 2) {
                    btnSubmitHomework.setText(isWorkSubmitted ? "View Submitted Homework " : "Submit Homework ");
                    btnSubmitHomework.setVisibility(View.VISIBLE);
                    markWorkSeen();
                } else if (!TextUtils.isEmpty(callFrom) && (callFrom.equalsIgnoreCase("Notice") ||
                        callFrom.equalsIgnoreCase("PreviousNoticeFragment")) &&
                        (PrefUtils.getUserType(this) == 2 ||
                                PrefUtils.getUserType(this) == 3)) {
                    markNoticeSeen();
                }

                // The caller decides the mode. PreviousWorkFragment gives status 0 editable with
                // Update, 1 read-only with a "Due Date" label, and 2 read-only. Homework and
                // approved lists are read-only. Notices are read-only, hide the info block and use
                // the Announcements title. Any other caller gets Approve and Reject.
                if (callFrom.equalsIgnoreCase(PreviousWorkFragment.class.getSimpleName())) {
                    itemType = "work";
                    if (approvalStatus == 0) {
                        mBtnSave.setVisibility(View.VISIBLE);
                        mBtnSave.setText("Update");
                        isApproved = true;
                        mEdtContent.setFocusable(true);
                        mEdtContent.setEnabled(true);
                        invalidateOptionsMenu();
                    } else if (approvalStatus == 1) {
                        mTxtlblTime.setText("Due Date");
                        mBtnSave.setVisibility(View.GONE);
                        mBtnCancel.setVisibility(View.GONE);
                        mTxtContent.setVisibility(View.VISIBLE);
                        mEdtContent.setVisibility(View.GONE);
                    } else if (approvalStatus == 2) {
                        mBtnSave.setVisibility(View.GONE);
                        mBtnCancel.setVisibility(View.GONE);
                        mTxtContent.setVisibility(View.VISIBLE);
                        mEdtContent.setVisibility(View.GONE);
                    }
                } else if (callFrom.equalsIgnoreCase(HomeworkNoticeFragment.class.getSimpleName()) || callFrom.equalsIgnoreCase("Homework")
                        || callFrom.equalsIgnoreCase(ApprovedWorkFragment.class.getSimpleName())) {
                    itemType = "work";
                    mBtnSave.setVisibility(View.GONE);
                    mBtnCancel.setVisibility(View.GONE);
                    mTxtContent.setVisibility(View.VISIBLE);
                    mEdtContent.setVisibility(View.GONE);
                } else if (callFrom.equalsIgnoreCase(PreviousNoticeFragment.class.getSimpleName()) || callFrom.equalsIgnoreCase("Notice")) {
                    itemType = "notice";

                    getSupportActionBar().setTitle(AppUtils.translate("Announcements"));
                    invalidateOptionsMenu();
                    mBtnSave.setVisibility(View.GONE);
                    mBtnCancel.setVisibility(View.GONE);
                    findViewById(R.id.llInfo).setVisibility(View.GONE);
                    mTxtContent.setVisibility(View.VISIBLE);
                    mEdtContent.setVisibility(View.GONE);
                } else {
                    itemType = "work";
                    mBtnSave.setVisibility(View.VISIBLE);
                    mBtnSave.setText("Approve");
                    mBtnCancel.setText("Reject");
                }

                // Attachments come last because the itemType set just above chooses the server
                // folder for relative names.
                addImages(bundles.getParcelableArrayList("belmeto.intent.extra.IMAGES"));
            } else {
                // With an ID extra, a CALL_FROM of "Work" loads a work. Any other value, or none,
                // loads a notice and hides the solution link.
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.CALL_FROM") &&
                        getIntent().getExtras().getString("belmeto.intent.extra.CALL_FROM").equalsIgnoreCase("Work")) {

                    workId = getIntent().getExtras().getInt("belmeto.intent.extra.ID");
                    callFrom = "work";
                    itemType = "work";
                    loadWork(getIntent().getExtras().getInt("belmeto.intent.extra.ID"));
                } else {
                    callFrom = "Notice";
                    itemType = "Notice";
                    workId = getIntent().getExtras().getInt("belmeto.intent.extra.ID");
                    mTxtDownloadSolution.setVisibility(View.GONE);
                    getSupportActionBar().setTitle("Notice Details");
                    loadNotice(getIntent().getExtras().getInt("belmeto.intent.extra.ID"));

                }
            }
        }
        // While a finger is down on the edit field, the parent is asked not to intercept touches,
        // so the field can scroll its own text inside a scrolling parent. This is released on
        // ACTION_UP. Returning false lets the field still handle the event itself.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getId() == R.id.edtContent) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        };
        // The listener is attached only when isApproved is false, which includes every case where
        // the extra was absent.
        if (!isApproved)
            mEdtContent.setOnTouchListener(touchListener);

        // Resizes the window for the keyboard and keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Adds three icon-only items with ids 1 (delete), 2 (comments) and 3 (seen list), each shown
     * as an action. onPrepareOptionsMenu decides which are visible, and onOptionsItemSelected
     * dispatches on the same ids.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(0, 1, 1, "").setIcon(getResources().getDrawable(R.drawable.ic_delete_button)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, 2, 2, "").setIcon(getResources().getDrawable(R.drawable.ic_comment)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(1, 3, 3, "").setIcon(getResources().getDrawable(R.drawable.ic_eye_white)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Hides the shared dialog before teardown, since a pending request or download may have
        // left it showing.
        if (progressDialog != null)
            progressDialog.hide(ViewDetailsActivity.this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case 1:
                AlertDialog.Builder alertDialog;

                // Ignoring case lets both "notice" and "Notice" confirm a notice delete. Every
                // other itemType deletes a work. "No" only dismisses the dialog.
                if (itemType.equalsIgnoreCase("notice")) {
                    alertDialog = new AlertDialog.Builder(ViewDetailsActivity.this)
                            .setTitle("Confirm")
                            .setMessage("Do you want to delete notice ?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteNotice();
                                }
                            });
                } else {
                    alertDialog = new AlertDialog.Builder(ViewDetailsActivity.this)
                            .setTitle("Confirm")
                            .setMessage("Do you want to delete work ?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteWork();
                                }
                            });
                }
                alertDialog.create().show();
                return true;

            case 2:
                // With comments on, CommentActivity gets the caller, id, teacher and admin flag.
                // Otherwise the user is asked to enable comments, and "Yes" calls enableComments.
                if (commentsEnabled) {
                    Intent in;
                    in = new Intent(this, CommentActivity.class);
                    in.putExtra("belmeto.intent.extra.CALL_FROM", callFrom);
                    in.putExtra("belmeto.intent.extra.WORK_ID", workId);
                    in.putExtra("belmeto.intent.extra.TEACHER_ID", teacherId);
                    in.putExtra("belmeto.intent.extra.is_admin", isAdmin);
                    startActivity(in);
                } else {
                    new AlertDialog.Builder(ViewDetailsActivity.this)
                            .setTitle("Confirm")
                            .setMessage("Are you want to enable comments for this homework ?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            enableComments();
                        }
                    }).create().show();
                }

                return true;

            case 3:
                Intent intent;
                // Work callers go to WorkSeenActivity, and matching ignores case, so the "work"
                // set by the ID path matches "Work". Every other caller, including
                // HomeworkNoticeFragment, goes to NoticeSeenActivity.
                if (callFrom.equalsIgnoreCase("Work") || callFrom.equalsIgnoreCase("PreviousHomeworkFragment") ||
                        callFrom.equalsIgnoreCase(PreviousWorkFragment.class.getSimpleName())) {
                    intent = new Intent(ViewDetailsActivity.this, WorkSeenActivity.class);
                } else {
                    intent = new Intent(ViewDetailsActivity.this, NoticeSeenActivity.class);
                }
                intent.putExtra("belmeto.intent.extra.ID", workId);
                intent.putExtra("belmeto.intent.extra.CALL_FROM", callFrom);
                startActivity(intent);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Recomputes the three items' visibility from the current fields each time the menu is
     * prepared, and invalidateOptionsMenu in onCreate and the load callbacks triggers it again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // canDelete forces the delete item visible for work and notice items. Otherwise, and for
        // any other itemType, isApproved decides.
        if (itemType.equalsIgnoreCase("work") || itemType.equalsIgnoreCase("notice")) {
            if (canDelete) {
                menu.findItem(1).setVisible(true);
            } else {
                menu.findItem(1).setVisible(isApproved);
            }
        } else {
            menu.findItem(1).setVisible(isApproved);
        }
        // The comments item follows commentsEnabled, but for work items user type 3 always sees
        // it.
        menu.findItem(2).setVisible(commentsEnabled);
        if (itemType.equalsIgnoreCase("work")) {
            if (PrefUtils.getUserType(this) == 3) {
                menu.findItem(2).setVisible(true);
            }
        }

        // The seen-list item shows for user types 1, 9 and 10, and for type 3 when seenHideEnabled
        // is true, and only on work or notice items.
        if (PrefUtils.getUserType(this) == 1 ||
                (PrefUtils.getUserType(this) == 3 && seenHideEnabled) ||
                PrefUtils.getUserType(this) == 9 ||
                PrefUtils.getUserType(this) == 10) {
            if (itemType.equalsIgnoreCase("work") || itemType.equalsIgnoreCase("Notice")) {
                menu.findItem(3).setVisible(true);
            } else {
                menu.findItem(3).setVisible(false);
            }
        } else {
            menu.findItem(3).setVisible(false);
        }

        return true;
    }

    /**
     * Fetches a notice by id for the current entity, then fills the type, description, audience,
     * due and created dates, attachments and comment flag. It follows the same status handling as
     * the other calls. Offline, only a toast appears.
     */
    private void loadNotice(int noticeId) {
        if (NetworkChecker.isConnected(this)) {
            progressDialog.show();
        } else {
            Toast.makeText(ViewDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("NoticeId", noticeId);
        jsonObject.addProperty("Entity", PrefUtils.getEntity(this));
        jsonObject.addProperty("EntityId", PrefUtils.getEntityId(this));

        Call<JsonObject> call = ApiClient.getInstance(this).getService().getNoticeDetails(AppUtils.getAuthToken(this), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (progressDialog != null) {
                            progressDialog.hide(ViewDetailsActivity.this);
                        }
                        return;
                    }
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        JsonObject mJsonObject = response.body().get("Notice").getAsJsonObject();
                        mBtnSave.setVisibility(View.GONE);
                        mBtnCancel.setVisibility(View.GONE);
                        getSupportActionBar().setTitle("NOTICE");

                        // Lenient parsing, and every primitive boolean field in Notice goes
                        // through BooleanTypeAdapter.
                        GsonBuilder gb = new GsonBuilder();
                        gb.setLenient();
                        gb.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                        Notice notice = gb.create().fromJson(mJsonObject, Notice.class);

                        layoutFromDate.setVisibility(View.GONE);
                        mTxtType.setText(notice.getType());
                        mEdtContent.setText(notice.getDescription());
                        mtxtDummyNoticeFor.setText(notice.getEntityFor());
                        // The due date has quotes removed and is parsed as MM/dd/yyyy, then shown
                        // as MMM dd, yyyy. Without one, the time row is made invisible but still
                        // keeps its space.
                        if (!TextUtils.isEmpty(notice.getDueDate())) {
                            String dueDate = DateUtils.format("MMM dd, yyyy", DateUtils.parseLenient("MM/dd/yyyy",
                                    notice.getDueDate().replace("\"", "")));
                            mTxtTime.setText(dueDate);
                        } else {
                            mTxtTime.setVisibility(View.INVISIBLE);
                            mTxtlblTime.setVisibility(View.INVISIBLE);
                        }
                        // The creation date is read straight from the JSON instead of from Notice,
                        // with quotes removed, and reformatted from MM/dd/yyyy to MMM dd, yyyy.
                        String noticeDate = DateUtils
                                .reformatDate("MM/dd/yyyy",
                                        mJsonObject.get("NoticeCreationDate").getAsString().replace("\"", ""), "MMM dd, yyyy");
                        mTxtCreatedDate.setText(noticeDate);
                        addImages(notice.getAttachments());
                        // Only ever switches comments on. A notice with comments off leaves a true
                        // value from the extras unchanged.
                        if (notice.isCommentsEnabled())
                            commentsEnabled = true;
                        invalidateOptionsMenu();
                        entityFor = notice.getEntityFor();
                        if (entityFor == null || TextUtils.isEmpty(entityFor)) {
                            mTxtSendTo.setVisibility(View.GONE);
                        } else {
                            ArrayList<Recipient> recipients = notice.getRecipients();
                            showRecipients(recipients);
                        }
                    } else {
                        Toast.makeText(ViewDetailsActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }

        });
    }

    /**
     * Fills the "Sent to" header and one row per recipient. A School audience shows only the
     * header. Any other audience with no recipients hides the header.
     */
    @SuppressLint("SetTextI18n")
    private void showRecipients(ArrayList<Recipient> recipients) {
        mTxtSendLayout.removeAllViews();
        if (entityFor.equalsIgnoreCase("School")) {
            mTxtSendTo.setText("Sent to " + entityFor);
        } else {
            if (recipients != null && recipients.size() > 0) {
                mTxtSendTo.setText("Sent to " + entityFor);
                // With more than one recipient the header is made plural: "class" becomes
                // "classes" and other kinds gain an "s". For example, three recipients of
                // "Section" read "Sent to Sections".
                if (recipients.size() > 1) {
                    if (entityFor.equalsIgnoreCase("class"))
                        mTxtSendTo.setText("Sent to " + entityFor + "es");
                    else
                        mTxtSendTo.setText("Sent to " + entityFor + "s");
                }
                for (int i = 0; i < recipients.size(); i++) {
                    Recipient recipients_ = recipients.get(i);
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(R.layout.layout_send_to, null);

                    TextView txt_titile = view.findViewById(R.id.txt_titile);
                    TextView txt_main = view.findViewById(R.id.txt_main);

                    txt_main.setVisibility(View.GONE);
                    CircleImageView imgKid = view.findViewById(R.id.imgKid);

                    String allPersons = recipients_.getName();
                    txt_titile.setText(allPersons);
                    // A photo path loads from Pics, then the school code, under the base URL.
                    // Class rows hide the image, and other rows without a photo get the
                    // empty-person drawable.
                    if (!TextUtils.isEmpty(recipients_.getPhotoPath())) {
                        String mImageUrl = PrefUtils.getBaseUrl(this) + "Pics/" + PrefUtils.getSchoolCode(this) + "/" + recipients_.getPhotoPath();
                        if (!entityFor.equalsIgnoreCase("class")) {
                            Glide.with(this).load(mImageUrl).into(imgKid);
                        } else {
                            imgKid.setVisibility(View.GONE);
                        }
                    } else {
                        if (!entityFor.equalsIgnoreCase("class")) {
                            imgKid.setImageResource(R.drawable.person_image_empty);
                        } else {
                            imgKid.setVisibility(View.GONE);
                        }
                    }
                    mTxtSendLayout.addView(view);
                }
            } else {
                mTxtSendTo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Approves the work by workId. Success shows a toast, sets refreshNeeded and finishes without
     * setting a result. "OK" only hides the dialog, and other outcomes show the server or HTTP
     * message.
     */
    private void approveWork() {
        if (NetworkChecker.isConnected(this)) {
            progressDialog.show();
        } else {
            Toast.makeText(ViewDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("WorkId", workId);

        Call<JsonObject> call = ApiClient.getInstance(this).getService().approveWork(AppUtils.getAuthToken(this), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (progressDialog != null) {
                            progressDialog.hide(ViewDetailsActivity.this);
                        }
                        return;
                    }
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        Toast.makeText(getApplicationContext(), "Work approved successfully", Toast.LENGTH_SHORT).show();
                        refreshNeeded = true;
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }

        });
    }

    /**
     * Marks the notice seen without showing the dialog and ignores the outcome, since both
     * callbacks are empty. Offline it shows a toast and sends nothing.
     */
    private void markNoticeSeen() {
        if (!NetworkChecker.isConnected(this)) {
            Toast.makeText(ViewDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("NoticeId", workId);
        jsonObject.addProperty("Entity", PrefUtils.getEntity(this));
        // User type 2 reports its student id, and every other type reports its user id.
        jsonObject.addProperty("Id", PrefUtils.getUserType(this) == 2 ? PrefUtils.getStudentId(this) : PrefUtils.getUserId(this));

        Call<JsonObject> call = ApiClient.getInstance(this).getService().markNoticeSeen(AppUtils.getAuthToken(this), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }

        });
    }

    /**
     * Rejects the work by workId, with the same handling as approveWork: success sets
     * refreshNeeded and finishes without a result.
     */
    private void rejectWork() {
        if (NetworkChecker.isConnected(this)) {
            progressDialog.show();
        } else {
            Toast.makeText(ViewDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("WorkId", workId);

        Call<JsonObject> call = ApiClient.getInstance(this).getService().rejectWork(AppUtils.getAuthToken(this), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                        if (progressDialog != null) {
                            progressDialog.hide(ViewDetailsActivity.this);
                        }
                        return;
                    }
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        refreshNeeded = true;
                        Toast.makeText(getApplicationContext(), "Work rejected successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }

        });
    }

    /**
     * Marks the work seen for the stored student id and ignores the outcome, since both callbacks
     * are empty. Offline only a toast appears.
     */
    private void markWorkSeen() {
        if (!NetworkChecker.isConnected(this)) {
            Toast.makeText(ViewDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("WorkId", workId);
        jsonObject.addProperty("StudentId", PrefUtils.getStudentId(this));

        Call<JsonObject> call = ApiClient.getInstance(this).getService().markWorkSeen(AppUtils.getAuthToken(this), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }

        });
    }

    /**
     * Fetches a work by id for the stored student and entity and fills the screen in read-only
     * form. It shows no dialog and makes no offline check before sending the request, and a
     * failure is reported by onFailure.
     */
    public void loadWork(int workId) {
        JsonObject jsonObject = new JsonObject();
        Calendar calendar = Calendar.getInstance();
        jsonObject.addProperty("WorkId", workId);
        jsonObject.addProperty("StudentId", PrefUtils.getStudentId(this));
        jsonObject.addProperty("DbCon", PrefUtils.getDbCon(this));
        jsonObject.addProperty("Entity", PrefUtils.getEntity(this));
        jsonObject.addProperty("EntityId", PrefUtils.getEntityId(this));

        Call<JsonObject> call = ApiClient.getInstance(this).getService().getWorkDetails(AppUtils.getAuthToken(this), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {

                        // A null Work with status "Success" leaves the screen as it is, and the
                        // dialog is still hidden at the end.
                        if (!response.body().get("Work").isJsonNull()) {
                            mBtnSave.setVisibility(View.GONE);
                            mBtnCancel.setVisibility(View.GONE);
                            getSupportActionBar().setTitle("Work detail");

                            GsonBuilder gx = new GsonBuilder();
                            gx.setLenient();
                            gx.registerTypeAdapter(boolean.class, new BooleanTypeAdapter());
                            HomeworkItem homeworkItem = gx.create().fromJson(response.body().get("Work").getAsJsonObject(), HomeworkItem.class);

                            mTxtTitleDetail.setText(homeworkItem.getTitle());
                            mTxtTitle.setVisibility(View.VISIBLE);
                            mTxtTitleDetail.setVisibility(View.VISIBLE);

                            isWorkSubmitted = homeworkItem.isSubmitted();
                            if (isWorkSubmitted && PrefUtils.getUserType(ViewDetailsActivity.this) == 2) {
                                btnSubmitHomework.setText(isWorkSubmitted ? "View Submitted Homework " : "Submit Homework ");
                            }
                            // The description is rendered as HTML, and the movement method makes
                            // its links respond to taps.
                            mTxtContent.setText(Html.fromHtml(homeworkItem.getDescription()));
                            mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());
                            mTxtContent.setVisibility(View.VISIBLE);
                            mEdtContent.setVisibility(View.GONE);

                            mTxtSubject.setText(homeworkItem.getSubject());
                            mTxtTeacher.setText(homeworkItem.getTeacherName());
                            mTxtClass.setText(homeworkItem.getClassName());
                            mTxtSendTo.setVisibility(View.GONE);
                            // Tests show the due date with its time, while other types show only
                            // the date. An empty value hides the row.
                            if (homeworkItem.getType().equalsIgnoreCase("Test")) {
                                if (TextUtils.isEmpty(homeworkItem.getDueDateTime())) {
                                    mTxtTime.setVisibility(View.GONE);
                                    mTxtlblTime.setVisibility(View.GONE);
                                } else {
                                    mTxtTime.setText(DateUtils
                                            .convertDate("MM/dd/yyyy HH:mm:ss",
                                                    homeworkItem.getDueDateTime(), "MMM dd yyyy hh:mma"));
                                }
                            } else {
                                if (TextUtils.isEmpty(homeworkItem.getDueDate())) {
                                    mTxtTime.setVisibility(View.GONE);
                                    mTxtlblTime.setVisibility(View.GONE);
                                } else {
                                    mTxtTime.setText(DateUtils
                                            .convertDate("MM/dd/yyyy HH:mm:ss",
                                                    homeworkItem.getDueDateTime(), "MMM dd, yyyy"));
                                }
                            }
                            layoutFromDate.setVisibility(View.GONE);

                            // The created date is shown only when present. Tests use the date-time
                            // field and other types use the date-only field.
                            if (!TextUtils.isEmpty(homeworkItem.getCreatedDate())) {

                                if (homeworkItem.getType().equalsIgnoreCase("Test")) {
                                    mTxtCreatedDate.setText(DateUtils
                                            .convertDate("MM/dd/yyyy HH:mm:ss", homeworkItem.getCreatedDateTime(), "MMM dd yyyy hh:mma"));
                                } else {

                                    mTxtCreatedDate.setText(DateUtils
                                            .convertDate("MM/dd/yyyy",
                                                    homeworkItem.getCreatedDate(), "MMM dd, yyyy"));
                                }
                            }

                            // The label says view or download depending on whether the solution is
                            // already in BelmeTo.
                            if (homeworkItem.hasSolution()) {
                                mTxtDownloadSolution.setVisibility(View.VISIBLE);
                                solutionFileName = homeworkItem.getSolutionFileName();
                                File file = new File(Environment.getExternalStorageDirectory() + "/BelmeTo/" + solutionFileName);
                                if (file.exists()) {
                                    mTxtDownloadSolution.setText("Click here to view solution");
                                } else {
                                    mTxtDownloadSolution.setText("Click here to download solution");
                                }
                            } else {
                                mTxtDownloadSolution.setVisibility(View.GONE);
                            }
                            // Attachments follow the fields above, and itemType is already "work"
                            // here, so relative names resolve under WorkImages.
                            addImages(homeworkItem.getAttachments());

                            // Only user type 2 marks the loaded work seen.
                            if (PrefUtils.getUserType(ViewDetailsActivity.this) == 2) {
                                markWorkSeen();
                            }

                            // As in loadNotice, the flag is only ever switched on, and the menu is
                            // refreshed afterwards.
                            if (homeworkItem.isCommentsEnabled())
                                commentsEnabled = true;
                            invalidateOptionsMenu();
                        }
                    } else {
                        Toast.makeText(ViewDetailsActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.hide(ViewDetailsActivity.this);
                }
            }
        });
    }

    /**
     * Takes the text after the last dot and asks MimeTypeMap for its type. For example,
     * "notes.final.pdf" gives "pdf" and so "application/pdf". A name with no dot is looked up
     * whole, and an unknown extension returns null.
     */
    private String getMimeType(String url) {
        String extension = url.split("\\.")[url.split("\\.").length - 1];
        String type = null;
        if (extension != null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type;
    }

    /**
     * Checks that a target file resolves to a path inside dir. Both paths are made canonical
     * first, so "..", "." and symbolic links are resolved before comparing. The separator added to
     * the base makes a sibling folder fail the test. For example, with dir ".../BelmeTo", a
     * file resolving to ".../BelmeTo2/x.pdf" is rejected, while ".../BelmeTo/x.pdf"
     * passes. Throws IOException when a canonical path cannot be built; both download tasks catch
     * this and return an empty result.
     */
    private static boolean isInDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Clears hour, minute, second and millisecond in the default time zone and calendar. For
     * example, 15:42:10.500 becomes 00:00:00.000 on the same day.
     */
    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
