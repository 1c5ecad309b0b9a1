package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivanix.wp.R;
import com.mivanix.wp.adapter.PostOneAdapter2;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.pref.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Each test starts its own PostSite and stops it afterwards, so likes, favourites and view counts
 * never carry over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {
    private PostSite s;

    @Before
    public void setUp() throws Exception {
        s = new PostSite();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Opens the post screen the way a list does, with a post from the seeded site; setup() takes
     * it through create, start and resume.
     */
    private ActViewPost open(int id) throws Exception {
        return Robolectric.buildActivity(ActViewPost.class, s.mainPostIntent(s.post(id))).setup().get();
    }

    private static String liked(ActViewPost a) {
        return AppPrefs.getString(a, "pref_jsonlike", "");
    }

    @Test
    public void likeThenUnlikeCountsOnTheSiteAndIsRemembered() throws Exception {
        final ActViewPost a = open(12);
        a.findViewById(R.id.textview_post_ico_like).performClick();
        // The like is sent in the background, so wait until it is stored before the count is read.
        PostSite.waitFor(() -> liked(a).contains("\"id\":12") || liked(a).contains("12"));
        // The shown count goes from 2 to 3 on the like and back to 2 on the unlike.
        assertEquals("3", PostReadTest.text(a, R.id.textview_post_txtlike));
        assertEquals(1, Post2.listFromJson(liked(a)).size());

        a.findViewById(R.id.textview_post_ico_like).performClick();
        PostSite.waitFor(() -> Post2.listFromJson(liked(a)).isEmpty());
        assertEquals("2", PostReadTest.text(a, R.id.textview_post_txtlike));
    }

    @Test
    public void viewIsCountedAndBroadcastToTheLists() throws Exception {
        final ActViewPost a = open(13);
        // Waiting for the new count, 71, means the view request has finished before the broadcasts
        // are read.
        PostSite.waitFor(() -> PostReadTest.text(a, R.id.textView_post_bazdid).contains("71"));
        Intent sent = null;
        // The last matching broadcast is the one checked.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (PostOneAdapter2.intentFilter.equals(i.getAction())) sent = i;
        assertEquals(13, sent.getIntExtra("post_id", 0));
        assertEquals(71, sent.getIntExtra("count_view", 0));
    }

    @Test
    public void favouriteThenRemove() throws Exception {
        ActViewPost a = open(14);
        a.findViewById(R.id.textview_post_fav).performClick();
        List<Post2> favs = Post2.listFromJson(AppPrefs.getString(a, "pref_jsonfav", ""));
        assertEquals(14, favs.get(0).getId());

        // reopened, it is known as a favourite and a tap removes it
        ActViewPost b = open(14);
        b.findViewById(R.id.textview_post_fav).performClick();
        assertTrue(Post2.listFromJson(AppPrefs.getString(b, "pref_jsonfav", "")).isEmpty());
    }

    @Test
    public void linksInsideThePost() throws Exception {
        ActViewPost a = open(11);
        WebViewClient client = shadowOf((WebView) a.findViewById(R.id.webView)).getWebViewClient();
        WebView view = a.findViewById(R.id.webView);

        // Each address takes its own route: an image address goes to Act_Webview, a tel: address
        // to the dialer, and any other address to an outside ACTION_VIEW.
        client.shouldOverrideUrlLoading(view, s.site.baseUrl() + "/site-img/post-11-b.png");
        // getNextStartedActivity removes what it returns, so each check sees only what the call
        // just before it started.
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(Act_Webview.class.getName(), image.getComponent().getClassName());
        assertEquals(s.site.baseUrl() + "/site-img/post-11-b.png", image.getStringExtra(Act_Webview.EXTRA_URL));

        client.shouldOverrideUrlLoading(view, "tel:02112345678");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getDataString());

        client.shouldOverrideUrlLoading(view, s.site.baseUrl() + "/?p=16");
        Intent other = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(s.site.baseUrl() + "/?p=16", other.getDataString());
    }
}
