package com.mivanix.wp.model;

import android.content.Context;
import android.widget.TextView;

import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.PersianDateUtils;
import com.valreria.download.MetaItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post of the site, as ApiResponseParser.parsePostList reads it from the "post" array.
 * meta holds the post object as the site sent it, so its counters ("post_like", "post_visit")
 * and any other keys can be read with getMeta. The post travels between screens and into the
 * favourite/liked lists as the JSON of toJson, which uses the site's own keys.
 */
public class Post2 {

    public int id;
    public String author;
    public String date;
    public String content;
    public String title;
    public int commentCount;
    public String commentStatus;
    public String image;
    /**
     * The post's JSON text. getMeta parses it anew on every call, and toJson starts from it.
     */
    public String meta;
    /** The site's "cat" text: the post's category ids separated by commas. */
    public String category = "";
    /**
     * fromJson fills it from category.
     */
    public List<Integer> categoryIds = new ArrayList<>();
    /**
     * The defaults "NO_LINK", "NO_CF" and "NO_PO" mark a value the site didn't send. toJson writes
     * them out and fromJson reads them back unchanged.
     */
    public String link = "NO_LINK";
    /** JSON array of the post's custom fields (label, value, meta_key, meta_type, display_type). */
    public String customFields = "NO_CF";
    /** JSON of the post's sale options ("meta_sale"). */
    public String postOption = "NO_PO";

    public Post2() {
    }

    public Post2(int id, String author, String date, String content, String title,
                 int commentCount, String commentStatus, String image, String meta) {
        this.id = id;
        this.author = author;
        this.date = date;
        this.content = content;
        this.title = title;
        this.commentCount = commentCount;
        this.commentStatus = commentStatus;
        this.image = image;
        this.meta = meta;
    }

    public int getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    /**
     * A value of the post object the site sent, or null when it has no such key.
     */
    public String getMeta(String key) {
        try {
            JSONObject json = new JSONObject(meta);
            // isNull is true for a missing key and for JSON null, so both give null. A number or
            // other value comes back as its text.
            return json.isNull(key) ? null : json.getString(key);
        } catch (Exception e) {
            // meta that can't be read as a JSON object also gives null.
            return null;
        }
    }

    /**
     * The post's custom fields (customFields) as MetaItems; none when it has none ("NO_CF").
     */
    public List<MetaItem> getMetaItems() {
        try {
            // Any JSONException from the parser gives an empty list instead.
            return ApiResponseParser.parseDownloads(customFields);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The visit count ("post_visit"), or -1 when the post has none.
     */
    public int getViewCount() {
        try {
            // A missing key (getMeta's null), blank or non-numeric text all end in -1. Spaces
            // around the number are trimmed, so " 12 " gives 12.
            return Integer.parseInt(getMeta("post_visit").trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Shows the post's visit count in the given view, 0 when the post has none.
     */
    public static void showViewCount(Context context, Post2 post, TextView textView) {
        // A missing count (-1) shows as 0.
        textView.setText(String.valueOf(Math.max(post.getViewCount(), 0)));
    }

    /**
     * Makes an image address loadable: "//host/..." gets "http:", and characters an address
     * can't hold are encoded.
     */
    public static String normalizeUrl(String url) {
        url = url.trim();
        if (url.startsWith("//")) {
            url = "http:" + url;
        }
        return ApiResponseParser.encodeUrl(url);
    }

    public static JSONObject toJson(Post2 post) {
        JSONObject json;
        try {
            // Starting from meta keeps keys this class doesn't model through the round trip. The
            // puts below then overwrite the site keys with the fields' current values.
            json = new JSONObject(post.meta);
        } catch (Exception e) {
            json = new JSONObject();
        }
        try {
            json.put("id", post.id);
            json.put("Post_author", post.author);
            json.put("Post_date", post.date);
            json.put("Post_content", post.content);
            json.put("Post_title", post.title);
            json.put("Comment_count", post.commentCount);
            json.put("Comment_status", post.commentStatus);
            json.put("Post_pic", post.image);
            json.put("cat", post.category);
            json.put("Post_link", post.link);
            json.put("Custom_fields", post.customFields);
            json.put("valreria_post_option", post.postOption);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static Post2 fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        // id is required, and a post without it throws. The other keys default to empty text or 0.
        // The whole text becomes meta, so getMeta sees every key.
        Post2 post = new Post2(
                json.getInt("id"),
                json.optString("Post_author"),
                json.optString("Post_date"),
                json.optString("Post_content"),
                json.optString("Post_title"),
                json.optInt("Comment_count"),
                json.optString("Comment_status"),
                json.optString("Post_pic"),
                text);
        post.category = json.optString("cat", "");
        // Empty text and "null" in any case leave categoryIds empty.
        if (!post.category.equals("") && !post.category.equalsIgnoreCase("null")) {
            post.categoryIds.addAll(ApiResponseParser.parseIdList(post.category));
        }
        post.link = json.optString("Post_link", "NO_LINK");
        post.customFields = json.optString("Custom_fields", "NO_CF");
        post.postOption = json.optString("valreria_post_option", "NO_PO");
        return post;
    }

    public static JSONArray toJsonArray(List<Post2> posts) {
        JSONArray array = new JSONArray();
        for (Post2 post : posts) {
            array.put(toJson(post));
        }
        return array;
    }

    /**
     * Posts from the JSON of toJsonArray; none for an empty or unreadable text.
     */
    public static List<Post2> listFromJson(String text) {
        List<Post2> posts = new ArrayList<>();
        try {
            // Empty or unreadable text isn't a JSON array, so it gives an empty list.
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                // A bad item throws out of the loop, so the list stops at the posts before it.
                posts.add(fromJson(array.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posts;
    }

    /** Calendar type 1: the Persian date, e.g. 1399/05/12. */
    public static String formatDate(String date) {
        Date d = parseDate(date);
        // Text that isn't "yyyy-MM-dd HH:mm:ss" is shown as it came.
        return d == null ? date : PersianDateUtils.formatPersianDate(d);
    }

    /** Calendar type 2: weekday, day, month name and year. */
    public static String formatDateAlternate(String date) {
        Date d = parseDate(date);
        return d == null ? date : PersianDateUtils.formatPersianFullDate(d);
    }

    /** Calendar type 3: how long ago, in words. */
    public static String formatDateLocalized(String date, Context context) {
        Date d = parseDate(date);
        return d == null ? date : PersianDateUtils.timeAgo(d, context);
    }

    /** The site sends dates as "yyyy-MM-dd HH:mm:ss"; null for any other text. */
    private static Date parseDate(String date) {
        try {
            // A new format per call avoids sharing one SimpleDateFormat, which isn't thread-safe.
            // The time is read in the device's time zone. Parsing is lenient, so "2020-13-01
            // 00:00:00" gives January 2021, and text after the seconds is ignored.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
