package com.mivanix.wp.settings;

/**
 * One row of the site settings ("Hami_Set"): a named value, as "?setting" sends it in "app_set".
 * id is the row id, 0 for a row not read from the database.
 */
public class AppSetting {

    String name;
    String value;
    int id;

    /**
     * saveSettings stores name and value only, so the id given here doesn't reach the table.
     */
    public AppSetting(String name, String value, int id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }

    public String getValue() {
        return value;
    }
}
