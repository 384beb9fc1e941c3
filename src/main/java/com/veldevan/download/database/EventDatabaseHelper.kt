/*
 * Wraps a lazily built Room database in one singleton, so callers never use the DAO directly. Each
 * write is launched through GlobalCoroutine and returns its Job. A caller that needs a row stored
 * before reading it must join that Job first. The single read runs on the caller's thread.
 */
package com.veldevan.download.database

import androidx.room.Room
import com.veldevan.common.application.BaseApp
import com.veldevan.common.helper.GlobalCoroutine
import com.veldevan.download.model.EventItemInfo
import kotlinx.coroutines.Job

private const val DB_NAME = "event_download"

/**
 * Public because the DAO's SQL strings splice it in, so it must match the table the entity maps
 * to.
 */
const val TB_NAME = "event_info"

object EventDatabaseHelper {

    /**
     * Built on first access, so BaseApp must already hold its context by then.
     */
    private val db: EventDatabase by lazy {
        Room.databaseBuilder(
            BaseApp.getContext(),
            EventDatabase::class.java, DB_NAME
        ).build()
    }

    private val mDownloadDao by lazy { db.downloadDao() }


    fun insert(downloadInfo: EventItemInfo): Job {
        return GlobalCoroutine.runOnIO {
            mDownloadDao.insert(downloadInfo)
        }
    }

    fun insertAll(downloadInfoList: List<EventItemInfo>): Job {
        return GlobalCoroutine.runOnIO {
            mDownloadDao.insertAll(downloadInfoList)
        }
    }

    fun update(downloadInfo: EventItemInfo): Job {
        return GlobalCoroutine.run {
            mDownloadDao.update(downloadInfo)
        }
    }

    fun updateStateByOutPath(path :String, state : Int): Job {
        return GlobalCoroutine.run {
            mDownloadDao.updateStateByOutPath(path, state)
        }
    }

    fun delete(downloadInfo: EventItemInfo): Job {
        return GlobalCoroutine.runOnIO {
            mDownloadDao.delete(downloadInfo)
        }
    }

    fun deleteByOutPath(path: String): Job {
        return GlobalCoroutine.runOnIO {
            mDownloadDao.deleteByOutPath(path)
        }
    }

    fun deleteAll(downloadInfoList: List<EventItemInfo>): Job {
        return GlobalCoroutine.runOnIO {
            mDownloadDao.deleteAll(downloadInfoList)
        }
    }

    /**
     * Blocks the calling thread, and this builder does not allow main-thread queries, so Room
     * throws if this is called from the main thread.
     */
    fun getAllDownloadInfo(): List<EventItemInfo> {
        return mDownloadDao.getAll()
    }
}
