/*
 * Renders a read-only preview of a posted item from intent extras: title, date, date range, HTML
 * description, subject, teacher, class, attached images and an optional PDF. Optional title and
 * date fields are hidden when their extra is absent or empty. Images load through Glide into tiles
 * that open a full-screen viewer, and a PDF path adds one more tile that opens the file in an
 * external viewer through a FileProvider URI.
 */
package com.belmeto.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.belmeto.R;
import com.belmeto.utils.AppUtils;

import core.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends BaseActivity {

    @BindView(R.id.txtSendTo)
    TextView mTxtSendTo;

    @BindView(R.id.txtTitle)
    TextView mTxtTitle;

    @BindView(R.id.txtTitleDetail)
    TextView mTxtTitleDetail;

    @BindView(R.id.txtTime)
    TextView mTxtTime;

    @BindView(R.id.txtFromDate)
    TextView mTxtFromDate;

    @BindView(R.id.txtlblTime)
    TextView mTxtlblTime;

    @BindView(R.id.txtDateFrom)
    TextView mTxtDateFrom;

    @BindView(R.id.txtContent)
    TextView mTxtContent;

    @BindView(R.id.txtCreatedDate)
    TextView mTxtCreatedDate;

    @BindView(R.id.txtSubject)
    TextView mTxtSubject;

    @BindView(R.id.txtNoticeFor)
    TextView mTxtNoticeFor;

    @BindView(R.id.txtTeacher)
    TextView mTxtTeacher;

    @BindView(R.id.txtClass)
    TextView mTxtClass;

    /**
     * mTxtSendLayout, mTxtNoticeFor, mTxtType and mTxtSendTo are bound but not touched by the code
     * here, so they keep their layout defaults.
     */
    @BindView(R.id.txtSendToLayout)
    LinearLayout mTxtSendLayout;

    @BindView(R.id.dummyNoticeFor)
    TextView mtxtDummyNoticeFor;

    @BindView(R.id.linearImage)
    LinearLayout mLinearImage;

    @BindView(R.id.txtType)
    TextView mTxtType;

    /**
     * The heading above the attachment row is shown by showImages when at least one image exists
     * and by showPdfPreview whenever it runs; nothing here hides it again.
     */
    @BindView(R.id.txtprevievwImages)
    TextView txtDetailsPhoto;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Preview");
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getString("belmeto.intent.extra.CALL_FROM").equalsIgnoreCase("Work");
            showNoticeDetails(bundle);
        }
    }

    private void showNoticeDetails(Bundle bundle) {
        // Title label and value are shown or hidden together, so an empty title leaves no dangling
        // label.
        if (bundle.containsKey(AppUtils.EXTRA_TITLE) && !TextUtils.isEmpty(bundle.getString(AppUtils.EXTRA_TITLE))) {
            mTxtTitleDetail.setText(bundle.getString(AppUtils.EXTRA_TITLE));

            mTxtTitle.setVisibility(View.VISIBLE);
            mTxtTitleDetail.setVisibility(View.VISIBLE);
        } else {
            mTxtTitle.setVisibility(View.GONE);
            mTxtTitleDetail.setVisibility(View.GONE);
        }

        if (bundle.containsKey("belmeto.intent.extra.DATE") && !TextUtils.isEmpty(bundle.getString("belmeto.intent.extra.DATE"))) {
            // When a date is present only its text is set; the label and value keep their layout
            // visibility.
            mTxtTime.setText(bundle.getString("belmeto.intent.extra.DATE"));
        } else {
            mTxtTime.setVisibility(View.GONE);
            mTxtlblTime.setVisibility(View.GONE);
        }

        if (bundle.containsKey("belmeto.intent.extra.FROM_DATE") && !TextUtils.isEmpty(bundle.getString("belmeto.intent.extra.FROM_DATE"))) {
            mTxtFromDate.setText(bundle.getString("belmeto.intent.extra.FROM_DATE"));
        } else {
            mTxtFromDate.setVisibility(View.GONE);
            mTxtDateFrom.setVisibility(View.GONE);
        }

        // Html.fromHtml turns the description's tags into styled text, and LinkMovementMethod
        // makes any links in it tappable.
        mTxtContent.setText(Html.fromHtml(bundle.getString("belmeto.intent.extra.DESCRIPTION")));
        mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTxtCreatedDate.setText(bundle.getString("belmeto.intent.extra.SELECTED_DATE"));
        mTxtSubject.setText(bundle.getString("belmeto.intent.extra.SUBJECT"));
        mTxtTeacher.setText(bundle.getString("belmeto.intent.extra.TEACHER"));
        mTxtClass.setText(bundle.getString("belmeto.intent.extra.CLASS_NAME"));
        mtxtDummyNoticeFor.setText(bundle.getString("extra_entity_for"));
        // Images must come before the PDF: showImages starts with removeAllViews on the shared
        // row, so running it second would drop the PDF tile.
        showImages(bundle.getParcelableArrayList("belmeto.intent.extra.IMAGES"));
        if (bundle.containsKey(AppUtils.EXTRA_FILE_PATH) && !TextUtils.isEmpty(bundle.getString(AppUtils.EXTRA_FILE_PATH))) {
            showPdfPreview(bundle.getString(AppUtils.EXTRA_FILE_PATH));
        }
    }

    /**
     * Clears the attachment row, then adds one tile per Uri. A null or empty list leaves the row
     * empty and the heading unchanged.
     */
    private void showImages(final ArrayList<Uri> images) {
        mLinearImage.removeAllViews();
        if (images != null && images.size() > 0) {
            int value1 = 0;

            txtDetailsPhoto.setVisibility(View.VISIBLE);

            for (int i = 0; i < images.size(); i++) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent means the tile's root layout params from XML are
                // not applied before addView.
                View v = layoutInflater.inflate(R.layout.image_view_home_work, null);
                ImageView mImage = v.findViewById(R.id.imageviewMain);
                View btnCross = v.findViewById(R.id.btnCross);

                btnCross.setVisibility(View.GONE);
                // Ids run 0, 1, 2 … in step with the loop index, for example the third image gets
                // id 2.
                mImage.setId(value1);
                // The placeholder stays visible until Glide finishes loading the Uri, and also
                // remains if the load fails.
                mImage.setImageDrawable(AppUtils.getDrawable(PreviewActivity.this, R.drawable.gallery_info));
                Glide.with(PreviewActivity.this).load(images.get(i)).into(mImage);
                // The index is copied to a final local so each click listener opens its own image,
                // not the last one.
                final int f = i;

                mImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String imageUri = String.valueOf(images.get(f));
                        startActivity(new Intent(PreviewActivity.this, ImageFullViewActivity.class).putExtra(AppUtils.EXTRA_IMAGE_URL, imageUri));
                    }
                });
                value1++;
                mLinearImage.addView(v);
            }
        }
    }

    /**
     * Appends a single PDF tile after any image tiles; it does not clear the row.
     */
    private void showPdfPreview(final String filePath) {
        ArrayList<String> imageUris = new ArrayList<>();

        txtDetailsPhoto.setVisibility(View.VISIBLE);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.image_view_home_work, null);
        ImageView mImage = v.findViewById(R.id.imageviewMain);
        View btnCross = v.findViewById(R.id.btnCross);
        btnCross.setVisibility(View.GONE);
        mImage.setImageDrawable(AppUtils.getDrawable(PreviewActivity.this, R.drawable.pdf));

        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File pdfFile = new File(filePath);
                    if (pdfFile.exists()) {
                        // The authority is the package name plus ".provider" and must match a
                        // FileProvider declared for the app, or getUriForFile throws and the outer
                        // catch swallows it.
                        Uri path = FileProvider.getUriForFile(PreviewActivity.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The read grant lets the chosen viewer open the content URI without file
                        // permissions of its own.
                        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        pdfIntent.setDataAndType(path, "application/pdf");
                        try {
                            startActivity(pdfIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mLinearImage.addView(v);
    }
}
