/*
 * Every method logs under the single tag landenex, at debug, info, warn or error level; the two
 * throwable forms differ in how the stack trace is written.
 */
package com.landenex.android.share.utils;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log under one tag.
 */
public class landenexLog {
    private static final String TAG = "landenex";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Writes the stack trace as plain message text, whereas exception passes the throwable so Log
     * prints it after the word exception.
     */
    public static void e(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }

    public static void exception(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    /**
     * Network traces go out at debug level with a net: prefix.
     */
    public static void net(String msg) {
        Log.d(TAG, "net: " + msg);
    }
}
