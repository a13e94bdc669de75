/*
 * Wraps android.util.Log under the fixed tag "SqHttpDns", with a static switch that silences every
 * level at once.
 */
package com.galrotor.component.sqhttpdns.utils;

import android.util.Log;

/**
 * 日志模块
 */
public class Logger {

    /**
     * 日志 TAG 前缀
     */
    public static final String TAG = "SqHttpDns";
    /**
     * debug 开关
     */
    private static boolean debug = true;

    /**
     * debug starts as true, so all levels are logged until this is called with false.
     */
    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void i(String message) {
        if(debug) Log.i(TAG, message);
    }

    public static void d(String message) {
        if(debug) Log.d(TAG, message);
    }

    public static void w(String message) {
        if(debug) Log.w(TAG, message);
    }

    public static void e(String message) {
        if(debug) Log.e(TAG, message);
    }
}
