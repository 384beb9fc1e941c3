/*
 * Turns the callback-based logout validation check into a suspend call. Each callback outcome
 * becomes a BaseData: ERROR with the exception, or SUCCESS with the returned string.
 */
package com.veldevan.imihome.activity.license.recalfinal

import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaUserManager

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object RecallFinalRepository {

    suspend fun logoutValidate() : BaseData<String> {
        // suspendCoroutine may be resumed only once, so a second callback from the manager would
        // throw IllegalStateException.
        return suspendCoroutine {
            TelveLiaUserManager.getInstance().logoutValidateCodeCheck(object : ILCallback<String> {
                override fun onFailed(e: ILException) {
                    it.resume(BaseData<String>().apply {
                        this.exception = e
                        this.state = ReqState.ERROR
                    })
                }

                // A null result is still reported as SUCCESS, with null data.
                override fun onSuccess(result: String?) {
                    it.resume(BaseData<String>().apply {
                        this.data = result
                        this.state = ReqState.SUCCESS
                    })
                }
            })
        }
    }

}
