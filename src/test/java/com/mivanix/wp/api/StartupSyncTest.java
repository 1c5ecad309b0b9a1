package com.mivanix.wp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.pref.AppPrefs;
import com.mivanix.wp.settings.AppSettingStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import host.AppHost;
import site.SiteServer;

/** The startup sync (ApiUpdater.start) against the stand-in site, and the update notice it leads to. */
@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {

    @After
    public void stopHomeTimers() {
        // Home screens started through AppHost keep timers running, so they are stopped after
        // every test.
        AppHost.stopTimers();
    }
    SiteServer site;
    Application app = RuntimeEnvironment.getApplication();
    int updated, notUpdated;
    android.app.Activity home;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
        // Set before any sync so the app's requests reach this test's server, which is new for
        // each test.
        WpApplication.encodedLabel = ApiResponseParser.xorText(site.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        if (home != null) { // the block home's slide timer outlives the test
            java.lang.reflect.Field timer = home.getClass().getDeclaredField("autoScrollTimer");
            timer.setAccessible(true);
            ((java.util.Timer) timer.get(home)).cancel();
        }
        // syncFailureReportsNotUpdated has already stopped the server, so a failing second stop is
        // ignored.
        try {
            site.stop();
        } catch (Exception ignored) {
        }
    }

    ApiUpdater sync() throws Exception {
        ApiUpdater updater = new ApiUpdater(app);
        updater.setListener(new ApiUpdater.UpdateListener() {
            public void onUpdated(int mode) { updated++; }
            public void onNotUpdated(int mode) { notUpdated++; }
            // An error counts as not updated, so each sync should add exactly one to one of the
            // two counters.
            public void onError(int mode) { notUpdated++; }
        });
        updater.start();
        // Waits only for the first report, and the steps that follow it are given time below.
        waitFor(() -> updated + notUpdated > 0);
        // the check, the register form and the re-login may still be running
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        return updater;
    }

    /**
     * Callbacks arrive on the main looper, so each poll idles it, and the wait fails after 10 s.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Changes the site's stored settings in place, and a name that is not present changes nothing.
     */
    static void setSetting(SiteServer site, String name, String value) throws Exception {
        JSONArray rows = site.store().settings.getJSONArray("app_set");
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("name").equals(name)) rows.getJSONObject(i).put("value", value);
    }

    @Test
    public void syncStoresMenuCategoriesSettingsAndFormsThenReportsOnce() throws Exception {
        // no device id, as on Android 10 and later
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        sync();
        assertEquals(1, updated);
        assertEquals(0, notUpdated);
        // The device is registered exactly once, even without a device id.
        assertEquals(1, site.store().devices.length());
        JSONObject device = site.store().devices.getJSONObject(0);
        assertEquals(app.getPackageName(), device.getString("appid"));
        // appver carries the versionCode as a string.
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode), device.getString("appver"));
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        assertEquals(6, db.getMenuItems("menu=1").size());
        assertEquals(6, db.getMenuItems("menu=2").size());
        assertEquals(3, db.getCategories("parent=0").size());
        db.close();
        AppSettingStore store = new AppSettingStore(app);
        store.open();
        assertEquals("خبرنامه من", store.select("Hami_Set", "name = 'TXT_ACTT'").get(0).getValue());
        store.close();
        assertTrue(AppPrefs.getString(app, AppPrefs.appSettingKey, "").contains("\"banner\""));
        assertTrue(AppPrefs.getRegisterFrm(app).contains("register_form"));
        assertTrue(AppPrefs.getSaleSetting(app).contains("vip_plans"));
    }

    @Test
    public void syncFailureReportsNotUpdated() throws Exception {
        // With the server stopped, the sync itself fails.
        site.stop();
        sync();
        assertEquals(0, updated);
        assertEquals(1, notUpdated);

        // offline the check fails too, still one report
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info for both types leaves the app with no network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Reset so that only the second sync's single report is counted.
        notUpdated = 0;
        sync();
        assertEquals(1, notUpdated);
    }

    @Test
    public void storedLoginIsKeptWhenValidAndClearedWhenRejected() throws Exception {
        // The site accepts these credentials, so the stored login survives the re-login.
        AppPrefs.putBoolean(app, "pref_islogin", true);
        AppPrefs.putString(app, "pref_userlogin", "reza");
        AppPrefs.putString(app, "pref_passlogin", "Reza1234");
        sync();
        assertTrue(AppPrefs.getBoolean(app, "pref_islogin", false));

        AppPrefs.putString(app, "pref_userlogin", "nobody");
        // Reset so the wait in sync waits for this run's report and does not pass at once on the
        // earlier count.
        updated = 0;
        sync();
        // The re-login may finish after the report, so the cleared flag is awaited.
        waitFor(() -> !AppPrefs.getBoolean(app, "pref_islogin", true));
        // The credentials are overwritten with empty strings, not removed, since a removed entry
        // would return the default x.
        assertEquals("", AppPrefs.getString(app, "pref_userlogin", "x"));
        assertEquals("", AppPrefs.getString(app, "pref_passlogin", "x"));
    }

    /** Runs the app from the splash and lets the version check (10 s after ?check) run; answers the notices. */
    List<Notification> noticesAfterStart() throws Exception {
        home = AppHost.follow(site.baseUrl(), 30_000);
        // Eleven seconds covers the ten-second delay before the version check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    static String link(Notification n) {
        Intent[] saved = shadowOf(n.contentIntent).getSavedIntents();
        // The last saved intent holds the link the notice opens.
        return saved[saved.length - 1].getDataString();
    }

    @Test
    public void newerSiteVersionPostsTheUpdateNoticeOnTheDefaultChannel() throws Exception {
        // Version 5 on the site is above the app's version, so one notice is posted.
        setSetting(site, "TXT_LASTANDRVER", "5");
        setSetting(site, "TXT_LASTANDRLINK", "https://example.com/app.apk");
        List<Notification> notices = noticesAfterStart();
        assertEquals(1, notices.size());
        assertEquals("default", notices.get(0).getChannelId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(nm.getNotificationChannel("default") != null);
        assertEquals("https://example.com/app.apk", link(notices.get(0)));
    }

    @Test
    public void bareUpdateLinkGetsHttp() throws Exception {
        setSetting(site, "TXT_LASTANDRVER", "2");
        setSetting(site, "TXT_LASTANDRLINK", "example.com/app.apk");
        assertEquals("http://example.com/app.apk", link(noticesAfterStart().get(0)));
    }

    @Test
    public void siteVersionNotAboveTheAppsPostsNoNotice() throws Exception {
        // With the site's version row left unchanged, no notice is posted.
        assertEquals(0, noticesAfterStart().size());
    }
}
