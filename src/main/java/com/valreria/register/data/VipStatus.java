/*
 * Holds a VIP status response, namely the remaining "vip_time" and the raw "orders" array. The
 * nested Payment type turns those orders into records. Payment.parseList converts the array, and
 * isPurchased checks whether a given meta key was paid for.
 */
package com.valreria.register.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipStatus {
    private JSONArray orders;
    private int vipTime;

    public VipStatus(JSONObject resp) {
        try {
            // The two keys are read independently: a missing "vip_time" leaves vipTime at 0 and
            // still reads "orders".
            vipTime = resp.getInt("vip_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            // When "orders" is absent, orders stays null, so callers should check getOrders before
            // passing it to parseList.
            orders = resp.getJSONArray("orders");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public JSONArray getOrders() {
        return orders;
    }

    public int getVipTime() {
        return vipTime;
    }

    /**
     * One order entry, of which only metaKey, title, description and payed are kept.
     */
    public static class Payment {
        public static String KEY_USER_ID = "userid";
        public static String KEY_GATEWAY = "gateway";
        public static String KEY_TYPE = "type";
        public static String KEY_META_KEY = "meta_key";
        public static String KEY_TITLE = "title";
        public static String KEY_SUBSCRIPT_ID = "subscript_id";
        public static String KEY_PAYMENT_TOKEN = "payment_token";
        public static String KEY_PAYMENT_TIME = "payment_time";
        public static String KEY_DESCRIPTION = "description";
        public static String KEY_PAYED = "payed";

        /**
         * These defaults remain for any value that could not be read.
         */
        String metaKey = "";
        String description = "";
        int payed = 0;
        String title = "";

        public int getPayed() {
            return payed;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Values are assigned as they are read, so a missing key keeps the earlier values and
         * leaves the later ones at their defaults. For example, without "subscript_id", metaKey
         * and title are set while description stays "" and payed stays 0. userid, gateway, type,
         * subscript_id, payment_token and payment_time are read only so that they are required.
         */
        public static Payment parse(JSONObject jsonObject) {
            Payment res = new Payment();
            try {
                String userId = jsonObject.getString(KEY_USER_ID);
                String gateway = jsonObject.getString(KEY_GATEWAY);
                String type = jsonObject.getString(KEY_TYPE);
                res.metaKey = jsonObject.getString(KEY_META_KEY);
                res.title = jsonObject.getString(KEY_TITLE);
                String subscriptId = jsonObject.getString(KEY_SUBSCRIPT_ID);
                String paymentToken = jsonObject.getString(KEY_PAYMENT_TOKEN);
                String paymentTime = jsonObject.getString(KEY_PAYMENT_TIME);
                res.description = jsonObject.getString(KEY_DESCRIPTION);
                res.payed = jsonObject.getInt(KEY_PAYED);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        /**
         * Payment.parse never returns null, but the first element that is not an object ends the
         * loop, and the entries before it are kept.
         */
        public static List<Payment> parseList(JSONArray arrJson) {
            List<Payment> res = new ArrayList<>();
            try {
                for (int i = 0; i < arrJson.length(); i++) {
                    res.add(parse(arrJson.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        /**
         * Returns true when any payment whose metaKey equals the given key has payed == 1, and
         * false for an empty list or no match.
         */
        public static Boolean isPurchased(List<Payment> payments, String metaKey){
            for (Payment pay :
                    payments) {
                if (pay.metaKey.equals(metaKey))
                    if (pay.getPayed()==1)
                        return true;
            }
            return false;
        }
    }
}
