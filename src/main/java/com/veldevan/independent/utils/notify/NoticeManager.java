/*
 * Drives one notification that is always posted under the configured id, so each call replaces the
 * last one. startNotification makes a fresh builder, downloadNotification updates its percent,
 * overNotification turns it into a dismissable finished state, and cancelNotification removes it.
 * The builder is kept between calls, and every call except cancel posts it again.
 */
package com.veldevan.independent.utils.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * One ongoing notification that shows the progress of a download: started, updated with the
 * progress, and turned into a finished (dismissable) notification at the end.
 */
public class NoticeManager {

    private final Context mContext;
    private final NoticeConfig mConfig;
    private final NotificationManager mManager;
    private NotificationCompat.Builder mBuilder;

    public NoticeManager(Context context, NoticeConfig config) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConfig = config == null ? new NoticeConfig() : config;
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mManager != null) {
            // Low importance posts without sound, which suits frequent progress updates.
            NotificationChannel channel = new NotificationChannel(mConfig.mChannelId, mConfig.mChannelName,
                    NotificationManager.IMPORTANCE_LOW);
            mManager.createNotificationChannel(channel);
        }
    }

    private int icon() {
        return mConfig.mNoticeIcon != 0 ? mConfig.mNoticeIcon : mContext.getApplicationInfo().icon;
    }

    public void startNotification(String title, String content) {
        // Each call makes a fresh builder that is ongoing, so the user cannot swipe it away. Only
        // its first posting alerts, and the bar starts at 0 of 100.
        mBuilder = new NotificationCompat.Builder(mContext, mConfig.mChannelId)
                .setSmallIcon(icon())
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        notifyNow();
    }

    public void downloadNotification(String title, String content, long max, long progress) {
        // An update without an earlier start starts the notification first, so mBuilder is set
        // below.
        if (mBuilder == null) {
            startNotification(title, content);
        }
        // E.g. progress 512 of max 2048 gives 51200 / 2048 = 25 percent; progress past max is
        // capped at 100, and a max of 0 or less shows 0.
        int percent = max <= 0 ? 0 : (int) Math.min(100, progress * 100 / max);
        mBuilder.setContentTitle(title)
                .setContentText(content)
                .setProgress(100, percent, false);
        notifyNow();
    }

    public void overNotification(String title, String content) {
        // A finish without a start still posts, using a minimal builder that has just the icon.
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(mContext, mConfig.mChannelId).setSmallIcon(icon());
        }
        // A progress maximum of 0 removes the bar, and auto-cancel makes a tap dismiss the
        // notification.
        mBuilder.setContentTitle(title)
                .setContentText(content)
                .setOngoing(false)
                .setAutoCancel(true)
                .setProgress(0, 0, false);
        notifyNow();
    }

    /**
     * mBuilder is kept, so a later downloadNotification edits that same builder instead of
     * starting afresh.
     */
    public void cancelNotification() {
        if (mManager != null) {
            mManager.cancel(mConfig.mNoticeId);
        }
    }

    private void notifyNow() {
        if (mManager != null) {
            // Every caller sets mBuilder before this runs.
            mManager.notify(mConfig.mNoticeId, mBuilder.build());
        }
    }
}
