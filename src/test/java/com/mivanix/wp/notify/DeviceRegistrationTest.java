package com.mivanix.wp.notify;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.google.android.gms.iid.InstanceID;
import com.mivanix.wp.act.StartedApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

/** PushRegistrar.registerDevice, called by ActSplash: the token, then the POST to the registration backend. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

    @Test
    public void theStartRegistersThisInstallsTokenWithTheDevice() throws Exception {
        SiteServer site = SiteServer.start(0);
        // The finally block stops the server even when an assertion fails.
        try {
            StartedApp.start(site);
            // Registration runs off the test thread, so this polls until the server records a
            // device.
            StartedApp.waitFor(() -> !site.pushDevices.devices.isEmpty());
            JSONObject device = site.pushDevices.devices.get(0);
            // The identifier must equal the token InstanceID gives for the same sender and scope.
            assertEquals(InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("YOUR_SENDER_ID", "GCM"),
                    device.getString("identifier"));
            assertEquals(Build.MODEL, device.getString("device_model"));
            assertEquals(Build.VERSION.RELEASE, device.getString("device_os"));
        } finally {
            site.stop();
        }
    }
}
