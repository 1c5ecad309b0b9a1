/*
 * Stores download records and a play history in two tables of one SQLite database: "down" holds
 * each download's local path, status and byte progress, and "play" holds recently played items.
 * open() must be called before any other method and close() after, because every method uses the
 * connection that open() sets. Both query methods read rows newest first by "time" and turn them
 * into DownloadItem objects. savePlayItem keeps one history row per url, while saveDownload either
 * inserts a full row or, when the url already exists, changes only its local path.
 */
package com.valreria.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {

    /**
     * Builds the schema and hands out connections; a new helper is made for each DAO instance.
     */
    DownloadDbHelper dbHelper;

    /**
     * Null until open() runs and still set after close(), so calls after close() fail on a closed
     * database.
     */
    SQLiteDatabase database;

    public DownloadDao(Context context) {
        dbHelper = new DownloadDbHelper(context);
    }

    public void close() {
        database.close();
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void savePlayItem(DownloadItem video) {

            // Deleting before inserting keeps one "play" row per url and gives it the new time, so
            // it sorts first in queryPlays; a null url is matched as the text "null".
            database.delete("play", "url = ?", new String[]{String.valueOf(video.url)});
            database.insert("play", null, DownloadItem.toPlayContentValues(video));

    }

    /**
     * Changes only status, total and downloaded count of an existing "down" row; if no row has
     * this url, nothing is written.
     */
    public void updateProgress(DownloadItem video) {
        ContentValues values = new ContentValues();
        values.put("is_down", video.downloadStatus);
        values.put("total", video.total);
        values.put("sofar", video.downloaded);
        database.update("down", values, "url = ?", new String[]{String.valueOf(video.url)});
    }

    /**
     * The clause goes into the query as written, with no bound arguments, so callers must escape
     * quotes themselves; null or "" returns every row. Column order matters: index 5 is_down
     * becomes downloadStatus, 6 sofar becomes downloaded and 7 total becomes total, matching the
     * constructor order.
     */
    public List<DownloadItem> queryDownloads(String whereClause) {
        String[] allColumns = {"url", "local", "lable", "time", "name_post", "is_down", "sofar", "total"};
        List<DownloadItem> videos = new ArrayList<>();
        Cursor cursor = database.query("down", allColumns, whereClause, null, null, null, "time DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DownloadItem video = new DownloadItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)
                    , cursor.getLong(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7));
            videos.add(video);
            cursor.moveToNext();
        }
        cursor.close();
        return videos;
    }

    public void saveDownload(DownloadItem video) {

        // Single quotes are doubled so the url stays one SQL string literal, e.g. a'b becomes
        // 'a''b'.
        List<DownloadItem> result = queryDownloads("url = '" + String.valueOf(video.url).replace("'", "''") + "'");
        if (result.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("local", video.localPath);
            // For a url that already exists only "local" changes; status and progress keep their
            // stored values.
            database.update("down", values, "url = ?", new String[]{String.valueOf(video.url)});
        } else {
            database.insert("down", null, DownloadItem.toContentValues(video));
        }
    }

    /**
     * "play" rows have no path or progress, so each item gets an empty localPath and zero status,
     * downloaded and total.
     */
    public List<DownloadItem> queryPlays(String selection) {
        String[] allColumns = {"url", "lable", "time", "name_post"};
        List<DownloadItem> videos = new ArrayList<>();
        Cursor cursor = database.query("play", allColumns, selection, null, null, null, "time DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DownloadItem video = new DownloadItem(cursor.getString(0), "", cursor.getString(1)
                    , cursor.getLong(2), cursor.getString(3), 0, 0, 0);
            videos.add(video);
            cursor.moveToNext();
        }
        cursor.close();
        return videos;
    }

    public void deleteDownload(DownloadItem item) {
        database.delete("down", "url = ?", new String[]{String.valueOf(item.url)});
    }

}
