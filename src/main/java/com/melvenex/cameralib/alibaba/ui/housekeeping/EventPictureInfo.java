/*
 * A plain serializable holder of one picture's fields. Its identity, used by sets and list
 * lookups, rests on pictureId, or on pictureTimeUTC for pictures without an id.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import java.io.Serializable;

/**
 * One picture of the housekeeping (event picture) list: the device picture or cloud event it
 * comes from, its URLs and when it was taken (pictureTime in local "yyyy-MM-dd HH:mm:ss",
 * pictureTimeUTC as the server gives it). fileName is "containsVideo" when the event has a video
 * (the list shows a video icon), else empty. Filled by EventPictureInfoManager.
 */
public class EventPictureInfo implements Serializable {

    public String iotId;
    public String pictureId;
    public String eventId;
    public String pictureUrl;
    public String thumbUrl;
    public int eventType;
    public String eventTypeName;
    public String pictureTime;
    public String pictureTimeUTC;
    public String fileName;

    public boolean hasVideo() {
        // A literal comparison, so a null or empty fileName means no video.
        return "containsVideo".equals(fileName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventPictureInfo)) {
            return false;
        }
        EventPictureInfo other = (EventPictureInfo) o;
        // The ternary binds loosest. With a pictureId, only the ids are compared; without one, the
        // other must also lack an id and the UTC times must match, where two nulls count as a
        // match.
        return pictureId != null ? pictureId.equals(other.pictureId) : other.pictureId == null
                && (pictureTimeUTC != null ? pictureTimeUTC.equals(other.pictureTimeUTC) : other.pictureTimeUTC == null);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal pictures share a hash.
        return pictureId != null ? pictureId.hashCode() : (pictureTimeUTC != null ? pictureTimeUTC.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "EventPictureInfo{pictureId='" + pictureId + "', eventType=" + eventType
                + ", pictureTime='" + pictureTime + "'}";
    }
}
