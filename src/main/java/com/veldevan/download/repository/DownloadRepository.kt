/*
 * Reads download records from the event database and keeps only those whose account matches the
 * uid stored under "user_uid_key". It also resolves cloud download URLs. getSortEventDownloadList
 * is the main path, and the per-device query builds on it, so that query can also trigger its
 * database writes. getIMICloudFileUrl suspends the coroutine until DownloadUrlCallback resumes it
 * with a success or error result.
 */
package com.veldevan.download.repository

import com.veldevan.common.data.mmkv.AppMMKV
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.BaseRepository
import com.veldevan.download.ILEventMultiDownloadManager
import com.veldevan.download.database.EventDatabaseHelper
import com.veldevan.download.model.EventItemInfo
import com.veldevan.media.player.imicloud.cache.imicloud.IMIVideoCloudApi
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean
import com.fentaria.loglib.Ilog
import kotlin.coroutines.suspendCoroutine

class DownloadRepository: BaseRepository() {

    /**
     * Returns records of every state for the current account, unlike getSortEventDownloadList,
     * which drops state 5 and may rewrite states.
     */
    fun getAllEventDownloadList(): MutableList<EventItemInfo> {
        val allDownloadInfo = EventDatabaseHelper.getAllDownloadInfo()
        return allDownloadInfo.filter {
            it.account == AppMMKV.getInstance().getString("user_uid_key")
        } as MutableList<EventItemInfo>
    }


    /**
     * Filters the sorted list, so any state rewrite done there also happens here.
     */
    fun getEventDownloadListByDid(did: String): MutableList<EventItemInfo> {
        val downloadInfos = getSortEventDownloadList()
        return downloadInfos.filter {
            it.deviceId == did
        } as MutableList<EventItemInfo>
    }

    /**
     * 获取云端下载文件的地址
     */
    suspend fun getIMICloudFileUrl(downloadInfo: EventItemInfo): BaseData<DownloadUrlBean> =
        suspendCoroutine { continuation ->
            IMIVideoCloudApi.getInstance().downloadCloudFile(
                downloadInfo.productKey,
                IMIVideoCloudApi.TYPE_META,
                downloadInfo.thumbUrl,
                downloadInfo.bucket,
                DownloadUrlCallback(continuation)
            )
        }


    /**
     * 获取下载列表
     */
    fun getSortEventDownloadList(): MutableList<EventItemInfo> {
        // The uid is read once so each record is compared against the same value.
        val uid = AppMMKV.getInstance().getString("user_uid_key")
        val downloadList = EventDatabaseHelper.getAllDownloadInfo().filter {
            it.account == uid && it.state != 5
        }
        Ilog.d(TAG, "downloadList:$downloadList")
        if (downloadList.isEmpty()) {
            return ArrayList()
        }
        // While the manager has an active queue, stored records are not rewritten, and the live
        // queue entries stand in for records in states other than 4 and 6.
        if(ILEventMultiDownloadManager.isDownloading()) { //说明队列中有在下载的任务
            val pauseList =  downloadList.filter {
                it.state == 6 || it.state == 4
            }
            // Stored records in states 4 and 6 come first, followed by the manager's current list.
            return (pauseList + ILEventMultiDownloadManager.getCurrentDownloadList()) as MutableList<EventItemInfo>
        }
        // With no active queue, states 1, 2 and 3 (4 is excluded by until) are set to 4 both on
        // the in-memory record and in the database by outPath, so the returned list and the stored
        // rows agree.
        for (downloadInfo in downloadList) {
            if (downloadInfo.state in 1 until 4) {
                downloadInfo.state = 4
                EventDatabaseHelper.updateStateByOutPath(
                    downloadInfo.outPath,
                    4
                )
            }
        }
        return downloadList as MutableList<EventItemInfo>
    }
}
