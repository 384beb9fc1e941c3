/*
 * Wraps the callback-based calls of the common user service as suspend functions that return a
 * BaseData wrapper. Each function suspends until a callback fires. It then resumes with ERROR plus
 * the exception, or with SUCCESS plus the payload, which may be null. Callers check state rather
 * than catching exceptions.
 */
package com.veldevan.imihome.activity.userinfo

import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import com.veldevan.common.iot.model.UserInfo
import com.veldevan.common.model.BaseBean
import com.veldevan.common.model.enums.SDKType
import com.veldevan.independent.utils.IndependentHelper
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object UserInfoRepository {
    /**
     * A suspendCoroutine continuation may be resumed only once, so the service must invoke just
     * one of these callbacks per request.
     */
    suspend fun getUserInfo() = suspendCoroutine<BaseData<UserInfo>> { continuation ->
        IndependentHelper.getCommUser().getUserInfo(object : ILCallback<UserInfo> {
            override fun onFailed(e: ILException) {
                BaseData<UserInfo>().apply {
                    state = ReqState.ERROR
                    exception = e
                }.also {
                    continuation.resume(it)
                }
            }

            override fun onSuccess(userInfo: UserInfo?) {
                BaseData<UserInfo>().apply {
                    state = ReqState.SUCCESS
                    // userInfo may be null even on success, so callers must not assume data is
                    // set.
                    data = userInfo
                }.also {
                    continuation.resume(it)
                }
            }
        })
    }

    /**
     * Binds a third-party account identified by code and sdkType, and reports the outcome as
     * BaseData<BaseBean>. A null code is passed to the service unchanged.
     */
    suspend fun requestOACodeLogin(code: String?, sdkType: SDKType) =
        suspendCoroutine<BaseData<BaseBean>> { continuation ->
            IndependentHelper.getCommUser().bindThirdPartUser(
                sdkType,
                code,
                object : ILCallback<BaseBean?> {
                    override fun onFailed(e: ILException) {
                        BaseData<BaseBean>().apply {
                            state = ReqState.ERROR
                            exception = e
                        }.also {
                            continuation.resume(it)
                        }
                    }

                    override fun onSuccess(result: BaseBean?) {
                        BaseData<BaseBean>().apply {
                            state = ReqState.SUCCESS
                            // this.data makes it clear that the BaseData field is set, not the
                            // callback parameter.
                            this.data = result
                        }.also {
                            continuation.resume(it)
                        }
                    }

                })
        }
}
