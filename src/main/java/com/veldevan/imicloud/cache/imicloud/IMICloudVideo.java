/*
 * Holds the ordered segment metadata (IMIMeta) for one session and answers time and size queries
 * over it. It can give the total duration, the duration played through an index, the segment that
 * covers a time offset, and the summed byte size over an index range. The list keeps the order of
 * addTs calls, and every index-based query assumes that order is playback order. Equality depends
 * on the session id alone.
 */
package com.veldevan.imicloud.cache.imicloud;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IMICloudVideo implements Serializable {
    private int mSequence = 0;
    private int mVersion = 3;
    private float mTargetDuration;
    private String sessionId;
    private List<IMIMeta> mTsList;
    private int mCurTsIndex;

    public IMICloudVideo(String sessionId) {
        this.sessionId = sessionId;
        mTsList = new ArrayList<IMIMeta>();
    }

    /**
     * Returns the live list rather than a copy, so a caller that adds to it changes this video; a
     * fresh empty list is returned only when the field is null.
     */
    public List<IMIMeta> getTsList() {
        if (mTsList == null) {
            return new ArrayList<>();
        }
        return mTsList;
    }

    public float getTargetDuration() {
        return mTargetDuration;
    }

    public void setTargetDuration(float targetDuration) {
        this.mTargetDuration = targetDuration;
    }

    public int getSequence() {
        return mSequence;
    }

    public void setSequence(int sequence) {
        this.mSequence = sequence;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public void addTs(IMIMeta ts) {
        mTsList.add(ts);
    }

    /**
     * get video duration
     */
    public long getDuration() {
        // The compound assignment narrows each float sum back to long, so fractions drop at every
        // step: durations 2.5 and 2.5 give 2, then 4, not 5.
        long duration = 0;
        for (IMIMeta tsMetaInfo : mTsList) {
            duration += tsMetaInfo.getDuration();
        }
        return duration;
    }

    /**
     * 计算播放到currentIndex 时当前的视频时长
     */
    public long getDuration(int currentIndex) {
        long duration = 0;
        // Sums durations of segments 0 through currentIndex inclusive; a negative index or an
        // empty list gives 0. With durations 2, 3, 4: index 1 gives 5, while index 2 or 9 falls
        // into the whole-video branch and gives 9.
        if (currentIndex >= 0 && mTsList.size() > 0) {
            if (currentIndex >= mTsList.size() - 1) {
                return getDuration();
            }
            for (int i = 0; i <= currentIndex; i++) {
                duration += mTsList.get(i).getDuration();
            }
        }
        return duration;
    }

    public IMIMeta getTsIMIMeta(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        for (IMIMeta tsMetaInfo : mTsList) {
            // Matches when the given path contains the segment's path, so a longer URL or file
            // path holding it also matches; the first hit in list order wins.
            if (videoPath.contains(tsMetaInfo.getVideoPath())) {
                return tsMetaInfo;
            }
        }
        return null;
    }

    /**
     * 根据当前视频播放时长（相对于视频的开头的播放时长）返回当前要播放的片段 Index
     */
    public int getTsIndex(long duration) {
        int dIndex = 0;
        long tempDuration = 0;
        for (IMIMeta tempInfo : mTsList) {
            // Ranges are half-open [start, start + duration). With durations 2, 3, 4, offset 4
            // returns 1 because 2 <= 4 < 5; an offset of 9 or more, or a negative one, falls
            // through to 0, the same as the first segment.
            if (duration >= tempDuration && duration < (tempDuration + tempInfo.getDuration())) {
                return dIndex;
            }
            tempDuration += tempInfo.getDuration();
            dIndex++;
        }
        return 0;
    }

    public long getCachedSizeFromIndex(int startIndex, int endIndex) {
        long downloadSize = 0;
        // Returns 0 for an empty list, for negative indices, and for a start at or past the last
        // index.
        if (mTsList.size() <= 0 || startIndex < 0 || startIndex >= mTsList.size() - 1 || endIndex < 0) {
            return downloadSize;
        }

        if (startIndex > endIndex) {
            return 0;
        }

        // The end is clamped to the last index and included: sizes 10, 20, 30 with range (0, 5)
        // sum to 60.
        if (endIndex > mTsList.size() - 1) {
            endIndex = mTsList.size() - 1;
        }

        for (int i = startIndex; i <= endIndex; i++) {
            downloadSize += mTsList.get(i).getTsSize();
        }
        return downloadSize;
    }

    public void setCurTsIndex(int curTsIndex) {
        this.mCurTsIndex = curTsIndex;
    }

    public int getCurTsIndex() {
        return mCurTsIndex;
    }

    public void printTsInfo() {
        for (int i = 0; i < mTsList.size(); i++) {
            Log.i("printTsInfo", mTsList.get(i) + "");
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Only the session id is compared; a null id is never equal, not even to this same object.
        if (obj instanceof IMICloudVideo) {
            IMICloudVideo video = (IMICloudVideo) obj;
            return this.sessionId != null && this.sessionId.equals(video.sessionId);
        }
        return false;
    }

    public String getSessionId() {
        // A null id reads as an empty string.
        return sessionId == null ? "" : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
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

}
