/*
 * Typed load and save pairs for booleans, strings and ints. All of them go through one preferences
 * file opened by a fixed name, so a value saved under a key is read back by the matching load with
 * that key.
 */
package com.ixtefen.vetvchannel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Load and save values in the app's preferences.
 */
public class SharedPreferencesUtil {
    private static final String PREFERENCES_NAME = "VetvPreferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean loadBoolean(Context context, String key, boolean defaultValue) {
        // The default comes back only when the key is absent.
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, reporting
        // no result.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String loadString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int loadInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void saveInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
