// Stand-in for OneSignal 3.x's com.onesignal.OSNotificationOpenResult (not served by any Maven
// registry): what OneSignal.NotificationOpenedHandler gets when a notification is opened.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
