package com.veldevan.media.player.imicloud.cache.model;

import java.io.Serializable;

/**
 * What is cached of one cloud video: its url, segments cached of all, bytes, percent, whether it
 * is complete, and the proxy port its playlist was written for.
 */
public class VideoCacheInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private int videoType;
    private int taskMode;
    private long downloadTime;
    private int port;
    private boolean isCompleted;
    private int cachedTs;
    private int totalTs;
    private long totalLength;
    private long cachedLength;
    private float percent;

    public VideoCacheInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getTaskMode() {
        return taskMode;
    }

    public void setTaskMode(int taskMode) {
        this.taskMode = taskMode;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean completed) {
        isCompleted = completed;
    }

    public int getCachedTs() {
        return cachedTs;
    }

    public void setCachedTs(int cachedTs) {
        this.cachedTs = cachedTs;
    }

    public int getTotalTs() {
        return totalTs;
    }

    public void setTotalTs(int totalTs) {
        this.totalTs = totalTs;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getCachedLength() {
        return cachedLength;
    }

    public void setCachedLength(long cachedLength) {
        this.cachedLength = cachedLength;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    @Override
    public String toString() {
        return "VideoCacheInfo{url='" + url + "', port=" + port + ", isCompleted=" + isCompleted + ", cachedTs="
                + cachedTs + "/" + totalTs + ", totalLength=" + totalLength + ", percent=" + percent + '}';
    }
}
