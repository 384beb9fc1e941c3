/*
 * Turns the callback-based cloud URL request into the result of a suspended call. Each outcome is
 * wrapped in a BaseData that resumes the stored continuation. A failure therefore reaches the
 * caller as an ERROR-state value carrying the exception, not as a thrown exception.
 */
package com.veldevan.download.repository

import android.util.Log
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class DownloadUrlCallback(private val continuation: Continuation<BaseData<DownloadUrlBean>>) :
    ILCallback<DownloadUrlBean> {

    override fun onSuccess(downloadUrlBean: DownloadUrlBean) {
        Log.d(TAG, "getDownLoadUrl onSuccess getDownLoadUrl: ${downloadUrlBean.downloadUrl}")
        val baseData = BaseData<DownloadUrlBean>()
        baseData.state = ReqState.SUCCESS
        baseData.data = downloadUrlBean
        continuation.resume(baseData)
    }

    override fun onFailed(e: ILException) {
        val baseData = BaseData<DownloadUrlBean>()
        baseData.state = ReqState.ERROR
        // Data is null on failure, so callers must check state before reading data.
        baseData.data = null
        baseData.exception = e
        continuation.resume(baseData)
    }
}
