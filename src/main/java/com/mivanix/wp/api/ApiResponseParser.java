/*
 * Turns JSON text returned by the server into model lists (menu posts, categories, post summaries,
 * settings, banners, comments, download metadata) and a result code. It also offers small helpers
 * for URL encoding, host extraction, character masking and a device-description JSON object. Most
 * list parsers start from an empty list, read one named array and append one object per element.
 * Most of them catch JSONException, show a short error toast and return whatever was appended
 * before the failure. parsePostList uses parseIdList for category ids and encodeUrl for picture
 * URLs, and getDeviceModel feeds buildDeviceInfo; every member is static and no state is shared.
 */
package com.mivanix.wp.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivanix.wp.R;
import com.mivanix.wp.settings.AppSetting;
import com.mivanix.wp.model.Banner2;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.Comment;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.model.Post2;
import com.valreria.download.MetaItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class for parsing Rest Api json response from server
 * using JSONObject and JSONArray classes.
 */
public class ApiResponseParser {


    /**
     * Parse Json response of posts from server using JSONObject and JSONArray
     * class and store them to list.
     *
     * @param mContext  Context Object
     * @param json_text json response string
     * @return List&lt;Post&gt; list of post items
     */
    public static List<Post> parseAppPosts(Context mContext,
                                        String json_text) {
        List<Post> post_list = new ArrayList<Post>();
        // fields that we want to access from json
        String post_title;
        int post_id;
        String pic_url;
        String Post_author;
        String Post_date;
        String Post_content;
        int Comment_count;
        String Comment_status;
        int order_post, menu, type;
        String metadata, icon;
        int required_login;


        try {
            // The server may send the bare text null instead of an object, which means there are
            // no posts.
            if (json_text.equals("null")) {
                return post_list;
            }
            JSONObject jObject = new JSONObject(json_text);
            JSONArray jArray = new JSONArray();
            // A missing or JSON-null appost key leaves the empty array, so the loop runs zero
            // times and an empty list comes back without a toast.
            if (jObject.isNull("appost") == false) {
                jArray = jObject.getJSONArray("appost");
            }
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj_post = jArray.getJSONObject(i);

                // An id of -1 gets an entry built only from Title and the menu fields: author,
                // date, content and picture are empty, the comment count is 0 and comments are
                // closed. Any other id reads the full set of post fields below.
                if (Integer.parseInt(obj_post.getString("post_id")) == -1) {
                    post_list.add(new Post(
                            Integer.parseInt(obj_post.getString("post_id")),
                            "",
                            "",
                            "",
                            obj_post.getString("Title"),
                            0,
                            "close",
                            "",
                            obj_post.getInt("order_post"),
                            obj_post.getInt("Menu"),
                            obj_post.getInt("Type"),
                            obj_post.getString("Metadata"),
                            obj_post.getString("icon"),
                            obj_post.getInt("required_login")
                    ));

                } else {
                    // we read all attributes base one get method
                    post_title = obj_post.getString("Post_title");
                    post_id = Integer.parseInt(obj_post.getString("post_id"));
                    Post_author = obj_post.getString("Post_author");
                    Post_date = obj_post.getString("Post_date");
                    Post_content = obj_post.getString("Post_content");
                    Comment_count = obj_post.getInt("Comment_count");
                    Comment_status = obj_post.getString("Comment_status");
                    order_post = obj_post.getInt("order_post");
                    // null pict => ""
                    String pic = ((!obj_post.getString("Post_pic").equals("null") && !obj_post.getString("Post_pic").equals(""))
                            && obj_post.getString("Post_pic") != null) ? obj_post.getString("Post_pic") : "";
                    // The picture is blanked when it is the text null or empty, then
                    // percent-encoded; encoding an empty string gives an empty string, so the Post
                    // never holds the literal null.
                    pic_url = encodeUrl(pic);

                    menu = obj_post.getInt("Menu");
                    type = obj_post.getInt("Type");
                    metadata = obj_post.getString("Metadata");
                    icon = obj_post.getString("icon");
                    required_login = obj_post.getInt("required_login");
                    //add parse data to list of rows
                    post_list.add(new Post(
                            post_id,
                            Post_author,
                            Post_date,
                            Post_content,
                            post_title,
                            Comment_count,
                            Comment_status,
                            pic_url,
                            order_post,
                            menu,
                            type,
                            metadata,
                            icon,
                            required_login
                    ));

                }


            }

        } catch (JSONException e) {

            // A missing key or wrongly typed value anywhere in the array lands here: the loop
            // stops, a toast is shown, and the posts already added are still returned.
            Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.error_parsjson),
                    Toast.LENGTH_SHORT).show();
        }

        return post_list;
    }

    /**
     * Reads the cats array into Category objects. The text null, a missing key or a JSON-null key
     * gives an empty list; a malformed element stops the loop, shows the toast and keeps the
     * categories parsed before it.
     */
    public static List<Category> parseCategories(Context context, String json) {
        List<Category> cats = new ArrayList<Category>();
        try {
            if (json.equals("null")) {
                return cats;
            }
            JSONObject jObject = new JSONObject(json);
            JSONArray jArray = new JSONArray();
            if (!jObject.isNull("cats")) {
                jArray = jObject.getJSONArray("cats");
            }
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj_temp = jArray.getJSONObject(i);
                cats.add(new Category(obj_temp.getInt("term_id"), obj_temp.getString("name"), obj_temp.getInt("parent"), obj_temp.getInt("count"), obj_temp.getString("description")));
            }

        } catch (JSONException e) {

            Toast.makeText(context,
                    context.getResources().getString(R.string.error_parsjson),
                    Toast.LENGTH_SHORT).show();
        }
        return cats;
    }

    public static String encodeUrl(String url) {

        return Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    }

    /**
     * Host part of a site address, e.g. "example.com" for "http://example.com/wp"; empty when the
     * address has none.
     */
    public static String getDomain(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /**
     * XORs every char with the fixed 0x14 mask. Because XOR is its own inverse,
     * xorText(xorText(s)) returns s, and the length never changes.
     */
    public static String xorText(String text) {
        char[] d = text.toCharArray();
        int cnt = d.length;

        for (int i = 0; i < cnt; i++) {
            d[i] ^= 0x14;
        }
        return String.valueOf(d);
    }


    /**
     * Parse Json response of posts list from server using JSONObject and
     * JSONArray class and store them to list.
     *
     * @param json_text json response string
     * @return List&lt;Post2&gt; list of post2 items
     */
    public static List<Post2> parsePostList(Context context,
                                            String json_text) {
        // Unlike parseAppPosts, this also treats the text 0 as no posts, and its outer catch takes
        // any Exception, so a bad number also ends in the toast with a partial list.
        List<Post2> post_list = new ArrayList<Post2>();
        // fields that we want to access from json

        String Post_author, Post_date;
        String post_title, Post_content;
        int id;
        String pic_url;
        int Comment_count;
        String Comment_status;

        try {
            if (json_text.equals("0") || json_text.equals("null")) {
                return post_list;
            }
            JSONObject jObject = new JSONObject(json_text);
            JSONArray jArray = new JSONArray();
            if (jObject.isNull("post") == false) {
                jArray = jObject.getJSONArray("post");
            }
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj_post = jArray.getJSONObject(i);
                // we read all attributes base one get method
                post_title = obj_post.getString("Post_title");
                // Here the key is id, read as a number, not the post_id string used by
                // parseAppPosts.
                id = obj_post.getInt("id");
                Post_author = obj_post.getString("Post_author");
                Post_date = obj_post.getString("Post_date");
                Post_content = obj_post.getString("Post_content");
                Comment_count = obj_post.getInt("Comment_count");
                Comment_status = obj_post.getString("Comment_status");
                // null pict => ""
                String pic = ((!obj_post.getString("Post_pic").equals("null") && !obj_post.getString("Post_pic").equals(""))
                        && obj_post.getString("Post_pic") != null) ? obj_post.getString("Post_pic") : "";
                pic_url = encodeUrl(pic);

                //add parse data to list of rows
                post_list.add(
                        new Post2(
                                id,
                                Post_author,
                                Post_date,
                                Post_content,
                                post_title,
                                Comment_count,
                                Comment_status,
                                pic_url,
                                obj_post.toString()
                        )
                );

                //add categories
                try {
                    // One Post2 is appended per iteration, so post_list.get(i) is the item just
                    // added. The raw cat string is kept; ids are parsed only when it is not empty,
                    // null or NULL, e.g. cat 3,7 adds ids 3 and 7. A missing cat key is only
                    // logged.
                    post_list.get(i).category = obj_post.getString("cat");
                    String category_string = obj_post.getString("cat");

                    if (!category_string.equals("") && !category_string.equals("null") && !category_string.equals("NULL")) {
                        post_list.get(i).categoryIds.addAll(parseIdList(category_string));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                //check link attr
                try {
                    // Each optional key is read in its own try so that a missing one does not
                    // discard the post; it gets a marker value instead: NO_LINK here, NO_CF and
                    // NO_PO below.
                    post_list.get(i).link = obj_post.getString("Post_link");
                } catch (Exception e1) {
                    post_list.get(i).link = "NO_LINK";
                }

                //check custom field
                try {
                    post_list.get(i).customFields = obj_post.getString("Custom_fields");
                } catch (Exception e1) {
                    post_list.get(i).customFields = "NO_CF";
                }

                //check post option attr
                try {
                    post_list.get(i).postOption = obj_post.getString("valreria_post_option");
                } catch (Exception e1) {
                    post_list.get(i).postOption = "NO_PO";
                }
            }

        } catch (Exception e) {

            Toast.makeText(context,
                    context.getResources().getString(R.string.error_parsjson),
                    Toast.LENGTH_SHORT).show();
        }

        return post_list;
    }

    /**
     * Builds the device description: model, the fixed os android, OS release, device id, package
     * name and version code. With no network every field except os stays an empty string. A
     * SecurityException from the telephony lookup is logged and leaves imei empty; any other
     * failure in this block is logged and keeps the fields already set, in the order they are
     * gathered.
     */
    @SuppressLint("MissingPermission")
    public static JSONObject buildDeviceInfo(Context context) {

        String d_name = "";
        String osver = "";
        String imei = "";
        String appid = "";
        String appver = "";
        AppConfig config = new AppConfig(context);

        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                d_name = getDeviceModel();
                osver = Build.VERSION.RELEASE;
                try {
                    imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                PackageInfo info = null;
                try {
                    info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                appver = String.valueOf(info.versionCode);
                appid = info.packageName;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject paramsReq = new JSONObject();
        try {
            paramsReq.put("d_name", d_name);
            paramsReq.put("os", "android");
            paramsReq.put("osver", osver);
            paramsReq.put("imei", imei);
            paramsReq.put("appid", appid);
            paramsReq.put("appver", appver);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramsReq;
    }

    /**
     * If the model already starts with the manufacturer (case-sensitive), only the capitalized
     * model is used, e.g. vendor with vendor tab gives Vendor Tab. Otherwise the capitalized
     * manufacturer is prefixed to the unchanged model, e.g. vendor with X1 gives Vendor X1.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character as it was; null or empty input comes back unchanged. Non-letters before a word's
     * first letter do not use up the capital, so (ab cd becomes (Ab Cd.
     */
    private static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Reads the name/value pairs under app_set, each given 0 as its third argument. There is no
     * check for the text null: non-JSON text or a missing app_set key throws JSONException, which
     * shows the toast and returns an empty or partial list.
     */
    public static List<AppSetting> parseAppSettings(Context context, String json) {
        List<AppSetting> appSettingList = new ArrayList<>();
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray jArray = jObject.getJSONArray("app_set");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject j_tmp = jArray.getJSONObject(i);
                appSettingList.add(new AppSetting(j_tmp.getString("name"), j_tmp.getString("value"), 0));
            }

        } catch (JSONException e) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.error_parsjson),
                    Toast.LENGTH_SHORT).show();
        }

        return appSettingList;
    }

    /**
     * The text 0 means no banners. The type string is passed twice, once as text and once parsed
     * to an int, so type "2" supplies both "2" and 2.
     */
    public static List<Banner2> parseBanners(Context context, String json) {
        List<Banner2> appBannerList = new ArrayList<>();
        try {
            if (json.equals("0")) {
                return appBannerList;
            }
            JSONObject jObject = new JSONObject(json);
            JSONArray jArray = jObject.getJSONArray("banner4");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject j_tmp = jArray.getJSONObject(i);
                appBannerList.add(new Banner2(j_tmp.getString("title"), j_tmp.getString("type"), j_tmp.getString("value"), Integer.parseInt(j_tmp.getString("type")), j_tmp.getString("pic"), 0));
            }

        } catch (JSONException e) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.error_parsjson),
                    Toast.LENGTH_SHORT).show();
        }

        return appBannerList;
    }

    /**
     * The post_id argument is stamped on every Comment rather than read from the JSON; Comment_id
     * and Comment_parent arrive as strings and go through Integer.parseInt. A missing comments key
     * goes to the toast with an empty list.
     */
    public static List<Comment> parseComments(Context context, String json, int post_id) {
        List<Comment> comment_list = new ArrayList<Comment>();
        // fields that we want to access from json

        String Comment_author, Comment_date;
        String Comment_content;
        int Comment_id;
        int Comment_parent;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray jArray = jObject.getJSONArray("comments");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj_temp = jArray.getJSONObject(i);
                // we read all attributes base one get method
                Comment_id = Integer.parseInt(obj_temp.getString("Comment_id"));
                Comment_author = obj_temp.getString("Comment_author");
                Comment_date = obj_temp.getString("Comment_date");
                Comment_content = obj_temp.getString("Comment_content");
                Comment_parent = Integer.parseInt(obj_temp.getString("Comment_parent"));

                //add parse data to list of rows
                comment_list.add(new Comment(Comment_id, post_id, Comment_author,
                        Comment_date, Comment_content, Comment_parent));


            }

        } catch (JSONException e) {

            Toast.makeText(context,
                    context.getResources().getString(R.string.error_parsjson),
                    Toast.LENGTH_SHORT).show();
        }

        return comment_list;
    }

    /**
     * Expects a top-level JSON array, and every element must carry all five MetaItem keys. Nothing
     * is caught here: the first JSONException reaches the caller and no partial list is returned.
     */
    public static List<MetaItem> parseDownloads(String json) throws JSONException {
        List<MetaItem> downloads = new ArrayList<>();
        JSONArray jArray = new JSONArray(json);

        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsonObject = jArray.getJSONObject(i);
            downloads.add(new MetaItem(
                    jsonObject.getString(MetaItem.LABEL),
                    jsonObject.getString(MetaItem.VALUE),
                    jsonObject.getString(MetaItem.META_KEY),
                    jsonObject.getString(MetaItem.META_TYPE),
                    jsonObject.getString(MetaItem.DISPLAY_TYPE)
            ));
        }
        return downloads;
    }

    /**
     * Turns a comma- or space-separated id string into integers. For example, 3, 5,,7 becomes 3  5
     * 7 once commas turn into spaces, then 3 5 7 once runs collapse, giving [3, 5, 7]. Parsing
     * stops at the first token that is not an integer and keeps the ids before it, so 4,x,9 gives
     * [4] and an empty string gives an empty list.
     */
    public static List<Integer> parseIdList(String idString) {
        List<Integer> ids = new ArrayList<>();
        try {
            String[] delimiters = {","};
            for (String a : delimiters) {
                idString = idString.replace(a, " ").trim();
            }

            // Loops because one pass over three or more spaces can leave doubled spaces behind.
            while (idString.contains("  ")) {
                idString = idString.replace("  ", " ");
            }
            String[] arrayString = idString.split(" ");
            int[] arrayInt = new int[arrayString.length];
            for (int i = 0; i < arrayString.length; i++) {
                arrayInt[i] = Integer.parseInt(arrayString[i].trim());
                ids.add(arrayInt[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ids;
    }

    /**
     * Reads result as text and converts it, so {"result":"1"} gives 1; JSON errors and non-numeric
     * values are left to the caller.
     */
    public static int parseResultCode(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String result = jsonObject.getString("result");
        return Integer.parseInt(result);
    }
}
