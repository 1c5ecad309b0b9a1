package com.mivanix.wp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivanix.wp.R;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.Comment;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.settings.AppSetting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import site.SiteServer;

/** The parsers on the bodies the stand-in site serves. */
@RunWith(RobolectricTestRunner.class)
public class ApiResponseParserTest {
    private SiteServer site;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A new server is started before and stopped after each test, so site state changed by one
        // test, such as comments sent, does not reach the next.
        site = SiteServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    @Test
    public void appPostsKeepMenuEntriesAndPosts() throws Exception {
        String body = fetch("/?appost", null);
        List<Post> posts = ApiResponseParser.parseAppPosts(context, body);

        // The expected count is read from the same body, so every entry, menu link or post alike,
        // must become exactly one Post.
        assertEquals(new JSONObject(body).getJSONArray("appost").length(), posts.size());
        Post about = find(posts, 101);
        assertEquals("درباره ما", about.getTitle());
        // Image paths come back as full addresses under the site's base address.
        assertEquals(site.baseUrl() + "/site-img/about.png", about.getImage());
        // a link entry (post_id -1) takes its title from "Title", has no content, and its target is the link
        Post web = find(posts, -1);
        assertEquals("وب‌سایت ما", web.getTitle());
        assertEquals("", web.getContent());
        assertEquals(site.baseUrl() + "/?p=14", web.getLink());
    }

    @Test
    public void categoriesKeepTheirTree() throws Exception {
        List<Category> cats = ApiResponseParser.parseCategories(context, fetch("/?cats", null));

        assertEquals(5, cats.size());
        for (Category c : cats) {
            if (c.getId() == 4) {
                assertEquals("موبایل", c.getTitle());
                assertEquals(3, c.getParentId());
            }
        }
    }

    @Test
    public void settingsRowsComeFromAppSet() throws Exception {
        String body = fetch("/?setting", null);
        List<AppSetting> rows = ApiResponseParser.parseAppSettings(context, body);

        assertEquals(new JSONObject(body).getJSONArray("app_set").length(), rows.size());
        assertEquals("خبرنامه من", rows.get(0).getValue());
    }

    @Test
    public void filteredPostsCarryCategoriesLinkAndCounters() throws Exception {
        // Only post 13 passes the filter, and page 0 with count 10 leaves room for it.
        JSONObject in = new JSONObject().put("filter", new JSONObject().put("post_id", new JSONArray().put(13)))
                .put("sort", "newest").put("page", 0).put("count", 10);
        List<Post2> posts = ApiResponseParser.parsePostList(context,
                fetch("/wp-json/valreria/api/v1/post/get", in.toString()));

        assertEquals(1, posts.size());
        Post2 post = posts.get(0);
        assertEquals(13, post.getId());
        assertEquals("خبر ورزشی هفته", post.getTitle());
        // Category order is not checked, only that both ids are present.
        assertEquals(2, post.categoryIds.size());
        assertTrue(post.categoryIds.contains(6) && post.categoryIds.contains(2));
        assertEquals(site.baseUrl() + "/?p=13", post.link);
        assertEquals(1, post.getCommentCount());
        // Meta values come back as strings, while the view count is read as a number.
        assertEquals("9", post.getMeta("post_like"));
        assertEquals(70, post.getViewCount());
    }

    @Test
    public void commentsAndSendResult() throws Exception {
        // Here the JSON travels URL-encoded in the query string of a GET, not in a form body.
        String list = fetch("/?gcomments&in=" + URLEncoder.encode("{\"Count\":10,\"LastCount\":0,\"Post_id\":11}", "UTF-8"), null);
        List<Comment> comments = ApiResponseParser.parseComments(context, list, 11);
        assertEquals(3, comments.size());
        assertEquals(11, comments.get(0).getPostId());
        assertEquals("مریم", comments.get(0).getAuthor());

        String ok = fetch("/?scomments&in=" + URLEncoder.encode(
                "{\"comment_post_id\":11,\"comment_author\":\"علی\",\"comment_content\":\"سلام\",\"comment_parent\":0}", "UTF-8"), null);
        // The send result is 1 when the comment is accepted and 0 when it is refused, here for
        // empty content.
        assertEquals(1, ApiResponseParser.parseResultCode(ok));
        String refused = fetch("/?scomments&in=" + URLEncoder.encode(
                "{\"comment_post_id\":11,\"comment_author\":\"علی\",\"comment_content\":\"\",\"comment_parent\":0}", "UTF-8"), null);
        assertEquals(0, ApiResponseParser.parseResultCode(refused));
    }

    @Test
    public void brokenBodiesGiveEmptyListsAndAToast() {
        // Bodies that are valid JSON but hold no object still give an empty list, not an
        // exception.
        assertTrue(ApiResponseParser.parseAppPosts(context, "null").isEmpty());
        assertTrue(ApiResponseParser.parsePostList(context, "0").isEmpty());

        // The toast is checked only after the non-JSON body, as the latest one shown.
        assertTrue(ApiResponseParser.parsePostList(context, "<html>error</html>").isEmpty());
        assertEquals(context.getString(R.string.error_parsjson), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void domainIsTheHostOfTheAddress() {
        assertEquals("127.0.0.1", ApiResponseParser.getDomain(site.baseUrl()));
        // An address that cannot be parsed gives an empty host rather than an exception.
        assertEquals("", ApiResponseParser.getDomain("not an address"));
    }

    private static Post find(List<Post> posts, int id) {
        for (Post p : posts) if (p.getId() == id) return p;
        // Throwing AssertionError fails the test and names the missing id.
        throw new AssertionError("no post " + id);
    }

    /** GET when in is null, else a form POST of in=..., as the app sends them. */
    private String fetch(String path, String in) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(site.baseUrl() + path).openConnection();
        if (in != null) {
            // With output enabled, HttpURLConnection sends the request as a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = c.getOutputStream();
            // The value is URL-encoded as UTF-8 so JSON punctuation and Persian text survive the
            // form body.
            os.write(("in=" + URLEncoder.encode(in, "UTF-8")).getBytes("UTF-8"));
            os.close();
        }
        // The status is read first, because for a 4xx answer getInputStream would throw an
        // IOException before this check.
        assertEquals(200, c.getResponseCode());
        InputStream is = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = is.read(b)) > 0; ) buf.write(b, 0, n);
        is.close();
        // Decoding once after all bytes arrive keeps intact a multi-byte UTF-8 character that
        // spans two reads.
        return buf.toString("UTF-8");
    }
}
