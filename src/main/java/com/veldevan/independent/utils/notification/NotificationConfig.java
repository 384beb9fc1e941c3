/*
 * Plain settings with defaults, read by NotificationHelper.
 */
package com.veldevan.independent.utils.notification;

/**
 * How NotificationHelper shows a message notification.
 */
public class NotificationConfig {

    /** small icon (drawable or mipmap id); 0 uses the app's icon */
    public int icon;

    /**
     * On Android 8 and later, the channel is created under this id and name.
     */
    public String channelId = "imi_message";

    public String channelName = "Message";

    public boolean autoCancel = true;
}
