/*
 * Wraps the "meta" and "customer" objects of a payment JSON response and lets callers read, add
 * and remove meta entries in place.
 */
package com.valreria.register.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMeta {
    private int customerId;
    JSONObject customer;
    JSONObject meta;

    public PaymentMeta(JSONObject json) {
        try {
            this.meta = json.getJSONObject("meta");
        } catch (JSONException e) {
            this.meta = new JSONObject();
            e.printStackTrace();
        }
        try {
            this.customer = json.getJSONObject("customer");
            // When "customer" exists but has no int "id", the catch replaces customer with an
            // empty object and customerId stays 0.
            this.customerId = customer.getInt("id");
        } catch (JSONException e) {
            this.customer = new JSONObject();
            e.printStackTrace();
        }
    }

    public int getCustomerId() {
        return customerId;
    }

    public JSONObject getMeta() {
        return meta;
    }

    /**
     * The value is put into the shared meta object, replacing any existing value under the same
     * key.
     */
    public void putMeta(String key, Object value) {
        try {
            meta.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeMeta(String key) {
        meta.remove(key);
    }

    /**
     * Returns "" both when the key is absent and when it holds JSON null.
     */
    public String getMetaString(String key) {
        try {
            if (!meta.isNull(key)) {
                return meta.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";


    }

    /**
     * Starts with empty meta and customer objects and a customerId of 0.
     */
    public PaymentMeta() {
        this.meta = new JSONObject();
        this.customer = new JSONObject();
    }
}
