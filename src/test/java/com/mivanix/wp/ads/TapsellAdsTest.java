package com.mivanix.wp.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.act.ActMain2;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.adapter.PostEightAdapter;
import com.mivanix.wp.adapter.PostFiveAdapter;
import com.mivanix.wp.adapter.PostFourAdapter;
import com.mivanix.wp.adapter.PostSevenAdapter;
import com.mivanix.wp.adapter.PostSixAdapter;
import com.mivanix.wp.adapter.PostThreeAdapter;
import com.mivanix.wp.adapter.PostTwoAdapter;
import com.mivanix.wp.ads.view.NativeBannerView;
import com.mivanix.wp.ads.view.TapsellBannerLayout;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.pref.AppPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import site.SiteServer;

/** Tapsell banners (sections 1, 2), native ads in the post lists (3), the interstitial (4). */
@RunWith(RobolectricTestRunner.class)
public class TapsellAdsTest {

    @After
    public void stopHomeTimers() {
        AppHost.stopTimers();
    }
    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private JSONObject tapsell() throws Exception {
        // The store's own settings object. Changes made before AppHost.follow reach the app
        // through its startup sync.
        return site.store().settings.getJSONObject("tapsell");
    }

    /** The texts the Tapsell banner layouts in the container show. */
    private static List<String> bannerTexts(Activity a, int containerId) {
        List<String> texts = new ArrayList<>();
        ViewGroup container = (ViewGroup) a.findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof TapsellBannerLayout) {
                // One "banner" marks each layout found, so "[banner]" means one layout that shows
                // no text.
                texts.add("banner");
                texts.addAll(AppHost.visibleTexts(container.getChildAt(i)));
            }
        return texts;
    }

    private static Activity post(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActViewPost.class);
        intent.putExtra("parentList", "notification");
        intent.putExtra("id", id);
        return Robolectric.buildActivity(ActViewPost.class, intent).setup().get();
    }

    @Test
    public void bannersShowUnderTheHomeScreensAndThePost() throws Exception {
        final Activity main = AppHost.follow(site.baseUrl(), 20000);
        Ads.waitFor(() -> bannerTexts(main, R.id.act_main_ln_bellow).contains("Ad (placeholder)"));
        final Activity main2 = AppHost.track(Robolectric.buildActivity(ActMain2.class).setup().get());
        Ads.waitFor(() -> bannerTexts(main2, R.id.act_main_ln_bellow).contains("Ad (placeholder)"));
        final Activity post = post(11);
        Ads.waitFor(() -> bannerTexts(post, R.id.act_main_rl_adad).contains("Ad (placeholder)"));
    }

    @Test
    public void noKeyLeavesTheBannerEmptyAndNoZoneAddsNone() throws Exception {
        // With no key, the home banner layout is still added but stays empty. An empty zoonID adds
        // no layout on the post screen.
        tapsell().remove("tapsellKey");
        tapsell().getJSONObject("bottomPostPage").put("zoonID", "");
        final Activity main = AppHost.follow(site.baseUrl(), 20000);
        // After the layout appears, the 300 ms pause and one idle give a load time to fill it
        // before the check that it stayed empty.
        Ads.waitFor(() -> bannerTexts(main, R.id.act_main_ln_bellow).size() == 1);
        Thread.sleep(300);
        Ads.waitFor(() -> true);
        assertEquals("[banner]", bannerTexts(main, R.id.act_main_ln_bellow).toString());
        assertEquals("[]", bannerTexts(post(11), R.id.act_main_rl_adad).toString());
    }

    /** Rows whose native ad slot shows the placeholder ad. */
    private static List<Integer> nativeAdRows(RecyclerView list) throws Exception {
        // A fixed 1080x20000 measure lays out enough rows at once. getChildAt only covers attached
        // rows, so a short height would miss later ones.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // A single idle, so ads posted while the rows were bound get filled.
        Ads.waitFor(() -> true);
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View slot = list.getChildAt(i).findViewById(R.id.ln_ads);
            // A row counts only when its slot is visible, holds a NativeBannerView, and the ad
            // container's first child is visible.
            if (slot.getVisibility() == View.VISIBLE && ((ViewGroup) slot).getChildAt(0) instanceof NativeBannerView
                    && ((ViewGroup) slot.findViewById(R.id.adContainer)).getChildAt(0).getVisibility() == View.VISIBLE)
                rows.add(list.getChildAdapterPosition(list.getChildAt(i)));
        }
        return rows;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nativeAdsFillEveryCountThRowInEachListStyle() throws Exception {
        AppHost.follow(site.baseUrl(), 20000);
        final ActMain2 main2 = AppHost.track(Robolectric.buildActivity(ActMain2.class).setup().get());
        final RecyclerView list = (RecyclerView) main2.findViewById(R.id.recyclerview_main_post);
        // At least 6 items, so that both ad rows, 2 and 5, exist.
        Ads.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 6);
        // The seed's NUM_LVT 1 list (PostOneAdapter), BetweenPosts count 3.
        assertEquals("[2, 5]", nativeAdRows(list).subList(0, 2).toString());

        // The other list styles' adapters, as ActMain2.setupPostList makes them, on the same posts.
        Field field = ActMain2.class.getDeclaredField("posts");
        // posts is private in ActMain2. Reusing the same list gives every adapter the same rows.
        field.setAccessible(true);
        List<Post2> posts = (List<Post2>) field.get(main2);
        // One linear column for every style, so the same positions are checked in each.
        list.setLayoutManager(new LinearLayoutManager(main2));
        for (RecyclerView.Adapter<?> adapter : new RecyclerView.Adapter<?>[]{new PostThreeAdapter(main2, posts, null),
                new PostTwoAdapter(main2, posts, null), new PostSixAdapter(main2, posts, null),
                new PostFourAdapter(main2, posts, null), new PostFiveAdapter(main2, posts, null),
                new PostSevenAdapter(main2, posts, null), new PostEightAdapter(main2, posts, null)}) {
            list.setAdapter(adapter);
            // The adapter's simple name, as the message, names the style that failed.
            assertEquals(adapter.getClass().getSimpleName(), "[2, 5]", nativeAdRows(list).subList(0, 2).toString());
        }

        // With the section off no row gets an ad.
        tapsell().getJSONObject("BetweenPosts").put("enable", false);
        AppHost.follow(site.baseUrl(), 20000);
        final ActMain2 off = AppHost.track(Robolectric.buildActivity(ActMain2.class).setup().get());
        final RecyclerView offList = (RecyclerView) off.findViewById(R.id.recyclerview_main_post);
        Ads.waitFor(() -> offList.getAdapter() != null && offList.getAdapter().getItemCount() >= 6);
        assertEquals("[]", nativeAdRows(offList).toString());
    }

    @Test
    public void theInterstitialShowsBeforeEveryCountThPostView() throws Exception {
        // A count of 2 shows the interstitial before every second post view.
        tapsell().getJSONObject("BeforeDisplayPost").put("enable", true).put("count", 2);
        AppHost.follow(site.baseUrl(), 20000);
        post(11);
        Ads.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        // The first view shows no dialog and moves the counter from 1 to 2. The second view shows
        // the ad and sets it back to 1.
        assertEquals(2, AppPrefs.getInt(RuntimeEnvironment.getApplication(), "countTapsellviewPost", 1));
        post(12);
        Ads.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(1, AppPrefs.getInt(RuntimeEnvironment.getApplication(), "countTapsellviewPost", 1));
    }
}
