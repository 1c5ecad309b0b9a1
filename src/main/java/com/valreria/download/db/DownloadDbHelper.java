/*
 * Creates and versions the "db_download" database with the "down" and "play" tables that
 * DownloadDao reads and writes. Any upgrade drops both tables and builds them again, so all stored
 * downloads and play history are lost.
 */
package com.valreria.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on an existing
        // database the next time it is opened.
        super(context, "db_download", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names, including the spelling "lable", must match the keys in DownloadItem's
        // ContentValues and the DAO's column arrays.
        String sql = "create table down( "
                + "lable text,"
                + "name_post text,"
                + "url text,"
                + "local text,"
                + "time Long,"
                + "is_down Integer,"
                + "total Integer,"
                + "sofar Integer);";
        db.execSQL(sql);
        sql = "create table play( "
                + "lable text,"
                + "name_post text,"
                + "url text,"
                + "time Long);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion){
            db.execSQL("DROP TABLE IF EXISTS down");
            db.execSQL("DROP TABLE IF EXISTS play");
            onCreate(db);
        }
    }
}
