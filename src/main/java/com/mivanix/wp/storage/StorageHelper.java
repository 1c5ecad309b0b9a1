package com.mivanix.wp.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivanix.wp.storage.inbox.PackageItemDao;
import com.mivanix.wp.storage.schema.SbValuesSchema;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The storage database of the push inbox: its tables are made from the JSON schemas (Table and
 * Fields) of PackageItemDao and SbValuesSchema. Call open() before getPackageItemDao() and close()
 * after.
 */
public class StorageHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "storage.db";
    /**
     * onUpgrade does nothing, so raising this version leaves the existing tables as they are.
     */
    static final int DATABASE_VERSION = 1;

    private SQLiteDatabase database;

    public StorageHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // onCreate runs inside a transaction, so rethrowing a schema error rolls back both
            // tables together.
            db.execSQL(createTableSql(PackageItemDao.buildSchema()));
            db.execSQL(createTableSql(SbValuesSchema.buildSchema()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** "CREATE TABLE name (field type, ...)" in the order the schema lists its fields. */
    static String createTableSql(JSONObject schema) throws Exception {
        JSONObject fields = schema.getJSONObject("Fields");
        // Names are double-quoted, so they may hold spaces or SQL keywords. IF NOT EXISTS leaves a
        // table that is already there untouched.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + schema.getString("Table") + "\" (");
        // The column order follows the keys' iteration order, which Android's org.json keeps as
        // inserted. For example, {"Table":"t","Fields":{"a":"TEXT","b":"INTEGER"}} gives CREATE
        // TABLE IF NOT EXISTS "t" ("a" TEXT, "b" INTEGER).
        Iterator<String> names = fields.keys();
        while (names.hasNext()) {
            String name = names.next();
            sql.append('"').append(name).append("\" ").append(fields.getString(name));
            if (names.hasNext())
                sql.append(", ");
        }
        return sql.append(")").toString();
    }

    public void open() {
        database = getWritableDatabase();
    }

    public PackageItemDao getPackageItemDao() {
        // database is null until open(), and the dao receives it as it is.
        return new PackageItemDao(database);
    }
}
