/*
 * Builds the URLs and request payloads for login, registration, profile editing, passwords, sales,
 * Google sign-in and image upload against one server base. Every URL starts from
 * ApiResponseParser.xorText(WpApplication.encodedLabel) and appends a fixed path or query. Payload
 * helpers put a JSONObject's string form in a single "in" name-value pair, or return the JSON text
 * itself. The query-string variants URL-encode that JSON. JSONExceptions are printed and not
 * rethrown.
 */
package com.valreria.register.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.pref.AppPrefs;
import com.valreria.register.Act.Act_CoustomRegister;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequests {


    /**
     * The getters below repeat the xorText expression instead of calling this method, so a change
     * to the base must be made in each of them.
     */
    public static String getBaseUrl(Context context) {
        return ApiResponseParser.xorText(WpApplication.encodedLabel);

    }

    public static String getGoogleSignInUrl (Context context){
        return getBaseUrl(context) + "/?woo2app_google_sign_in";
    }

    public static String getEditProfileUrl() {
        return ApiResponseParser.xorText(WpApplication.encodedLabel) + "/valreria/user_edit";
    }

    public static String getLoginFormUrl() {
        return ApiResponseParser.xorText(WpApplication.encodedLabel) + "/valreria/login_register_form";
    }


    public static String getRegisterFormUrl() {
        return ApiResponseParser.xorText(WpApplication.encodedLabel) + "/valreria/get_register_form";
    }

    public static String getRegisterSmsUrl() {
        return ApiResponseParser.xorText(WpApplication.encodedLabel) + "/valreria/register_sms";
    }

    public static String getRegisterUrl() {
        return ApiResponseParser.xorText(WpApplication.encodedLabel) + "/valreria/register";
    }

    public static String getSaleSettingUrl() {
        return ApiResponseParser.xorText(WpApplication.encodedLabel) + "/valreria/meta_sale_setting";
    }

    public static String getSaleUserInfoUrl() {
        return ApiResponseParser.xorText(WpApplication.encodedLabel) + "/valreria/meta_sale_uinfo";
    }

    public static String getSalePayUrl() {
        return ApiResponseParser.xorText(WpApplication.encodedLabel) + "/valreria/meta_sale_pay";
    }

    public static String getUploadUrl() {
        // Logs the full upload URL under the tag "place" before returning it. uploadAction is read
        // at call time, so reassigning that static field changes the URL.
        Log.i("place","url<>"+ApiResponseParser.xorText(WpApplication.encodedLabel) + "/wp1/?" + uploadAction);
        return ApiResponseParser.xorText(WpApplication.encodedLabel) + "/wp1/?" + uploadAction;
    }




    /**
     * Sends {"user_name": username} URL-encoded as the in parameter. For the username u1 the URL
     * ends with "?hami_forget&in=%7B%22user_name%22%3A%22u1%22%7D".
     */
    public static String forgetPasswordUrl (String username){
        JSONObject in = new JSONObject();
        try {
            in.put("user_name", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiResponseParser.xorText(WpApplication.encodedLabel)+ "?hami_forget&in=" + queryValue(in);
    }
    /**
     * All three values travel in one JSON object, encoded by queryValue into the in parameter of
     * the query string.
     */
    public static String changePasswordUrl(String username, String oldPassword, String newPassword){
        JSONObject in = new JSONObject();
        try {
            in.put("user_name", username);
            in.put("old_pass", oldPassword);
            in.put("new_pass", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  ApiResponseParser.xorText(WpApplication.encodedLabel)+ "?hami_changepass&in=" + queryValue(in);
    }

    /**
     * Every Java platform must support UTF-8, so the fallback that returns the raw JSON is not
     * expected to run.
     */
    private static String queryValue(JSONObject in) {
        try {
            return URLEncoder.encode(in.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return in.toString();
        }
    }

    /**
     * This uses the key "username", while the forget and change URLs use "user_name". The keys are
     * copied as written in each method.
     */
    public static String generatePasswordUrl(String username) {
        JSONObject in = new JSONObject();
        try {
            in.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ApiResponseParser.xorText(WpApplication.encodedLabel) + "/valreria/generate_password?in=" + queryValue(in);
    }

    /**
     * Returns a one-element list whose only pair is named "in" and holds the JSON text.
     */
    public static ArrayList<NameValuePair> mobileParams(String mobile) {
        JSONObject in = null;
        try {
            in = new JSONObject();
            in.put("mobile", mobile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", in.toString()));
        return nameValuePairs;
    }

    public static ArrayList<NameValuePair> usernameParams (String username) {
        JSONObject in=new JSONObject();

        try {
            in.put("username",username);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in",in.toString()));
        return nameValuePairs;
    }

    /**
     * Returns raw JSON text instead of a pair list. org.json's put drops the key when given a null
     * value, so a null subscriptId leaves "subscript_id" out entirely.
     */
    public static String paymentJson(String gateway, String username,String type,String subscriptId){
        JSONObject in = new JSONObject();
        try {
            in.put("gateway", gateway);
            in.put("username", username);
            in.put("type",type);
            in.put("subscript_id",subscriptId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  in.toString();

    }

    /**
     * Same shape as paymentJson, but with "post" and "meta_key" in place of the subscription id.
     * Null values are likewise left out.
     */
    public static String paymentMetaJson(String gateway, String username,String type,String post,String meta){
        JSONObject in = new JSONObject();
        try {
            in.put("gateway", gateway);
            in.put("username", username);
            in.put("type",type);
            in.put("post",post);
            in.put("meta_key",meta);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  in.toString();

    }



    public static ArrayList<NameValuePair> loginParams(String username, String password) {
        JSONObject in=new JSONObject();

        try {
            in.put("user_name",username);
            in.put("password",password);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in",in.toString()));
        return nameValuePairs;
    }

    /**
     * The token given as accessToken is stored under the key "id_token".
     */
    public static ArrayList<NameValuePair> googleSignInParams (String accessToken){
        JSONObject in = null;

        try {
            in = new JSONObject();
            in.put("id_token", accessToken);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", in.toString()));
        return nameValuePairs;
    }

    /**
     * These are public, non-final statics that getUploadUrl and imageParams read on each call, so
     * reassigning them affects later requests.
     */
    public static String uploadAction="valreria_upload_base64";
    public static String imageKey="base";
    public static ArrayList<NameValuePair> imageParams(Bitmap image) {
        JSONObject in = null;
        try {
            in = new JSONObject();
            // putOpt stores nothing when the value is null. A null base64 result therefore yields
            // the payload "{}".
            String base64Photo= Act_CoustomRegister.toBase64(image);
            in.putOpt(imageKey,base64Photo);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", in.toString()));
        return nameValuePairs;
    }

    /**
     * Each String value is URL-encoded on its own, and every other value is copied unchanged
     * without going into nested objects. The result is then serialized whole into "in". Example:
     * {"name":"a b","age":3} becomes {"name":"a+b","age":3}.
     */
    public static ArrayList<NameValuePair> encodedParams(JSONObject params) {
        JSONObject in = new JSONObject();
        try {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (params.get(key) instanceof String) {
                    try {
                        in.put(key, URLEncoder.encode(params.getString(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {

                        e.printStackTrace();
                    }
                }
                else in.put(key, params.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", in.toString()));

        return nameValuePairs;
    }

    /**
     * Encodes params as encodedParams does. It then adds "ID" and "user_pass" without
     * URL-encoding, and these replace any keys of the same name that came from params.
     */
    public static ArrayList<NameValuePair> userEditParams(String userId,String userPass,JSONObject params) {
        JSONObject in = new JSONObject();
        try {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (params.get(key) instanceof String) {
                    try {
                        in.put(key, URLEncoder.encode(params.getString(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {

                        e.printStackTrace();
                    }
                }
                else in.put(key, params.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            in.put("ID",userId);
            in.put("user_pass",userPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", in.toString()));

        return nameValuePairs;
    }
}
