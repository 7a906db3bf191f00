package com.belmeto.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the signed-in user's preferences, which the sign-in writes into the "belmeto_user" file.
 * User types: 1 admin, 2 parent or student, 3 teacher.
 */
public class PrefUtils {

    public static final String PREFS_NAME = "belmeto_user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String getDbCon(Context context) {
        return getString(context, "DbCon");
    }

    public static int getUserType(Context context) {
        return prefs(context).getInt("UserType", 0);
    }

    public static int getUserTypeId(Context context) {
        return getUserType(context);
    }

    public static int getUserRole(Context context) {
        return getUserType(context);
    }

    public static String getUserId(Context context) {
        return getString(context, "UserId");
    }

    public static String getTeacherId(Context context) {
        return getString(context, "TeacherId");
    }

    public static String getParentId(Context context) {
        return getString(context, "ParentId");
    }

    public static String getStudentId(Context context) {
        return getString(context, "StudentId");
    }

    public static String getEntity(Context context) {
        return getString(context, "Entity");
    }

    public static String getEntityId(Context context) {
        return getString(context, "EntityId");
    }

    public static String getWorkEntityId(Context context) {
        return getString(context, "WorkEntityId");
    }

    public static String getNoticeEntityId(Context context) {
        return getString(context, "NoticeEntityId");
    }

    public static String getSchoolCode(Context context) {
        return getString(context, "SchoolCode");
    }

    public static String getSchoolId(Context context) {
        return getString(context, "SchoolId");
    }

    /** The school server's address, ending with "/". */
    public static String getBaseUrl(Context context) {
        return getString(context, "BaseUrl");
    }

    public static boolean isCoordinator(Context context) {
        return prefs(context).getBoolean("IsCoordinator", false);
    }

    public static boolean isLeaveEnabled(Context context) {
        return prefs(context).getBoolean("IsLeaveEnabled", false);
    }
}
