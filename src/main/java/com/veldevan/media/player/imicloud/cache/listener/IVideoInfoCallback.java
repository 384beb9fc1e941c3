/*
 * Reports the listing of a cloud video: the cache info together with the cloud video on success,
 * or the throwable on failure.
 */
package com.veldevan.media.player.imicloud.cache.listener;

import com.veldevan.media.player.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.imicloud.cache.model.VideoCacheInfo;

/**
 * The segments of a cloud video, once the cloud has listed them.
 */
public interface IVideoInfoCallback {

    void onIMICloudVideoInfoSuccess(VideoCacheInfo cacheInfo, IMICloudVideo video);

    void onIMICloudVideoInfoFailed(Throwable e);
}
