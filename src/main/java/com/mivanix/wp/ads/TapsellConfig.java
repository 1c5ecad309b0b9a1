/*
 * Reads Tapsell ad settings from the app-settings JSON stored in preferences under
 * AppPrefs.appSettingKey. Every call re-reads and re-parses that JSON and takes its "tapsell"
 * object, then the placement object chosen by section number for per-section values. Each public
 * getter catches JSONException and returns a fallback instead: an empty key or zone id, false, or
 * 0.
 */
package com.mivanix.wp.ads;

import android.content.Context;

import com.mivanix.wp.pref.AppPrefs;

import ir.tapsell.sdk.bannerads.TapsellBannerType;

import org.json.JSONException;
import org.json.JSONObject;

public class TapsellConfig {
    private Context context;
    /**
     * Shared banner size, 320x50 by default.
     */
    public static TapsellBannerType bannerType = TapsellBannerType.BANNER_320x50;

    public TapsellConfig(Context context) {
        this.context = context;
    }

    // Sections 1..5 pick a placement; any other value returns the whole "tapsell" object
    private JSONObject getSectionConfig(int section) throws JSONException {
        JSONObject sectionConfig;
        String json = AppPrefs.getString(context, AppPrefs.appSettingKey, "");
        // A missing key or unparsable JSON throws JSONException to the caller, which then returns
        // its fallback.
        sectionConfig = new JSONObject(json);
        sectionConfig = sectionConfig.getJSONObject("tapsell");
        switch (section) {
            case 1:
                sectionConfig = sectionConfig.getJSONObject("bottomMainPage");
                break;
            case 2:
                sectionConfig = sectionConfig.getJSONObject("bottomPostPage");
                break;
            case 3:
                sectionConfig = sectionConfig.getJSONObject("BetweenPosts");
                break;
            case 4:
                sectionConfig = sectionConfig.getJSONObject("BeforeDisplayPost");
                break;
            case 5:
                sectionConfig = sectionConfig.getJSONObject("LoginApp");
                break;
        }

        return sectionConfig;
    }

    /**
     * Reads tapsellKey straight from the "tapsell" object, not from a section; returns an empty
     * string on any JSON error.
     */
    public String getTapsellKey() {
        String tapsellKey = "";
        String json = AppPrefs.getString(context, AppPrefs.appSettingKey, "");
        try {
            JSONObject sectionConfig = new JSONObject(json);
            sectionConfig = sectionConfig.getJSONObject("tapsell");
            tapsellKey = sectionConfig.getString("tapsellKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tapsellKey;

    }

    /**
     * For section 3, a "tapsell" object holding {"BetweenPosts":{"enable":true}} gives true; a
     * section without an "enable" key gives false.
     */
    public boolean isEnabled(int section) {
        boolean enable = false;

        try {
            JSONObject config = getSectionConfig(section);
            enable = config.getBoolean("enable");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return enable;
    }

    /**
     * The key read must be spelled "zoonID" in the settings JSON; an error gives an empty string.
     */
    public String getZoneId(int section) {
        String zoonId = "";
        try {
            JSONObject config = getSectionConfig(section);
            zoonId = config.getString("zoonID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zoonId;
    }

    /**
     * Returns 0 when the section has no "count" key or the settings can't be parsed.
     */
    public int getAdCount(int section) {
        int count = 0;
        try {
            JSONObject config = getSectionConfig(section);
            count = config.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;

    }

}
