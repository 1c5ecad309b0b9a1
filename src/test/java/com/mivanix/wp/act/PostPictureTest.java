package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;

import com.mivanix.wp.R;
import com.mivanix.wp.model.Post2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class PostPictureTest {
    private PostSite s;
    private ActViewPost a;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache: a previous test's storage folder would stay there
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        s = new PostSite();
        a = Robolectric.buildActivity(ActViewPost.class, s.mainPostIntent(s.post(12))).setup().get();
        // Drops what opening started, so chosen() returns only what a tapped action starts.
        shadowOf(a).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Waits for the next started activity, a chooser, and returns the intent it carries in
     * EXTRA_INTENT.
     */
    private Intent chosen() throws Exception {
        final Intent[] out = {null};
        // The one-element array lets the lambda hand back the intent it found.
        PostSite.waitFor(() -> (out[0] = shadowOf(a).getNextStartedActivity()) != null);
        return out[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void saveAsksForStorageFirstThenDownloadsAndOpensThePicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.ln_download_pic).performClick();
        assertEquals(111, shadowOf(a).getLastRequestedPermission().requestCode);
        // nothing is downloaded or opened until it is granted
        assertTrue(shadowOf(a).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same tap downloads and opens the picture without
        // asking again.
        a.findViewById(R.id.ln_download_pic).performClick();
        Intent view = chosen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
    }

    /** The post screen for post 12 with its picture at address. */
    private ActViewPost postWithPicture(String address) throws Exception {
        Post2 post = s.post(12);
        post.image = address;
        return Robolectric.buildActivity(ActViewPost.class, s.mainPostIntent(post)).setup().get();
    }

    @Test
    public void aPictureAddressWithAQueryIsSavedUnderThePicturesExtension() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a = postWithPicture(s.site.baseUrl() + "/media/cover.jpg?w=300");
        a.findViewById(R.id.ln_download_pic).performClick();
        // The query is dropped from the name: cover.jpg?w=300 is saved as digits plus .jpg, for
        // example 1234.jpg.
        String saved = chosen().getData().getLastPathSegment();
        assertTrue(saved, saved.matches("\\d+\\.jpg"));
    }

    @Test
    public void aCancelledOrBrokenOffPictureDownloadIsNotTakenAsSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 8 * 1024 = 8192 bytes a second keeps the download running long enough to cancel it
        // halfway.
        s.site.store().mediaBytesPerSecond = 8 * 1024;
        a = postWithPicture(s.site.baseUrl() + "/media/cover.jpg");
        a.findViewById(R.id.ln_download_pic).performClick();
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waiting for some progress makes the cancel stop a download that is under way.
        PostSite.waitFor(() -> progress.getProgress() > 0);
        progress.cancel();
        // the screen may sleep again
        PostSite.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());

        // connections that break off after the first bytes
        final ServerSocket dropping = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Serves connections until the socket is closed at the end of the test, which makes
            // accept throw and ends the loop.
            while (!dropping.isClosed()) {
                try (Socket c = dropping.accept()) {
                    c.getInputStream().read(new byte[4096]);
                    // The header promises 4096 bytes but only the 7 bytes of "partial" follow, so
                    // the body ends short.
                    c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\npartial".getBytes());
                    c.getOutputStream().flush();
                    // The pause lets the client read the partial body before the connection drops.
                    Thread.sleep(200);
                    // A linger time of 0 makes the close send a reset instead of a normal end, so
                    // the client sees a broken connection.
                    c.setSoLinger(true, 0);
                } catch (Exception ignored) {
                }
            }
        }).start();
        a = postWithPicture("http://127.0.0.1:" + dropping.getLocalPort() + "/cover.jpg");
        a.findViewById(R.id.ln_download_pic).performClick();
        PostSite.waitFor(() -> "خطایی در ذخیره سازی تصویر رخ داده است".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save opens no picture.
        assertNull(shadowOf(a).getNextStartedActivity());
        dropping.close();
    }

    @Test
    public void sharesThePictureTheTextAndTheLink() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.ln_share_pic).performClick();
        // The picture is shared as a stream.
        Intent pic = chosen();
        assertEquals(Intent.ACTION_SEND, pic.getAction());
        assertTrue(pic.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        a.findViewById(R.id.ln_share_txt).performClick();
        Intent text = chosen();
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("دستیارهای هوشمند"));

        a.findViewById(R.id.ln_share_link).performClick();
        // The link shared is the site's ?p= address for post 12.
        assertEquals(s.site.baseUrl() + "/?p=12", chosen().getStringExtra(Intent.EXTRA_TEXT));
    }
}
