package com.lanrivia.track.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "rygk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
