// Stand-in for OneSignal 3.x's com.onesignal.OSNotification (not served by any Maven registry):
// a received notification as handed to OneSignal.NotificationReceivedHandler.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
