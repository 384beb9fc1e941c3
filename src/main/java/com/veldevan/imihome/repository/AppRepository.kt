/*
 * Turns the callback-based lookup of the launch_advert slot into a suspend function. Either
 * callback resumes the coroutine with a BaseData: state ERROR with the exception, or SUCCESS with
 * the list. Callers therefore receive failure as a value instead of a thrown exception.
 */
package com.veldevan.imihome.repository

import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import com.veldevan.independent.bean.AdvertiseInfo
import com.veldevan.independent.utils.AdvertiseUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object AppRepository {

    /**
     * The coroutine stays suspended until one of the callbacks runs, and resuming the same
     * continuation a second time throws IllegalStateException.
     */
    suspend fun requestLoadAdvertise(): BaseData<List<AdvertiseInfo>> = suspendCoroutine { continuation ->
        AdvertiseUtils.getInstance().getAdvertise("launch_advert", object : ILCallback<List<AdvertiseInfo>> {
            override fun onFailed(e: ILException) {
                val baseData: BaseData<List<AdvertiseInfo>> = BaseData()
                baseData.state = ReqState.ERROR
                baseData.exception = e
                continuation.resume(baseData)
            }

            override fun onSuccess(result: List<AdvertiseInfo>) {
                val baseData: BaseData<List<AdvertiseInfo>> = BaseData()
                baseData.state = ReqState.SUCCESS
                baseData.data = result
                continuation.resume(baseData)
            }

        })
    }

}
