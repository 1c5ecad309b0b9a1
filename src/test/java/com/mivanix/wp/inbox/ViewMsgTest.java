package com.mivanix.wp.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.act.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

/** ActViewMsg: an HTML message's title and content, with the extras the inbox sends. */
@RunWith(RobolectricTestRunner.class)
public class ViewMsgTest {

    @Test
    public void showsTheTitleAndTheHtmlContent() throws Exception {
        // The screen's colours come from the settings the startup sync stores.
        SiteServer site = SiteServer.start(0);
        StartedApp.start(site);
        // The site is stopped before the screen opens, since the screen is expected to need
        // nothing more from it.
        site.stop();
        Application app = RuntimeEnvironment.getApplication();
        // The "#" and "%" are there on purpose, for the check below.
        Intent intent = new Intent(app, ActViewMsg.class)
                .putExtra("content", "<p>متن <b>پیام</b> #۱ با ۲۰% تخفیف</p>").putExtra("title", "خوش آمدید");
        ActViewMsg screen = Robolectric.buildActivity(ActViewMsg.class, intent).setup().get();

        // The header shows the R.string.Pm text, and the message title goes to title_web.
        assertEquals(app.getString(R.string.Pm), ((TextView) screen.findViewById(R.id.Title)).getText().toString());
        assertEquals("خوش آمدید", ((TextView) screen.findViewById(R.id.title_web)).getText().toString());
        // loaded as it is, not read as a URL in which # ends the text and % starts an escape
        String html = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // Only containment is checked, so markup around the content is allowed.
        assertTrue(html, html.contains("<p>متن <b>پیام</b> #۱ با ۲۰% تخفیف</p>"));
    }
}
