/*
 * Downloads an event's image and saves it encrypted. On a background coroutine it asks the
 * repository for a cloud download URL, then on the IO dispatcher opens an HTTP connection, either
 * directly or through a CMWAP proxy. It streams the response body into an AES-encrypted file at
 * outputFile and passes that file to saveToGallery. notifyStarted runs before the coroutine
 * starts, a failure at any stage goes to notifyError, and the launched job is handed to
 * setDownloadJob.
 */
package com.veldevan.download.task

import android.text.TextUtils
import com.veldevan.common.application.BaseApp
import com.veldevan.common.exception.ILException
import com.veldevan.common.http.ReqState
import com.veldevan.common.utils.ILNetworkUtils
import com.veldevan.download.listener.IEventDownloadListener
import com.veldevan.download.model.EventItemInfo
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class ImageDownloadTask(
    downloadInfo: EventItemInfo, downloadListener: IEventDownloadListener?
) : MultiDownloadTask(downloadInfo, downloadListener) {

    companion object {
        const val TAG = "IMIImageDownloadTask"
    }

    override fun execute() {
        notifyStarted()
        // A fresh scope is created on each call, so the job is reachable only through the
        // reference stored by setDownloadJob below.
        val downloadJob = CoroutineScope(Dispatchers.Default).launch {
            val reqUrlRet = repository.getIMICloudFileUrl(getEventItemInfo())
            if (reqUrlRet.state == ReqState.SUCCESS) {
                val urlBean = reqUrlRet.data
                val urlStr = urlBean?.downloadUrl

                // A null URL bean, a null downloadUrl and an empty string all end the download
                // here with an error.
                if (urlStr.isNullOrEmpty()) {
                    notifyError(Exception("getDownLoadUrl onSuccess url == null"))
                    return@launch
                }

                withContext(Dispatchers.IO) {
                    try {
                        var httpConnection: HttpURLConnection
                        val remoteUrl = URL(urlStr)
                        val isCmwap = ILNetworkUtils.isCmwap(BaseApp.getContext())

                        if (isCmwap) {
                            // This static setting applies to every HttpURLConnection in the
                            // process; turning it off makes 3xx responses come back to the loop
                            // below so each hop can be sent through the proxy.
                            HttpURLConnection.setFollowRedirects(false)
                            val newurl = ILNetworkUtils.getCMWapUrl(remoteUrl)
                            val httpURL = remoteUrl.host
                            httpConnection =
                                URL(newurl).openConnection() as HttpURLConnection
                            // The request URL points at the proxy, so the real host travels in
                            // this header.
                            httpConnection.setRequestProperty("X-Online-Host", httpURL)
                            // 手动跟随重定向，每一跳仍经由 CMWAP 代理请求
                            var code: Int = httpConnection.responseCode
                            while (code in 300..399) {
                                val location = httpConnection.getHeaderField("location")
                                if (TextUtils.isEmpty(location)) {
                                    break
                                }
                                val currentUrl = URL(location)
                                val wapNewUrl = ILNetworkUtils.getCMWapUrl(currentUrl)
                                val currentNewUrl = currentUrl.host
                                httpConnection = URL(wapNewUrl).openConnection() as HttpURLConnection
                                httpConnection.setRequestProperty("X-Online-Host", currentNewUrl)
                                code = httpConnection.responseCode
                            }
                        } else {
                            httpConnection = remoteUrl.openConnection() as HttpURLConnection
                            HttpURLConnection.setFollowRedirects(true)
                        }
                        // Values are in milliseconds: 10 s to connect, 15 s to read.
                        httpConnection.connectTimeout = 10000
                        httpConnection.readTimeout = 15000

                        httpConnection.connect()
                        val inStream = httpConnection.inputStream
                        // thumbKey is the AES key passed to saveFileAES; when it is empty, nothing
                        // is written and the error code is -1.
                        if (TextUtils.isEmpty(getItemInfo().thumbKey)) {
                            notifyError(ILException(-1, "thumbKey is null!"))
                            return@withContext
                        }
                        val file = File(outputFile)
                        LocalProxyUtils.saveFileAES(inStream, getItemInfo().thumbKey, file)
                        saveToGallery(file)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        notifyError(e)
                    }
                }
            } else {
                // A non-success state forwards the repository's own exception.
                notifyError(reqUrlRet.exception)
            }
        }
        setDownloadJob(downloadJob)
    }
}
