/*
 * Reads and writes strings and booleans in the app's default SharedPreferences; the short getters
 * default to null and false.
 */
package com.zenrabex.qkk.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 默认SharedPreferences的读写; putString的值为null时删除该键
 */
public class PreferencesUtils {

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once, so the next get sees the value, and writes to disk in the
        // background without reporting errors.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // Same apply semantics as putString: visible immediately, persisted asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
