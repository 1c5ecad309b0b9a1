package com.valreria.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.model.Post2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.AppHost;
import site.SiteServer;

/**
 * The host side of the media tests: the stand-in site the app points at, the storage rights the
 * user grants, and the device's part for FileDownloader, whose service (run in the app's own
 * process, process.non-separate) the host creates when the app starts it.
 */
public class MediaHost {
    public final SiteServer site;
    /**
     * Every download service created, so stop can destroy each one.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    public MediaHost() throws Exception {
        // Port 0 lets the server take any free port, which baseUrl then reports.
        site = SiteServer.start(0);
        // Points the app at this server. It must happen before the startup sync below.
        WpApplication.encodedLabel = ApiResponseParser.xorText(site.baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's free space, which FileDownloader checks before it writes
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // the startup sync, which stores the site's settings the screens read
        AppHost.follow(site.baseUrl(), 20000);
        // Clears screens the startup sync started, so a test reads only its own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Lets 50 ms pass on the device's clock (the main looper runs what falls due) and creates the
     * download service when the app has started it.
     */
    public void idle() {
        // Each call advances the device clock by 50 ms, so delayed posts fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Application app = RuntimeEnvironment.getApplication();
        // Only the shared main-process FileDownloadService is created. Other started services are
        // taken off the queue and dropped. Start ids count 1, 2, 3… as services are added.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(FileDownloadService.SharedMainProcessService.class.getName()))
                services.add(Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, started)
                        .create().startCommand(0, services.size() + 1));
        }
        // Runs what creating the service posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15-second wall-clock bound. Each round also sleeps 50 ms so the download and server
        // threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(50);
        }
        // One last idle, so callbacks the met condition led to have run before the test asserts.
        idle();
    }

    /** The post as the lists get it from post/get. */
    public Post2 post(int id) throws Exception {
        // For id 11 the body is "in=" followed by the URL-encoded {"filter":{"post_id":[11]}}.
        JSONObject in = new JSONObject().put("filter", new JSONObject().put("post_id", new JSONArray().put(id)));
        HttpURLConnection c = (HttpURLConnection) new URL(site.baseUrl() + "/wp-json/valreria/api/v1/post/get").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("in=" + URLEncoder.encode(in.toString(), "UTF-8")).getBytes("UTF-8"));
        out.close();
        // Only the first post of the answer is used.
        return ApiResponseParser.parsePostList(RuntimeEnvironment.getApplication(), new String(read(c.getInputStream()), "UTF-8")).get(0);
    }

    /** The extras a post list sends to ActViewPost. */
    public Intent postIntent(Post2 post) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActViewPost.class);
        intent.putExtra("id", post.getId());
        intent.putExtra("ext_json_post", Post2.toJson(post).toString());
        intent.putExtra("parentList", "mainPost");
        intent.putExtra("commentCount", post.getCommentCount());
        return intent;
    }

    /** The bytes the site serves at its address. */
    public byte[] served(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    /** A finger tap on the list's row at position. */
    public static void tapRow(RecyclerView list, int position) {
        // a second apart on the device's clock, so two taps are not taken for a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The row must already be laid out. An off-screen position gives null and fails on the
        // next line.
        View row = list.getLayoutManager().findViewByPosition(position);
        // Taps the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up comes 50 ms after down at the same point, so it reads as a single tap.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pauses every download and takes the service down, so the next test starts clean. */
    public void stop() {
        // Downloads are paused before the services are destroyed, so no thread keeps writing after
        // the test. The site stops last.
        FileDownloader.getImpl().pauseAll();
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceController<?> s : services) s.destroy();
        site.stop();
    }

    private static byte[] read(InputStream body) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // read returns -1 at the end. With a non-empty buffer it never returns 0, so the loop ends
        // only at the end of the stream.
        for (int n; (n = body.read(b)) > 0; ) buf.write(b, 0, n);
        body.close();
        return buf.toByteArray();
    }
}
