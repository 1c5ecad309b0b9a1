// Stand-in for OneSignal 3.x's com.onesignal.OSNotificationAction (not served by any Maven
// registry): how a notification was opened.
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType {
        /** The notification itself was tapped. */
        Opened,
        /** One of the notification's action buttons was tapped. */
        ActionTaken
    }

    public ActionType type;
    /** The id of the tapped button, null when the notification itself was tapped. */
    public String actionID;
}
