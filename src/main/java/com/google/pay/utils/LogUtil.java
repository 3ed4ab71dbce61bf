/*
 * Writes error and debug messages to the Android log under one fixed GooglePayModule tag.
 */
package com.google.pay.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "GooglePayModule";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
