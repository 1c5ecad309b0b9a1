package com.mivanix.wp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the home slider, from the "slider" array of the stored site settings. A tap opens
 * value as type says (1 a post id, 2 a category id, 3 an address).
 */
public class PagerItem {

    String title;
    String image;
    int type;
    String value;

    public PagerItem(String title, String image, int type, String value) {
        this.title = title;
        this.image = image;
        this.type = type;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * The slider items of the site settings JSON ("slider": title, pic, type, value); none when
     * it has none or can't be read.
     */
    public static List<PagerItem> parseList(String settingsJson) {
        List<PagerItem> items = new ArrayList<>();
        try {
            // Text that isn't a JSON object, or no "slider" array, throws here and gives an empty
            // list.
            JSONArray array = new JSONObject(settingsJson).getJSONArray("slider");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // All four keys are required, and type must read as an int. The first item that
                // fails ends the loop, keeping the items before it.
                items.add(new PagerItem(item.getString("title"), item.getString("pic"),
                        item.getInt("type"), item.getString("value")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
