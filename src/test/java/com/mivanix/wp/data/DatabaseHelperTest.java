package com.mivanix.wp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.mivanix.wp.db.PlaybackState;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.settings.AppSetting;
import com.mivanix.wp.settings.AppSettingStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    DatabaseHelper db;

    @Before
    public void setUp() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        // The tree used by these tests: 2 and 9 at the top (parent 0), 3 under 2, 4 under 3.
        // Category 9 has no children.
        db.saveCategories(Arrays.asList(
                new Category(2, "خبر", 0, 3, ""),
                new Category(3, "ورزش", 2, 1, ""),
                new Category(4, "فوتبال", 3, 1, ""),
                new Category(9, "هنر", 0, 0, "")));
    }

    @After
    public void tearDown() {
        db.close();
    }

    /** A post as ApiResponseParser.parsePostList fills it: the "cat" text and its ids. */
    private static Post2 post(int id, String title, Integer... categoryIds) {
        Post2 post = new Post2(id, "مدیر", "2024-03-20 10:00:00", "<p>متن</p>", title, 2, "open",
                "http://127.0.0.1/a.jpg", "{\"id\":" + id + ",\"post_like\":\"7\",\"post_visit\":\"31\"}");
        post.categoryIds.addAll(Arrays.asList(categoryIds));
        // The ids are joined with commas, so post(10, ..., 2, 3) gets "2,3".
        post.category = TextUtils.join(",", categoryIds);
        return post;
    }

    @Test
    public void postsRoundTripWithTheirCategories() {
        db.savePosts(Arrays.asList(post(10, "اول", 2, 3), post(11, "دوم", 4)));
        // Saving an existing post id replaces the row and its category links, so post 10 ends with
        // category 3 only.
        db.savePost(post(10, "اول ویرایش شده", 3));

        List<Post2> all = db.getPosts("");
        assertEquals(2, all.size());
        // Post 11 is expected ahead of post 10.
        assertEquals(11, all.get(0).getId());
        Post2 first = db.getPosts("post_id=10").get(0);
        assertEquals("اول ویرایش شده", first.getTitle());
        assertEquals("open", first.getCommentStatus());
        // Meta values come from the stored JSON: post_like stays the text "7", and post_visit
        // becomes the view count 31.
        assertEquals("7", first.getMeta("post_like"));
        assertEquals(31, first.getViewCount());
        assertEquals(Arrays.asList(3), first.categoryIds);

        assertEquals(Arrays.asList("ورزش"), db.getCategoryNames(10));
        // Filters are condition strings. Post 10 now links only to 3 and post 11 only to 4, so
        // nothing links to 2.
        List<TermRelation> relations = db.getTermRelations("term_taxonomy_id in (3,4)");
        assertEquals(2, relations.size());
        assertEquals(11, relations.get(0).getPostId());
        assertTrue(db.getTermRelations("term_taxonomy_id = '2'").isEmpty());
    }

    @Test
    public void menuItemsAreReplacedAndKeepTheirOrder() {
        db.saveMenuItems(Arrays.asList(
                new Post(-1, "", "", "", "تماس", 0, "close", "", 2, 1, 4, "0912", "", 0),
                new Post(5, "مدیر", "", "متن", "درباره", 0, "open", "", 1, 1, 0, "", "http://127.0.0.1/i.png", 1),
                new Post(-1, "", "", "", "جستجو", 0, "close", "", 1, 2, 6, "", "", 0)));

        List<Post> menu1 = db.getMenuItems("menu=1");
        assertEquals(2, menu1.size());
        // The item saved second is expected first, so the order is not the save order.
        assertEquals("درباره", menu1.get(0).getTitle());
        assertEquals(1, menu1.get(0).loginRequired);
        assertEquals("http://127.0.0.1/i.png", menu1.get(0).getIcon());
        assertEquals(4, menu1.get(1).getType());
        assertEquals("0912", menu1.get(1).getLink());

        // A save replaces every menu row. Menu 1 is emptied even though the new list holds only a
        // menu 2 item.
        db.saveMenuItems(Arrays.asList(new Post(-1, "", "", "", "خروج", 0, "close", "", 1, 2, 8, "", "", 0)));
        assertTrue(db.getMenuItems("menu=1").isEmpty());
        assertEquals("خروج", db.getMenuItems("menu=2").get(0).getTitle());
    }

    @Test
    public void categoriesByParentAndDescendants() {
        assertEquals(2, db.getCategories("parent=0").size());
        assertEquals("ورزش", db.getCategories("term_id='3'").get(0).getTitle());
        assertTrue(db.hasChildren(2));
        assertFalse(db.hasChildren(9));
        assertEquals(3, db.getChildCategories(2).get(0).getId());

        // Returns descendants at every depth, here children before grandchildren: 3, then 4.
        List<Category> below = DatabaseHelper.getAllSubCategories(2, RuntimeEnvironment.getApplication());
        assertEquals(2, below.size());
        assertEquals(4, below.get(1).getId());
    }

    @Test
    public void commentsByPostAndById() {
        db.saveComments(Arrays.asList(
                new Comment(1, 10, "علی", "2024-03-20 10:00:00", "سلام", 0),
                new Comment(2, 10, "مریم", "2024-03-20 11:00:00", "پاسخ", 1),
                new Comment(3, 11, "رضا", "2024-03-21 09:00:00", "دیگر", 0)));
        // A repeated comment id replaces that row, so post 10 keeps two comments.
        db.saveComments(Arrays.asList(new Comment(2, 10, "مریم", "2024-03-20 11:00:00", "پاسخ تازه", 1)));

        List<Comment> comments = db.getComments("comment_post_id=10");
        assertEquals(2, comments.size());
        assertEquals(1, comments.get(1).getParentId());
        assertEquals("پاسخ تازه", db.getComments("comment_id='2'").get(0).getContent());
    }

    @Test
    public void playbackPositionOnePerAddress() {
        db.savePlaybackState(new PlaybackState("http://127.0.0.1/v.mp4", 1500, 0));
        // A second save for the same address replaces its position rather than adding a row.
        db.savePlaybackState(new PlaybackState("http://127.0.0.1/v.mp4", 42000, 0));

        // A 'like' without wildcards matches only this exact address.
        List<PlaybackState> states = db.queryPlaybackStates("url like 'http://127.0.0.1/v.mp4'");
        assertEquals(1, states.size());
        assertEquals(42000, states.get(0).getPosition());
        assertTrue(db.queryPlaybackStates("url like 'http://127.0.0.1/o.mp4'").isEmpty());
    }

    @Test
    public void settingsRowsLiveInTheSameDatabase() {
        AppSettingStore store = new AppSettingStore(RuntimeEnvironment.getApplication());
        store.open();
        store.saveSettings(Arrays.asList(new AppSetting("TXT_MNRIC", "منو", 0), new AppSetting("NUM_MNRTYPE", "2", 0)));
        store.saveSettings(Arrays.asList(new AppSetting("TXT_MNRIC", "فهرست", 0)));
        List<AppSetting> rows = store.select("Hami_Set", "name = 'TXT_MNRIC'");
        store.close();

        assertEquals(1, rows.size());
        assertEquals("فهرست", rows.get(0).getValue());
        // The settings rows do not show up among the posts.
        assertTrue(db.getPosts("").isEmpty());
    }
}
