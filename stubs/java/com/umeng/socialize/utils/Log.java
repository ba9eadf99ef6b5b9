// Stand-in for Umeng social share's utils.Log, which no registry serves: hands on to
// android.util.Log.
package com.umeng.socialize.utils;

public class Log {
    private static final String TAG = "umeng";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }
}
