/*
 * Writes messages to android.util.Log under one tag, and drops them when the debug switch is off
 * or their priority is below the set level.
 */
package com.game.module.libs.utils;

import android.util.Log;

/**
 * 日志模块
 */
public class Logger {

    /**
     * 日志 TAG
     */
    public static final String TAG = "GameModule";
    /**
     * debug 开关
     */
    private static boolean debug = true;
    /**
     * the lowest android.util.Log priority still written
     */
    private static int debugLevel = Log.VERBOSE;

    /**
     * Off silences all four methods, whatever the level.
     */
    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * Takes an android.util.Log priority; with Log.WARN, i and d drop their messages while w and e
     * still write.
     */
    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    private static boolean loggable(int priority) {
        return debug && priority >= debugLevel;
    }

    public static void i(String message) {
        if (loggable(Log.INFO)) Log.i(TAG, message);
    }

    public static void d(String message) {
        if (loggable(Log.DEBUG)) Log.d(TAG, message);
    }

    public static void w(String message) {
        if (loggable(Log.WARN)) Log.w(TAG, message);
    }

    public static void e(String message) {
        if (loggable(Log.ERROR)) Log.e(TAG, message);
    }
}
