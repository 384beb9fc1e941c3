/*
 * Carries calls both ways between the captcha web page and native code. When the page calls
 * getBizState, the user id and region are packed into JSON and handed to executeJsFunction under
 * the same name. When it calls callbackResultToNative, the raw result string goes unchanged to the
 * registered CodeProtectJsCallBack. Only the five-argument constructor sets the callback and user
 * id. With the three-argument one, results are only logged, and org.json leaves utdid out of the
 * JSON because its value is null.
 */
package com.veldevan.iot.aep.oa.codeprotect

import android.app.Activity
import android.webkit.JavascriptInterface
import com.veldevan.base.browser.BaseJsMapping
import com.veldevan.comm.util.OEMUtils
import com.veldevan.sdk.login.LoginComponent
import com.veldevan.sdk.login.LoginPlatform
import com.fentaria.loglib.Ilog
import com.just.agentweb.AgentWeb
import org.json.JSONException
import org.json.JSONObject

class CodeProtectJsMapping : BaseJsMapping {
    private val TAG = "CodeProtectJsMapping"

    /**
     * Receives every page result; it is assigned only in the five-argument constructor.
     */
    private var codeProtectJsCallBack: CodeProtectJsCallBack? = null
    private var mUserId: String? = null

    constructor(context: Activity?, agentWeb: AgentWeb?, packageName: String?) : super(context, agentWeb, packageName)

    /**
     *
     * @param context
     * @param agentWeb
     * @param userId
     * @param packageName
     * @param callBack
     */
    constructor(context: Activity?, agentWeb: AgentWeb?, userId: String, packageName: String?, callBack: CodeProtectJsCallBack) : this(
        context,
        agentWeb,
        packageName) {
        this.codeProtectJsCallBack = callBack
        mUserId = userId
    }

    interface CodeProtectJsCallBack {
        fun onResult(data: String)
    }

    /**
     * h5将结果回传给Native。
     *
     * @param data
     */
    @JavascriptInterface
    fun callbackResultToNative(data: String) {
        // Runs on the WebView's JavaScript bridge thread, not the UI thread, so any receiver that
        // touches views must post to the main thread itself.
        Ilog.d(TAG, "callbackResultToNative: $data")
        codeProtectJsCallBack?.onResult(data)
    }

    /**
     * 将业务状态（utdid、region）传给h5。
     */
    @JavascriptInterface
    fun getBizState() {
        try {
            val component: LoginComponent? = LoginPlatform.getInstance().loginComponent
            val data = JSONObject()
            data.put("utdid", mUserId)
            // Overseas builds use the logged-in user's region abbreviation, and the key is dropped
            // when no component or user gives one; all other builds send cn.
            val region: String? =
                if (OEMUtils.getInstance().isOverseas()) component?.getIMIPeople()?.abbreviation else "cn"
            data.put("region", region)
            // The reply travels back through executeJsFunction with the JSON text, not as a return
            // value of this method.
            executeJsFunction("getBizState", data.toString())
            Ilog.d(TAG, "getBizState: $data")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

}
