/*
 * Parses the purchasable VIP plans from the "vip_plans" array, keeping each entry's uniqid, time
 * and price as strings.
 */
package com.valreria.register.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipPlan {
    public static String VIP_PLANS_KEY = "vip_plans";
    public static String UNIQID_KEY = "uniqid";
    public static String TIME_KEY = "time";
    public static String PRICE_KEY = "price";

    public String id, time, price;

    public VipPlan(String id, String time, String price) {
        this.id = id;
        this.time = time;
        this.price = price;
    }

    /**
     * Empty plan with all three values set to "", never null.
     */
    public VipPlan() {
        this.id = "";
        this.time = "";
        this.price = "";
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public String getId() {
        return id;
    }

    public static List<VipPlan> parse(String json) {
        List<VipPlan> res = new ArrayList<>();

        try {
            JSONObject jObj = new JSONObject(json);
            JSONArray arr = jObj.getJSONArray(VIP_PLANS_KEY);
            // The catch is outside the loop, so the first bad entry stops parsing and the plans
            // before it are kept. For example, if the third entry lacks "price", two plans are
            // returned.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject entry = arr.getJSONObject(i);
                VipPlan cr = new VipPlan(entry.getString(UNIQID_KEY),
                        entry.getString(TIME_KEY),
                        entry.getString(PRICE_KEY));
                res.add(cr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Never null: if the JSON or "vip_plans" cannot be read, the list is empty.
        return res;
    }
}
