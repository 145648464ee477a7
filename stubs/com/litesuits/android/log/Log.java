package com.litesuits.android.log;

/** Stand-in for LiteCommon's Log: passes on to android.util.Log. */
public class Log {

    public static int e(String tag, String message) {
        return android.util.Log.e(tag, message);
    }

    public static int w(String tag, String message) {
        return android.util.Log.w(tag, message);
    }
}
