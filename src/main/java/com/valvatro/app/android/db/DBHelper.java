/*
 * Opens one SQLite database per process through a lazily created singleton and creates two tables
 * with the same columns, except that the queue keeps an upload status where the history keeps an
 * upload time.
 */
package com.valvatro.app.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the queue being uploaded and the uploads done.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to whichever activity
            // asked first.
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DBHelper(Context context) {
        super(context, "wdxc.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE upload_running(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, photo_path TEXT, photo_size INTEGER, upload_status INTEGER)");
        db.execSQL("CREATE TABLE upload_history(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, photo_path TEXT, photo_size INTEGER, upload_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
