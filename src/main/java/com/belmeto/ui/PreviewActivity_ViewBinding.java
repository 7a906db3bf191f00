/*
 * Looks up each preview view by id under a root view and stores it in the matching field of the
 * activity; unbind later clears those fields. The one-argument constructor uses the window's decor
 * view as the root, so it must run after the content view is set. No click handlers are attached,
 * so unbinding only drops view references.
 */
package com.belmeto.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmeto.R;

/**
 * Binds the preview's text fields, the send-to row and the image strip. Each view must exist in
 * the layout, or ButterKnife throws while binding.
 */
public class PreviewActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, which is how a second unbind
     * is detected.
     */
    private PreviewActivity target;

    @UiThread
    public PreviewActivity_ViewBinding(PreviewActivity target) {
        // The decor view covers the whole window, so views anywhere in the layout that was set can
        // be found.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The lookups are independent of one another, and a missing one stops binding with an
     * exception, which leaves the later fields unset.
     */
    @UiThread
    public PreviewActivity_ViewBinding(PreviewActivity target, View source) {
        this.target = target;

        // The description text names the field in the exception thrown when the id is absent or
        // its view has another type.
        target.mTxtSendTo = Utils.findRequiredViewAsType(source, R.id.txtSendTo, "field 'mTxtSendTo'", TextView.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTxtTitle'", TextView.class);
        target.mTxtTitleDetail = Utils.findRequiredViewAsType(source, R.id.txtTitleDetail, "field 'mTxtTitleDetail'", TextView.class);
        target.mTxtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'mTxtTime'", TextView.class);
        target.mTxtFromDate = Utils.findRequiredViewAsType(source, R.id.txtFromDate, "field 'mTxtFromDate'", TextView.class);
        target.mTxtlblTime = Utils.findRequiredViewAsType(source, R.id.txtlblTime, "field 'mTxtlblTime'", TextView.class);
        target.mTxtDateFrom = Utils.findRequiredViewAsType(source, R.id.txtDateFrom, "field 'mTxtDateFrom'", TextView.class);
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.txtContent, "field 'mTxtContent'", TextView.class);
        target.mTxtCreatedDate = Utils.findRequiredViewAsType(source, R.id.txtCreatedDate, "field 'mTxtCreatedDate'", TextView.class);
        target.mTxtSubject = Utils.findRequiredViewAsType(source, R.id.txtSubject, "field 'mTxtSubject'", TextView.class);
        target.mTxtNoticeFor = Utils.findRequiredViewAsType(source, R.id.txtNoticeFor, "field 'mTxtNoticeFor'", TextView.class);
        target.mTxtTeacher = Utils.findRequiredViewAsType(source, R.id.txtTeacher, "field 'mTxtTeacher'", TextView.class);
        target.mTxtClass = Utils.findRequiredViewAsType(source, R.id.txtClass, "field 'mTxtClass'", TextView.class);
        // Despite its name, this field is a LinearLayout: the container of the send-to row.
        target.mTxtSendLayout = Utils.findRequiredViewAsType(source, R.id.txtSendToLayout, "field 'mTxtSendLayout'", LinearLayout.class);
        target.mtxtDummyNoticeFor = Utils.findRequiredViewAsType(source, R.id.dummyNoticeFor, "field 'mtxtDummyNoticeFor'", TextView.class);
        target.mLinearImage = Utils.findRequiredViewAsType(source, R.id.linearImage, "field 'mLinearImage'", LinearLayout.class);
        target.mTxtType = Utils.findRequiredViewAsType(source, R.id.txtType, "field 'mTxtType'", TextView.class);
        // The field name and the id are spelled differently; only the id has to match the layout.
        target.txtDetailsPhoto = Utils.findRequiredViewAsType(source, R.id.txtprevievwImages, "field 'txtDetailsPhoto'", TextView.class);
    }

    @Override
    public void unbind() {
        PreviewActivity target = this.target;
        // A second unbind throws, because target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field means the activity no longer holds on to the views of the old layout.
        target.mTxtSendTo = null;
        target.mTxtTitle = null;
        target.mTxtTitleDetail = null;
        target.mTxtTime = null;
        target.mTxtFromDate = null;
        target.mTxtlblTime = null;
        target.mTxtDateFrom = null;
        target.mTxtContent = null;
        target.mTxtCreatedDate = null;
        target.mTxtSubject = null;
        target.mTxtNoticeFor = null;
        target.mTxtTeacher = null;
        target.mTxtClass = null;
        target.mTxtSendLayout = null;
        target.mtxtDummyNoticeFor = null;
        target.mLinearImage = null;
        target.mTxtType = null;
        target.txtDetailsPhoto = null;
    }
}
