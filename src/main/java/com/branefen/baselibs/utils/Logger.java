/*
 * Wraps android.util.Log and drops every message while the static debug flag is off; the flag
 * starts true, so logging stays on until setDebug(false). All methods use TAG except i(tag,
 * message).
 */
package com.branefen.baselibs.utils;

import android.util.Log;

/**
 * 日志模块
 */
public class Logger {

    /**
     * 日志 TAG
     */
    public static final String TAG = "H5GameSdk";
    /**
     * debug 开关
     */
    private static boolean debug = true;

    /**
     * The flag is static, so one call changes logging for every caller in the process.
     */
    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void i(String message) {
        if (debug) Log.i(TAG, message);
    }

    public static void i(String tag, String message) {
        if (debug) Log.i(tag, message);
    }

    public static void d(String message) {
        if (debug) Log.d(TAG, message);
    }

    public static void w(String message) {
        if (debug) Log.w(TAG, message);
    }
}
