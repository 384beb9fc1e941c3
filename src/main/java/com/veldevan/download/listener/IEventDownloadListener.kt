/*
 * Callback contract through which a single download reports its lifecycle: start, prepare,
 * progress percent, completion with the resulting file, pause, stop or an exception, each with the
 * possibly null item.
 */
package com.veldevan.download.listener

import com.veldevan.download.model.EventItemInfo
import java.io.File

interface IEventDownloadListener {

    fun onStart(eventItemInfo: EventItemInfo?)
    fun onPrepare(eventItemInfo: EventItemInfo?)
    fun onComplete(eventItemInfo: EventItemInfo?, file: File?)
    fun onPause(eventItemInfo: EventItemInfo?)
    fun onStop(eventItemInfo: EventItemInfo?)
    fun onException(e: Exception?, eventItemInfo: EventItemInfo?)
    fun onPercent(percent: Int, eventItemInfo: EventItemInfo?)
}
