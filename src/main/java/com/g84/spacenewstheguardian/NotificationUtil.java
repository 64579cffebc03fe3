/*
 * Builds and posts the new-article notification and creates the channel it goes to. On API 26 and
 * later, createNotificationChannel must have run before createNotification, or the notification is
 * not shown. MainActivity creates the channel in onCreate, and ArticleWorker posts the
 * notifications. Tapping the notification starts MainActivity in a fresh task.
 */
package com.g84.spacenewstheguardian;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationUtil {

    public static final String ARTICLE_NOTIFICATION_CHANNEL_ID = "article_channel";
    /**
     * A fixed id, so each new notification replaces the previous one instead of adding another.
     */
    public static final int ARTICLE_NOTIFICATION_ID = 1001;
    public static final int ARTICLE_PENDING_INTENT_ID = 1002;

    public static void createNotification(Context context, String text) {
        NotificationManager mNotifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context such as the
        // worker's. CLEAR_TASK drops whatever was already in the app's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                ARTICLE_PENDING_INTENT_ID, intent, 0);

        // The vibration pattern {1000, 700} waits 1000 ms and then vibrates for 700 ms.
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, ARTICLE_NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle("Fresh news from space!")
                        .setContentText(text)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                        .setVibrate(new long[]{1000, 700})
                        .setAutoCancel(true);

        if (mNotifyManager != null) {
            mNotifyManager.notify(ARTICLE_NOTIFICATION_ID, mBuilder.build());
        }
    }


    public static void createNotificationChannel(Context context) {

        NotificationManager mNotifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Below that this method does nothing and the builder's
        // channel id has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    ARTICLE_NOTIFICATION_CHANNEL_ID,
                    "Space news channel",
                    NotificationManager.IMPORTANCE_HIGH);


            if (mNotifyManager != null) {
                mNotifyManager.createNotificationChannel(notificationChannel);
            }
        }
    }
}
