/*
 * Describes one downloadable segment of a cloud-stored session: its cloud location (bucket,
 * product key, paths and keys), playback duration, downloaded byte size and download state.
 * initTsAttributes fills the fields that the other classes read when a segment is built, and
 * setTsSize and setDownloadState record progress later. getIndexName derives the local file name
 * from the index, and getProxyUrl joins that name to the encoded remote path so a local proxy
 * address can serve the segment. Instances sort by name.
 */
package com.veldevan.media.player.imicloud.cache.imicloud;

import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;

import java.io.Serializable;
import java.util.Locale;

public class IMIMeta implements Comparable<IMIMeta>, Serializable {
    /**
     * 文件名 seg_converterX.mp4
     */
    public final static String FILE_NAME = "seg_converter";
    private int mIndex;                  //序号
    private long mTsSize;                    //下载分段文件大小
    private String name;                     //名字
    /**
     * Holds one of the DOWNLOAD_STATUS values, or null before any state is set.
     */
    private String mDownloadState;                  //空 WAIT DOWNLOADING FINISH FAIL

    private String productKey;          //产品
    private String bucket;              //桶
    private String videoPath;           //视频的相对路径
    private String indexPath;           //index的相对路径
    private String videoKey;            //视频信息的相对路径（视频桶）
    private String thumbKey;            //视频封面的相对路径（视频桶）
    private String indexKey;            //index的相对路（视频桶）
    private long startTime;             //会话开始时间
    private long endTime;               //会话结束时间
    /**
     * Segment length that IMICloudVideo sums to map playback positions to segments; it is a float,
     * so fractional lengths survive until those sums cast them to long.
     */
    private float duration;//会话时间

    public String getBucket() {
        return bucket;
    }

    public String getDownloadState() {
        return mDownloadState;
    }

    public float getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getIndexKey() {
        return indexKey;
    }

    public String getIndexName() {
        return FILE_NAME + mIndex + ".mp4";
    }

    public String getIndexPath() {
        return indexPath;
    }

    public String getName() {
        return name;
    }

    public String getProductKey() {
        return productKey == null ? "" : productKey;
    }

    /**
     * 获取m3u8中，每个分段的url地址
     *
     * @param localAddr 本地代理地址
     * @param localPort 本地代理端口
     * @param videoUri  拼在分段文件名前的路径
     * @return String
     */
    public String getProxyUrl(String localAddr, int localPort, String videoUri) {
        return String.format(Locale.US, "http://%s:%d/%s%s/%s/%s", localAddr, localPort, LocalProxyUtils.encodeUri("https://local-video.example/" + videoPath), "&telveliaShd&", videoUri, getIndexName());
    }

    public long getStartTime() {
        return startTime;
    }

    public String getThumbKey() {
        return thumbKey;
    }

    public long getTsSize() {
        return mTsSize;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Sets the location and timing fields for a new segment and resets mTsSize to 0, so a size
     * from an earlier download never carries over; name, state, indexPath, thumbKey, indexKey and
     * the start and end times keep their previous values.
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

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setDownloadState(String state) {
        this.mDownloadState = state;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setIndexKey(String indexKey) {
        this.indexKey = indexKey;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setThumbKey(String thumbKey) {
        this.thumbKey = thumbKey;
    }

    public void setTsSize(long tsSize) {
        mTsSize = tsSize;
    }

    public void setVideoKey(String videoKey) {
        this.videoKey = videoKey;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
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

    @Override
    public int compareTo(IMIMeta target) {
        // Orders segments by plain string comparison of name, so the sort order follows name
        // rather than mIndex.
        return name.compareTo(target.name);
    }

    /**
     * String values stored through setDownloadState; compare them with equals, since the field
     * holds a String.
     */
    public interface DOWNLOAD_STATUS {
        String FINISH = "FINISH";
        String WAIT = "WAIT";
        String DOWNLOADING = "DOWNLOADING";
        String FAIL = "FAIL";
    }
}
