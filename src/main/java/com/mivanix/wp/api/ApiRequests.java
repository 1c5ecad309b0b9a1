/*
 * Builds request addresses and form parameters for the app's server API. Each address starts from
 * the base string that ApiResponseParser.xorText derives from WpApplication.encodedLabel. A path
 * or query marker is appended, and most addresses then go through encodeUrl. Request bodies come
 * back as NameValuePair lists, usually a single "in" pair holding a JSON string. All members are
 * static and share only the two public static string fields.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {
    /**
     * Key under which getUserInfoParams nests the device info. It is a mutable static, so
     * reassigning it changes the key for every later call.
     */
    public static String userInfoKey = "uinfo";

    /**
     * The JSON is concatenated unescaped, and encodeUrl then escapes its braces and quotes. With
     * count 10 the query starts as %7B%22Count%22:10, while colons and commas pass through because
     * they are in the allowed set.
     */
    public static String getCommentsUrl(int count, int offset, int post_id) {
        String in = "{\"Count\":" + String.valueOf(count)
                + ",\"LastCount\":" + String.valueOf(offset)
                + ",\"Post_id\":" + String.valueOf(post_id)
                + "}";

        return encodeUrl(ApiResponseParser.xorText(WpApplication.encodedLabel) + "?gcomments" + "&in=" + in);
    }

    public static String getLogoutUrl(){
        return encodeUrl(ApiResponseParser.xorText(WpApplication.encodedLabel)+"/?valreria_logout_web_view");
    }
    public static String getLikeUrl(){
        return encodeUrl(ApiResponseParser.xorText(WpApplication.encodedLabel)+"/wp-json/valreria/api/v1/post/like");
    }
    public static String getPostsUrl() {
        return encodeUrl(ApiResponseParser.xorText(WpApplication.encodedLabel) + "?appost");
    }

    public static String getCategoriesUrl() {
        return ApiResponseParser.xorText(WpApplication.encodedLabel) + "?cats";
    }

    public static String getCheckUrl() {
        return encodeUrl(ApiResponseParser.xorText(WpApplication.encodedLabel) + "?check");
    }

    public static String getVisitUrl() {
        return encodeUrl(ApiResponseParser.xorText(WpApplication.encodedLabel) + "/wp-json/valreria/api/v1/post/visit");
    }

    public static String getPostUrl() {
        String url= ApiResponseParser.xorText(WpApplication.encodedLabel) + "/wp-json/valreria/api/v1/post/get";
        Log.i("ApiLog","url<>"+url);
        return url;
    }

    public static String getSettingUrl() {
        return encodeUrl(ApiResponseParser.xorText(WpApplication.encodedLabel) + "?setting");
    }

    public static String buildCommentUrl(int comment_post_id, String comment_author, String comment_author_email,
                                         String comment_author_url, String comment_content, int comment_parent
            , int user_id, String comment_type, String comment_agent) {
        // JSONObject.quote escapes quotes, backslashes and control characters in the user text, so
        // a comment containing a quote cannot split the JSON. A null string becomes "".
        String json = "{\"comment_post_id\":" + comment_post_id
                + ",\"comment_author\":" + JSONObject.quote(comment_author)
                + ",\"comment_author_email\":" + JSONObject.quote(comment_author_email)
                + ",\"comment_author_url\":" + JSONObject.quote(comment_author_url)
                + ",\"comment_content\":" + JSONObject.quote(comment_content)
                + ",\"comment_parent\":" + comment_parent
                + ",\"user_id\":" + user_id
                + ",\"comment_type\":" + JSONObject.quote(comment_type)
                + ",\"comment_agent\":" + JSONObject.quote(comment_agent)
                + "}";

        // Uri.encode escapes the JSON completely first. Because encodeUrl keeps '%' in its allowed
        // set, the second pass leaves those %XX sequences alone instead of escaping them again.
        String url = ApiResponseParser.xorText(WpApplication.encodedLabel) + "?scomments" + "&in=" + Uri.encode(json);
        return encodeUrl(url);
    }

    /**
     * Escapes everything except letters, digits, the characters Uri.encode never escapes and this
     * list. So ':', '/', '?', '&' and '=' keep the URL's structure, while spaces, quotes and
     * braces become %XX.
     */
    public static String encodeUrl(String url) {
        return Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    }
    public static String getLoginUrl(String username, String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Base64 with DEFAULT flags inserts line breaks and ends with a newline. Uri.encode
        // escapes those together with '+', '/' and '=', so the whole value stays one api_key query
        // parameter.
        return encodeUrl(ApiResponseParser.xorText(WpApplication.encodedLabel) + "/?valreria_login_web_view" + "&api_key="
                + Uri.encode(Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT)));
    }
    /**
     * Returns one pair "in" whose value is {"<userInfoKey>": device info}. If building the info
     * throws, the trace is printed and the pair still carries the object as it stood, possibly
     * "{}".
     */
    public static ArrayList<NameValuePair> getUserInfoParams(Context context) {
        JSONObject in = new JSONObject();

        try {
            in = new JSONObject();
            in.put(userInfoKey, ApiResponseParser.buildDeviceInfo(context));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ArrayList<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("in", in.toString()));
        return p;
    }

    /**
     * For example, postId 12 and like 1 give in = {"post_id":12,"like":1}.
     */
    public static ArrayList<NameValuePair> getLikeParams(int postId, int like) {
        JSONObject in = new JSONObject();

        try {
            in = new JSONObject();
            in.put("post_id", postId);
            in.put("like", like);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ArrayList<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("in", in.toString()));
        return p;
    }

    public static ArrayList<NameValuePair> getPostIdParams(int postId) {
        JSONObject in = new JSONObject();

        try {
            in.put("post_id", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("in", in.toString()));
        return p;

    }

    /**
     * Produces {filter:{tag, search, post_id, cat_id, slug}, sort, page, count} as the single "in"
     * pair and logs it under ApiLog. search_key must be non-null, because URLEncoder.encode
     * dereferences it and only UnsupportedEncodingException is caught.
     */
    public static ArrayList<NameValuePair> getFilterParams(JSONArray tag_array
            , String search_key, JSONArray post_id_array, JSONArray cat_array
            , String post_type, String shortby, int page, int pageSize) {
        JSONObject in = new JSONObject();
        JSONObject filter = new JSONObject();
        try {
            // The search text is form-encoded before it enters the JSON, so "a b" is sent as "a+b"
            // and non-ASCII letters as UTF-8 %XX bytes.
            search_key = URLEncoder.encode(search_key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            filter.put("tag", tag_array);
            filter.put("search", search_key);
            filter.put("post_id", post_id_array);
            filter.put("cat_id", cat_array);
            filter.put("slug", post_type);
            in.put("filter", filter);
            in.put("sort", shortby);
            in.put("page", page);
            in.put("count", pageSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.i("ApiLog","in<>"+in.toString());
        ArrayList<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("in", in.toString()));
        return p;

    }

    /**
     * Sends ten separate form fields rather than a JSON "in" value. Four keys differ from their
     * parameters: oSType goes out as device_type, appVersionName as game_version, model as
     * device_model and oSVersion as device_os.
     */
    public static ArrayList<NameValuePair> getDeviceParams(String appId, String identifier
            , String oSType, String language, String appVersionName, String model, String oSVersion
            , String login, String userId, String userName) {

        ArrayList<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("app_id", appId));
        p.add(new BasicNameValuePair("identifier", identifier));
        p.add(new BasicNameValuePair("device_type", oSType));
        p.add(new BasicNameValuePair("language", language));
        p.add(new BasicNameValuePair("game_version", appVersionName));
        p.add(new BasicNameValuePair("device_model", model));
        p.add(new BasicNameValuePair("device_os", oSVersion));
        p.add(new BasicNameValuePair("login", login));
        p.add(new BasicNameValuePair("user_id", userId));
        p.add(new BasicNameValuePair("user_name", userName));
        return p;
    }

    /** Where PushRegistrar registers the device. */
    public static String registerOneSignalUrl = "https://wpapp.example/api/register_one_signal";

    public static String getRegisterOneSignalUrl() {
        return registerOneSignalUrl;
    }


}
