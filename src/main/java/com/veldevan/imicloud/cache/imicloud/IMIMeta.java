/*
 * Describes one cloud video segment: where it is stored (bucket, path, keys), its timing, its byte
 * size, its local file name and its download state. initTsAttributes fills the fields a fetch
 * needs. getIndexName derives the local segment file name from the index, and getProxyUrl builds a
 * local-proxy URL that embeds the encoded remote path, a key and that file name. Sorting by
 * compareTo uses the local name, so name must be set first.
 */
package com.veldevan.imicloud.cache.imicloud;

import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;

import java.io.Serializable;
import java.util.Locale;

public class IMIMeta implements Serializable, Comparable<IMIMeta> {
    /**
     * Prefix of local segment file names: index 3 gives "seg_converter3.mp4".
     */
    public static final String FILE_NAME = "seg_converter";
    private int mIndex; // clip 片子的 index
    private long mTsSize; // clip 大小
    private String name; // 本地文件名称
    private String mDownloadState; // 本地下载状态

    private String productKey;
    private String bucket;
    private String videoPath;
    private String indexPath;
    private String videoKey;
    private String thumbKey;
    private String indexKey;
    private long startTime; // 片段的起始时间
    private long endTime;
    /**
     * Stored as float, but setDuration takes an int, so a fractional value can only come in
     * through initTsAttributes.
     */
    private float duration;

    /**
     * Values kept in mDownloadState.
     */
    public interface DOWNLOAD_STATUS {
        String WAIT = "WAIT";
        String DOWNLOADING = "DOWNLOADING";
        String FAIL = "FAIL";
        String FINISH = "FINISH";
    }

    public String getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(String downloadState) {
        this.mDownloadState = downloadState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets only the fields a download needs and resets the size to 0 until setTsSize reports it;
     * name, state, indexPath, thumb and index keys, and times are left as they were.
     */
    public void initTsAttributes(String videoPath, String videoKey, int index, float duration, String bucket, String productKey) {
        this.bucket = bucket;
        this.videoPath = videoPath;
        this.videoKey = videoKey;
        this.duration = duration;
        this.mIndex = index;
        this.mTsSize = 0;
        this.productKey = productKey;
    }

    public String getIndexName() {
        return FILE_NAME + mIndex + ".mp4";
    }

    public int getIndex() {
        return mIndex;
    }

    public String getProxyUrl(String host, int port, String key) {
        return String.format(Locale.US, "http://%s:%d/%s%s/%s/%s", host, port, LocalProxyUtils.encodeUri("https://local-video.example/" + videoPath), "&telveliaShd&", key, getIndexName());
    }

    public String getProductKey() {
        return productKey == null ? "" : productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    @Override
    public int compareTo(IMIMeta tsInfo) {
        // Plain string order, so "seg_converter10" sorts before "seg_converter2"; both names must
        // be non-null.
        return this.name.compareTo(tsInfo.name);
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    public String getThumbKey() {
        return thumbKey;
    }

    public void setThumbKey(String thumbKey) {
        this.thumbKey = thumbKey;
    }

    public String getIndexKey() {
        return indexKey;
    }

    public void setIndexKey(String indexKey) {
        this.indexKey = indexKey;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTsSize(long size) {
        this.mTsSize = size;
    }

    public long getTsSize() {
        return mTsSize;
    }

    @Override
    public String toString() {
        return "IMIMeta{" +
                "mIndex=" + mIndex +
                ", mTsSize=" + mTsSize +
                ", name='" + name + '\'' +
                ", localDone=" + mDownloadState +
                ", productKey='" + productKey + '\'' +
                ", bucket='" + bucket + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", indexPath='" + indexPath + '\'' +
                ", videoKey='" + videoKey + '\'' +
                ", thumbKey='" + thumbKey + '\'' +
                ", indexKey='" + indexKey + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", duration=" + duration +
                '}';
    }
}
