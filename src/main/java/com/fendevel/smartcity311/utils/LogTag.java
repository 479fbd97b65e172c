package com.fendevel.smartcity311.utils;

import android.util.Log;

/**
 * The app's log, under one tag. Messages are often an exception's getMessage(), which may be null,
 * so each one is passed through String.valueOf.
 */
public class LogTag {

    public static final String TAG = "SmartCity311";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
