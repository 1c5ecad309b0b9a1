// Stand-in for OneSignal 3.x's com.onesignal.OSNotificationPayload (not served by any Maven
// registry): the payload fields the app reads.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    /** The notification's text. */
    public String body;
    /** The custom key/value data sent with the notification, or null when none was sent. */
    public JSONObject additionalData;
}
