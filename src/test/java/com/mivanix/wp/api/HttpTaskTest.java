package com.mivanix.wp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.mivanix.wp.api.http.AsyncRequest;
import com.mivanix.wp.api.http.HttpTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import site.SiteServer;

/** HttpTask GET and form POST against the stand-in site, answered on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private SiteServer site;
    private Context context;

    /** What the callback was given. */
    static class Outcome implements HttpTask.ResultCallback {
        /**
         * onError also sets done, so run stops waiting on either path, and failed tells the two
         * apart.
         */
        boolean done, failed;
        Object tag;
        String result;
        Exception error;
        int code;

        @Override
        public void onResult(Object tag, String result, int resultCode) {
            this.tag = tag;
            this.result = result;
            code = resultCode;
            done = true;
        }

        @Override
        public void onError(Object tag, Exception e, int resultCode) {
            this.tag = tag;
            error = e;
            code = resultCode;
            failed = done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private Outcome run(HttpTask task) throws InterruptedException {
        Outcome outcome = new Outcome();
        // The callback and tag are set before execute, since the answer can arrive on any later
        // idle.
        task.callback = outcome;
        task.setTag("caller");
        task.execute();
        long end = System.currentTimeMillis() + 10000;
        // Results are posted to the main looper, which runs them only when idled here. Without the
        // idle the callback never fires and the loop gives up after 10 s.
        while (!outcome.done && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer within 10 s", outcome.done);
        return outcome;
    }

    /**
     * The site reads its JSON input from a single form field named in.
     */
    private static ArrayList<NameValuePair> in(String json) {
        ArrayList<NameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("in", json));
        return p;
    }

    @Test
    public void getDeliversTheBodyWithItsStatus() throws Exception {
        Outcome out = run(new HttpTask(context, site.baseUrl() + "/?cats", "GET"));

        assertEquals(200, out.code);
        assertEquals("caller", out.tag);
        assertEquals(5, new JSONObject(out.result).getJSONArray("cats").length());
    }

    @Test
    public void getReportsANon200StatusAsAnError() throws Exception {
        Outcome out = run(new HttpTask(context, site.baseUrl() + "/no/such/page", "GET"));

        assertTrue(out.failed);
        // A non-200 status goes to onError with the status as the code and no exception.
        assertEquals(404, out.code);
        assertNull(out.error);
    }

    @Test
    public void getWithoutServerOrNetworkFails() throws Exception {
        // Nothing listens on the free port, so the connection is refused. A failed GET reports
        // code 404 together with the exception.
        Outcome noServer = run(new HttpTask(context, "http://127.0.0.1:" + freePort() + "/?cats", "GET"));
        assertTrue(noServer.failed);
        assertNotNull(noServer.error);
        assertEquals(404, noServer.code);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both network types disconnected the task fails with code 1000 and gets no answer
        // from the server.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        Outcome offline = run(new HttpTask(context, site.baseUrl() + "/?cats", "GET"));
        assertTrue(offline.failed);
        assertEquals(1000, offline.code);
    }

    @Test
    public void postSendsTheFormAndReadsTheAnswer() throws Exception {
        HttpTask task = new HttpTask(context, site.baseUrl() + "/?appost", "POST");
        // The category id is sent as a string inside the array.
        task.setParams(in("{\"filter\":{\"cat_id\":[\"3\"]},\"sort\":\"newest\",\"page\":0,\"count\":2}"));
        Outcome out = run(task);

        assertEquals(200, out.code);
        JSONObject body = new JSONObject(out.result);
        // category 3 takes in its children 4 and 5: posts 11, 12, 14, 15, 16
        assertEquals(5, body.getInt("found"));
        // count caps the page at two posts, while found still counts all five matches.
        assertEquals(2, body.getJSONArray("post").length());
        assertEquals(11, body.getJSONArray("post").getJSONObject(0).getInt("id"));
    }

    @Test
    public void postChangesTheSiteState() throws Exception {
        HttpTask task = new HttpTask(context, site.baseUrl() + "/wp-json/valreria/api/v1/post/like", "POST");
        task.setParams(in("{\"post_id\":11,\"like\":1}"));
        Outcome out = run(task);

        // The like is kept in the site's store, and the fresh server per test keeps the starting
        // count the same on every run.
        assertEquals(6, new JSONObject(out.result).getJSONObject("result").getInt("likes"));
    }

    @Test
    public void postWithoutServerFailsWith1000() throws Exception {
        HttpTask task = new HttpTask(context, "http://127.0.0.1:" + freePort() + "/?appost", "POST");
        task.setParams(in("{}"));
        Outcome out = run(task);

        assertTrue(out.failed);
        assertNotNull(out.error);
        // A POST that cannot connect reports 1000, where a GET reported 404.
        assertEquals(1000, out.code);
    }

    /** The pool a request ran on ends once the request is done. */
    @Test
    public void eachRequestsPoolEndsWhenItIsDone() throws Exception {
        HttpTask task = new HttpTask(context, site.baseUrl() + "/?cats", "GET");
        run(task);
        AsyncRequest post = new AsyncRequest(context, site.baseUrl() + "/?cats", in("{}"), false);
        post.execute();
        for (Object request : new Object[]{task, post}) {
            // The pool is read from a private field named executor, so renaming that field breaks
            // this test.
            java.lang.reflect.Field executor = request.getClass().getDeclaredField("executor");
            executor.setAccessible(true);
            // awaitTermination returns true only once the pool is shut down and its work is
            // finished. A pool left running makes it wait 5 s and return false.
            assertTrue(((ExecutorService) executor.get(request)).awaitTermination(5, TimeUnit.SECONDS));
        }
    }

    /**
     * The socket is closed before use, so the port is free but nothing listens on it.
     */
    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
