/*
 * Declares the start, pause and cancel controls every download task exposes.
 */
package com.veldevan.download.listener

interface IDownloadTask {

    /**
     * 开始下载
     *
     */
    fun execute()

    /**
     * 暂停下载
     *
     */
    fun pause()

    /**
     * 取消下载
     *
     */
    fun stop()

}
