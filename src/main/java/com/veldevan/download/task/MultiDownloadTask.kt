/*
 * Downloads one event item's picture or video over HTTP into its output path and reports each
 * state change to an optional listener and to the event database. execute() removes any old output
 * file, then startDownload2() streams the response on an IO coroutine and feeds updateProgress()
 * after every 1 KB chunk. When the whole body has been read, the file is copied into device
 * storage, registered with the media store, and its database row is deleted. pause() cancels the
 * job and records state 4. stop() also sets the shared cancelled flag, which mutes later start,
 * progress and error reports, and deletes the partial file once the job has finished.
 */
package com.veldevan.download.task

import android.os.Build
import com.veldevan.common.application.BaseApp
import com.veldevan.common.utils.ILFilePathUtils
import com.veldevan.common.utils.ILFileUtils
import com.veldevan.common.utils.ILMediaStoreUtil
import com.veldevan.download.EventPathHelper
import com.veldevan.download.database.EventDatabaseHelper
import com.veldevan.download.listener.IDownloadTask
import com.veldevan.download.listener.IEventDownloadListener
import com.veldevan.download.model.EventItemInfo
import com.veldevan.download.repository.DownloadRepository
import com.fentaria.loglib.Ilog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

open class MultiDownloadTask(eventItemInfo: EventItemInfo, private val listener: IEventDownloadListener?) : IDownloadTask {
    companion object {
        const val LOG_TAG = "MultiDownloadTask"
        const val EVENT_COROUTINE_NAME = "EventDownload"
    }

    private val itemInfo: EventItemInfo = eventItemInfo
    private var downloadJob: Job? = null
    protected var outputFile: String by Delegates.notNull()
    protected var url: String by Delegates.notNull()
    protected val repository: DownloadRepository by lazy { DownloadRepository() }
    /**
     * Only stop() sets this flag and nothing in this class resets it, so a stopped task stays
     * silent from then on.
     */
    protected val cancelled: AtomicBoolean = AtomicBoolean(false)
    /**
     * The SupervisorJob lets a failing child, such as a gallery save, fail without cancelling the
     * scope, so later launches like stop's cancel-and-join still run.
     */
    private val scope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + CoroutineName(EVENT_COROUTINE_NAME) + ExceptionLogHandler())
    }
    /**
     * Starting at -1 means the first real percent, even 0, always differs and gets reported.
     */
    private var lastPercent = -1

    /**
     * Both notNull delegates must be assigned here; reading either one before assignment throws
     * IllegalStateException.
     */
    init {
        val file = File(EventPathHelper.getDownloadDir())
        if (!file.exists()) {
            file.mkdirs()
        }
        outputFile = eventItemInfo.outPath
        url = eventItemInfo.pictureUrl
    }

    private class ExceptionLogHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Ilog.e(LOG_TAG, "download:$exception")
        }
    }

    protected fun deleteOutputFile() {
        val trimmedFile = File(outputFile)
        if (trimmedFile.exists()) {
            trimmedFile.delete()
        }
    }

    fun startDownload2() {
        notifyStarted()
        downloadJob = scope.launch(Dispatchers.IO) {
            var fileOutputStream: FileOutputStream? = null
            var bufferedInputStream: BufferedInputStream? = null
            try {
                val url = URL(this@MultiDownloadTask.url)
                val urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.connect()
                var fileSize = 0L
                // contentLengthLong needs API 24 or later; on older devices fileSize stays 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileSize = urlConnection.contentLengthLong
                }
                bufferedInputStream = BufferedInputStream(urlConnection.inputStream)
                fileOutputStream = FileOutputStream(outputFile)
                val buffer = ByteArray(1024)
                var total = 0L
                var bytesRead = 0
                // isActive and the cancelled flag are checked before every read, so pause() or
                // stop() ends the loop at the next chunk boundary.
                while (isActive && !cancelled.get() && bufferedInputStream.read(buffer, 0, buffer.size).also { bytesRead = it } != -1) {
                    total += bytesRead.toLong()
                    fileOutputStream.write(buffer, 0, bytesRead)
                    // Example: 512 of 2048 bytes gives 25. An unknown length of -1 makes the
                    // result negative, and updateProgress then skips reporting it.
                    val percent = ((total.toDouble() / fileSize) * 100).toInt()
                    updateProgress(percent)
                }
                // A paused (cancelled) job leaves only a partial file behind
                if (isActive && !cancelled.get()) {
                    val file = File(outputFile)
                    saveToGallery(file)
                }
            } catch (e: Exception) {
                // Connection, stream and file errors all end up here; notifyError reports nothing
                // once stop() has set the flag.
                notifyError(e)
            } finally {
                // The streams are flushed and closed even after an exception or cancellation,
                // before stop's cancelAndJoin returns.
                fileOutputStream?.flush()
                fileOutputStream?.close()
                bufferedInputStream?.close()
            }
        }
    }

    protected fun updateProgress(percent: Int) {
        if (cancelled.get()) {
            return
        }
        // state 3: downloading
        itemInfo.state = 3
        itemInfo.percent = percent
        // State and percent are stored before this check, so itemInfo stays current even when a
        // repeated or negative percent is not passed to the listener or the database.
        if (percent < 0 || lastPercent == percent) {
            return
        }
        lastPercent = percent
        listener?.let {
            itemInfo.state = 3
            it.onPercent(percent, itemInfo)
        }
        EventDatabaseHelper.updateStateByOutPath(itemInfo.outPath, 3)
    }

    open fun getEventItemInfo(): EventItemInfo {
        return itemInfo
    }

    fun getItemInfo(): EventItemInfo {
        return itemInfo
    }

    /**
     * Deleting first makes sure FileOutputStream writes a fresh file instead of sitting next to
     * stale data.
     */
    override fun execute() {
        deleteOutputFile()
        startDownload2()
    }

    protected fun setDownloadJob(job: Job?) {
        this.downloadJob = job
    }

    protected fun getDownloadJob(): Job? = downloadJob


    /**
     * Unlike the other notify methods, this one ignores the cancelled flag.
     */
    protected fun notifyPaused() {
        // state 4: paused
        EventDatabaseHelper.updateStateByOutPath(itemInfo.outPath, 4)
        if (listener != null) {
            itemInfo.state = 4
            listener.onPause(itemInfo)
        }
    }

    protected fun notifyStarted() {
        if (cancelled.get()) {
            return
        }
        // state 2: started
        EventDatabaseHelper.updateStateByOutPath(itemInfo.outPath, 2)
        if (listener != null) {
            itemInfo.state = 2
            listener.onStart(itemInfo)
        }
    }

    /**
     * The job is cancelled without being joined, so the loop may still write one chunk after state
     * 4 is recorded. The partial file is kept.
     */
    override fun pause() {
        Ilog.e(LOG_TAG, "pause.")
        downloadJob?.cancel()
        notifyPaused()
    }

    protected fun notifyStopped() {
        EventDatabaseHelper.updateStateByOutPath(itemInfo.outPath, 4)
        if (listener != null) {
            itemInfo.state = 4
            listener.onStop(itemInfo)
        }
        File(outputFile).delete()
    }

    /**
     * The flag is set before cancelling so that in-flight progress and error reports are
     * suppressed. The file is deleted only after the download coroutine has closed its streams.
     */
    override fun stop() {
        Ilog.e(LOG_TAG, "stop.")
        cancelled.set(true)
        scope.launch {
            downloadJob?.cancelAndJoin()
            notifyStopped()
        }
    }

    /**
     * This runs as a separate coroutine in the scope without an IO dispatcher. A ".mp4" suffix
     * selects video handling.
     */
    protected fun saveToGallery(outputFile: File?) {
        scope.launch {
            try {
                outputFile?.let {
                    val isVideo = it.name.endsWith(".mp4")
                    val deviceStorageDir = ILFilePathUtils.getExternalDir(getItemInfo().deviceId)
                    val fileName = ILFilePathUtils.generateFileName(isVideo)
                    val filePath = deviceStorageDir + fileName
                    ILFileUtils.copyFile(it.absolutePath, filePath)
                    ILMediaStoreUtil.insertFile(BaseApp.getContext(), it.absolutePath, getItemInfo().deviceId, fileName, isVideo)
                    // The copy and media-store insert have already happened by this point; a stop
                    // only deletes the downloaded file and leaves the database row in place.
                    if (cancelled.get()) {
                        File(this@MultiDownloadTask.outputFile).delete()
                        return@launch
                    }
                    // state 5: complete
                    listener?.onComplete(getItemInfo().also { info -> info.state = 5 }, it)
                }
                // The row is removed even when outputFile is null, and the coroutine waits until
                // the delete finishes.
                val deleteJob = EventDatabaseHelper.deleteByOutPath(getItemInfo().outPath)
                deleteJob.join()
            } catch (e: Exception) {
                e.printStackTrace()
                notifyError(e)
            }
        }
    }

    /**
     * State 6 is written to the database before the listener is called, matching the order used in
     * notifyStarted and notifyPaused.
     */
    protected fun notifyError(e: Exception?) {
        if (cancelled.get()) {
            return
        }
        // state 6: failed
        EventDatabaseHelper.updateStateByOutPath(itemInfo.outPath, 6)
        if (listener != null) {
            itemInfo.state = 6
            listener.onException(e, itemInfo)
        }
    }

    fun getListener(): IEventDownloadListener? {
        return listener
    }
}
