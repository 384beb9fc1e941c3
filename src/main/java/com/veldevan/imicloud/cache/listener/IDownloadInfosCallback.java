/*
 * A single-method callback that delivers a list of VideoTaskItem downloads at once.
 */
package com.veldevan.imicloud.cache.listener;

import com.veldevan.imicloud.cache.model.VideoTaskItem;

import java.util.List;

/**
 * The downloads known to the session.
 */
public interface IDownloadInfosCallback {
    void onDownloadInfos(List<VideoTaskItem> items);
}
