package com.beldarel.eyesapp.utils;

import android.util.Log;

/**
 * Debug logging. Messages may be null (e.g. an exception's message), so they go through
 * String.valueOf.
 */
public class D {

    private static final String TAG = "eyesapp";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debugE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
