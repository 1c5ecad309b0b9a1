package com.mivanix.wp.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app post from "?appost": a menu item of the drawers and the floating menu. menu says which
 * menu holds it (1 or 2), type what a tap does (0-2 open the post, 3 a link, 4 a call, 5 an SMS,
 * 9 a category, ...), and metadata the target of that action (the link, number or category id).
 * Entries that are not posts come with post id -1 and no content.
 */
public class Post {

    /**
     * The fields are package-private so DatabaseHelper can read them for the app_posts columns.
     */
    int postId;
    String author;
    String date;
    String content;
    String title;
    int commentCount;
    String commentStatus;
    String image;
    int orderPost;
    int menu;
    int type;
    String metadata;
    String icon;
    public int loginRequired;

    public Post(int postId, String author, String date, String content, String title,
                int commentCount, String commentStatus, String image, int orderPost, int menu,
                int type, String metadata, String icon, int loginRequired) {
        this.postId = postId;
        this.author = author;
        this.date = date;
        this.content = content;
        this.title = title;
        this.commentCount = commentCount;
        this.commentStatus = commentStatus;
        this.image = image;
        this.orderPost = orderPost;
        this.menu = menu;
        this.type = type;
        this.metadata = metadata;
        this.icon = icon;
        this.loginRequired = loginRequired;
    }

    public int getId() {
        return postId;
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

    public int getType() {
        return type;
    }

    /**
     * The target of the item's action: the address, phone number or category id.
     */
    public String getLink() {
        // The value is kept as text even for a category id, for example "12".
        return metadata;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The item with the keys of "?appost".
     */
    public static JSONObject toJson(Post post) {
        JSONObject json = new JSONObject();
        try {
            // These are the "?appost" keys, so fromJson reads both the site's response and the
            // cached copy. The keys are case-sensitive: "post_id" but "Post_title".
            json.put("post_id", post.postId);
            json.put("Post_author", post.author);
            json.put("Post_date", post.date);
            // A null String value removes its key instead of storing it, so fromJson reads it back
            // as an empty string.
            json.put("Post_content", post.content);
            json.put("Post_title", post.title);
            json.put("Comment_count", post.commentCount);
            json.put("Comment_status", post.commentStatus);
            json.put("Post_pic", post.image);
            json.put("order_post", post.orderPost);
            json.put("Menu", post.menu);
            json.put("Type", post.type);
            json.put("Metadata", post.metadata);
            json.put("icon", post.icon);
            json.put("required_login", post.loginRequired);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static Post fromJson(String text) throws JSONException {
        // Only post_id is required. getInt throws JSONException when it is missing and accepts a
        // numeric string such as "12". The other keys fall back to "" or 0.
        JSONObject json = new JSONObject(text);
        return new Post(
                json.getInt("post_id"),
                json.optString("Post_author"),
                json.optString("Post_date"),
                json.optString("Post_content"),
                json.optString("Post_title"),
                json.optInt("Comment_count"),
                json.optString("Comment_status"),
                json.optString("Post_pic"),
                json.optInt("order_post"),
                json.optInt("Menu"),
                json.optInt("Type"),
                json.optString("Metadata"),
                json.optString("icon"),
                json.optInt("required_login"));
    }
}
