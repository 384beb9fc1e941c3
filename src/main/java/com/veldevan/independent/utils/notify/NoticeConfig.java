/*
 * Plain settings with defaults, read by NoticeManager.
 */
package com.veldevan.independent.utils.notify;

/**
 * How NoticeManager builds its progress notification.
 */
public class NoticeConfig {

    /** small icon of the notification (a drawable or mipmap id); 0 uses the app's icon */
    public int mNoticeIcon;

    /** id the notification is posted under */
    public int mNoticeId = 0x1d0;

    /** channel the notification is posted to (Android 8 and later) */
    public String mChannelId = "imi_download";

    /**
     * The channel name the user sees in system settings.
     */
    public String mChannelName = "Download";
}
