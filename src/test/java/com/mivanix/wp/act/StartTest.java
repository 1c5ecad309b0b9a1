package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import site.SiteServer;

/**
 * ActSplash end to end: a working site leads to ActMain, a stopped one to Act_tryagain.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void stopHomeTimers() {
        // Stops AppHost's timers after each test so none runs on into the next.
        AppHost.stopTimers();
    }

    @Test
    public void splashSyncsWithTheSiteAndOpensTheHomeWithItsPosts() throws Exception {
        SiteServer site = SiteServer.start(0);
        try {
            Activity home = AppHost.follow(site.baseUrl(), 30_000);
            assertEquals(ActMain.class, home.getClass());
            assertTrue(AppHost.visibleTexts(home.getWindow().getDecorView()).contains("معرفی گوشی تازه"));
        } finally {
            site.stop();
        }
    }

    @Test
    public void splashOpensTryAgainWhenTheSiteIsDown() throws Exception {
        SiteServer site = SiteServer.start(0);
        // Started and then stopped at once, so the base URL names a port with nothing listening.
        site.stop();
        Activity screen = AppHost.follow(site.baseUrl(), 30_000);
        assertEquals(Act_tryagain.class, screen.getClass());
    }
}
