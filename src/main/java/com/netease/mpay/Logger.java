package com.netease.mpay;

import android.util.Log;

/**
 * Debug and error output of the login and payment code, over android.util.Log.
 */
public class Logger {

    private static final String TAG = "mpay";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(Throwable throwable) {
        Log.d(TAG, String.valueOf(throwable), throwable);
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
