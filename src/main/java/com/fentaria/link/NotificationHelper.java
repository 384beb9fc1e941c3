/*
 * Posts notifications through one NotificationCompat.Builder and one notification ID from
 * NotificationConfig, so each show call replaces the previous notification. The constructor stores
 * the config first because createBuilder reads its icon and channel, then on Android 8 and later
 * registers the config's channel or a default one. The show methods set title and text on the
 * shared builder, and any setting they add, such as auto-cancel, progress or a content intent,
 * stays on the builder for later calls.
 */
package com.fentaria.link;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper {
    public static final String TAG = "NoticeManager";
    public static final String CHANNEL_ID = "notify_push";
    public static final String CHANNEL_NAME = "onNotification";

    public NotificationCompat.Builder builder;
    public NotificationManagerCompat notificationManager;
    public NotificationConfig config;

    public NotificationHelper(Context context, NotificationConfig config) {
        this.config = config;
        notificationManager = NotificationManagerCompat.from(context);
        builder = createBuilder(context);
        // On Android 8 and later the channel's settings, not this builder default, decide the
        // sound, and the default channel sets none.
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void createChannel() {
        NotificationChannel channel = config.channel;
        if (channel == null) {
            channel = createDefaultChannel();
        }
        notificationManager.createNotificationChannel(channel);

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final NotificationChannel createDefaultChannel() {
        String channelId = CHANNEL_ID;
        String channelName = CHANNEL_NAME;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription("版本更新!");
        channel.setShowBadge(true);
        channel.setSound(null, null);
        return channel;
    }

    public final NotificationCompat.Builder createBuilder(Context context) {
        String channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = resolveChannelId();
        } else {
            // Before Android 8 the system ignores the channel ID, so the constant is enough.
            channelId = CHANNEL_ID;
        }
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(config.smallIconRes)
                .setAutoCancel(false)
                .setShowWhen(false)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_LOW);
    }

    public void showAutoCancelNotification(String title, String content) {
        Log.d(TAG, "startNotification title : " + title + " content :" + content);
        builder.setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        // Auto-cancel stays true on the shared builder, so later showNotification calls are
        // auto-cancelled too.
        notificationManager.notify(config.notifyId, builder.build());
    }

    public void showProgressNotification(String title, String content, int max, int progress) {
        builder.setContentTitle(title)
                .setContentText(content)
                .setProgress(max, progress, max == -1);
        notificationManager.notify(config.notifyId, builder.build());
    }

    public void showNotification(String title, String content) {
        builder.setContentTitle(title)
                .setContentText(content);
        notificationManager.notify(config.notifyId, builder.build());
    }

    public void startNotification(String title, String content, PendingIntent contentIntent) {
        Log.d(TAG, "startNotification title : " + title + " content :" + content);
        // The content intent stays on the builder, so later notifications open the same intent.
        builder.setContentIntent(contentIntent);
        showAutoCancelNotification(title, content);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final String resolveChannelId() {
        // Uses the config channel's ID when present and non-empty, otherwise CHANNEL_ID, the ID of
        // the default channel that createChannel registers.
        String channelId = config.channel == null
                ? CHANNEL_ID : config.channel.getId();
        return TextUtils.isEmpty(channelId)
                ? CHANNEL_ID : channelId;
    }
}
