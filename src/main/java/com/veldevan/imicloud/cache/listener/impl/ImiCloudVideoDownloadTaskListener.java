package com.veldevan.imicloud.cache.listener.impl;

import com.veldevan.imicloud.cache.listener.IDownloadTaskListener;

/**
 * The task listener of cloud video downloads.
 */
public abstract class ImiCloudVideoDownloadTaskListener implements IDownloadTaskListener {
}
