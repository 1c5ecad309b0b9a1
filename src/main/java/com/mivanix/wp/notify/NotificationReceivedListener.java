/*
 * Stores each received OneSignal notification as an unseen InboxMessage through InboxRepository.
 * The action codes, "1" link, "2" post and "3" category, are also read by
 * NotificationOpenedListener. The message title is the notification body, and its time comes from
 * the "time" key. The "value" key becomes the metadata, or the content for unknown codes.
 */
package com.mivanix.wp.notify;

import android.content.Context;
import android.util.Log;

import com.mivanix.wp.inbox.InboxMessage;
import com.mivanix.wp.inbox.InboxRepository;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationReceivedListener implements OneSignal.NotificationReceivedHandler {
    public static String LINK_ACTION = "1";
    public static String POST_ACTION = "2";
    public static String CATEGORY_ACTION = "3";
    Context context;

    public NotificationReceivedListener(Context context){
        this.context=context;
    }
    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject data = notification.payload.additionalData;
        // Logs the raw additional data, or "null" when none was attached.
        Log.i("Place", String.valueOf(data));
        if (data != null) {
            // A missing value, action or time key throws JSONException, which is caught, so
            // nothing is saved for that notification.
            try {
                String val = data.getString("value");
                String action = data.getString("action");
                String Alert = notification.payload.body;
                long time = data.getLong("time");
                InboxMessage item = new InboxMessage();
                item.setTitle(Alert);
                item.setReceiveTime(time);
                item.setSeen(0);
                item.setContent("");
                // Any other action code is saved as an HTML message whose content is the value.
                if (action.trim().equals(LINK_ACTION)) {
                    item.setType("LINK");
                    item.setMetaData(val);
                } else if (action.trim().trim().equals(CATEGORY_ACTION)) {
                    if(!val.equals("")) {
                        item.setMetaData(val);
                    }else {
                        item.setMetaData("0");
                    }
                    item.setType("POST_CAT");
                } else if (action.trim().trim().equals(POST_ACTION)) {
                    item.setType("POST");
                    item.setMetaData(val);

                } else {
                    item.setType("HTML");
                    item.setContent(val);
                }
                // The message is saved only after every field is set, once per received
                // notification.
                InboxRepository inboxRepository=new InboxRepository(context);
                inboxRepository.saveMessage(item);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
