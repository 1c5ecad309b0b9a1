package com.mivanix.wp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A block of the home screen, from the "banner" array of the stored site settings (or an item of
 * a "banner4" block). type is the kind of block ("1" an image, "4" four images, "5" a row of
 * posts, "6" a grid of posts); value its content (a link target, the "banner4" JSON, or the JSON
 * with the posts "filter"); linkType what a tap opens with value (1 a post id, 2 a category id,
 * 3 an address).
 */
public class Banner2 {

    String title;
    String type;
    String value;
    int linkType;
    String image;
    int id;

    public Banner2(String title, String type, String value, int linkType, String image, int id) {
        this.title = title;
        this.type = type;
        this.value = value;
        this.linkType = linkType;
        this.image = image;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getImage() {
        return image;
    }

    /**
     * The home blocks of the site settings JSON ("banner": title, type, value, pic, link_type);
     * none when it has none or can't be read.
     */
    public static List<Banner2> parseList(String settingsJson) {
        List<Banner2> banners = new ArrayList<>();
        try {
            // Text that isn't a JSON object, or no "banner" array, throws here and gives an empty
            // list.
            JSONArray array = new JSONObject(settingsJson).getJSONArray("banner");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // title, type and value are required. An item lacking one throws and ends the
                // loop, keeping the blocks read before it. link_type defaults to 0, pic to empty
                // text, and id here is always 0.
                banners.add(new Banner2(item.getString("title"), item.getString("type"),
                        item.getString("value"), item.optInt("link_type"), item.optString("pic"),
                        0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return banners;
    }
}
