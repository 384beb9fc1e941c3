/*
 * Turns two account requests on the shared ILNetKit client into suspend functions. Each function
 * builds an ILNetItem, hands it to request with a callback, and suspends until that callback
 * fires. Failure and success both resume with a BaseData whose state tells them apart, so callers
 * check state instead of catching exceptions. checkSecondVerify sends a GET with no params.
 * switchSecondVerify sends account, code and switched as a JSON string and sets no method, so the
 * builder's default applies.
 */
package com.veldevan.iot.aep.oa.repository

import com.alibaba.fastjson.JSONObject
import com.veldevan.common.exception.ILException
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import com.veldevan.net.model.ILNetItem
import com.veldevan.net.model.enums.ILHTTPMethod
import com.veldevan.netkit.ILNetKit
import com.veldevan.netkit.callback.ILRequestCallback
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object AccountRepository {
    suspend fun checkSecondVerify(): BaseData<String> =
        suspendCoroutine { continuation ->
            ILNetKit.getDefault()
                .request(
                    ILNetItem.Builder().method(ILHTTPMethod.GET)
                        .apiUrl("api/app/account/check").create(), object : ILRequestCallback() {
                        override fun onFailed(e: ILException?) {
                            val data: BaseData<String> = BaseData<String>()
                            data.state = ReqState.ERROR
                            // The exception is nullable, so a failure can carry state ERROR with
                            // no exception attached; data stays unset.
                            data.exception = e
                            continuation.resume(data)
                        }

                        override fun onSuccess(result: String?) {
                            val data: BaseData<String> = BaseData<String>()
                            data.state = ReqState.SUCCESS
                            // The raw response string is stored unparsed and may be null; callers
                            // decode it themselves.
                            data.data = result
                            continuation.resume(data)
                        }
                    }
                )
        }

    suspend fun switchSecondVerify(
        account: String?,
        code: String?,
        switched: Int
    ): BaseData<String> =
        suspendCoroutine { continuation ->
            ILNetKit.getDefault()
                .request(
                    ILNetItem.Builder().params(JSONObject().apply {
                        put("account", account)
                        put("code", code)
                        // switched is written as a JSON number, not a string.
                        put("switched", switched)
                    }.toString()).apiUrl("api/app/account/switch").create(),
                    object : ILRequestCallback() {
                        override fun onFailed(e: ILException?) {
                            val data: BaseData<String> = BaseData<String>()
                            data.state = ReqState.ERROR
                            data.exception = e
                            continuation.resume(data)
                        }

                        override fun onSuccess(result: String?) {
                            val data: BaseData<String> = BaseData<String>()
                            data.state = ReqState.SUCCESS
                            data.data = result
                            continuation.resume(data)
                        }
                    }
                )
        }

}
