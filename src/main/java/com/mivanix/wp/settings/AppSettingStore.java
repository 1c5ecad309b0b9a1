package com.mivanix.wp.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivanix.wp.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the site settings rows, table "Hami_Set" of the app's database. Call open()
 * before and close() after.
 */
public class AppSettingStore {

    DatabaseHelper helper;
    SQLiteDatabase database;

    public AppSettingStore(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        // Must run before select or saveSettings. Until then database is null and both throw.
        database = helper.getWritableDatabase();
    }

    public void close() {
        // Closes the database open() opened; call open() again before reusing the store.
        helper.close();
    }

    /**
     * The rows of the table matching the where clause, as written (e.g. "name = 'TXT_MNRIC'").
     */
    public List<AppSetting> select(String table, String where) {
        List<AppSetting> settings = new ArrayList<>();
        // where goes into the SQL as written, so the caller quotes and escapes values in it; null
        // selects every row. Rows come ordered by id.
        Cursor cursor = database.query(table, new String[]{"name", "value", "id"}, where, null, null, null, "id");
        while (cursor.moveToNext()) {
            settings.add(new AppSetting(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
        }
        cursor.close();
        return settings;
    }

    /**
     * Replaces all settings rows with these.
     */
    public void saveSettings(List<AppSetting> settings) {
        // The delete and the inserts share one transaction. If any step throws, endTransaction
        // rolls back and the old rows stay. An empty list clears the table.
        database.beginTransaction();
        try {
            database.delete("Hami_Set", null, null);
            for (AppSetting setting : settings) {
                ContentValues values = new ContentValues();
                values.put("name", setting.name);
                values.put("value", setting.value);
                database.insertWithOnConflict("Hami_Set", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
