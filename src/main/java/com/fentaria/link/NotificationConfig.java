/*
 * Holds the notification ID, small icon and optional channel for NotificationHelper.
 */
package com.fentaria.link;

import android.app.NotificationChannel;

import androidx.annotation.DrawableRes;

public class NotificationConfig {

    public int notifyId;

    @DrawableRes
    public int smallIconRes;

    public NotificationChannel channel;
}
