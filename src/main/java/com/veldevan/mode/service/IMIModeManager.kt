/*
 * Reads and writes the account's defense value over HTTP through ILNetKit's default instance,
 * using the endpoint paths held in IMIModeService. The read sends a GET and passes the integer
 * under "defense" to an ILCallback<Int>. The write POSTs a JSON body with the new value and passes
 * back a boolean. Network failures in both are forwarded unchanged to the caller's onFailed, and
 * no state is kept between calls.
 */
package com.veldevan.mode.service

import com.alibaba.fastjson.JSONObject
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.utils.ILJsonUtils
import com.veldevan.net.model.ILNetItem
import com.veldevan.net.model.enums.ILHTTPMethod
import com.veldevan.netkit.ILNetKit
import com.veldevan.netkit.callback.ILRequestCallback

object IMIModeManager {

    fun getModelStatus(callback: ILCallback<Int>) {
        val netItem = ILNetItem.Builder()
            .apiUrl(IMIModeService.MODE_JUDGE_DEFENSE)
            .method(ILHTTPMethod.GET)
            .create()

        ILNetKit.getDefault()
            .request(netItem, object : ILRequestCallback() {
                override fun onFailed(exception: ILException) {
                    callback.onFailed(exception)
                }

                override fun onSuccess(result: String?) {
                    // The "result" field is parsed as an object; a non-object or missing "defense"
                    // goes to callback.onFailed.
                    val defense = try {
                        org.json.JSONObject(result).getInt("defense")
                    } catch (e: Exception) {
                        callback.onFailed(ILException(e))
                        // Leaving onSuccess here means the caller never receives both a failure
                        // and a value.
                        return
                    }

                    callback.onSuccess(defense)
                }
            })
    }

    fun updateModelStatus(defense: Int, callback: ILCallback<Boolean>) {
        // The request body is built with fastjson, but the response is read with org.json; for
        // defense 1 the body is {"defense":1}.
        val setObj = JSONObject()
        setObj.put("defense", defense)

        val netItem = ILNetItem.Builder()
            .apiUrl(IMIModeService.MODE_UPDATE_DEFENSE)
            .method(ILHTTPMethod.POST)
            .params(setObj.toString())
            .create()

        ILNetKit.getDefault()
            .request(netItem, object : ILRequestCallback() {
                override fun onFailed(exception: ILException) {
                    callback.onFailed(exception)
                }

                override fun onResponse(response: String) {
                    // Unlike getModelStatus, the whole response is read for a top-level "success"
                    // flag rather than a "result" field.
                    // A refused update (code not 0) is told only through the onFailed that follows.
                    val resultObject = org.json.JSONObject(response)

                    // onSuccess is called only for a result code of 0, and it carries the
                    // response's own success flag, so a response with code 0 and success false
                    // still arrives through onSuccess.
                    if (ILJsonUtils.parseResultCode(response) == 0) {
                        callback.onSuccess(resultObject.getBoolean("success"))
                    }
                }
            })
    }

}
