/*
 * Singleton SQLiteOpenHelper for the rygk.db file at version 1. getInstance builds it once from
 * the application context and returns that same instance on every later call. onCreate and
 * onUpgrade do nothing, so the database gets no tables.
 */
package com.lanrivia.track.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库（用户信息保存在 SharedPreferences 中，库中暂无表）
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "rygk.db";
    private static final int DB_VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the process-long instance from holding on to an
            // Activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
