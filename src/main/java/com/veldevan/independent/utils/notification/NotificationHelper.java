/*
 * Posts notifications built from a NotificationConfig on a channel the constructor creates. The
 * ids come from a counter shared by every helper in the process.
 */
package com.veldevan.independent.utils.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts a message notification (a push received while the app runs); each one gets its own id, so
 * several messages stay side by side.
 */
public class NotificationHelper {

    /**
     * The counter is shared across instances, so two helpers never post under the same id in one
     * process: the first notification gets 1000 and the next 1001.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1000);

    private final Context mContext;
    private final NotificationConfig mConfig;
    private final NotificationManager mManager;

    public NotificationHelper(Context context, NotificationConfig config) {
        // Falls back to the given context when it has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConfig = config == null ? new NotificationConfig() : config;
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mManager != null) {
            // Creating a channel that already exists does not make a second one, so each new
            // helper can make this call.
            mManager.createNotificationChannel(new NotificationChannel(mConfig.channelId, mConfig.channelName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * @return the id the notification was posted under
     */
    public int showNotification(String title, String content, PendingIntent intent) {
        // The big-text style lets long content expand beyond one line.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, mConfig.channelId)
                .setSmallIcon(mConfig.icon != 0 ? mConfig.icon : mContext.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setAutoCancel(mConfig.autoCancel)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true);
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        // An id is taken and returned even when there is no notification manager; in that case
        // nothing is posted.
        int id = sNextId.getAndIncrement();
        if (mManager != null) {
            mManager.notify(id, builder.build());
        }
        return id;
    }
}
