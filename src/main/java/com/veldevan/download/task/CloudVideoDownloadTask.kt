/*
 * Cloud-video download task. It first asks the network kit for the file's URL and transcoding
 * status, keyed by device id and file name. Then it hands off to the download logic inherited from
 * MultiDownloadTask. A status of 0 starts the download, and -1 is reported as an error. Any other
 * status deletes the output file and calls execute again, repeating until 0 or -1 arrives. Parse
 * and request failures go to notifyError.
 */
package com.veldevan.download.task

import android.util.ArrayMap
import com.veldevan.common.exception.ILException
import com.veldevan.download.listener.IEventDownloadListener
import com.veldevan.download.model.EventItemInfo
import com.veldevan.net.model.ILNetItem
import com.veldevan.net.model.enums.ILNetModel
import com.veldevan.netkit.ILNetKit
import com.veldevan.netkit.callback.ILRequestCallback
import com.fentaria.loglib.Ilog
import org.json.JSONObject

class CloudVideoDownloadTask(
    downloadInfo: EventItemInfo, downloadListener: IEventDownloadListener?
) : MultiDownloadTask(downloadInfo, downloadListener) {

    init {
        // Set at construction so the target path is in place before any execute call.
        outputFile = downloadInfo.outPath
    }


    override fun execute() {
        val params = ArrayMap<String, Any>()
        params["iotId"] = getItemInfo().deviceId
        params["fileName"] = getItemInfo().fileName
        val request: ILNetItem = ILNetItem.Builder()
            .apiUrl("/vision/customer/vod/cloudfile/get")
            .model(ILNetModel.MODEL_2)
            .apiVersion("2.1.0").params(params)
            .create()
        ILNetKit.getDefault().request(request, object : ILRequestCallback() {

            override fun onSuccess(data: String) {
                Ilog.d("MultiDownloadTask", "getAliCloudFileUrl success:$data")
                try {
                    val result = JSONObject(data)
                    // The url is stored before the status check, so it is already set when
                    // startDownload2 runs on status 0.
                    url = result.optString("url")
                    val status = result.optInt("status")
                    if (status == -1) {// 转码异常的
                        notifyError(ILException(-1, "transcoding abnormal"))
                        return
                    }
                    if (status == 0) { //转码完成的
                        startDownload2()
                    } else { //当返回的状态不等于0，说明正在转码或者开始转码，这个时候需要一直查询是否转码完成
                        // A status such as 1 discards any partial output and then re-enters
                        // execute, issuing a fresh request.
                        deleteOutputFile()

                        //这里重新调用一下
                        execute()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A malformed response body is reported with code -10000 and the exception
                    // text.
                    notifyError(ILException(-10000, "getAliCloudFileUrl:" + e.toString()))
                }
            }

            override fun onFailed(e: ILException) {
                // Request failures are passed to notifyError unchanged.
                notifyError(e)
            }
        })
    }
}
