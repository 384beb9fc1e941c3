/*
 * Eager process-wide singleton holding the small icon for download notifications; setSmallIcon
 * returns the instance for chaining, and -1 stays in place until someone sets a real value.
 */
package com.veldevan.link.sdk.upgrade;

/**
 * Holds what every download notification shares: the small icon.
 */
public class ILDownloadManager {

    private static final ILDownloadManager INSTANCE = new ILDownloadManager();

    /**
     * -1 means no icon has been set yet.
     */
    private int smallIcon = -1;

    private ILDownloadManager() {
    }

    public static ILDownloadManager getInstance() {
        return INSTANCE;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public ILDownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }
}
