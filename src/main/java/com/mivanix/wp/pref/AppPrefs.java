/*
 * Static helpers that read and write one SharedPreferences file named "pref" in private mode. Each
 * call fetches the preferences from the given Context again. Writes use commit, which saves
 * synchronously on the calling thread; its boolean result is dropped. Some helpers take any key,
 * while others fix their own key and default. A value written by a fixed-key helper can therefore
 * also be read by the generic getter of the same type, using that key.
 */
package com.mivanix.wp.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppPrefs {
    public static String gatewayStateKey = "pref_state_gateway";
    public static String appSettingKey = "pref_app_setting";
    public static final Boolean DEBUG_MODE = false;
    public static int defaultVersion = 1;


    /**
     * Returns an empty string if the key was never set.
     */
    public static String getRegisterFrm(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString("pref_register_frm", "");
    }

    public static void setRegisterFrm(String value, Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString("pref_register_frm", value);
        edit.commit();
    }

    /**
     * Writes under any caller-given key; later reads must use the matching type, or
     * SharedPreferences throws ClassCastException.
     */
    public static void putBoolean(Context context, String key, Boolean value) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Returns defaultValue when the key is absent; a key stored with another type throws
     * ClassCastException.
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    /**
     * Stored under "pref_salesetting", and read back by getSaleSetting with an empty-string
     * default.
     */
    public static void setSaleSetting(String value, Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putString("pref_salesetting", value);
        edit.commit();
    }

    public static String getSaleSetting(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString("pref_salesetting", "");
    }

    public static void setVerCnt(int value, Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putInt("VER_CNT", value);
        edit.commit();
    }

    /**
     * Returns 1 if VER_CNT was never written.
     */
    public static int getVerCnt(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getInt("VER_CNT", 1);
    }

    public static void setVerApp(int value, Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putInt("VER_APP", value);
        edit.commit();
    }

    /**
     * Returns 1 if VER_APP was never written.
     */
    public static int getVerApp(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getInt("VER_APP", 1);
    }

    /**
     * Stores a long under "cat"; reading it with getInt instead of getLong would throw
     * ClassCastException.
     */
    public static void setCatTime(long value, Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putLong("cat", value);
        edit.commit();
    }

    /**
     * Stores a long under "appost".
     */
    public static void setAppPostTime(long value, Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putLong("appost", value);
        edit.commit();
    }

    /**
     * Stores a long under "appsetting".
     */
    public static void setAppSettingTime(long value, Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putLong("appsetting", value);
        edit.commit();
    }
}
