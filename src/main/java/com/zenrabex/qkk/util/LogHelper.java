/*
 * Logs through android.util.Log; debug output depends on the mutable sDebug switch while errors
 * always print.
 */
package com.zenrabex.qkk.util;

import android.util.Log;

/**
 * 日志输出, sDebug为false时只输出error
 */
public class LogHelper {
    public static boolean sDebug = true;

    public static void d(String tag, String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into "null", which Log accepts.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
