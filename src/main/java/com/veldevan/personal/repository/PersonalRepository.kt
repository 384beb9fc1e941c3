/*
 * Turns callback-based SDK calls into suspend functions: user profile, latest app version, logout
 * validation-code check, firmware upgrade check and third-party account binding. Each function
 * suspends with suspendCoroutine and hands an ILCallback to the SDK. That callback resumes it with
 * a BaseData whose state is SUCCESS with the payload, or ERROR with the ILException. Failures
 * therefore come back as values, not thrown exceptions, so callers branch on state. The object
 * holds no fields, so calls do not depend on each other or on their order.
 */
package com.veldevan.personal.repository

import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import com.veldevan.common.iot.model.UpdateInfo
import com.veldevan.common.iot.model.UserInfo
import com.veldevan.common.model.BaseBean
import com.veldevan.common.model.DeviceInfo
import com.veldevan.common.model.enums.SDKType
import com.veldevan.independent.iot.api.req.IMIServerConfigApi
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaUserManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object PersonalRepository {

    /**
     * Suspends until the user SDK calls back. If the callback never fires, the caller stays
     * suspended, and because suspendCoroutine is not cancellable, cancelling the caller's job does
     * not end that wait.
     */
    suspend fun getUserInfo(): BaseData<UserInfo> {
        return suspendCoroutine { continuation ->
            IndependentHelper.getCommUser().getUserInfo(object : ILCallback<UserInfo> {
                // The exception is stored in the result instead of being passed to
                // resumeWithException, so awaiting this function does not throw for SDK failures.
                override fun onFailed(e: ILException) {
                    val data = BaseData<UserInfo>().apply {
                        state = ReqState.ERROR
                        this.exception = e
                    }
                    continuation.resume(data)
                }

                // userInfo is nullable, so a SUCCESS state alone does not guarantee that data is
                // present.
                override fun onSuccess(userInfo: UserInfo?) {
                    val data = BaseData<UserInfo>().apply {
                        state = ReqState.SUCCESS
                        this.data = userInfo
                    }
                    // A continuation may be resumed only once. If the SDK invoked this callback a
                    // second time, or called onFailed after onSuccess, resume would throw
                    // IllegalStateException on the thread making that call.
                    continuation.resume(data)
                }
            })
        }
    }

    /**
     * 获取App最新版本信息
     */
    suspend fun getAppVersion(): BaseData<APPVersionInfoResult> {
        // Same wrapping as getUserInfo, but against the server config API. A null result still
        // yields SUCCESS with null data.
        return suspendCoroutine { continuation ->
            IMIServerConfigApi.getInstance()
                .getAppVersionInfo(object : ILCallback<APPVersionInfoResult> {
                    override fun onFailed(e: ILException) {
                        val data = BaseData<APPVersionInfoResult>().apply {
                            this.exception = e
                            state = ReqState.ERROR
                        }
                        continuation.resume(data)
                    }

                    override fun onSuccess(result: APPVersionInfoResult?) {
                        val data = BaseData<APPVersionInfoResult>().apply {
                            this.data = result
                            state = ReqState.SUCCESS
                        }
                        continuation.resume(data)
                    }
                })
        }
    }

    suspend fun logoutValidate(): BaseData<String> {
        // Here the lambda's implicit it is the continuation. It is resumed with the String from
        // the logout validation-code check, or with the error.
        return suspendCoroutine {
            TelveLiaUserManager.getInstance()
                .logoutValidateCodeCheck(object : ILCallback<String> {
                    override fun onFailed(e: ILException) {
                        val data = BaseData<String>().apply {
                            this.exception = e
                            state = ReqState.ERROR
                        }
                        it.resume(data)
                    }

                    override fun onSuccess(result: String?) {
                        val data = BaseData<String>().apply {
                            this.data = result
                            state = ReqState.SUCCESS
                        }
                        it.resume(data)
                    }
                })
        }
    }

    /**
     * deviceInfo is forwarded unchanged to the device manager. A null UpdateInfo on success still
     * produces SUCCESS, so callers must check data before reading upgrade details.
     */
    suspend fun checkFirmwareUpgradeInfo(deviceInfo: DeviceInfo): BaseData<UpdateInfo> {
        return suspendCoroutine {
            IndependentHelper.getCommDeviceManager()
                .checkFirmwareUpgradeInfo(deviceInfo, object : ILCallback<UpdateInfo> {
                    override fun onFailed(e: ILException) {
                        val data = BaseData<UpdateInfo>().apply {
                            this.exception = e
                            state = ReqState.ERROR
                        }
                        it.resume(data)

                    }

                    override fun onSuccess(result: UpdateInfo?) {
                        val data = BaseData<UpdateInfo>().apply {
                            this.data = result
                            state = ReqState.SUCCESS
                        }
                        it.resume(data)
                    }
                })
        }
    }
    /**
     * 通过第三方平台 code 绑定用户
     */
    suspend fun requestOACodeLogin(code: String?, sdkType: SDKType): BaseData<BaseBean> {
        // code may be null and is forwarded unchecked together with sdkType; this function itself
        // never rejects an absent code.
        return suspendCoroutine { continuation ->
            IndependentHelper.getCommUser().bindThirdPartUser(sdkType, code,object : ILCallback<BaseBean> {
                override fun onFailed(e: ILException) {
                    val data = BaseData<BaseBean>().apply {
                        state = ReqState.ERROR
                        this.exception = e
                    }
                    continuation.resume(data)
                }

                // The returned BaseBean is wrapped without inspection, so SUCCESS only means the
                // SDK reported success through onSuccess.
                override fun onSuccess(result: BaseBean?) {
                    val data = BaseData<BaseBean>().apply {
                        state = ReqState.SUCCESS
                        this.data = result
                    }
                    continuation.resume(data)
                }
            })
        }
    }

}
