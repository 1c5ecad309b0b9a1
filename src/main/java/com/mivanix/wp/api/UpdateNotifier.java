package com.mivanix.wp.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.o;

import com.mivanix.wp.R;

public class UpdateNotifier {
    public static void showUpdateNotification(Context context, String updateUrl) {
        String message;

        // Notification
        if (!updateUrl.startsWith("http://"))
            updateUrl = "http://" + updateUrl;
        androidx.core.app.i_2.d_2 builder = new androidx.core.app.i_2.d_2(context);
        builder.f(R.drawable.ic_launcher);
        message = context.getString(R.string.msg_update1) + " "
                + context.getString(R.string.app_name) + " " + context.getString(R.string.msg_update2);
        builder.b(message);
        builder.a(context.getString(R.string.update));
        builder.a(true);
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(updateUrl));
        o stackBuilder = o.a(context);
        stackBuilder.a(context.getClass());
        stackBuilder.a(notificationIntent);
        PendingIntent contentIntent = stackBuilder.a(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.a(contentIntent);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("default", "Channel name", importance);
            notificationChannel.setDescription("Channel description");
            nm.createNotificationChannel(notificationChannel);
        }
        nm.notify(999, builder.a());
    }

}
