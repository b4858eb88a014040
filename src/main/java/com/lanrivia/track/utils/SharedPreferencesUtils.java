package com.lanrivia.track.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences prefs(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(String file, String key, int defValue) {
        return prefs(file).getInt(key, defValue);
    }

    public static String getString(String file, String key, String defValue) {
        return prefs(file).getString(key, defValue);
    }

    public static void putInt(String file, String key, int value) {
        prefs(file).edit().putInt(key, value).commit();
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).commit();
    }
}
