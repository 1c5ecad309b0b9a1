/*
 * Describes one field of a server-defined registration form and provides static helpers around
 * that form. parse and parseList build fields from JSON, and compareTo sorts them by their order
 * value. The helpers map a field type to an Android InputType, check phone and email text, read
 * the login setting from the stored register form JSON, turn a values array into strings and
 * reduce a URL to an "@" form.
 */
package com.valreria.register.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mivanix.wp.pref.AppPrefs;

public class RegisterField implements Comparable<RegisterField> {
    private String title;
    private String name;

    private String defaultValue;

    /**
     * The required, active and display flags are kept as the raw strings from the JSON, with no
     * conversion to boolean.
     */
    public String required;
    
    private String active;
    private String displayOnRegister;
    private String displayOnEdit;


    private int order;

    private JSONArray values;
    
    private String type;
    private String validate;

    public static String GENERAL_TYPE = "general";
    public static String EMAIL_TYPE = "email";
    public static String PHONE_TYPE = "phone";
    public static String NUMBER_TYPE = "number";
    public static String PASSWORD_TYPE = "password";

    /**
     * Starts as null and is not set anywhere in this class.
     */
    public Bitmap image = null;

    public RegisterField(String title, String name, String defaultValue, String required, String active, String displayOnRegister, String displayOnEdit, int order, JSONArray values, String type, String validate) {
        this.title = title;
        this.name = name;
        this.defaultValue = defaultValue;
        this.required = required;
        this.active = active;
        this.displayOnRegister = displayOnRegister;
        this.displayOnEdit = displayOnEdit;
        this.order = order;
        this.values = values;
        this.type = type;
        this.validate = validate;
    }

    public String getActive() {
        return active;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDisplayOnEdit() {
        return displayOnEdit;
    }

    public String getDisplayOnRegister() {
        return displayOnRegister;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getRequired() {
        return required;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns "" for a null type, so that toInputType(getType()) can call trim safely.
     */
    public String getType() {
        return type == null ? "" : type;
    }

    public String getValidate() {
        return validate == null ? "" : validate;
    }

    public JSONArray getValues() {
        return values;
    }


    /**
     * Every key is required except "validate", which defaults to "" when absent or null, and
     * "values" must be a JSON array. If any required key is missing, the method logs the error and
     * returns null.
     */
    public static RegisterField parse(JSONObject object) {
        String validate = "";
        try {
            if(!object.isNull("validate"))
                validate = object.getString("validate");
            return new RegisterField(
                    object.getString("title"),
                    object.getString("name"),
                    object.getString("default"),
                    object.getString("required"),
                    object.getString("active"),
                    object.getString("display_register"),
                    object.getString("display_edit"),
                    object.getInt("order"),
                    object.getJSONArray("values"),
                    object.getString("type"),
                    validate
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<RegisterField> parseList(JSONArray array) {
        List<RegisterField> res = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            try {
                // parse returns null for an object that lacks a required key, and that null is
                // still added, so the list can hold null entries. Only an element that is not an
                // object is skipped by the catch.
                res.add(parse(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * The type is trimmed before comparison, and anything unrecognised falls back to plain text.
     * For example, " email " gives TYPE_CLASS_TEXT with the email-address variation, and "date"
     * gives plain TYPE_CLASS_TEXT.
     */
    public static int toInputType(String type){
        int out = InputType.TYPE_CLASS_TEXT;
        if(type.trim().equals(RegisterField.GENERAL_TYPE)){
            out = InputType.TYPE_CLASS_TEXT;
        }
        else if(type.trim().equals(RegisterField.EMAIL_TYPE)){
            out = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if(type.trim().equals(RegisterField.PHONE_TYPE)){
            out = InputType.TYPE_CLASS_PHONE;
        } else if(type.trim().equals(RegisterField.NUMBER_TYPE)){
            out = InputType.TYPE_CLASS_NUMBER;
        } else if(type.trim().equals(RegisterField.PASSWORD_TYPE)){
            out = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        return out;
    }

    public static boolean isValidPhone(String phone){
        // Only the length of the trimmed text is checked, and it must be exactly 11. For example,
        // "12345678901" passes and "1234567890" fails.
        if(phone.trim().length() == 11) return true;
        else return false;
    }

    public static boolean isValidEmail(String email){
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    /**
     * Reads setting.ENTER_WITH_LOGIN from the register form JSON saved in AppPrefs, and returns
     * false when that JSON or key cannot be read.
     */
    public static boolean isLoginEnabled(Context context){
        String jsonReg = AppPrefs.getRegisterFrm(context);

        boolean res = false;

        try {
            JSONObject jObj = new JSONObject(jsonReg);
            res = jObj.getJSONObject("setting").getBoolean("ENTER_WITH_LOGIN");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Each element is read with getString, and any element that fails is logged and skipped.
     */
    public static List<String> parseValues(JSONArray arr){
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                list.add(arr.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // Lowercases the input and replaces its scheme prefix with "@"
    public static String normalizeUrl(String input) {
        String txt = input.toLowerCase().trim();
        String result = "";
        if (txt.contains("https://www.")) {
            result = txt.replace("https://www.", "@");
        } else if (txt.contains("https://")) {
            result = txt.replace("https://", "@");
        } else if (txt.contains("http://www")) {
            result = txt.replace("http://www", "@");
        } else if (txt.contains("http://")) {
            result = txt.replace("http://", "@");
        } else {
            result = txt;
        }
        return result;
    }

    /**
     * Sorts fields in ascending order value, and two fields with the same order compare as equal.
     */
    @Override
    public int compareTo(RegisterField o) {
        if(this.getOrder() > o.getOrder())
            return 1;
        else if(this.getOrder() < o.getOrder())
            return -1;
        return 0;
    }
}
