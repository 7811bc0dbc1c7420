/*
 * Thin wrappers around android.util.Log; the one-argument forms log under the fixed tag "cocah".
 */
package com.rentetor.cocah.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    private static final String TAG = "cocah";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
