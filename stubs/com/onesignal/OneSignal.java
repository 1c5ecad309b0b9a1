// Stand-in for the OneSignal 3.x Android SDK (com.onesignal.OneSignal), which no Maven registry
// serves. Only the members the app calls; the push service is not rebuilt. A run or test hands a
// notification in as the service would, through receiveNotification and openNotification below.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        /** Show notifications in the tray while the app is in focus too. */
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    /** The handlers of the last builder whose init() ran, as with the real SDK. */
    private static volatile Builder initBuilder;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        // The context is ignored here, unlike the real SDK, which keeps it so that init can
        // register the device for push.
        return new Builder();
    }

    public static class Builder {
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;

        private Builder() {
        }

        /** The stand-in shows nothing in the tray, so the option has no effect here. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        /** Makes this builder's handlers the ones notifications go to, replacing earlier ones. */
        public void init() {
            initBuilder = this;
        }
    }

    /**
     * Stand-in only: a notification with this text and custom data arrives, as the service would
     * deliver it. The received handler runs on the calling thread.
     *
     * @return false when no received handler is registered
     */
    public static boolean receiveNotification(String body, JSONObject additionalData) {
        Builder builder = initBuilder;
        if (builder == null || builder.receivedHandler == null)
            return false;
        builder.receivedHandler.notificationReceived(newNotification(body, additionalData));
        return true;
    }

    /**
     * Stand-in only: the user opens a notification with this text and custom data, tapping the
     * notification itself (actionID null) or the button with actionID. The opened handler runs on
     * the calling thread.
     *
     * @return false when no opened handler is registered
     */
    public static boolean openNotification(String body, JSONObject additionalData, String actionID) {
        Builder builder = initBuilder;
        if (builder == null || builder.openedHandler == null)
            return false;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = newNotification(body, additionalData);
        result.action = new OSNotificationAction();
        result.action.actionID = actionID;
        result.action.type = actionID == null ? OSNotificationAction.ActionType.Opened
                : OSNotificationAction.ActionType.ActionTaken;
        builder.openedHandler.notificationOpened(result);
        return true;
    }

    private static OSNotification newNotification(String body, JSONObject additionalData) {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.body = body;
        notification.payload.additionalData = additionalData;
        return notification;
    }
}
