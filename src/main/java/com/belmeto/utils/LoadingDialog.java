package com.belmeto.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** The "Please wait..." spinner shown while a request runs. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }

    /** Closes the dialog if it shows and its activity's window is still alive. */
    public void dismiss(Context context) {
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public void dismissDialog(Context context) {
        dismiss(context);
    }

    public void dismissSafely(Context context) {
        dismiss(context);
    }

    public void hide(Context context) {
        dismiss(context);
    }
}
