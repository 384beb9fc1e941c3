/*
 * Runs a captcha step in a pop-up web view before an SMS code is sent. captchaPreCheck sends app,
 * device and region details to the server and returns its needCheck flag. showCaptcha opens a
 * square pop-up that loads captcha_index.html from the current cloud server and registers a
 * CodeProtectJsMapping as imiCaptcha. Through that bridge the page reads the user id and region
 * and posts back its result. A ret 0 result is re-verified on the server by captchaCheck, and each
 * outcome is mapped to a CAPTCHA_ code; finishing paths dismiss the pop-up and destroy the web
 * view on the UI thread.
 */
package com.veldevan.iot.aep.oa.codeprotect

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import com.alibaba.fastjson.JSONObject
import com.veldevan.base.browser.AgentWebSettingsContextBugImpl
import com.veldevan.comm.util.OEMUtils
import com.veldevan.comm.util.ScreenUtils
import com.veldevan.comm.util.SharePreUtil
import com.veldevan.common.application.BaseApp
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.iot.login.R
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaUserManager
import com.veldevan.media.player.imicloud.net.NetworkUtils
import com.veldevan.rn.ILRnKit
import com.veldevan.sdk.ImiSDKManager
import com.veldevan.sdk.login.LoginComponent
import com.veldevan.sdk.login.LoginPlatform
import com.veldevan.sdk.utils.ApkUtil
import com.fentaria.view.wheelview.CustomPopWindow
import com.telvelia.statistics.main.statistics.EventLogHelper
import com.telvelia.statistics.main.statistics.EventOption
import com.telvelia.statistics.main.utils.Utils
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient

/**
 * CAPTCHA_PASS and CAPTCHA_SKIP reach callers through onSuccess. CAPTCHA_SYSTEM_BUSY,
 * CAPTCHA_ERROR, CAPTCHA_USER_CLOSE and CAPTCHA_PRE_CHECK_ERROR are passed as the code of the
 * ILException given to onFailed.
 */
object CodeProtectUtils {
    // 跳过
    const val CAPTCHA_SKIP = 1

    // 验证通过
    const val CAPTCHA_PASS = 2

    // 系统异常
    const val CAPTCHA_SYSTEM_BUSY = 3

    // 失败
    const val CAPTCHA_ERROR = 4

    // 用户关闭
    const val CAPTCHA_USER_CLOSE = 5

    // 预检查异常
    const val CAPTCHA_PRE_CHECK_ERROR = 6

    /**
     * 验证码二次校验
     */
    private fun captchaCheck(captchaVerifyParam: String, agentWeb: AgentWeb, activity: Activity, popWindow: CustomPopWindow, callback: ILCallback<Int>) {
        // The page's whole result JSON is forwarded unchanged as captchaVerifyParam, together with
        // the device id and the scene string sms.
        TelveLiaUserManager.getInstance().captchaCheck(Utils.getDeviceIdInner(), "", "sms",
            captchaVerifyParam,
            "qcloud", object : ILCallback<String> {

            override fun onSuccess(result: String?) {
                try {
                    // A result that is not JSON or has no integer resultCode throws, and the catch
                    // below turns it into CAPTCHA_SYSTEM_BUSY.
                    val jsonObject = org.json.JSONObject(result)
                    val resultCode = jsonObject.getInt("resultCode")
                    when (resultCode) {
                        // 5000 and 5001 both count as verified; the callback fires first and the
                        // teardown is then posted to the UI thread.
                        5000, 5001 -> {
                            callback.onSuccess(CAPTCHA_PASS)
                            activity.runOnUiThread {
                                popWindow.dissmiss()
                                agentWeb.webLifeCycle.onDestroy()
                            }
                        }
                        // 5002 reloads the captcha page inside the open pop-up and reports
                        // nothing, so the caller's callback stays pending until the reloaded page
                        // posts a new result.
                        5002 -> {
                            agentWeb.webCreator.webView.reload()
                        }
                        // 5003 ends the flow as a system error.
                        5003 -> {
                            callback.onFailed(ILException(CAPTCHA_SYSTEM_BUSY, ""))
                            activity.runOnUiThread {
                                popWindow.dissmiss()
                                agentWeb.webLifeCycle.onDestroy()
                            }
                        }
                        else -> {
                            // Any other resultCode, for example 5004, lets the user through as
                            // CAPTCHA_SKIP and logs the code with the server's message for
                            // monitoring.
                            callback.onSuccess(CAPTCHA_SKIP)
                            activity.runOnUiThread {
                                popWindow.dissmiss()
                                agentWeb.webLifeCycle.onDestroy()
                            }
                            EventLogHelper.monitor("IMICodeCaptchaUnknownFailed",
                                EventOption.getErrorOption(resultCode.toString(), jsonObject.getString("message")))
                        }
                    }
                } catch (e: Exception) {
                    // Parsing errors end the flow like 5003, with the pop-up closed.
                    callback.onFailed(ILException(CAPTCHA_SYSTEM_BUSY, ""))
                    activity.runOnUiThread {
                        popWindow.dissmiss()
                        agentWeb.webLifeCycle.onDestroy()
                    }
                }
            }

            override fun onFailed(e: ILException?) {
                // The original exception is dropped; every failure of the check request reaches
                // the caller as CAPTCHA_SYSTEM_BUSY.
                callback.onFailed(ILException(CAPTCHA_SYSTEM_BUSY, ""))
                activity.runOnUiThread {
                    popWindow.dissmiss()
                    agentWeb.webLifeCycle.onDestroy()
                }
            }
        })
    }

    /**
     * 验证码预检查
     */
    @JvmStatic
    fun captchaPreCheck(userId: String, callback: ILCallback<Boolean>) {
        // The request body is built with fastjson's JSONObject, while the response below is read
        // with org.json.
        val data = JSONObject()
        data.put("paramsVersion", 1)
        data.put("packageName", BaseApp.getContext().packageName)
        val component: LoginComponent? = LoginPlatform.getInstance().getLoginComponent()
        val region: String? =
            if (OEMUtils.getInstance().isOverseas()) component?.getIMIPeople()?.abbreviation else "cn"
        data.put("region", region)
        data.put("rnSdkVersion", ILRnKit.getSDKLevel())
        // On API level 33 this gives ANDROID-API:33.
        data.put("systemVersion", "ANDROID-API:" + Build.VERSION.SDK_INT)
        data.put("uid", userId)
        data.put("userOS", "android")
        data.put("versionCode", ApkUtil.getVersionCode(BaseApp.getContext()))
        data.put("versionName", ApkUtil.getVersionName(BaseApp.getContext()))
        // utdid carries the device id, while uid carries the caller's user id.
        data.put("utdid", Utils.getDeviceIdInner())
        data.put("netType", NetworkUtils.getNetworkType(BaseApp.getContext()))
        TelveLiaUserManager
            .getInstance()
            .captchaPreCheck(
                data,
                object : ILCallback<String> {
                    // The server's needCheck value is passed on as is; a missing field or non-JSON
                    // body throws here, because nothing in this callback catches it.
                    override fun onSuccess(result: String) {
                        val resultObject = org.json.JSONObject(result)
                        val needCheck = resultObject.getBoolean("needCheck")
                        callback.onSuccess(needCheck)
                    }

                    override fun onFailed(e: ILException?) {
                        // Every pre-check failure becomes CAPTCHA_PRE_CHECK_ERROR, so callers
                        // cannot tell network errors from server errors.
                        callback.onFailed(ILException(CAPTCHA_PRE_CHECK_ERROR, ""))
                    }
                }
            )
    }

    /**
     * Inflates and shows a pop-up, so it must be called on the UI thread. When activity is null or
     * finishing, it returns without calling callback at all.
     */
    @JvmStatic
    fun showCaptcha(activity: Activity?, userId: String, callback: ILCallback<Int>) {
        activity?.let {
            if (activity.isFinishing) {
                return
            }
            val popupView = LayoutInflater.from(activity).inflate(R.layout.view_code_protection, null) as LinearLayout
            val rootView = popupView.findViewById<LinearLayout>(R.id.root_view)
            val popBuilder = CustomPopWindow.PopupWindowBuilder(activity)
            //  验证码宽高都用最小值
            val min = Math.min(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity))
            // On a 1080 by 2340 screen the minimum is 1080, giving a 1080 by 1080 pop-up that
            // stays square in either orientation.
            popBuilder.size(min, min)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setBGAlpha(0.3f)
                .setView(popupView)
            val popWindow = popBuilder.create()

            // The underlying PopupWindow is passed to PopNoRecordProxy before showAtLocation runs.
            PopNoRecordProxy.instance().noScreenRecord(popWindow.popupWindow)
            val countryIndex = ImiSDKManager.getInstance().appCountryMgr.serverIndex
            // With no stored service_config, or a stored value of release, releaseUrl is used; any
            // other stored value selects debugUrl.
            val isRealse = "release" == SharePreUtil.getString(activity, "service_config", "release")
            val cloudServer = countryIndex.cloudServer
            val baseUrl = StringBuilder()
            baseUrl.append(if (isRealse) cloudServer.releaseUrl else cloudServer.debugUrl)
            // The page path is appended with no separator, so the chosen base URL has to end with
            // a slash.
            baseUrl.append("captcha/captcha_index.html")

            // The web view fills root_view and uses the shared webViewClient below. If the main
            // frame fails to load, it shows the error layout with retry_text_btn; loading starts
            // at go.
            val agentWeb = AgentWeb
                .with(activity)
                .setAgentWebParent(rootView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(
                    activity.resources.getColor(
                        R.color.newColorAccent
                    )
                )
                .setMainFrameErrorView(R.layout.view_code_protect_error_retry, R.id.retry_text_btn)
                .setAgentWebWebSettings(
                    AgentWebSettingsContextBugImpl(activity)
                )
                .setWebViewClient(webViewClient)
                .createAgentWeb()
                .ready()
                .go(baseUrl.toString())

            // Registered under the name imiCaptcha, through which the page calls getBizState and
            // callbackResultToNative.
            agentWeb.jsInterfaceHolder.addJavaObject(
                "imiCaptcha",
                CodeProtectJsMapping(
                    activity,
                    agentWeb,
                    userId,
                    activity.packageName,
                    object : CodeProtectJsMapping.CodeProtectJsCallBack {
                        // Called on the JavaScript bridge thread, which is why every teardown is
                        // posted with runOnUiThread.
                        override fun onResult(data: String) {
                            try {
                                val jsonObject = org.json.JSONObject(data)
                                // A result that carries errorCode is settled here without ever
                                // reading ret.
                                if (jsonObject.has("errorCode")) {
                                    // An empty ticket ends in CAPTCHA_SYSTEM_BUSY and returns at
                                    // once, leaving the pop-up as it is; a missing ticket key
                                    // throws into the catch.
                                    if (TextUtils.isEmpty(jsonObject.getString("ticket"))) {
                                        callback.onFailed(ILException(CAPTCHA_SYSTEM_BUSY, ""))
                                        return
                                    }
                                    val errorCode = jsonObject.getInt("errorCode")
                                    //  1001-1013：跳过验证，不上报
                                    when (errorCode) {
                                        1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013 -> {
                                            callback.onSuccess(CAPTCHA_SKIP)
                                            activity.runOnUiThread {
                                                popWindow.dissmiss()
                                                agentWeb.webLifeCycle.onDestroy()
                                            }
                                            return
                                        }
                                        else -> {
                                            // Any other errorCode, for example 1014, still yields
                                            // CAPTCHA_SKIP, but it also logs a monitoring event
                                            // with the page's errorMessage.
                                            callback.onSuccess(CAPTCHA_SKIP)
                                            activity.runOnUiThread {
                                                popWindow.dissmiss()
                                                agentWeb.webLifeCycle.onDestroy()
                                            }
                                            EventLogHelper.monitor("IMICodeCaptchaUnknownFailed",
                                                EventOption.getErrorOption(errorCode.toString(), jsonObject.getString("errorMessage")))
                                        }
                                    }
                                } else {
                                    //  拿到结果之后调用captchaCheck检查码值
                                    val ret = jsonObject.getInt("ret")
                                    when (ret) {
                                        0 -> {
                                            // captchaCheck now owns the callback and the teardown,
                                            // and the pop-up stays open until the server answers.
                                            captchaCheck(data, agentWeb, activity, popWindow, callback)
                                        }
                                        2 -> {
                                            // ret 2 means the user closed the captcha, which is
                                            // reported as CAPTCHA_USER_CLOSE.
                                            callback.onFailed(ILException(CAPTCHA_USER_CLOSE, ""))
                                            activity.runOnUiThread {
                                                popWindow.dissmiss()
                                                agentWeb.webLifeCycle.onDestroy()
                                            }
                                        }
                                        else -> {
                                            // Any other ret, for example 1, becomes CAPTCHA_ERROR,
                                            // and the page's whole JSON is logged with it.
                                            callback.onFailed(ILException(CAPTCHA_ERROR, ""))
                                            activity.runOnUiThread {
                                                popWindow.dissmiss()
                                                agentWeb.webLifeCycle.onDestroy()
                                            }
                                            EventLogHelper.monitor("IMITencentCaptchaUnknownRet",
                                                EventOption.getErrorOption(ret.toString(), data))
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // Malformed JSON or a missing ret or errorCode ends here with the
                                // original exception wrapped, instead of a CAPTCHA_ code.
                                callback.onFailed(ILException(e))
                                activity.runOnUiThread {
                                    popWindow.dissmiss()
                                    agentWeb.webLifeCycle.onDestroy()
                                }
                            }
                        }
                    })
            )

            /**
             * popView在x,y轴的偏移量
             */
            popWindow.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
        }

    }

    /**
     * Shared by every captcha web view. Each override only calls the default implementation, so
     * loading, navigation and SSL errors are handled exactly as in AgentWeb's WebViewClient.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

}
