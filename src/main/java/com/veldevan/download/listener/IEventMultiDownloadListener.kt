/*
 * Callback contract for a batch download that reports the total at start, running completion
 * counts per item, per-item progress and the final error count.
 */
package com.veldevan.download.listener

import com.veldevan.download.model.EventItemInfo

interface IEventMultiDownloadListener {

    fun onStart(totalCount: Int)
    fun onComplete(eventItemInfo: EventItemInfo, completeCount: Int, totalCount: Int)
    fun onAllComplete(errCount: Int)
    fun onPercent(percent: Int, eventItemInfo: EventItemInfo)
}
