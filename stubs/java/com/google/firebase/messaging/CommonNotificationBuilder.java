/* Stand-in for Firebase Cloud Messaging's CommonNotificationBuilder: builds the notification of a
 * message (title, body, the app's icon, an intent that opens the app with the message's data)
 * and picks its channel: the message's, else the manifest's default, else a fallback one. */
package com.google.firebase.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

public final class CommonNotificationBuilder {
    static final String DEFAULT_CHANNEL_META = "com.google.firebase.messaging.default_notification_channel_id";
    static final String FALLBACK_CHANNEL = "fcm_fallback_notification_channel";

    private static final AtomicInteger requestCodes = new AtomicInteger();

    private CommonNotificationBuilder() {
    }

    public static final class DisplayNotificationInfo {
        public final NotificationCompat.Builder notificationBuilder;
        public final String tag;
        public final int id;

        DisplayNotificationInfo(NotificationCompat.Builder notificationBuilder, String tag, int id) {
            this.notificationBuilder = notificationBuilder;
            this.tag = tag;
            this.id = id;
        }
    }

    public static String getOrCreateChannel(Context context, String channelId, Bundle metaData) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return null;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (channelId != null && manager.getNotificationChannel(channelId) != null)
            return channelId;
        String defaultId = metaData.getString(DEFAULT_CHANNEL_META);
        if (defaultId != null && manager.getNotificationChannel(defaultId) != null)
            return defaultId;
        if (manager.getNotificationChannel(FALLBACK_CHANNEL) == null)
            manager.createNotificationChannel(new NotificationChannel(FALLBACK_CHANNEL, "Miscellaneous",
                    NotificationManager.IMPORTANCE_DEFAULT));
        return FALLBACK_CHANNEL;
    }

    public static DisplayNotificationInfo createNotificationInfo(Context context, Context appContext,
            NotificationParams params, String channelId, Bundle metaData) {
        // Only the app's icon is used here, whereas FCM first tries the message's icon and then
        // the manifest's default notification icon.
        int icon = appContext.getApplicationInfo().icon;
        String title = params.getString("gcm.n.title");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title != null ? title : appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
                .setContentText(params.getString("gcm.n.body"))
                .setAutoCancel(true);
        Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (launch != null) {
            launch.putExtras(params.dataExtras());
            builder.setContentIntent(PendingIntent.getActivity(context, requestCodes.incrementAndGet(), launch,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        }
        String tag = params.getString("gcm.n.tag");
        return new DisplayNotificationInfo(builder,
                tag != null ? tag : "FCM-Notification:" + SystemClock.uptimeMillis(), 0);
    }
}
