/*
 * Turns each callback of a multi-item download into a React Native event. Every callback builds a
 * fresh map tagged with a status code and emits it under the one event name given at construction,
 * so the JavaScript side tells the phases apart by the status field. Start carries the total
 * count, percent carries a percent, each finished item carries the completed and total counts, and
 * the all-complete callback carries the error count.
 */
package com.fentaria.rn

import com.veldevan.download.listener.IEventMultiDownloadListener
import com.veldevan.download.model.EventItemInfo
import com.veldevan.rn.core.ReactNativeDataUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.fentaria.loglib.Ilog

class RnMultiDownloadListener(val reactContext: ReactContext, val eventName:String) :
    IEventMultiDownloadListener {
    /**
     * The JavaScript side receives these keys and status numbers exactly as written here, so
     * renaming a key or renumbering a status changes the event payload.
     */
    companion object{
        const val TAG = "RnMultiDownloadImpl"

        const val STATUS_KEY = "status"
        const val PERCENT_KEY = "percent"
        const val DOWNLOAD_LIST_KEY= "downloadList"
        const val TOTAL_COUNT_KEY = "totalCount"
        const val ERROR_COUNT_KEY = "errorCount"
        const val COMPLETE_COUNT_KEY = "completeCount"
        const val STATUS_START = 0
        const val STATUS_PERCENT = 1
        const val STATUS_COMPLETE = 2
        const val STATUS_ALL_COMPLETE = 3

    }


    /**
     * Only the error count is sent here; the total has to be remembered from the start event.
     */
    override fun onAllComplete(errCount: Int) {
        Ilog.i(TAG,"onAllComplete errCount ：$errCount")
        val writableMap = Arguments.createMap()
        writableMap.putInt(STATUS_KEY, STATUS_ALL_COMPLETE)
        writableMap.putInt(ERROR_COUNT_KEY, errCount)
        ReactNativeDataUtils.emit(reactContext, eventName, writableMap)
    }

    /**
     * eventItemInfo is not put into the map, so the event reports counts but not which item
     * finished.
     */
    override fun onComplete(eventItemInfo: EventItemInfo, completeCount: Int, totalCount: Int) {
        Ilog.i(TAG,"onComplete totalCount ：$totalCount, completeCount:$completeCount")
        val writableMap = Arguments.createMap()
        writableMap.putInt(STATUS_KEY, STATUS_COMPLETE)
        writableMap.putInt(TOTAL_COUNT_KEY, totalCount)
        writableMap.putInt(COMPLETE_COUNT_KEY, completeCount)
        ReactNativeDataUtils.emit(reactContext, eventName, writableMap)
    }

    /**
     * Unlike the other callbacks this one is not logged, and the item info is dropped, so only the
     * number reaches JavaScript.
     */
    override fun onPercent(percent: Int, eventItemInfo: EventItemInfo) {
        val writableMap = Arguments.createMap()
        writableMap.putInt(STATUS_KEY, STATUS_PERCENT)
        writableMap.putInt(PERCENT_KEY, percent)
        ReactNativeDataUtils.emit(reactContext, eventName, writableMap)
    }

    override fun onStart(totalCount: Int) {
        Ilog.i(TAG,"onStart totalCount ：$totalCount")
        val writableMap = Arguments.createMap()
        writableMap.putInt(STATUS_KEY, STATUS_START)
        writableMap.putInt(TOTAL_COUNT_KEY, totalCount)
        ReactNativeDataUtils.emit(reactContext, eventName, writableMap)
    }

}
