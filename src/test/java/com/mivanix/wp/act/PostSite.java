package com.mivanix.wp.act;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.ApiUpdater;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.model.Post2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import site.SiteServer;

/** The post tests' shared steps: the stand-in site, a post as the lists send it, bounded waits. */
class PostSite {
    /**
     * The server every request of this helper goes to. It starts with the constructor and stops
     * only in stop().
     */
    final SiteServer site;

    PostSite() throws Exception {
        site = SiteServer.start(0);
        // Set before the updater starts, so the sync's requests go to this server's base URL.
        WpApplication.encodedLabel = ApiResponseParser.xorText(site.baseUrl());
        // the splash's startup sync stores the settings, categories and menu posts the post screen reads
        final boolean[] done = {false};
        ApiUpdater updater = new ApiUpdater(RuntimeEnvironment.getApplication());
        // All three outcomes end the wait, so the constructor returns even when the sync fails or
        // finds nothing new.
        updater.setListener(new ApiUpdater.UpdateListener() {
            public void onUpdated(int mode) { done[0] = true; }
            public void onNotUpdated(int mode) { done[0] = true; }
            public void onError(int mode) { done[0] = true; }
        });
        updater.start();
        // Bounded at 10 seconds by waitFor.
        waitFor(() -> done[0]);
    }

    /** The post as the lists get it from post/get and parse it (ApiResponseParser.parsePostList). */
    Post2 post(int id) throws Exception {
        // Body shape: {"filter":{"post_id":[id]}}, sent form-encoded as the one field "in".
        JSONObject in = new JSONObject().put("filter", new JSONObject().put("post_id", new JSONArray().put(id)));
        HttpURLConnection c = (HttpURLConnection) new URL(site.baseUrl() + "/wp-json/valreria/api/v1/post/get").openConnection();
        // Writing output makes HttpURLConnection send a POST rather than a GET.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("in=" + URLEncoder.encode(in.toString(), "UTF-8")).getBytes("UTF-8"));
        out.close();
        InputStream body = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // For a non-empty buffer, read returns -1 only at end of stream and never 0, so "> 0"
        // stops exactly there.
        for (int n; (n = body.read(b)) > 0; ) buf.write(b, 0, n);
        // get(0) throws when the site returns no post with this id.
        return ApiResponseParser.parsePostList(RuntimeEnvironment.getApplication(), buf.toString("UTF-8")).get(0);
    }

    /** The menu post as ActMain.openMenuItem sends it (from the ?appost menu, parsed by parseAppPosts). */
    Intent appPostIntent(int index) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(site.baseUrl() + "/?appost").openConnection();
        InputStream body = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = body.read(b)) > 0; ) buf.write(b, 0, n);
        // An index past the end of the menu throws IndexOutOfBoundsException.
        com.mivanix.wp.data.Post item = ApiResponseParser.parseAppPosts(RuntimeEnvironment.getApplication(), buf.toString("UTF-8")).get(index);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActViewPost.class);
        intent.putExtra("id", item.getId());
        // parentList "appPost" goes with a data.Post serialized into ext_json_post. mainPostIntent
        // pairs "mainPost" with Post2.
        intent.putExtra("ext_json_post", com.mivanix.wp.data.Post.toJson(item).toString());
        intent.putExtra("parentList", "appPost");
        intent.putExtra("commentCount", item.getCommentCount());
        return intent;
    }

    /** The extras a list (ActSearch, ActFav, the main lists) sends for a post. */
    Intent mainPostIntent(Post2 post) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActViewPost.class);
        intent.putExtra("id", post.getId());
        intent.putExtra("ext_json_post", Post2.toJson(post).toString());
        intent.putExtra("parentList", "mainPost");
        intent.putExtra("commentCount", post.getCommentCount());
        return intent;
    }

    /**
     * Unlike StartedApp.waitFor, this idles once more after the condition holds, so work posted by
     * the change also runs.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The deadline is checked only after a failed condition, so a condition that is
            // already true never times out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives server and background threads time to run, since idle() runs only
            // queued main-looper work.
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void stop() {
        site.stop();
    }
}
