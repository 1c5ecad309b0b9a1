package com.mivanix.wp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivanix.wp.db.PlaybackState;
import com.mivanix.wp.model.Post2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The app's one SQLite database: cached site posts, the menu items from "?appost", categories,
 * the post-category relations, comments, playback positions and the site settings rows
 * ("Hami_Set", read and written through AppSettingStore). Call open() before the other methods
 * and close() after. Methods taking a where clause pass it to SQLite as it is ("menu=1",
 * "parent=0", "post_id = 12", "" for every row).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "wp_app.db";
    /**
     * Raising this runs onUpgrade, which drops every table, including Hami_Set settings and saved
     * playback positions.
     */
    static final int DATABASE_VERSION = 1;

    SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A cached post is kept as the JSON of Post2.toJson.
        db.execSQL("CREATE TABLE posts (post_id INTEGER PRIMARY KEY, json TEXT)");
        // No key: the same post may sit in several menus. Duplicates do not pile up because
        // saveMenuItems empties the table first.
        db.execSQL("CREATE TABLE app_posts (post_id INTEGER, menu INTEGER, order_post INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE categories (term_id INTEGER PRIMARY KEY, name TEXT,"
                + " parent INTEGER, count INTEGER, description TEXT)");
        // The composite key makes a repeated relation a no-op under CONFLICT_IGNORE.
        db.execSQL("CREATE TABLE term_relations (post_id INTEGER, term_taxonomy_id INTEGER,"
                + " PRIMARY KEY (post_id, term_taxonomy_id))");
        db.execSQL("CREATE TABLE comments (comment_id INTEGER PRIMARY KEY, comment_post_id INTEGER,"
                + " comment_author TEXT, comment_date TEXT, comment_content TEXT, comment_parent INTEGER)");
        // The url key keeps one saved position per address.
        db.execSQL("CREATE TABLE play (url TEXT PRIMARY KEY, position INTEGER, time INTEGER)");
        // UNIQUE name keeps one row per setting.
        db.execSQL("CREATE TABLE Hami_Set (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, value TEXT)");
    }

    /**
     * Everything here is a copy of the site's data, fetched again on the next start.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{"posts", "app_posts", "categories", "term_relations",
                "comments", "play", "Hami_Set"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    public void open() {
        // The first call creates the file and tables, or runs onUpgrade when DATABASE_VERSION went
        // up.
        database = getWritableDatabase();
    }

    /**
     * Stores the posts (replacing earlier copies) and their category relations.
     */
    public void savePosts(List<Post2> posts) {
        // One transaction: if any post throws, none of them is kept.
        database.beginTransaction();
        try {
            for (Post2 post : posts) {
                savePost(post);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void savePost(Post2 post) {
        ContentValues values = new ContentValues();
        values.put("post_id", post.id);
        values.put("json", Post2.toJson(post).toString());
        database.insertWithOnConflict("posts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Old relations go first, so categories taken off the post on the site disappear. Called
        // on its own, savePost runs without a transaction.
        database.delete("term_relations", "post_id = ?", new String[]{String.valueOf(post.id)});
        // A category id repeated in the list is dropped by CONFLICT_IGNORE.
        for (Integer categoryId : post.categoryIds) {
            ContentValues relation = new ContentValues();
            relation.put("post_id", post.id);
            relation.put("term_taxonomy_id", categoryId);
            database.insertWithOnConflict("term_relations", null, relation, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Cached posts, newest (highest id) first.
     */
    public List<Post2> getPosts(String where) {
        List<Post2> posts = new ArrayList<>();
        Cursor cursor = database.query("posts", new String[]{"json"}, where, null, null, null, "post_id DESC");
        while (cursor.moveToNext()) {
            try {
                // A row whose JSON does not parse is skipped, and the other rows are still
                // returned.
                posts.add(Post2.fromJson(cursor.getString(0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return posts;
    }

    /**
     * Replaces the stored menu items with these.
     */
    public void saveMenuItems(List<Post> items) {
        database.beginTransaction();
        try {
            // Clearing first drops items missing from the new list. If an insert throws, the
            // rollback keeps the old menu.
            database.delete("app_posts", null, null);
            for (Post item : items) {
                ContentValues values = new ContentValues();
                values.put("post_id", item.postId);
                values.put("menu", item.menu);
                values.put("order_post", item.orderPost);
                values.put("json", Post.toJson(item).toString());
                database.insert("app_posts", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Menu items in their order ("order_post").
     */
    public List<Post> getMenuItems(String where) {
        List<Post> items = new ArrayList<>();
        // rowid breaks ties between equal order_post values by insertion order, which is the order
        // of the list given to saveMenuItems.
        Cursor cursor = database.query("app_posts", new String[]{"json"}, where, null, null, null, "order_post, rowid");
        while (cursor.moveToNext()) {
            try {
                items.add(Post.fromJson(cursor.getString(0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return items;
    }

    /**
     * Replaces the stored categories with these.
     */
    public void saveCategories(List<Category> categories) {
        database.beginTransaction();
        try {
            database.delete("categories", null, null);
            for (Category category : categories) {
                ContentValues values = new ContentValues();
                values.put("term_id", category.id);
                values.put("name", category.title);
                values.put("parent", category.parentId);
                values.put("count", category.count);
                values.put("description", category.description);
                // A duplicate term_id in the list replaces the earlier one, so the last wins.
                database.insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public List<Category> getCategories(String where) {
        return readCategories(where, null);
    }

    public boolean hasChildren(int categoryId) {
        return DatabaseUtils.queryNumEntries(database, "categories", "parent = ?",
                new String[]{String.valueOf(categoryId)}) > 0;
    }

    public List<Category> getChildCategories(int categoryId) {
        return readCategories("parent = ?", new String[]{String.valueOf(categoryId)});
    }

    private List<Category> readCategories(String where, String[] args) {
        List<Category> categories = new ArrayList<>();
        Cursor cursor = database.query("categories",
                new String[]{"term_id", "name", "parent", "count", "description"},
                where, args, null, null, null);
        while (cursor.moveToNext()) {
            categories.add(new Category(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                    cursor.getInt(3), cursor.getString(4)));
        }
        cursor.close();
        return categories;
    }

    /**
     * Every category below the given one, children before grandchildren.
     */
    public static List<Category> getAllSubCategories(int categoryId, Context context) {
        // This opens its own connection, so it works without an opened helper.
        DatabaseHelper db = new DatabaseHelper(context);
        db.open();
        List<Category> result = new ArrayList<>();
        List<Category> level = db.getChildCategories(categoryId);
        // Breadth first. If 1 has children 2 and 3, and 3 has child 4, the result for 1 is [2, 3,
        // 4].
        while (!level.isEmpty()) {
            result.addAll(level);
            List<Category> next = new ArrayList<>();
            for (Category category : level) {
                next.addAll(db.getChildCategories(category.id));
            }
            level = next;
        }
        db.close();
        return result;
    }

    /**
     * Names of the categories of a cached post.
     */
    public List<String> getCategoryNames(int postId) {
        List<String> names = new ArrayList<>();
        // Related ids missing from the categories table are left out. There is no ORDER BY, so the
        // order is whatever SQLite returns.
        Cursor cursor = database.rawQuery("SELECT name FROM categories WHERE term_id IN"
                        + " (SELECT term_taxonomy_id FROM term_relations WHERE post_id = ?)",
                new String[]{String.valueOf(postId)});
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    public List<TermRelation> getTermRelations(String where) {
        List<TermRelation> relations = new ArrayList<>();
        Cursor cursor = database.query("term_relations", new String[]{"post_id", "term_taxonomy_id"},
                where, null, null, null, "post_id DESC");
        while (cursor.moveToNext()) {
            relations.add(new TermRelation(cursor.getInt(0), cursor.getInt(1)));
        }
        cursor.close();
        return relations;
    }

    /**
     * Stores the comments, replacing earlier copies of the same comment.
     */
    public void saveComments(List<Comment> comments) {
        database.beginTransaction();
        try {
            for (Comment comment : comments) {
                ContentValues values = new ContentValues();
                values.put("comment_id", comment.commentId);
                values.put("comment_post_id", comment.postId);
                values.put("comment_author", comment.author);
                values.put("comment_date", comment.date);
                values.put("comment_content", comment.content);
                values.put("comment_parent", comment.parentId);
                database.insertWithOnConflict("comments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Comments in the order they were written.
     */
    public List<Comment> getComments(String where) {
        List<Comment> comments = new ArrayList<>();
        Cursor cursor = database.query("comments",
                new String[]{"comment_id", "comment_post_id", "comment_author", "comment_date",
                        "comment_content", "comment_parent"},
                where, null, null, null, "comment_id");
        while (cursor.moveToNext()) {
            comments.add(new Comment(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getInt(5)));
        }
        cursor.close();
        return comments;
    }

    /**
     * Keeps the state as the one position of its address, stamped with the current time.
     */
    public void savePlaybackState(PlaybackState state) {
        // This overwrites any time the caller set, in the passed object as well as in the row.
        state.time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("url", state.url);
        values.put("position", state.position);
        values.put("time", state.time);
        // An existing row for the same url is replaced.
        database.insertWithOnConflict("play", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Saved positions, the latest first.
     */
    public List<PlaybackState> queryPlaybackStates(String where) {
        List<PlaybackState> states = new ArrayList<>();
        Cursor cursor = database.query("play", new String[]{"url", "position", "time"},
                where, null, null, null, "time DESC");
        while (cursor.moveToNext()) {
            states.add(new PlaybackState(cursor.getString(0), cursor.getInt(1), cursor.getLong(2)));
        }
        cursor.close();
        return states;
    }
}
