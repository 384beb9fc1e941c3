/*
 * Declares the two cloud requests behind cloud video; both return nothing and deliver their result
 * through the ILCallback passed last.
 */
package com.veldevan.media.player.imicloud.cache.imicloud;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean;
import com.veldevan.imicloud.cache.imicloud.bean.VideoSessionInfo;

import java.util.List;

/**
 * The cloud calls of cloud video: the signed address of a stored file, and the segments of an
 * event's recording.
 */
public interface IVideoService {

    /**
     * The callback receives a DownloadUrlBean holding the signed address and its expiry time.
     */
    void downloadCloudFile(String productKey, String type, String localPath, String bucket, ILCallback<DownloadUrlBean> callback);

    void eventStorageSessionInfo(String productKey, String userID, long startTime, long endTime, String deviceID, int count,
                                 String nextId, List<?> pickType, ILCallback<VideoSessionInfo> callback);
}
