/*
 * Reads a flag from the app-private preferences file PREFS_NAME and answers false when the key was
 * never written.
 */
package com.belmeto.db;

import android.content.Context;

/** The school's settings that the sign-in stores, such as "IsEasyFee". */
public class SettingsStore {

    public static final String PREFS_NAME = "belmeto_settings";

    public boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
