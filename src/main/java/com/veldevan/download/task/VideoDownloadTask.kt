/*
 * Downloads one event video for a device session through the shared VideoDownloadSessionManager,
 * merges the downloaded segment files into one MP4 with FFmpeg, and passes the result to
 * saveToGallery. execute builds a parameter map from the EventItemInfo. downloadToPath checks that
 * map, turns it into a VideoTaskItem and starts the manager with a SessionDownloadListener. That
 * listener turns manager callbacks into calls on listener2, which forwards them to the base task's
 * notify methods and runs a 15-second timeout on a main-looper Handler. currentTask is the state
 * that pause, stop and the timeout all act on, and it is set only inside downloadToPath.
 */
package com.veldevan.download.task

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.ArrayMap
import android.util.Log
import com.veldevan.common.application.BaseApp
import com.veldevan.common.exception.ILException
import com.veldevan.common.utils.ILFilePathUtils
import com.veldevan.common.utils.ILFileUtils
import com.veldevan.common.utils.ILThreadPool
import com.veldevan.download.EventPathHelper
import com.veldevan.download.listener.IEventDownloadListener
import com.veldevan.download.model.EventItemInfo
import com.veldevan.media.player.imicloud.VideoDownloadSessionManager
import com.veldevan.media.player.imicloud.cache.listener.IDownloadListener
import com.veldevan.media.player.imicloud.cache.model.VideoTaskItem
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils
import com.veldevan.media.player.imicloud.cache.utils.StorageUtils
import com.fentaria.loglib.Ilog
import io.microshow.rxffmpeg.RxFFmpegCommandSupport
import io.microshow.rxffmpeg.RxFFmpegInvoke
import java.io.File
import java.text.MessageFormat
import java.util.ArrayList
import java.util.HashMap

/**
 * Registers its SessionDownloadListener as the session manager's global download listener each
 * time a download starts.
 */
class VideoDownloadTask(
    downloadInfo: EventItemInfo,
    downloadListener: IEventDownloadListener?
) : MultiDownloadTask(
    downloadInfo, downloadListener
) {
    /**
     * Stays null until downloadToPath builds the item, so pause or stop before that reaches only
     * the base task state.
     */
    private var currentTask: VideoTaskItem? = null

    init {
        // The inherited outputFile is later passed to downloadToPath as fileName, where it is
        // logged.
        outputFile = downloadInfo.outPath
    }

    override fun execute() {
        // The token is empty and the limit is 1; downloadToPath replaces the limit only when it is
        // 0, so 1 is passed on unchanged.
        val videoSessionInfo: MutableMap<String, Any?> = ArrayMap()
        videoSessionInfo["productKey"] = getEventItemInfo().productKey
        videoSessionInfo["deviceId"] = getEventItemInfo().deviceId
        videoSessionInfo["startTime"] = getEventItemInfo().startTime
        videoSessionInfo["endTime"] = getEventItemInfo().endTime
        videoSessionInfo["token"] = ""
        videoSessionInfo["limit"] = 1
        videoSessionInfo["sessionId"] = getEventItemInfo().sessionId
        downloadToPath(videoSessionInfo, outputFile)
    }

    /**
     * Only forwards to the manager; listener2.onPause just logs, so no notify call follows a
     * pause.
     */
    override fun pause() {
        currentTask?.let {
            getSessionManager().pauseDownloadTask(it)
        }
    }

    override fun stop() {
        // The flag is set before the manager task is stopped and deleted, and notifyStopped runs
        // even when no task exists yet.
        cancelled.set(true)
        currentTask?.let {
            getSessionManager().stopDownloadTask(it)
            getSessionManager().deleteVideoTask(it)
        }
        notifyStopped()
    }

    private fun downloadToPath(videoSessionInfo: Map<String, Any?>, fileName: String) {
        Log.d(TAG, "downloadToPath fileName$fileName")
        // Clears the result of any earlier run before a new download begins.
        deleteOutputFile()
        val deviceId = videoSessionInfo["deviceId"] as String?
        val productKey = videoSessionInfo["productKey"] as String?
        var limit: Int
        val inputData: MutableMap<String, Any?> = HashMap()
        var sessionId: String? = null
        try {
            // These casts throw if a value is missing or has another type, and the catch below
            // then reports a params error.
            val startTime = videoSessionInfo["startTime"] as Long
            val endTime = videoSessionInfo["endTime"] as Long
            val token = videoSessionInfo["token"] as String?
            sessionId = videoSessionInfo["sessionId"] as String?
            val intelligentTypeList: List<String?> = ArrayList()
            // Returning here means no VideoTaskItem is built and the manager is never started.
            if (productKey.isNullOrEmpty()
                || sessionId.isNullOrEmpty()
                || deviceId.isNullOrEmpty()
            ) {
                notifyError(ILException(-1, "productKey || sessionId ||deviceId is null!"))
                return
            }
            if (startTime <= 0
                || endTime <= 0
            ) {
                notifyError(ILException(-1, "startTime or endTime  is null!"))
                return
            }
            // A limit of 0 selects the default of 20; the value 1 from execute is kept.
            limit = videoSessionInfo["limit"] as Int
            if (limit == 0) {
                limit = 20
            }
            inputData["productKey"] = productKey
            inputData["deviceId"] = deviceId
            inputData["startTime"] = startTime
            inputData["endTime"] = endTime
            inputData["token"] = token
            inputData["limit"] = limit
            inputData["sessionId"] = sessionId
            inputData["intelligentTypeList"] = intelligentTypeList
        } catch (e: Exception) {
            e.printStackTrace()
            notifyError(Exception("imi video download params error."))
        }
        val url =
            MessageFormat.format("https://local/video/{0}/{1}.imisv", deviceId, sessionId)
        this.currentTask = VideoTaskItem(url, inputData, 1)
        currentTask!!.inputData = inputData
        // mkdir creates only the last directory level of the cache path.
        val path = StorageUtils.getVideoCacheDir(BaseApp.getContext());
        if (!path.exists()) {
            path.mkdir()
        }
        // Wraps listener2, so every manager callback comes back into this task through listener2.
        val downloadListener =
            SessionDownloadListener(this.listener2, getEventItemInfo())

        getSessionManager().setGlobalDownloadListener(downloadListener)
        getSessionManager().startDownload(currentTask, null)
    }

    private fun getSessionManager(): VideoDownloadSessionManager = sessionManagerLazy.value

    /**
     * The singleton is looked up on first use rather than when the task is built.
     */
    private val sessionManagerLazy: Lazy<VideoDownloadSessionManager> =
        lazy(::sessionManagerFactory)

    private fun sessionManagerFactory(): VideoDownloadSessionManager {
        return VideoDownloadSessionManager.getInstance()
    }

    // Stops the task when no progress arrives within the timeout after start
    private val handler: Handler = Handler(Looper.getMainLooper()) { message: Message ->
        if (message.what == MSG_TIMEOUT) {
            // A local copy makes the null check and both manager calls use the same item.
            val currentTask = this.currentTask
            if (currentTask != null) {
                getSessionManager().stopDownloadTask(currentTask)
                getSessionManager().deleteVideoTask(currentTask)
            }
            notifyError(ILException(-1, "download timeout!"))
        }
        // Returning false lets the Handler's own handleMessage run too, and that method does
        // nothing here.
        false
    }

    private fun getHandler(): Handler {
        return handler
    }

    /**
     * Every callback except onPause and onPrepare removes the pending MSG_TIMEOUT. The message is
     * posted only in onStart, so the timeout can fire only if none of those callbacks arrives
     * within 15 seconds of the start.
     */
    private val listener2: IEventDownloadListener = object : IEventDownloadListener {

        override fun onStart(eventItemInfo: EventItemInfo?) {
            Log.d(TAG, "download start.")
            notifyStarted()
            // 15 * 1000 gives a delay of 15000 ms.
            getHandler().sendEmptyMessageDelayed(MSG_TIMEOUT, 15 * 1000.toLong())
        }

        override fun onPause(eventItemInfo: EventItemInfo?) {
            Log.d(TAG, "onPause.")
        }

        override fun onStop(eventItemInfo: EventItemInfo?) {
            getHandler().removeMessages(MSG_TIMEOUT)
            // A stop from the manager or from FFmpeg is reported as an error, not through
            // notifyStopped.
            notifyError(ILException(-1, "download cancel."))
        }

        override fun onPercent(percent: Int, eventItemInfo: EventItemInfo?) {
            getHandler().removeMessages(MSG_TIMEOUT)
            updateProgress(percent)
        }

        override fun onPrepare(eventItemInfo: EventItemInfo?) {
            Log.d(TAG, "onPrepare.")
        }

        override fun onComplete(eventItemInfo: EventItemInfo?, file: File?) {
            Log.d(TAG, "download onComplete file path: ${file?.absolutePath}")
            getHandler().removeMessages(MSG_TIMEOUT)
            // file is the merged MP4 in the cache folder, passed on by ConcatListener.onFinish.
            saveToGallery(file)
        }

        override fun onException(exception: Exception?, eventItemInfo: EventItemInfo?) {
            getHandler().removeMessages(MSG_TIMEOUT)
            notifyError(exception)
        }

    }


    /**
     * Compares names as plain strings, character by character, so "a10" sorts before "a2".
     */
    private class FileNameComparator : Comparator<File> {
        override fun compare(f1: File, f2: File): Int {
            return compareValues(f1.name, f2.name)
        }
    }

    private class SessionDownloadListener(
        private val listener: IEventDownloadListener,
        private val eventItemInfo: EventItemInfo,
    ) :
        IDownloadListener {

        /**
         * Keeps a repeated onDownloadSuccess from starting a second merge; onDownloadStart resets
         * it.
         */
        private var mergeStarted = false

        class ConcatListener(
            private val outFile: File, private val owner: SessionDownloadListener,
        ) : RxFFmpegInvoke.IFFmpegListener {
            override fun onFinish() {
                Log.d(TAG, " concatMP4 onFinish ")
                // The copy target is EventPathHelper.getPath() joined to the file name by plain
                // string concatenation, while onComplete still receives the file in the cache
                // folder.
                ILFileUtils.copyFile(outFile.absolutePath, EventPathHelper.getPath() + outFile.name)
                owner.listener.onComplete(null, outFile)
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                Log.d(TAG, " concatMP4  onProgress  progress  $progress progressTime $progressTime")
            }

            override fun onCancel() {
                Ilog.i(TAG, " concatMP4  onCancel  ")
                owner.listener.onStop(null)
            }

            override fun onError(message: String) {
                Ilog.i(TAG, " concatMP4  onError  $message")
                owner.listener.onException(Exception(message), null)
            }
        }

        override fun onDownloadDefault(item: VideoTaskItem) {
            Log.d(TAG, "onDownloadDefault: " + item.url)

        }

        override fun onDownloadError(item: VideoTaskItem) {
            Log.d(TAG, "  onDownloadError: " + item.url)
            // Unregisters itself as the global listener before it reports the error.
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null)
            listener.onException(Exception("onDownloadError"), null)
        }

        override fun onDownloadPause(item: VideoTaskItem) {
            Log.d(TAG, "  onDownloadPause: " + item.url)

        }

        override fun onDownloadPending(item: VideoTaskItem) {
            Log.d(TAG, "onDownloadPending: " + item.url)

        }

        override fun onDownloadPrepare(item: VideoTaskItem) {
            Log.d(TAG, "onDownloadPrepare: " + item.url)
        }

        override fun onDownloadProgress(item: VideoTaskItem) {
            Log.d(TAG, "onDownloadProgress: $item")
            // toInt drops any fraction, so a percent of 42.9 is reported as 42.
            listener.onPercent(item.percent.toInt(), null)
        }

        override fun onDownloadProxyForbidden(item: VideoTaskItem) {
            Log.d(TAG, "  onDownloadForbidden: " + item.url)
            // Unlike onDownloadError, this leaves the global listener registered.
            listener.onException((Exception("forbidden url: " + item.url)), null)
        }

        override fun onDownloadProxyReady(item: VideoTaskItem) {
            Log.d(TAG, "onDownloadProxyReady: ${item.proxyUrl}")
        }

        override fun onDownloadSpeed(item: VideoTaskItem) {
        }

        override fun onDownloadStart(item: VideoTaskItem) {
            Log.d(TAG, "onDownloadStart: " + item.url)
            // The reset lets a restarted download run the merge again.
            mergeStarted = false
            listener.onStart(null)
        }

        override fun onDownloadSuccess(item: VideoTaskItem) {
            if (mergeStarted) {
                Log.e(TAG, " 已经回调了下载完成")
                return
            }
            mergeStarted = true
            Ilog.d(TAG, "  onDownloadSuccess: " + item.url)
            // The listener is unregistered before the merge is submitted, so the merge result
            // comes only through ConcatListener.
            VideoDownloadSessionManager.getInstance().setGlobalDownloadListener(null)
            // The directory scan and the FFmpeg merge run on the thread pool rather than on the
            // calling thread.
            ILThreadPool.DefaultThreadPool.getInstance().submit(Runnable {
                // The folder name is the MD5 of the URL built in downloadToPath, inside the
                // manager's cacheFilePath.
                val saveName = LocalProxyUtils.computeMD5(item.url)
                val cacheFilePath = VideoDownloadSessionManager.getInstance().cacheFilePath
                val fileDirectory = File(cacheFilePath, saveName)
                Ilog.i(TAG, " cacheFilePath" + cacheFilePath + " saveName: " + saveName)
                //搜索所有的切片文件
                val videoFileList =
                    fileDirectory.listFiles { file: File ->
                        Log.d(TAG, "onDownloadSuccess listFiles" + file)
                        // Only files whose name contains "seg_converter" are merged, sorted by
                        // FileNameComparator.
                        file.name.contains("seg_converter")
                    }!!.toList().sortedWith(FileNameComparator())
                Log.d(TAG, "onDownloadSuccess videoFileList size " + videoFileList.size)
                // No matching segments is reported through onException and no merge runs.
                if (videoFileList.isEmpty()) {
                    Ilog.e(TAG, "未找到合成视频文件")
                    listener.onException(Exception("未找到合成视频文件"), null)
                } else {

                    val saveFileName = ILFilePathUtils.generateEventFileName(
                        true, eventItemInfo.deviceId, eventItemInfo.sessionId
                    )

                    val concatOutFile = File(fileDirectory, saveFileName)
                    // Removes an earlier merged file so FFmpeg writes a new one; the result of
                    // delete is only logged.
                    val delete = concatOutFile.delete()
                    Ilog.i(
                        TAG,
                        "onDownloadSuccess concatOutFile.exists()   " + concatOutFile.exists() + " cacheFilePath.length() > 0 " + (cacheFilePath.length > 0) + "  concatOutFile.delete(); " + delete
                    )
                    // concatOutFile is both the command's target and the file that ConcatListener
                    // copies and reports when it finishes.
                    val outFile = RxFFmpegCommandSupport.concatMP4(
                        videoFileList,
                        fileDirectory,
                        concatOutFile,
                        true
                    )
                    RxFFmpegInvoke.getInstance().runCommand(
                        outFile,
                        ConcatListener(concatOutFile, this)
                    )

                }
            })
        }

    }

    companion object {

        const val TAG = "IMIVideoDownloadTask"

        /**
         * The same what-code is used when the timeout is posted and when it is removed.
         */
        const val MSG_TIMEOUT = 1001
    }
}
