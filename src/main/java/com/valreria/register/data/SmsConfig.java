/*
 * Reads the SMS login settings once at construction and keeps the raw JSON for later lookups.
 * isEnabled also respects the "F-sms-verification" feature flag. getLoginFieldTitle parses the raw
 * JSON again on each call to find the title of the "user_login" field in "register_form", and
 * falls back to a string resource.
 */
package com.valreria.register.data;

import android.content.Context;

import com.mivanix.wp.R;

import java.util.List;

import app.features.flags.FeatureFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS login settings under "valreria_sms"; a parse failure leaves it disabled with an empty field.
 */
public class SmsConfig {
    private int enabled;
    private String field;
    private String rawJson;

    public SmsConfig(String json) {
        rawJson = json;
        try {
            JSONObject jObj = new JSONObject(json);
            JSONObject sms = jObj.getJSONObject("valreria_sms");
            // If "enable" is read but "field" is missing, the catch still resets enabled to 0.
            enabled = sms.getInt("enable");
            field = sms.getString("field");
        } catch (JSONException e) {
            enabled = 0;
            field = "";
            e.printStackTrace();
        }
    }

    public int isEnabled() {
        // The feature flag is checked first, so a disabled flag gives 0 whatever the parsed value.
        if (!FeatureFlags.isEnabled("F-sms-verification")){
            return 0;
        }
        return enabled;
    }

    public String getField() {
        return field;
    }

    public String getLoginFieldTitle(Context context) {
        try {
            JSONObject jObj = new JSONObject(this.rawJson);
            JSONArray registerForm = jObj.getJSONArray("register_form");
            List<RegisterField> fields = RegisterField.parseList(registerForm);
            for (RegisterField field:
                 fields) {
                // Names are trimmed before comparison, and the first matching field's title wins.
                if (field.getName().trim().equals("user_login".trim())){
                    return field.getTitle();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Used when the JSON has no "register_form" array or no field named "user_login".
        return context.getResources().getString(R.string.customer_title_login);
    }
}
