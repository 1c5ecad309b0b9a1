/*
 * Opens the screen named in a tapped OneSignal notification's additional data. The "action" value
 * is matched against the codes defined in NotificationReceivedListener. A link opens Act_Webview
 * with "value" as the URL. A post opens ActViewPost with "value" parsed as an int id, and a
 * category opens ActFilter with "value" as cat_id. Any other code, absent data or a parse error
 * opens nothing.
 */
package com.mivanix.wp.notify;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivanix.wp.act.ActFilter;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.act.Act_Webview;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationOpenedListener implements OneSignal.NotificationOpenedHandler {
    Context context;

    public NotificationOpenedListener(Context context){
        this.context=context;
    }
    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;

        // The custom key/value pairs sent with the notification; null when none were attached.
        JSONObject data = result.notification.payload.additionalData;
        if (data != null) {
            // getString and getLong throw JSONException when a key is missing. So value, action,
            // title, alert and time must all be present before any screen opens, and the exception
            // is caught below.
            try {
                String val = data.getString("value");
                String action = data.getString("action");
                String title = data.getString("title");
                String Alert = data.getString("alert");
                long time = data.getLong("time");

                if (action.trim().equals(NotificationReceivedListener.LINK_ACTION)) {
                    Intent intent = new Intent(context, Act_Webview.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Act_Webview.EXTRA_URL, val);
                    context.startActivity(intent);
                } else if (action.trim().trim().equals(NotificationReceivedListener.POST_ACTION)) {
                    Intent intent = new Intent(context, ActViewPost.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("parentList", "notification");
                    // A non-numeric value throws NumberFormatException here; it is caught, and no
                    // post screen opens.
                    intent.putExtra("id", Integer.parseInt(val));
                    context.startActivity(intent);
                } else if (action.trim().trim().equals(NotificationReceivedListener.CATEGORY_ACTION)) {
                    Intent intent = new Intent(context, ActFilter.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("cat_id", val);
                    context.startActivity(intent);

                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // Runs whether or not data was present, and only logs the id of the action button that was
        // pressed.
        if (actionType == OSNotificationAction.ActionType.ActionTaken)
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
    }
}
