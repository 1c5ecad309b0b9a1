package com.mivanix.wp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.act.ActMain;
import com.mivanix.wp.act.ActMain2;
import com.mivanix.wp.act.ActViewPost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import ir.talriza.client.Adad;
import ir.talriza.client.Banner;
import site.SiteServer;

/** The Adad top banner on ActMain, ActMain2 and ActViewPost (BOL_ADADSHOWMAIN / BOL_ADADSHOWPOST). */
@RunWith(RobolectricTestRunner.class)
public class AdadBannerTest {

    @After
    public void stopHomeTimers() {
        AppHost.stopTimers();
    }
    /**
     * The exact text a failed banner leaves in the alert view, newline included, compared whole.
     */
    static final String NOT_DEFINED = "مشکل در نمایش تبلیغ\nتبلیغات تعریف و یا تایید نشده است";
    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
    }

    @After
    public void tearDown() {
        // Banner disabling is static state on Adad. It is restored so a failing-banner test does
        // not carry into the next.
        Adad.enableBannerAds();
        site.stop();
    }

    static String alert(Activity a) {
        return ((TextView) a.findViewById(R.id.act_main_txt_banner_alert)).getText().toString();
    }

    static View banner(Activity a) {
        ViewGroup container = (ViewGroup) a.findViewById(R.id.act_main_rl_banner_ad_view);
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof Banner) return container.getChildAt(i);
        return null;
    }

    private void setting(String name, String value) throws Exception {
        // The rows change while the store's monitor is held, so code reading settings under the
        // same lock sees them whole.
        synchronized (site.store()) {
            // Every row with the name changes. An unknown name changes nothing, without any error.
            for (int i = 0; i < site.store().settings.getJSONArray("app_set").length(); i++) {
                JSONObject row = site.store().settings.getJSONArray("app_set").getJSONObject(i);
                if (row.getString("name").equals(name)) row.put("value", value);
            }
        }
    }

    private Activity postScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActViewPost.class);
        // Only the id is sent, with no ext_json_post.
        intent.putExtra("id", 11);
        intent.putExtra("parentList", "notification");
        return Robolectric.buildActivity(ActViewPost.class, intent).setup().get();
    }

    @Test
    public void homeAndPostScreensShowTheBanner() throws Exception {
        Activity main = AppHost.follow(site.baseUrl(), 20000);
        assertTrue(main instanceof ActMain);
        Ads.waitFor(() -> banner(main) != null && AppHost.visibleTexts(banner(main)).contains("Ad (placeholder)"));
        // An empty alert means no failure was reported.
        assertEquals("", alert(main));

        // Built after follow(), so the settings from the sync are already stored.
        Activity main2 = AppHost.track(Robolectric.buildActivity(ActMain2.class).setup().get());
        Ads.waitFor(() -> banner(main2) != null && AppHost.visibleTexts(banner(main2)).contains("Ad (placeholder)"));

        Activity post = postScreen();
        Ads.waitFor(() -> banner(post) != null && AppHost.visibleTexts(banner(post)).contains("Ad (placeholder)"));
        assertEquals("", alert(post));
    }

    @Test
    public void aBannerThatFailsShowsTheNotDefinedText() throws Exception {
        Adad.disableBannerAds();
        Activity main = AppHost.follow(site.baseUrl(), 20000);
        Ads.waitFor(() -> alert(main).equals(NOT_DEFINED));
        Activity main2 = AppHost.track(Robolectric.buildActivity(ActMain2.class).setup().get());
        Ads.waitFor(() -> alert(main2).equals(NOT_DEFINED));
        Activity post = postScreen();
        Ads.waitFor(() -> alert(post).equals(NOT_DEFINED));
    }

    @Test
    public void settingsOffHideTheContainer() throws Exception {
        // The values differ in case, and both must hide the container.
        setting("BOL_ADADSHOWMAIN", "NO");
        setting("BOL_ADADSHOWPOST", "no");
        Activity main = AppHost.follow(site.baseUrl(), 20000);
        // Checked without waiting: the home container is already hidden when follow() returns. The
        // post screen is waited for.
        assertEquals(View.GONE, main.findViewById(R.id.act_main_rl_banner_ad_view).getVisibility());
        assertEquals(null, banner(main));
        Activity post = postScreen();
        Ads.waitFor(() -> post.findViewById(R.id.act_main_rl_banner_ad_view).getVisibility() == View.GONE);
        assertEquals(null, banner(post));
    }
}
