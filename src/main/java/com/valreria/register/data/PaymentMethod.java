/*
 * Parses the payment methods listed under "payments_methods", where each key is a method id that
 * maps to an object holding its settings. Methods whose entries cannot be read are skipped one at
 * a time, while a broken top level gives an empty list.
 */
package com.valreria.register.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod {
    public static String PAYMENTS_METHODS_KEY = "payments_methods";
    public static String ACTIVE_KEY = "active";
    public static String MERCHANT_CODE_KEY = "merchant_code";
    public static String LABEL_KEY = "label";
    public static String ICON_KEY = "icon";

    public String id, label, icon;

    /**
     * Only id, label and icon are kept; active and merchantCode are read so that parse requires
     * them, but they are not stored.
     */
    public PaymentMethod(String id, int active, String merchantCode, String label, String icon) {
        this.id = id;
        this.label = label;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    public static List<PaymentMethod> parse(String json) {
        List<PaymentMethod> res = new ArrayList<>();

        try {
            JSONObject jObj = new JSONObject(json);
            JSONObject cObj = jObj.getJSONObject(PAYMENTS_METHODS_KEY);
            // Each key becomes the id of its PaymentMethod.
            Iterator<String> keys = cObj.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                // An entry that is not an object, or that lacks any of the four keys, is silently
                // dropped and the loop moves on to the next key.
                try {
                    JSONObject entry = cObj.getJSONObject(key);
                    PaymentMethod cr = new PaymentMethod(key,
                            entry.getInt(ACTIVE_KEY),
                            entry.getString(MERCHANT_CODE_KEY),
                            entry.getString(LABEL_KEY),
                            entry.getString(ICON_KEY));
                    res.add(cr);
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Never null: if the JSON or "payments_methods" cannot be read, the list is empty.
        return res;
    }
}
