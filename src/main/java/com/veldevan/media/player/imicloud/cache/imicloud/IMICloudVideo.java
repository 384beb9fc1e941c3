/*
 * Holds an ordered list of IMIMeta segments for one session and answers playback questions over
 * it. It gives the total or partial duration, the segment that covers a playback position, the
 * bytes in an index range, and the segment a request path refers to. Durations are summed in list
 * order, so positions and indexes both assume segments were added through addTs in playback order.
 * The session id alone decides equality, and the current segment index is only stored for callers.
 */
package com.veldevan.media.player.imicloud.cache.imicloud;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IMICloudVideo implements Serializable {
    private float mTargetDuration;
    private int mSequence = 0;
    private int mVersion = 3;
    private String sessionId;
    /**
     * Segments in playback order; every lookup below walks this list from the start, so its order
     * defines the timeline.
     */
    private List<IMIMeta> mTsList;
    private int mCurTsIndex;

    public IMICloudVideo(String sessionId) {
        this.sessionId = sessionId;
        mTsList = new ArrayList<>();
    }

    public void addTs(IMIMeta tsItem) {
        mTsList.add(tsItem);
    }

    /**
     * Sums durations of segments 0 through currentIndex inclusive; an index at or past the last
     * entry gives the whole duration, and a negative index or empty list gives 0. Each step casts
     * to long, so fractions are dropped per segment: durations 2.5 and 3.5 give 2, then 5.
     */
    public long getDuration(int currentIndex) {
        long duration = 0;
        if (currentIndex >= 0 && mTsList.size() > 0) {
            if (currentIndex >= mTsList.size() - 1) {
                duration += getDuration();
            } else {
                for (int i = 0; i <= currentIndex; i++) {
                    duration = (long) (duration + mTsList.get(i).getDuration());
                }
            }
        }
        return duration;
    }

    public long getDuration() {
        long duration = 0;
        for (IMIMeta item : mTsList) {
            duration = (long) (duration + item.getDuration());
        }
        return duration;
    }

    /**
     * Adds getTsSize over fromIndex..endIndex inclusive, with endIndex clipped to the last entry.
     * Returns 0 when the list is empty, either index is negative, fromIndex is after endIndex, or
     * fromIndex is not before the last entry.
     */
    public long getCachedSizeFromIndex(int fromIndex, int endIndex) {
        if (mTsList.size() <= 0 || fromIndex < 0 || fromIndex >= mTsList.size() - 1 || endIndex < 0) {
            return 0;
        }
        if (fromIndex > endIndex) {
            return 0;
        }
        if (endIndex > mTsList.size() - 1) {
            endIndex = mTsList.size() - 1;
        }
        long size = 0;
        for (int i = fromIndex; i <= endIndex; i++) {
            size += mTsList.get(i).getTsSize();
        }
        return size;
    }

    /**
     * 获取当前播放位置所在片段的索引
     *
     * @return 片段在列表中的位置，找不到时为 0
     */
    public int getTsIndex(long currentPos) {
        // Walks cumulative durations and returns the first segment whose half-open span [total,
        // total+duration) holds currentPos; with durations 10 and 10, position 15 gives 1. A
        // position past the end also returns 0, the same as the first segment.
        int currentIndex = 0;
        long total = 0;
        for (IMIMeta tsItem : mTsList) {
            if (currentPos >= total && currentPos < total + tsItem.getDuration()) {
                return currentIndex;
            }
            total = (long) (total + tsItem.getDuration());
            currentIndex++;
        }
        return 0;
    }

    public IMIMeta getTsIMIMeta(String urlPath) {
        if (TextUtils.isEmpty(urlPath)) {
            return null;
        }
        // Matches by substring: the first segment whose videoPath occurs anywhere in urlPath wins,
        // so list order decides between overlapping paths.
        for (IMIMeta tsItem : mTsList) {
            if (urlPath.contains(tsItem.getVideoPath())) {
                return tsItem;
            }
        }
        return null;
    }

    public int getCurTsIndex() {
        return mCurTsIndex;
    }

    public void setCurTsIndex(int mCurTsIndex) {
        this.mCurTsIndex = mCurTsIndex;
    }

    public float getTargetDuration() {
        return mTargetDuration;
    }

    public void setTargetDuration(float mTargetDuration) {
        this.mTargetDuration = mTargetDuration;
    }

    public int getSequence() {
        return mSequence;
    }

    public void setSequence(int mSequence) {
        this.mSequence = mSequence;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int mVersion) {
        this.mVersion = mVersion;
    }

    public String getSessionId() {
        return sessionId == null ? "" : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<IMIMeta> getTsList() {
        return mTsList == null ? new ArrayList<>() : mTsList;
    }

    /**
     * 相比较 videoList的sessionId是否相同 即都是同一个videoId
     *
     * @param other IMICloudVideo
     * @return true 是 false 否
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof IMICloudVideo) {
            IMICloudVideo video = (IMICloudVideo) other;

            if (this.sessionId != null && this.sessionId.equals(video.sessionId)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    @Override
    public String toString() {
        return "IMICloudVideo{" +
                "mTargetDuration=" + mTargetDuration +
                ", mSequence=" + mSequence +
                ", mVersion=" + mVersion +
                ", sessionId='" + sessionId + '\'' +
                ", mTsList=" + mTsList +
                ", mCurTsIndex=" + mCurTsIndex +
                '}';
    }

    public void printTsInfo() {
        for (int i = 0; i < mTsList.size(); i++) {
            Log.i("printTsInfo", "" + mTsList.get(i));
        }
    }
}
