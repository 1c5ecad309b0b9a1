package com.mivanix.wp.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.mivanix.wp.R;

public class UpdateNotifier {
    public static void showUpdateNotification(Context context, String updateUrl) {
        String message;

        // Notification
        if (!updateUrl.startsWith("http://") && !updateUrl.startsWith("https://"))
            updateUrl = "http://" + updateUrl;
        // The channel id "default" must match the channel created below on Android 8 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        builder.setSmallIcon(R.drawable.ic_launcher);
        message = context.getString(R.string.msg_update1) + " "
                + context.getString(R.string.app_name) + " " + context.getString(R.string.msg_update2);
        builder.setContentText(message);
        builder.setContentTitle(context.getString(R.string.update));
        builder.setAutoCancel(true);
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(updateUrl));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Parent activities declared for the caller's class go beneath the view intent, so
        // pressing back from the opened page leads there.
        stackBuilder.addParentStack(context.getClass());
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification is only shown through an existing channel. Creating it
        // again on each call just updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("default", "Channel name", importance);
            notificationChannel.setDescription("Channel description");
            nm.createNotificationChannel(notificationChannel);
        }
        // A fixed id means a later update notification replaces an earlier one instead of
        // stacking.
        nm.notify(999, builder.build());
    }

}
