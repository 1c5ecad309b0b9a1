/*
 * Reads and writes inbox messages in the SQLite table package_item, through a database handle it
 * is given and never opens or closes. Messages are converted by toContentValues and
 * cursorToMessage, which cover the same six columns besides id. The id is only read back, so
 * inserts receive an autoincrement id and updates match rows on it. buildSchema describes the same
 * table as JSON.
 */
package com.mivanix.wp.storage.inbox;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivanix.wp.inbox.InboxMessage;

import java.util.ArrayList;

import org.json.JSONObject;

public class PackageItemDao {

    private SQLiteDatabase db;

    public PackageItemDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Leaves out id, so insert lets SQLite assign it and update never changes it; the opened flag
     * is not stored.
     */
    private ContentValues toContentValues(InboxMessage m) {
        ContentValues values = new ContentValues();
        values.put("title", m.getTitle());
        values.put("content", m.getContent());
        values.put("type", m.getType());
        values.put("receive_time", m.getReceiveTime());
        values.put("seen", m.getSeen());
        values.put("meta_data", m.getMetaData());

        return values;
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insertMessage(InboxMessage m) {

        return db.insert("package_item", null, toContentValues(m));
    }

    /**
     * Reads every row into a new list; an empty table gives an empty list because moveToFirst
     * returns false.
     */
    public ArrayList<InboxMessage> getAllMessages() {
        ArrayList<InboxMessage> msgList = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM package_item", null);

        if (cursor.moveToFirst()) {
            do {
                msgList.add(cursorToMessage(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return msgList;
    }

    /**
     * Reads each column by name; receive_time comes back as a primitive long, so a loaded message
     * always has a non-null receiveTime.
     */
    private InboxMessage cursorToMessage(Cursor cursor) {
        InboxMessage m = new InboxMessage();

        m.setId(cursor.getInt(cursor.getColumnIndex("id")));
        m.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        m.setContent(cursor.getString(cursor.getColumnIndex("content")));
        m.setType(cursor.getString(cursor.getColumnIndex("type")));
        m.setReceiveTime(cursor.getLong(cursor.getColumnIndex("receive_time")));
        m.setSeen(cursor.getInt(cursor.getColumnIndex("seen")));
        m.setMetaData(cursor.getString(cursor.getColumnIndex("meta_data")));

        return m;
    }

    /**
     * count(*) always returns exactly one row, so moveToFirst succeeds even on an empty table and
     * the result is 0.
     */
    public int countUnseen() {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM package_item WHERE seen=0", null);
        cursor.moveToFirst();

        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * Overwrites all six stored columns of the row whose id matches and returns the number of rows
     * changed, which is 0 when no row has that id.
     */
    public long updateMessage(InboxMessage m) {
        return db.update("package_item", toContentValues(m), "id=?", new String[]{m.getId() + ""});
    }

    public void deleteMessage(int id) {
        // The int id is appended to the SQL text; an id with no matching row deletes nothing.
        db.execSQL("delete from package_item WHERE id=" + id);
    }
    /**
     * Returns the table name under "Table" and a map of column names to SQL types under "Fields";
     * these are the same columns used by the reads and writes above.
     */
    public static JSONObject buildSchema() throws Exception {
        JSONObject schema = new JSONObject();
        JSONObject fields = new JSONObject();

        schema.put("Table", "package_item");

        fields.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        fields.put("title", "TEXT");
        fields.put("content", "TEXT");
        fields.put("type", "TEXT");
        fields.put("receive_time", "NUMERIC");
        fields.put("seen", "INTEGER");
        fields.put("meta_data", "TEXT");

        schema.put("Fields", fields);

        return schema;
    }

}
