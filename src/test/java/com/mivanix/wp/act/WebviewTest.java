package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.mivanix.wp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebviewTest {
    private PostSite s;

    @Before
    public void setUp() throws Exception {
        // PostSite runs the startup sync before the page screen opens.
        s = new PostSite();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private static ActivityController<Act_Webview> open(String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Act_Webview.class);
        i.putExtra(Act_Webview.EXTRA_URL, url);
        // setup() runs create through resume, so the URL has been loaded or handed out before
        // get() returns.
        return Robolectric.buildActivity(Act_Webview.class, i).setup();
    }

    @Test
    public void showsThePageAndSharesItsUrl() throws Exception {
        String url = s.site.baseUrl() + "/?p=14";
        Act_Webview a = open(url).get();
        WebView web = a.findViewById(R.id.actWebview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Share starts a chooser, and the ACTION_SEND intent it wraps is read from EXTRA_INTENT.
        a.findViewById(R.id.bar_rl_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void telegramLinkIsHandedOut() {
        // A t.me link goes out as an ACTION_VIEW intent, and the screen finishes.
        Act_Webview a = open("https://t.me/telegram_channel").get();
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://t.me/telegram_channel", out.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void linkNoInstalledAppOpensLeavesThePageAsItIs() {
        String url = s.site.baseUrl() + "/?p=14";
        Act_Webview a = open(url).get();
        // From here on, startActivity throws ActivityNotFoundException for intents no activity
        // resolves, as when no app handles the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView web = a.findViewById(R.id.actWebview);
        // true means the client handled the link itself, so the WebView keeps the page it had.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "whatsapp://send?text=hi"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertFalse(a.isFinishing());
    }

    @Test
    public void orderPayPageHidesShareAndBackCloses() {
        // For ?GET_orderpay pages, share is hidden and back finishes with result code 1.
        Act_Webview a = open(s.site.baseUrl() + "/?GET_orderpay=5").get();
        assertEquals(View.GONE, a.findViewById(R.id.bar_rl_share).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
    }
}
