/*
 * Keeps all of the app's preferences in one private file.
 */
package com.mitabex.rcfpv.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("rcfpv_preferences", Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, with no result.
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
