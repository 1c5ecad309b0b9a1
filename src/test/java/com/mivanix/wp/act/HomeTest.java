package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.mivanix.wp.R;
import com.mivanix.wp.adapter.PostThreeAdapter;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.category.ActCategory;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.Post;
import com.valreria.register.Act.Act_InfoOrder;
import com.mivanix.wp.pref.AppPrefs;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import host.AppHost;
import site.SiteServer;

/** The two home screens from the splash on: slider, blocks, list, drawers, FAB menu, sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void stopHomeTimers() {
        // Stops the timers AppHost started for the screens it followed.
        AppHost.stopTimers();
    }
    SiteServer site;
    /** Home screens started here; their slide timers outlive them and are stopped after each test. */
    List<Activity> homes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StartedApp.forgetFileProviderRoots();
        site = SiteServer.start(0);
        // The app takes its site address from encodedLabel in the form xorText produces. Setting
        // it here sends the app to this test's server.
        WpApplication.encodedLabel = ApiResponseParser.xorText(site.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Home screens left alive keep their slide timers running. Cancel them by name, since each
        // class has only one of the two fields.
        for (Activity home : homes)
            for (String name : new String[]{"slideTimer", "autoScrollTimer"})
                try {
                    Field f = home.getClass().getDeclaredField(name);
                    f.setAccessible(true);
                    // The field is null when the screen never started its timer.
                    if (f.get(home) != null) ((java.util.Timer) f.get(home)).cancel();
                } catch (NoSuchFieldException ignored) {
                }
        // Some tests stop the site themselves, so a second stop may throw.
        try {
            site.stop();
        } catch (Exception ignored) {
        }
    }

    static Intent next() {
        // Runs posted work first so a click's startActivity has happened. Each call takes the next
        // started intent off the queue.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 s, running the main looper every 50 ms so callbacks posted from
        // background threads get delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    void setSetting(String name, String value) throws Exception {
        JSONArray rows = site.store().settings.getJSONArray("app_set");
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("name").equals(name)) rows.getJSONObject(i).put("value", value);
    }

    Activity follow() throws Exception {
        // Runs from the splash to the home screen, allowing 30 s.
        Activity home = AppHost.follow(site.baseUrl(), 30_000);
        homes.add(home);
        return home;
    }

    /**
     * Depth-first and parent before children, including v itself, so the order matches the layout.
     */
    static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    @Test
    public void menuTypesDownloadsHistoryInboxAndExitOpenWhatTheyName() throws Exception {
        ActMain home = (ActMain) follow();
        List<Post> items = new ArrayList<>();
        // Types 10, 11, 15 and 8 should open downloads, the player list, the inbox and exit, in
        // that order.
        for (int type : new int[]{10, 11, 15, 8})
            items.add(new Post(200 + type, "", "", "", "item " + type, 0, "", "", type, 1, type, "", "", 0));
        // openMenuItem is private, so it is called through reflection.
        java.lang.reflect.Method open = ActMain.class.getDeclaredMethod("openMenuItem", List.class, int.class);
        open.setAccessible(true);
        open.invoke(home, items, 0);
        assertEquals(com.valreria.download.Act_ListDown.class.getName(), next().getComponent().getClassName());
        open.invoke(home, items, 1);
        assertEquals(com.valreria.player.Act_ListPlayer.class.getName(), next().getComponent().getClassName());
        open.invoke(home, items, 2);
        assertEquals(com.mivanix.wp.inbox.ActMsgInbox.class.getName(), next().getComponent().getClassName());
        open.invoke(home, items, 3);
        // Type 8 finishes the home screen rather than starting another activity.
        assertTrue(home.isFinishing());
    }

    /** Link entries (post_id -1) carry their number in Metadata only, as the site sends them. */
    @Test
    public void blockHomeFabDialsAndTextsTheNumbersOfLinkEntries() throws Exception {
        ActMain home = (ActMain) follow();
        List<String> labels = new ArrayList<>();
        List<FloatingActionButton> fabs = new ArrayList<>();
        // Every button of the FAB menu, kept with its label so a button can be found by its title.
        for (FloatingActionButton f : find(home.findViewById(R.id.fab_search), FloatingActionButton.class)) {
            labels.add(f.getLabelText());
            fabs.add(f);
        }
        fabs.get(labels.indexOf("تماس با ما")).performClick();
        // The number comes from Metadata, since a link entry has post_id -1.
        assertEquals("tel:02112345678", next().getDataString());
        fabs.get(labels.indexOf("پیامک به ما")).performClick();
        Intent sms = next();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:09120000000", sms.getDataString());
    }

    @Test
    public void tryAgainRetriesThroughTheSplashOrOpensWifiSettings() throws Exception {
        // With the site down the splash cannot load and ends on Act_tryagain.
        site.stop();
        Activity screen = AppHost.follow(site.baseUrl(), 30_000);
        assertEquals(Act_tryagain.class, screen.getClass());
        screen.findViewById(R.id.tryagain_try).performClick();
        Intent retry = next();
        assertEquals(ActSplash.class.getName(), retry.getComponent().getClassName());
        // The retry starts the splash in a new task that clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, retry.getFlags());
        screen.findViewById(R.id.tryagain_setting).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next().getAction());
    }

    @Test
    public void blockHomeSliderWrapsAndMoreOpensTheBlocksFilter() throws Exception {
        ActMain home = (ActMain) follow();
        ViewPager pager = (ViewPager) home.findViewById(R.id.act_main_content_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // the timer has run past the last slide: the next tick shows the first again
        home.pagerPosition = 3;
        home.new AutoScrollTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        Button more = null;
        for (Button b : find(home.getWindow().getDecorView(), Button.class))
            if (more == null && "بیشتر".contentEquals(b.getText())) more = b;
        more.performClick();
        Intent filter = next();
        assertEquals(ActFilter.class.getName(), filter.getComponent().getClassName());
        // That block's category is 3, opened newest first.
        assertEquals("3", filter.getStringExtra("cat_id"));
        assertEquals("newest", filter.getStringExtra("sort"));
    }

    @Test
    public void blockHomeRightDrawerOpensMenuItemsAndHidesLoginOnlyOnes() throws Exception {
        ActMain home = (ActMain) follow();
        ListView right = (ListView) home.findViewById(R.id.drawer_list_right);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < right.getAdapter().getCount(); i++) titles.add(((Post) right.getAdapter().getItem(i)).getTitle());
        // Logged out, the login-only item must not be listed.
        assertFalse(titles.contains("سفارش‌های من"));
        right.performItemClick(null, titles.indexOf("درباره ما"), 0);
        Intent post = next();
        assertEquals(ActViewPost.class.getName(), post.getComponent().getClassName());
        assertEquals(101, post.getIntExtra("id", 0));
        right.performItemClick(null, titles.indexOf("وب‌سایت ما"), 0);
        assertEquals(site.baseUrl() + "/?p=14", next().getStringExtra(Act_Webview.EXTRA_URL));
        right.performItemClick(null, titles.indexOf("اخبار"), 0);
        assertEquals("2", next().getStringExtra("cat_id"));
        right.performItemClick(null, titles.indexOf("علاقه‌مندی‌ها"), 0);
        assertEquals(ActFav.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void listHomeShowsTheStyleFromSettingsPagesOnAndFallsBackToTheCache() throws Exception {
        // With BOL_STA set to NO the splash leads to ActMain2. NUM_LVT 2 makes its list use
        // PostThreeAdapter.
        setSetting("BOL_STA", "NO");
        setSetting("NUM_LVT", "2");
        Field perPage = ActMain2.class.getDeclaredField("postsPerPage");
        perPage.setAccessible(true);
        // postsPerPage is static, so it is set to 4 to make the seed's posts span pages. It is put
        // back to 30 in finally because it outlives the test.
        perPage.set(null, 4);
        try {
        final ActMain2 home = (ActMain2) follow();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview_main_post);
        assertTrue(list.getAdapter() instanceof PostThreeAdapter);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        final int all = site.store().posts.length();
        // The scroll container is the list's grandparent, or else the first NestedScrollView in
        // the window.
        NestedScrollView scroll = (NestedScrollView) list.getParent().getParent() instanceof NestedScrollView
                ? (NestedScrollView) list.getParent().getParent() : find(home.getWindow().getDecorView(), NestedScrollView.class).get(0);
        // Scrolling to the bottom asks for the next pages until every post is listed.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        waitFor(() -> list.getAdapter().getItemCount() == all);

        ViewPager pager = (ViewPager) home.findViewById(R.id.act_main_content_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Past the last of three slides. The next tick must wrap to 0.
        home.currentSlide = 3;
        home.new SlideTimerTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        Thread.sleep(500); // the page is saved on its own thread
        site.stop();
        ActMain2 offline = AppHost.track(Robolectric.buildActivity(ActMain2.class).setup().get());
        homes.add(offline);
        final RecyclerView cached = (RecyclerView) offline.findViewById(R.id.recyclerview_main_post);
        // Offline, the cached pages must give back every post.
        waitFor(() -> cached.getAdapter().getItemCount() == all);
        } finally {
            perPage.set(null, 30);
        }
    }

    @Test
    public void listHomeFabMenuDialsSearchesSharesTheAppAndOpensScreens() throws Exception {
        setSetting("BOL_STA", "NO");
        // Sharing copies the app's own APK. The test may have no file there, so four bytes
        // starting with the ZIP signature give it something to copy.
        File apk = new File(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir);
        apk.getParentFile().mkdirs();
        if (!apk.exists()) {
            FileOutputStream out = new FileOutputStream(apk);
            out.write(new byte[]{'P', 'K', 3, 4});
            out.close();
        }
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "pref_islogin", false);
        // Entry 107 gets an icon address served by the test site. Its button must show the loaded
        // bitmap.
        for (int i = 0; i < site.store().appPosts.length(); i++)
            if (site.store().appPosts.getJSONObject(i).getInt("post_id") == 107)
                site.store().appPosts.getJSONObject(i).put("icon", site.baseUrl() + "/site-img/search.png");
        ActMain2 home = (ActMain2) follow();
        List<String> labels = new ArrayList<>();
        List<FloatingActionButton> fabs = new ArrayList<>();
        for (FloatingActionButton f : find(home.findViewById(R.id.fab_search), FloatingActionButton.class))
            if (f.getLabelText() != null && !f.getLabelText().isEmpty()) {
                labels.add(f.getLabelText());
                fabs.add(f);
            }
        fabs.get(labels.indexOf("تماس با ما")).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getDataString());
        // an entry with an icon address shows that picture
        java.lang.reflect.Method icon = FloatingActionButton.class.getDeclaredMethod("getIconDrawable");
        icon.setAccessible(true);
        FloatingActionButton search = fabs.get(labels.indexOf("جستجو"));
        // The icon loads asynchronously, so this polls until it is a bitmap.
        waitFor(() -> icon.invoke(search) instanceof android.graphics.drawable.BitmapDrawable);
        search.performClick();
        assertEquals(ActSearch.class.getName(), next().getComponent().getClassName());
        fabs.get(labels.indexOf("دسته‌بندی‌ها")).performClick();
        assertEquals(ActCategory.class.getName(), next().getComponent().getClassName());

        fabs.get(labels.indexOf("معرفی برنامه به دوستان")).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.android.package-archive", send.getType());
        // The APK goes out as a FileProvider content URI, not a file path.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.mivanix.wp.fileprovider/"));
        // The copy is named from the app label plus ".apk" in the external cache and must not be
        // empty.
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(),
                RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication().getApplicationInfo().labelRes) + ".apk").length() > 0);
    }

    @Test
    public void blockHomeBannersOpenAPostACategoryOrAPageAndBlocksComeFromTheCacheOffline() throws Exception {
        ActMain home = (ActMain) follow();
        // The main image opens post 11, banner 1 category 4, banner 3 post 13, and banner 4 the
        // web view.
        home.findViewById(R.id.inflate_imageview_img).performClick();
        Intent post = next();
        assertEquals(ActViewPost.class.getName(), post.getComponent().getClassName());
        assertEquals(11, post.getIntExtra("id", 0));
        home.findViewById(R.id.inflate_baner_main_img1).performClick();
        Intent category = next();
        assertEquals(ActFilter.class.getName(), category.getComponent().getClassName());
        assertEquals("4", category.getStringExtra("cat_id"));
        home.findViewById(R.id.inflate_baner_main_img3).performClick();
        assertEquals(13, next().getIntExtra("id", 0));
        home.findViewById(R.id.inflate_baner_main_img4).performClick();
        assertEquals(site.baseUrl() + "/?p=14", next().getStringExtra(Act_Webview.EXTRA_URL));
        waitFor(() -> block(home, true).getAdapter().getItemCount() == 3);
        // Kept to check that the cached grid is laid out the same height offline.
        int gridHeight = block(home, true).getLayoutParams().height;

        // Gives the background save time to finish before the site goes down.
        Thread.sleep(500);
        site.stop();
        final ActMain offline = AppHost.track(Robolectric.buildActivity(ActMain.class).setup().get());
        homes.add(offline);
        waitFor(() -> AppHost.visibleTexts(offline.getWindow().getDecorView()).contains("گزارش بازار موبایل"));
        // the cached grid block keeps the rows of its three posts
        waitFor(() -> block(offline, true).getAdapter().getItemCount() == 3);
        assertEquals(gridHeight, block(offline, true).getLayoutParams().height);
    }

    /** The list of a grid (6) or horizontal (5) home block. */
    static RecyclerView block(Activity home, boolean grid) {
        for (RecyclerView r : find(home.getWindow().getDecorView(), RecyclerView.class))
            if (r.getId() == R.id.inflate_recyclerview_reclist && (r.getLayoutManager() instanceof GridLayoutManager) == grid)
                return r;
        return null;
    }

    @Test
    public void blockHomeBlocksWithoutACategoryComeFromTheCacheOffline() throws Exception {
        // Blocks of type 5 and 6 lose their category. They must still be cached and shown offline.
        JSONArray blocks = site.store().settings.getJSONArray("banner");
        for (int i = 0; i < blocks.length(); i++)
            if (Arrays.asList("5", "6").contains(blocks.getJSONObject(i).getString("type")))
                blocks.getJSONObject(i).getJSONObject("value").getJSONObject("filter").put("cat_id", "");
        follow();
        Thread.sleep(500);
        site.stop();
        final ActMain offline = AppHost.track(Robolectric.buildActivity(ActMain.class).setup().get());
        homes.add(offline);
        waitFor(() -> block(offline, true).getAdapter().getItemCount() > 0 && block(offline, false).getAdapter().getItemCount() > 0);
    }

    @Test
    public void homeScreensStopTheirSlideTimersWhenDestroyed() throws Exception {
        follow();
        for (Class<? extends Activity> type : Arrays.asList(ActMain.class, ActMain2.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            homes.add(controller.get());
            // ActMain keeps autoScrollTimer and ActMain2 keeps slideTimer.
            Field f = type.getDeclaredField(type == ActMain.class ? "autoScrollTimer" : "slideTimer");
            f.setAccessible(true);
            java.util.Timer timer = (java.util.Timer) f.get(controller.get());
            assertNotNull(timer);
            // Once the screen is destroyed its timer must be cancelled. Timer.schedule then throws
            // IllegalStateException, so a successful schedule means it still runs.
            controller.pause().stop().destroy();
            try {
                timer.schedule(new java.util.TimerTask() {
                    public void run() {
                    }
                }, 0);
                fail(type.getSimpleName() + "'s timer still runs");
            } catch (IllegalStateException cancelled) {
            }
        }
    }

    @Test
    public void listHomeDrawersDrillIntoCategoriesAndShowLoginOnlyItemsWhenLoggedIn() throws Exception {
        setSetting("BOL_STA", "NO");
        // Logged in as reza. pref_infologin holds the site's login answer, as the login screen
        // keeps it.
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "pref_islogin", true);
        AppPrefs.putString(RuntimeEnvironment.getApplication(), "pref_userlogin", "reza");
        AppPrefs.putString(RuntimeEnvironment.getApplication(), "pref_passlogin", "Reza1234");
        // what the login screen keeps: the site's login answer
        AppPrefs.putString(RuntimeEnvironment.getApplication(), "pref_infologin",
                site.store().account(site.store().findUser("reza")).put("error", 1).toString());
        ActMain2 home = (ActMain2) follow();
        ListView left = (ListView) home.findViewById(R.id.drawer_list_left);
        List<String> cats = new ArrayList<>();
        for (int i = 0; i < left.getAdapter().getCount(); i++) cats.add(((Category) left.getAdapter().getItem(i)).getTitle());
        // Three top categories. Tapping "فناوری" shows its two children, and tapping a child with
        // none opens ActFilter for category 4.
        assertEquals(3, cats.size());
        left.performItemClick(null, cats.indexOf("فناوری"), 0);
        assertEquals(2, left.getAdapter().getCount());
        assertEquals("موبایل", ((Category) left.getAdapter().getItem(0)).getTitle());
        left.performItemClick(null, 0, 0);
        Intent filter = next();
        assertEquals(ActFilter.class.getName(), filter.getComponent().getClassName());
        assertEquals("4", filter.getStringExtra("cat_id"));

        ListView right = (ListView) home.findViewById(R.id.drawer_list_right);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < right.getAdapter().getCount(); i++) titles.add(((Post) right.getAdapter().getItem(i)).getTitle());
        // Logged in, the orders item is listed and opens Act_InfoOrder.
        assertTrue(titles.contains("سفارش‌های من"));
        right.performItemClick(null, titles.indexOf("سفارش‌های من"), 0);
        assertEquals(Act_InfoOrder.class.getName(), next().getComponent().getClassName());
    }
}
