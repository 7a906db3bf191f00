package com.belmeto.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belmeto.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Date;

/** Intent keys, push payload keys and small helpers shared by the screens. */
public class AppUtils {

    /** The CALL_FROM value of screens opened from the notification list. */
    public static final String CALL_FROM = "Notification";

    public static final String EXTRA_ATTACHMENTS = "belmeto.intent.extra.ATTACHMENTS";
    public static final String EXTRA_ENTITY_RECIPIENTS = "belmeto.intent.extra.ENTITY_RECIPIENTS";
    public static final String EXTRA_FILE_PATH = "belmeto.intent.extra.FILE_PATH";
    public static final String EXTRA_FLAGGED = "belmeto.intent.extra.FLAGGED";
    public static final String EXTRA_IMAGE = "belmeto.intent.extra.IMAGE";
    public static final String EXTRA_IMAGE_URL = "belmeto.intent.extra.IMAGE_URL";
    public static final String EXTRA_NOTICE_FLAG = "belmeto.intent.extra.NOTICE_FLAG";
    public static final String EXTRA_NOTICE_ID = "belmeto.intent.extra.NOTICE_ID";
    public static final String EXTRA_POSITION = "belmeto.intent.extra.POSITION";
    public static final String EXTRA_REMARKS = "belmeto.intent.extra.REMARKS";
    public static final String EXTRA_RESULTS = "belmeto.intent.extra.RESULTS";
    public static final String EXTRA_SECTION = "belmeto.intent.extra.SECTION";
    public static final String EXTRA_SOLUTION_FILE = "belmeto.intent.extra.SOLUTION_FILE";
    public static final String EXTRA_STUDY_LINK = "belmeto.intent.extra.STUDY_LINK";
    public static final String EXTRA_TITLE = "belmeto.intent.extra.TITLE";
    public static final String EXTRA_UPDATED = "belmeto.intent.extra.UPDATED";
    public static final String EXTRA_VIDEO_ID = "belmeto.intent.extra.VIDEO_ID";

    // Keys of a push notification's payload
    public static final String NTF_ID = "id";
    public static final String NTF_NOTICE_TYPE = "notice_type";
    public static final String NTF_CLASS_ID = "class_id";
    public static final String NTF_PARENT_ID = "parent_id";
    public static final String NTF_STUDENT_ID = "student_id";

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable getDrawableCompat(Context context, int resId) {
        return getDrawable(context, resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /** The toolbar title for an English title; the app ships English only, so it stays as it is. */
    public static String formatTitle(String title) {
        return title;
    }

    public static String translate(String title) {
        return formatTitle(title);
    }

    public static String getAuthToken(Context context) {
        return PrefUtils.getString(context, "Token");
    }

    /** The address that the notice lists are posted to. */
    public static String getApiUrl(Context context) {
        return PrefUtils.getBaseUrl(context) + "api/ShowNotices";
    }

    public static void callNumber(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void setDrawableLeft(TextView view, int drawableRes, Context context) {
        view.setCompoundDrawablesWithIntrinsicBounds(getDrawable(context, drawableRes), null, null, null);
    }

    /**
     * Whether the date lies in the school session, whose first and last days (MM/dd/yyyy) the
     * sign-in stores. An unknown bound does not limit the session.
     */
    public static boolean isInSession(Date date, Context context) {
        Date start = DateUtils.parseDate("MM/dd/yyyy", PrefUtils.getString(context, "SessionStart"));
        Date end = DateUtils.parseDate("MM/dd/yyyy", PrefUtils.getString(context, "SessionEnd"));
        return (start == null || !date.before(start)) && (end == null || !date.after(end));
    }

    public static boolean isWithinSession(Date date, Context context) {
        return isInSession(date, context);
    }

    public static void styleDatePicker(Context context, DatePickerDialog picker) {
        picker.setAccentColor(getColor(context, R.color.theme_primary));
    }
}
