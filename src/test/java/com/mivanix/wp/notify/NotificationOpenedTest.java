package com.mivanix.wp.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.act.ActFilter;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.act.Act_Webview;
import com.mivanix.wp.act.StartedApp;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

/** NotificationOpenedListener, registered by WpApplication: an opened notification opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationOpenedTest {
    SiteServer site;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
        StartedApp.start(site);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * Builds a full payload, with time in milliseconds since the epoch.
     */
    static JSONObject data(String action, String value) throws Exception {
        return new JSONObject().put("value", value).put("action", action).put("title", "عنوان")
                .put("alert", "پیام").put("time", 1715000000000L);
    }

    Intent open(JSONObject data) {
        // openNotification returns true even when nothing opens, including for null data.
        assertTrue(OneSignal.openNotification("پیام", data, null));
        // Null when no activity was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachActionOpensItsScreen() throws Exception {
        Intent link = open(data("1", site.baseUrl() + "/?p=14"));
        assertEquals(Act_Webview.class.getName(), link.getComponent().getClassName());
        assertEquals(site.baseUrl() + "/?p=14", link.getStringExtra(Act_Webview.EXTRA_URL));

        Intent post = open(data("2", "13"));
        assertEquals(ActViewPost.class.getName(), post.getComponent().getClassName());
        assertEquals(13, post.getIntExtra("id", 0));

        Intent category = open(data("3", "6"));
        assertEquals(ActFilter.class.getName(), category.getComponent().getClassName());
        // The category intent is opened for real, to check that ActFilter lists the site's one
        // post in category 6.
        ActFilter screen = Robolectric.buildActivity(ActFilter.class, category).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_act_filter);
        StartedApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void missingKeysOrABadPostIdOpenNothing() throws Exception {
        JSONObject noTime = data("2", "13");
        noTime.remove("time");
        // Without a time, nothing opens.
        assertNull(open(noTime));
        // This payload has no time, title or alert either.
        assertNull(open(new JSONObject().put("value", "13").put("action", "2")));
        // A post id that is not a number opens nothing instead of failing.
        assertNull(open(data("2", "سیزده")));
        // Null data opens nothing too.
        assertNull(open(null));
    }
}
