/*
 * A singleton holding the LocalProxyConfig: parseVideoInfo hands the task's input data to
 * IMICloudVideoUtils, which fills info and reports through the callback.
 */
package com.veldevan.imicloud.cache;

import com.veldevan.imicloud.cache.imicloud.imicloudutils.IMICloudVideoUtils;
import com.veldevan.imicloud.cache.listener.IVideoInfoCallback;
import com.veldevan.imicloud.cache.model.VideoCacheInfo;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.imicloud.cache.model.VideoTaskItem;

import java.util.HashMap;

/**
 * Works out what a task's video is: a cloud video described by the task's input data.
 */
public class VideoInfoParserManager {

    private static final VideoInfoParserManager INSTANCE = new VideoInfoParserManager();
    /**
     * Null until initConfig runs, and parseVideoInfo passes it on as is, so initConfig must come
     * first.
     */
    private LocalProxyConfig config;

    public static VideoInfoParserManager getInstance() {
        return INSTANCE;
    }

    public void initConfig(LocalProxyConfig config) {
        this.config = config;
    }

    public void parseVideoInfo(VideoTaskItem item, VideoCacheInfo info, IVideoInfoCallback callback, HashMap<String, String> headers) {
        // A task with no input data fails at once through the cloud failure callback, without
        // calling the util.
        if (item.getInputData() == null) {
            callback.onIMICloudVideoInfoFailed(new VideoCacheException("no video info"));
            return;
        }
        try {
            IMICloudVideoUtils.parseImiCloudVideoInfo(config, info, item.getInputData(), callback);
        } catch (Exception e) {
            // Exceptions thrown synchronously by the util also go to onIMICloudVideoInfoFailed, so
            // callers handle every failure on one path.
            callback.onIMICloudVideoInfoFailed(e);
        }
    }
}
