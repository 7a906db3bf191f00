/*
 * Finds each detail view by id and stores it in the activity's field. For seven clickable views it
 * also attaches a listener that passes the tap to the activity's single onClick together with the
 * tapped view. The clickable views are kept here as well, because unbind must remove their
 * listeners; the other views only need their activity fields cleared. Construction must come after
 * the layout is set, and unbind may run only once. After it, the activity's fields are null and
 * the views no longer call back.
 */
package com.belmeto.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmeto.R;

/**
 * Binds the detail screen's views and routes the taps on the buttons, the copy icon, the solution
 * link and the video and study-link icons to onClick. Each view must exist in the layout, or
 * binding throws; the debouncing listener drops rapid repeated taps.
 */
public class ViewDetailsActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound, nulled by unbind. The anonymous listeners capture the
     * constructor's final target parameter, not this field.
     */
    private ViewDetailsActivity target;

    /**
     * Views that have listeners, kept so unbind can detach them. The copy icon has no activity
     * field, so viewImgCopy is the only reference to it here.
     */
    private View viewImgYouTube;
    private View viewImgStudyLink;
    private View viewBtnSubmitHomework;
    private View viewTextDownload;
    private View viewBtnSave;
    private View viewBtnCancel;
    private View viewImgCopy;

    @UiThread
    public ViewDetailsActivity_ViewBinding(ViewDetailsActivity target) {
        // Looking views up under the decor view requires setContentView to have run already.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ViewDetailsActivity_ViewBinding(final ViewDetailsActivity target, View source) {
        this.target = target;

        // Reused for each clickable view: the view is found as a plain View, cast to the field's
        // type, saved, and given its listener.
        View view;
        target.mEdtContent = Utils.findRequiredViewAsType(source, R.id.edtContent, "field 'mEdtContent'", EditText.class);
        // The description names both the field and the method, so the error for a missing id says
        // what needed it.
        view = Utils.findRequiredView(source, R.id.imgYouTube, "field 'imgYouTube' and method 'onClick'");
        // castView throws if the view with this id is not an ImageView, so the widget type in the
        // layout must match the field.
        target.imgYouTube = Utils.castView(view, R.id.imgYouTube, "field 'imgYouTube'", ImageView.class);
        viewImgYouTube = view;
        // All seven listeners call the same onClick with the tapped view as p0, so that method
        // receives the view itself.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgStudyLink, "field 'imgStudyLink' and method 'onClick'");
        target.imgStudyLink = Utils.castView(view, R.id.imgStudyLink, "field 'imgStudyLink'", ImageView.class);
        viewImgStudyLink = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without clicks need only findRequiredViewAsType, which finds and casts in one step
        // and keeps no extra reference.
        target.txtDetailsPhoto = Utils.findRequiredViewAsType(source, R.id.txtprevievwImages, "field 'txtDetailsPhoto'", TextView.class);
        target.txtNote = Utils.findRequiredViewAsType(source, R.id.txtNote, "field 'txtNote'", TextView.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTxtTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnSubmitHomework, "field 'btnSubmitHomework' and method 'onClick'");
        target.btnSubmitHomework = Utils.castView(view, R.id.btnSubmitHomework, "field 'btnSubmitHomework'", Button.class);
        viewBtnSubmitHomework = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // layoutFromDate is a LinearLayout, and the layout's widget at this id must have that type
        // or binding throws.
        target.layoutFromDate = Utils.findRequiredViewAsType(source, R.id.layoutFromDate, "field 'layoutFromDate'", LinearLayout.class);
        target.mTxtFromDate = Utils.findRequiredViewAsType(source, R.id.txtFromDate, "field 'mTxtFromDate'", TextView.class);
        target.mTxtNoticeFor = Utils.findRequiredViewAsType(source, R.id.txtNoticeFor, "field 'mTxtNoticeFor'", TextView.class);
        target.mTxtSendTo = Utils.findRequiredViewAsType(source, R.id.txtSendTo, "field 'mTxtSendTo'", TextView.class);
        target.mtxtDummyNoticeFor = Utils.findRequiredViewAsType(source, R.id.dummyNoticeFor, "field 'mtxtDummyNoticeFor'", TextView.class);
        target.mTxtSendLayout = Utils.findRequiredViewAsType(source, R.id.txtSendToLayout, "field 'mTxtSendLayout'", LinearLayout.class);
        target.mLinearImage = Utils.findRequiredViewAsType(source, R.id.linearImage, "field 'mLinearImage'", LinearLayout.class);
        target.mTxtlblTime = Utils.findRequiredViewAsType(source, R.id.txtlblTime, "field 'mTxtlblTime'", TextView.class);
        target.mTxtSubject = Utils.findRequiredViewAsType(source, R.id.txtSubject, "field 'mTxtSubject'", TextView.class);
        target.mTxtClass = Utils.findRequiredViewAsType(source, R.id.txtClass, "field 'mTxtClass'", TextView.class);
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.txtContent, "field 'mTxtContent'", TextView.class);
        target.mTxtTeacher = Utils.findRequiredViewAsType(source, R.id.txtTeacher, "field 'mTxtTeacher'", TextView.class);
        target.mTxtCreatedDate = Utils.findRequiredViewAsType(source, R.id.txtCreatedDate, "field 'mTxtCreatedDate'", TextView.class);
        target.mTxtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'mTxtTime'", TextView.class);
        target.mTxtType = Utils.findRequiredViewAsType(source, R.id.txtType, "field 'mTxtType'", TextView.class);
        target.mTxtDateFrom = Utils.findRequiredViewAsType(source, R.id.txtDateFrom, "field 'mTxtDateFrom'", TextView.class);
        target.mTxtTitleDetail = Utils.findRequiredViewAsType(source, R.id.txtTitleDetail, "field 'mTxtTitleDetail'", TextView.class);
        // The field is mTxtDownloadSolution but the id is textDownload; its listener reference is
        // kept in viewTextDownload.
        view = Utils.findRequiredView(source, R.id.textDownload, "field 'mTxtDownloadSolution' and method 'onClick'");
        target.mTxtDownloadSolution = Utils.castView(view, R.id.textDownload, "field 'mTxtDownloadSolution'", TextView.class);
        viewTextDownload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Save and Cancel are typed as Button, so any other widget under these ids fails the cast.
        view = Utils.findRequiredView(source, R.id.btnSave, "field 'mBtnSave' and method 'onClick'");
        target.mBtnSave = Utils.castView(view, R.id.btnSave, "field 'mBtnSave'", Button.class);
        viewBtnSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'mBtnCancel' and method 'onClick'");
        target.mBtnCancel = Utils.castView(view, R.id.btnCancel, "field 'mBtnCancel'", Button.class);
        viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Bound only for its click: the copy icon has no field, so the description mentions only
        // the method.
        view = Utils.findRequiredView(source, R.id.img_copy, "method 'onClick'");
        viewImgCopy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Clears the activity fields first and then detaches each listener. Both halves are needed,
     * because a listener left in place would still call onClick on the old activity.
     */
    @Override
    public void unbind() {
        ViewDetailsActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled here, so a new binding needs a line in both
        // places.
        target.mEdtContent = null;
        target.imgYouTube = null;
        target.imgStudyLink = null;
        target.txtDetailsPhoto = null;
        target.txtNote = null;
        target.mTxtTitle = null;
        target.btnSubmitHomework = null;
        target.layoutFromDate = null;
        target.mTxtFromDate = null;
        target.mTxtNoticeFor = null;
        target.mTxtSendTo = null;
        target.mtxtDummyNoticeFor = null;
        target.mTxtSendLayout = null;
        target.mLinearImage = null;
        target.mTxtlblTime = null;
        target.mTxtSubject = null;
        target.mTxtClass = null;
        target.mTxtContent = null;
        target.mTxtTeacher = null;
        target.mTxtCreatedDate = null;
        target.mTxtTime = null;
        target.mTxtType = null;
        target.mTxtDateFrom = null;
        target.mTxtTitleDetail = null;
        target.mTxtDownloadSolution = null;
        target.mBtnSave = null;
        target.mBtnCancel = null;

        // setOnClickListener(null) stops the view from calling the captured target after
        // unbinding; then the saved reference is dropped.
        viewImgYouTube.setOnClickListener(null);
        viewImgYouTube = null;
        viewImgStudyLink.setOnClickListener(null);
        viewImgStudyLink = null;
        viewBtnSubmitHomework.setOnClickListener(null);
        viewBtnSubmitHomework = null;
        viewTextDownload.setOnClickListener(null);
        viewTextDownload = null;
        viewBtnSave.setOnClickListener(null);
        viewBtnSave = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
        viewImgCopy.setOnClickListener(null);
        viewImgCopy = null;
    }
}
