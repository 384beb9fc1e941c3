/*
 * Fetches a server-side switch for log reporting and keeps it in the process-wide flag logSwitch.
 * pullDotRatioSwitchState returns at once when no user is logged in; otherwise it sends a GET and
 * copies the parsed report value into logSwitch. Request failures and parse errors are only
 * logged, so logSwitch keeps its previous value, which starts as true.
 */
package com.veldevan.imihome.pub.dotratio

import com.veldevan.common.exception.ILException
import com.veldevan.common.ext.toJson
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.net.model.ILNetItem
import com.veldevan.net.model.enums.ILHTTPMethod
import com.veldevan.netkit.ILNetKit
import com.veldevan.netkit.callback.ILRequestCallback
import com.fentaria.loglib.Ilog

object UserUploadManager {

    /**
     * 判断日志是否需要上传的接口
     */
    private const val UPLOAD_LOG_API = "api/app/sls/whiteList/judge/v2"
    /**
     * Runs once, on first access to the object, so the message marks when the singleton is first
     * touched.
     */
    init {
        println("UserUploadManager init")
    }

    private const val TAG = "UserUploadManager"

    data class DotRatioSwitchResult(
        val report: Boolean,
    )

    /**
     * 开关状态
     */
    @JvmStatic
    var logSwitch = true


    /**
     * 拉去开关状态
     */
    @JvmStatic
    fun pullDotRatioSwitchState() {
        // Without a login the request is never sent and logSwitch stays at whatever it last held.
        if (!IndependentHelper.getImiHostApi().isLogin) {
            return
        }
        val req = ILNetItem.Builder()
            .apiUrl(UPLOAD_LOG_API)
            .method(ILHTTPMethod.GET)
            .create()
        ILNetKit.getDefault().request(req, object : ILRequestCallback() {
            override fun onFailed(e: ILException) {
                Ilog.e(TAG, "onFailed: ${e.message}")
            }

            override fun onSuccess(result: String) {
                try {
                    // A body that does not parse into DotRatioSwitchResult throws here and is
                    // caught below, leaving logSwitch unchanged.
                    val dotRatioSwitchResult = result.toJson(DotRatioSwitchResult::class.java)
                    logSwitch = dotRatioSwitchResult.report
                    println("pullDotRatioSwitchState  onSuccess  ${logSwitch} $dotRatioSwitchResult ")
                } catch (e: Exception) {
                    Ilog.e(TAG, "Exception: ${e.message}")
                }
            }
        })
    }
}
