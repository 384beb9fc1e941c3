/*
 * Holds the answer of IVideoService.downloadCloudFile: a signed address and the expiry time that
 * goes with it, filled in through the setters.
 */
package com.veldevan.media.player.imicloud.cache.imicloud.bean;

/**
 * A signed address a cloud file can be fetched from.
 */
public class DownloadUrlBean {
    private String downloadUrl;
    private long expireTime;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        return "DownloadUrlBean{downloadUrl='" + downloadUrl + "', expireTime=" + expireTime + '}';
    }
}
