package com.mivanix.wp.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivanix.wp.act.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

import site.SiteServer;

/** PushRegistrar.registerDevice, called by ActSplash: the token, then the POST to the fixed address. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

    static ShadowLog.LogItem failure() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OneSignal-Register"))
            if (item.msg.equals("Failed to register the device"))
                return item;
        return null;
    }

    @Test
    public void theStartPostsTheDeviceAndItsUnreachableAddressTakesTheErrorPath() throws Exception {
        SiteServer site = SiteServer.start(0);
        try {
            StartedApp.start(site);
            // The token came from InstanceID (no "token refresh" failure) and the POST to
            // ApiRequests.getRegisterOneSignalUrl(), which can't be reached here, failed.
            StartedApp.waitFor(() -> failure() != null);
            assertTrue(String.valueOf(failure().throwable), failure().throwable instanceof IOException);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OneSignal-Register"))
                assertEquals("Failed to register the device", item.msg);
        } finally {
            site.stop();
        }
    }
}
