/*
 * Pairs a success method and a failure method for each kind of video, plus notices for live
 * playlists and the final url.
 */
package com.veldevan.imicloud.cache.listener;

import com.veldevan.imicloud.cache.hls.M3U8;
import com.veldevan.imicloud.cache.imicloud.IMICloudVideo;
import com.veldevan.imicloud.cache.model.VideoCacheInfo;

/**
 * What the parsing of a video's url found: a plain video, an HLS playlist, or a cloud video's
 * segments.
 */
public interface IVideoInfoCallback {

    void onBaseVideoInfoSuccess(VideoCacheInfo info);

    void onBaseVideoInfoFailed(Throwable e);

    void onM3U8InfoSuccess(VideoCacheInfo info, M3U8 m3u8);

    void onM3U8InfoFailed(Throwable e);

    void onIMICloudVideoInfoSuccess(VideoCacheInfo info, IMICloudVideo video);

    /**
     * VideoInfoParserManager reports both a missing input and any exception thrown during parsing
     * through this method.
     */
    void onIMICloudVideoInfoFailed(Throwable e);

    void onLiveM3U8Callback(VideoCacheInfo info);

    void onFinalUrl(String url);
}
