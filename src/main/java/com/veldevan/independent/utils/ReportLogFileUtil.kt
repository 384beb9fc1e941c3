/*
 * Finds the app's log file and uploads it. getAppLogFile takes the first entry listed in the Ilog
 * log directory, and getAppFileContent reads that file into one string. report first asks
 * IMIServerFeedbackApi.getLogServer for an upload URI and a path. Then, on an IO coroutine, it
 * copies the log into the disk cache, appends a logcat dump and uploads the copy. After the upload
 * it deletes the copy and gives the server's path, or the error, to the caller.
 */
package com.veldevan.independent.utils

import android.text.TextUtils
import com.veldevan.common.application.BaseApp
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.helper.GlobalCoroutine
import com.veldevan.common.utils.ILFileUtils
import com.veldevan.common.utils.ILJsonUtils
import com.veldevan.independent.iot.api.req.IMIServerFeedbackApi
import com.veldevan.kt.utils.FileUtil
import com.fentaria.loglib.Ilog
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader

object ReportLogFileUtil {

    @JvmStatic
    fun getAppFileContent(): String {
        val fileBuilder = StringBuilder()
        try {
            // Lines are joined with no separator, so line breaks are lost. A null file gives an
            // empty result.
            val br = BufferedReader(FileReader(getAppLogFile() ?: return fileBuilder.toString()))
            var line: String?
            while (br.readLine().also { line = it } != null) {
                fileBuilder.append(line)
            }
            br.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return fileBuilder.toString()
    }

    /**
     * 获取应用日志文件
     */
    @JvmStatic
    fun getAppLogFile(): File? {
        // listFiles() is null when the directory is missing or unreadable and empty when it holds
        // no files, and both cases give null.
        val listFiles = File(Ilog.getLogDirPath()).listFiles() ?: return null
        if (listFiles.isEmpty()) {
            return null
        }
        // File.listFiles gives no order, so with several files the one returned is whichever is
        // listed first.
        val strFileName =
            if (listFiles.isNotEmpty()) listFiles[0].toString() else ""
        // 应用日志文件路径
        return if (TextUtils.isEmpty(strFileName)) null else File(strFileName)
    }

    /**
     * 上报日志
     */
    @JvmStatic
    fun report(callback: ILCallback<String>?) {
        IMIServerFeedbackApi.getInstance().getLogServer("", object :
            ILCallback<String?> {
            override fun onFailed(e: ILException) {
                Ilog.e(TAG, "getLogServer exception :$e")
                callback?.onFailed(e)
            }

            override fun onSuccess(result: String?) {
                Ilog.d(TAG, "uploadLog success:$result")
                val uploadUrl = ILJsonUtils.parseResultString(result, "uploadUri")
                val path = ILJsonUtils.parseResultString(result, "path")
                // An empty uploadUri fails with code -10000 before any file work.
                if (TextUtils.isEmpty(uploadUrl)) {
                    callback?.onFailed(ILException(-10000, "upload uri is required."))
                    return
                }
                val appLogFile = getAppLogFile()
                if (appLogFile == null) {
                    callback?.onFailed(
                        ILException(
                            -1,
                            "logFileList null,log not found"
                        )
                    )
                    return
                }
                // Copying the file, reading logcat and writing all run off the main thread here.
                GlobalCoroutine.runOnIO {
                    // For example, a log named app.log is copied to <cache dir>/upload/app.log,
                    // and only the copy gets the logcat text, so the original log stays unchanged.
                    val targetPath = ILFileUtils.getDiskCacheDir(
                        BaseApp.getContext()
                    ) + File.separator + "upload" + File.separator + appLogFile.name
                    ILFileUtils.copyFile(appLogFile.absolutePath, targetPath)
                    // logcat 日志添加
                    val adbLogBuilder = StringBuilder()
                    try {
                        // logcat -d dumps the current buffer and exits, so the read loop ends.
                        val process = Runtime.getRuntime().exec("logcat -d")
                        BufferedReader(InputStreamReader(process.inputStream)).use { bufferedReader ->
                            // 上报防止太大，超过某个大小的话进行缩减
                            var adbLine: String? = null
                            while (bufferedReader.readLine().also { adbLine = it } != null) {
                                // Once the text passes ADB_LOG_SIZE (10,485,760 chars), only its
                                // second half is kept. At 10,485,761 chars, the substring from
                                // index 5,242,880 keeps the last 5,242,881. The check runs before
                                // each append, so the text can exceed the limit by one line.
                                if (adbLogBuilder.length > ADB_LOG_SIZE) {
                                    val adbLogSubString =
                                        adbLogBuilder.substring(adbLogBuilder.length / 2)
                                    adbLogBuilder.setLength(0)
                                    adbLogBuilder.append(adbLogSubString)
                                }
                                adbLogBuilder.append(adbLine)
                                    .append("\n")
                            }
                        }
                    } catch (e: Exception) {
                        Ilog.e(TAG, "upload adb log exception:$e")
                    }
                    Ilog.i(TAG, "upload adb log success len :" + adbLogBuilder.length)
                    val file = File(targetPath)
                    // The marker line separates the copied log from the logcat text.
                    file.appendText("IMI adb log start!\n$adbLogBuilder")
                    IMIServerFeedbackApi.getInstance().uploadFile(
                        uploadUrl,
                        file,
                        object : ILCallback<Any> {
                            override fun onFailed(e: ILException) {
                                Ilog.e(TAG, "uploadFile exception :$e")
                                callback?.onFailed(e)
                                FileUtil.deleteFile(file.path)
                            }

                            override fun onSuccess(result: Any?) {
                                // Success hands back the path from getLogServer, not the upload
                                // URI. The cached copy is deleted on both outcomes.
                                callback?.onSuccess(path)
                                FileUtil.deleteFile(file.path)
                            }
                        }
                    )
                }
            }
        })

    }

}
