/*
 * Keeps the app's view of one download: a fixed url, a mode set at construction, and mutable
 * state, progress, size, speed, error, type, time and proxy url changed through setters. State is
 * a bare int using the codes in the class comment, and isRunningTask groups those codes.
 */
package com.veldevan.media.player.imicloud.cache.model;

import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;

import java.util.Map;

/**
 * One cloud video download as the app follows it: its url and request data, state (0 default,
 * 1 pending, 2 started, 3 downloading, 4 proxy ready, 5 success, 6 error, 7 paused), progress and
 * the local proxy url to play it from.
 */
public class VideoTaskItem implements Cloneable {

    /**
     * isDownloadMode is true only for MODE_DOWNLOAD; any other value, MODE_PLAY included, counts
     * as not downloading.
     */
    public static final int MODE_PLAY = 0;
    public static final int MODE_DOWNLOAD = 1;

    /**
     * Final, so a different url needs a new item.
     */
    private final String url;
    private Map<String, Object> inputData;
    private int taskMode;
    private int taskState;
    private float percent;
    private String proxyUrl;
    private long downloadSize;
    private float speed;
    private int errorCode;
    private int videoType;
    private long downloadTime;
    /**
     * Stays null until setIMICloudVideo is called.
     */
    private IMICloudVideo imiCloudVideo;

    public VideoTaskItem(String url, Map<String, Object> inputData, int taskMode) {
        this.url = url;
        this.inputData = inputData;
        this.taskMode = taskMode;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getInputData() {
        return inputData;
    }

    public void setInputData(Map<String, Object> inputData) {
        this.inputData = inputData;
    }

    public int getTaskMode() {
        return taskMode;
    }

    public boolean isDownloadMode() {
        return taskMode == MODE_DOWNLOAD;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    /**
     * Pending, started, downloading and proxy ready count as running; default, success, error and
     * paused do not. So state 4 returns true and state 7 returns false.
     */
    public boolean isRunningTask() {
        return taskState == 1 || taskState == 2 || taskState == 3 || taskState == 4;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public IMICloudVideo getIMICloudVideo() {
        return imiCloudVideo;
    }

    public void setIMICloudVideo(IMICloudVideo imiCloudVideo) {
        this.imiCloudVideo = imiCloudVideo;
    }

    @Override
    public String toString() {
        // Leaves out the input data, speed, mode, video type, time and cloud video.
        return "VideoTaskItem{url='" + url + "', taskState=" + taskState + ", percent=" + percent + ", proxyUrl='"
                + proxyUrl + "', downloadSize=" + downloadSize + ", errorCode=" + errorCode + '}';
    }
}
