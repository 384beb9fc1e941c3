/*
 * Keeps the list of downloaded event items for one device, or for all devices when the id is
 * empty, and manages the checkbox selection used to delete many items at once. The list is loaded
 * once at construction. Download-manager callbacks then push per-item progress through
 * mldDownloadInfo, and completed items are taken out of the list. eventDownloadData, selectData
 * and msfSelectAll are shared by the edit, select-all, check and delete actions. The listener is
 * registered in init and unregistered in onCleared.
 */
package com.veldevan.event.page.eventdownload

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.veldevan.download.ILEventMultiDownloadManager
import com.veldevan.download.database.EventDatabaseHelper
import com.veldevan.download.listener.IEventDownloadListener
import com.veldevan.download.model.EventItemInfo
import com.veldevan.download.repository.DownloadRepository
import com.veldevan.independent.bean.SingleLiveData
import com.veldevan.kt.base.mvi.BaseMviViewModel
import com.fentaria.loglib.Ilog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class EventDownloadViewModel(did: String) : BaseMviViewModel<EventDownloadState, EventDownloadSingleUiState>(), IEventDownloadListener {
    private val eventRepository by lazy { DownloadRepository() }
    var eventDownloadData = mutableListOf<EventItemInfo>()
    var selectData = mutableListOf<EventItemInfo>()
    /**
     * Completed items that were not found in eventDownloadData are kept here instead.
     */
    var exceptionData = mutableListOf<EventItemInfo>()

    var msfEdit = MutableStateFlow(false)
    /**
     * When true, the next performSelectAllData call checks every item. That call then inverts the
     * flag, and performCheckData sets it true whenever not every item is selected.
     */
    var msfSelectAll = MutableStateFlow(false)
    var mldDownloadInfo = SingleLiveData<EventItemInfo>()
    var mldSelectData = SingleLiveData<MutableList<EventItemInfo>>()
    var mldDownloadList = SingleLiveData<MutableList<EventItemInfo>>()

    init {
        Log.d("EventDownloadModel", "init deviceId:$did")
        ILEventMultiDownloadManager.registerDownloadListener(this)
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                // An empty device id loads the sorted list for every device instead of filtering
                // by one device.
                if (did.isEmpty()) {
                    eventRepository.getSortEventDownloadList()
                } else {
                    eventRepository.getEventDownloadListByDid(did)
                }.sortedByDescending {
                        it.state
                    }
                    .forEach {
                        // Both flags are reset so that no checked or selected marks survive from
                        // earlier.
                        it.isCheck = false
                        it.isSelect = false
                        eventDownloadData.add(it)
                    }
                sendUiState {
                    copy(downloadInfoUiState = DownloadListUiState.InitData(eventDownloadData))
                }
            }
        }
    }

    override fun initUiState(): EventDownloadState {
        return EventDownloadState(DownloadListUiState.INIT)
    }

    /**
     * Holds the time in milliseconds of the last forwarded progress update, not a percentage.
     */
    var currentPercent = 0L

    /**
     * 清空选择列表
     */
    private fun clearSelectData() {
        selectData.clear()
        viewModelScope.launch(Dispatchers.Main) {
            mldSelectData.value = selectData
        }
    }

    override fun onPrepare(eventItemInfo: EventItemInfo?) {
        Log.d("EventDownloadModel", "onPrepare:$eventItemInfo")
        mldDownloadInfo.value = eventItemInfo
    }

    override fun onStart(eventItemInfo: EventItemInfo?) {
        Log.d("EventDownloadModel", "onStart:$eventItemInfo")
        mldDownloadInfo.value = eventItemInfo
    }

    override fun onPause(eventItemInfo: EventItemInfo?) {
        Log.d("EventDownloadModel", "onPause:$eventItemInfo")
        // Unlike onPrepare and onStart, a null item is not forwarded here.
        if (eventItemInfo != null) {
            mldDownloadInfo.value = eventItemInfo
        }
    }

    override fun onStop(eventItemInfo: EventItemInfo?) {
        Log.d("EventDownloadModel", "onStop:$eventItemInfo")
        if (eventItemInfo != null) {
            mldDownloadInfo.value = eventItemInfo
        }
    }

    override fun onPercent(percent: Int, eventItemInfo: EventItemInfo?) {
        // 0 and 100 always pass, and other percents pass at most once per second. For example, if
        // the last update went out at 5000 ms, percent 40 at 5600 ms is dropped and percent 41 at
        // 6000 ms is forwarded.
        if ((0 == percent) or (100 == percent) || (System.currentTimeMillis() - currentPercent >= 1000L)) {
            currentPercent = System.currentTimeMillis()
            mldDownloadInfo.value = eventItemInfo
        }
    }

    override fun onException(e: Exception?, eventItemInfo: EventItemInfo?) {
        Log.d("EventDownloadModel", "onException:e:$e, $eventItemInfo")
        if (eventItemInfo != null) {
            mldDownloadInfo.value = eventItemInfo
        }
    }

    override fun onComplete(eventItemInfo: EventItemInfo?, file: File?) {
        if (eventItemInfo != null) {
            // The index is taken before removal, so DeleteData reports the position the item held.
            val index = eventDownloadData.indexOf(eventItemInfo)
            Ilog.e("EventDownloadModel", "onComplete index:$index, download info:$eventItemInfo")
            // Only selectData is ever stored in mldSelectData, so this also drops the item from
            // the current selection.
            mldSelectData.value?.remove(eventItemInfo)
            if (index >= 0) {
                eventDownloadData.remove(eventItemInfo)
                // Once the last item is gone, the whole empty list is posted rather than a
                // single-item delete.
                if (eventDownloadData.isEmpty()) {
                    mldDownloadList.value = eventDownloadData
                } else {
                    sendUiState {
                        copy(downloadInfoUiState = DownloadListUiState.DeleteData(eventItemInfo, index))
                    }
                }
            } else {
                exceptionData.add(eventItemInfo)
            }
        }
    }

    /**
     * 删除数据
     */
    fun performDelete() {
        viewModelScope.launch {
            for (info in selectData) {
                // Each selected item loses its database record, looked up by output path, and then
                // its download task.
                EventDatabaseHelper.deleteByOutPath(path = info.outPath)
                ILEventMultiDownloadManager.removeTask(info)
            }
            // This must run before clearSelectData, which empties the same list that removeAll
            // reads.
            eventDownloadData.removeAll(selectData)
            clearSelectData()
            withContext(Dispatchers.Main) {
                mldDownloadList.value = eventDownloadData
            }
        }
    }

    /**
     * 根据编辑状态刷新列表的选择状态
     */
    fun performEditData() {
        viewModelScope.launch {
            for (info in eventDownloadData) {
                info.isSelect = msfSelectAll.value
                // When edit mode is off, each item is unchecked and the selection is emptied.
                if (!msfEdit.value) {
                    info.isCheck = false
                    clearSelectData()
                }
            }
            withContext(Dispatchers.Main) {
                mldDownloadList.value = eventDownloadData
            }
        }
    }

    /**
     * 全部选择按钮
     */
    fun performSelectAllData() {
        viewModelScope.launch {
            for (info in eventDownloadData) {
                info.isCheck = msfSelectAll.value
            }
            selectData.clear()
            // The selection becomes the whole list only when selecting all. Otherwise it stays
            // empty.
            if (msfSelectAll.value) selectData.addAll(eventDownloadData)
            withContext(Dispatchers.Main) {
                mldSelectData.value = selectData
                mldDownloadList.value = eventDownloadData
                // The flag is inverted only after it has been read, so the button toggles between
                // select-all and clear-all.
                msfSelectAll.value = !msfSelectAll.value
            }
        }
    }

    fun performCheckData(itemInfo: EventItemInfo?) {
        // The item must not be null. Its isCheck must already hold the new checkbox state.
        val checked = itemInfo!!.isCheck
        // An item that is checked and absent is added. In every other case it is removed, so no
        // item is added twice.
        if (checked && !selectData.contains(itemInfo)) {
            selectData.add(itemInfo)
        } else {
            selectData.remove(itemInfo)
        }
        viewModelScope.launch(Dispatchers.Main) {
            // With 3 items and 2 selected this is true, so select-all is offered. With all 3
            // selected it is false.
            msfSelectAll.value = selectData.size != eventDownloadData.size
            mldSelectData.value = selectData
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering stops download callbacks from reaching this cleared ViewModel.
        ILEventMultiDownloadManager.unRegisterDownloadListener(this)
    }
}
