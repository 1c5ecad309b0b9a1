/*
 * Describes the SBValues table as JSON in the same shape as PackageItemDao.buildSchema. The table
 * name goes under "Table", and a map of its four columns to SQL types goes under "Fields", with id
 * as an autoincrement primary key.
 */
package com.mivanix.wp.storage.schema;

import org.json.JSONObject;

public class SbValuesSchema {

    public static JSONObject buildSchema() throws Exception {
        JSONObject schema = new JSONObject();
        JSONObject fields = new JSONObject();

        schema.put("Table", "SBValues");

        fields.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        fields.put("key", "TEXT");
        fields.put("value", "TEXT");
        fields.put("cat", "TEXT");

        schema.put("Fields", fields);

        return schema;
    }
}
