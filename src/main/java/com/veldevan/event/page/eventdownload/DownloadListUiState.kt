/*
 * Download list states: an initial marker, a full list load, and the removal of one item together
 * with its list index.
 */
package com.veldevan.event.page.eventdownload

import com.veldevan.download.model.EventItemInfo

sealed class DownloadListUiState {
    object INIT : DownloadListUiState()
    data class InitData(val downloadInfoList: List<EventItemInfo>) : DownloadListUiState()
    data class DeleteData(val downloadInfo: EventItemInfo,val index:Int) : DownloadListUiState()
}
