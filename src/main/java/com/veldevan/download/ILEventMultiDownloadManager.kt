/*
 * Queues event downloads (images, videos and cloud videos), runs them one at a time, and reports
 * per-item and batch progress to registered listeners. prepareDownload drops items the repository
 * already lists and items already pending. It stamps each remaining item with the account and a
 * starting state, saves the items through EventDatabaseHelper and queues a task from createTask;
 * startTask then polls and executes the head of the queue. Each task reports back through
 * taskListener, whose pause, stop, complete and exception callbacks call checkNextTask and then
 * update currentDownloadList, completedList and errorList. A single multiDownloadListener paired
 * with currentDid receives only events whose item deviceId matches.
 */
package com.veldevan.download

import android.util.Log
import com.veldevan.common.data.mmkv.AppMMKV
import com.veldevan.common.helper.GlobalCoroutine
import com.veldevan.common.utils.ILFilePathUtils
import com.veldevan.download.database.EventDatabaseHelper
import com.veldevan.download.listener.IEventDownloadListener
import com.veldevan.download.listener.IEventMultiDownloadListener
import com.veldevan.download.model.EventItemInfo
import com.veldevan.download.repository.DownloadRepository
import com.veldevan.download.task.CloudVideoDownloadTask
import com.veldevan.download.task.ImageDownloadTask
import com.veldevan.download.task.MultiDownloadTask
import com.veldevan.download.task.VideoDownloadTask
import com.fentaria.loglib.Ilog
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

object ILEventMultiDownloadManager {
    private val TAG = "MultiDownloadManager"
    /**
     * Created on first use through the taskManager getter, which clearLists, startTask,
     * checkNextTask and the removal methods all read.
     */
    private val taskManagerLazy = lazy {
        DownloadTaskQueue()
    }

    /**
     * Per-item listeners, with duplicates rejected on register. Each taskListener callback is
     * forwarded to every one of them through GlobalCoroutine on Dispatchers.Main.
     */
    private val downloadListeners = ArrayList<IEventDownloadListener>()

    /**
     * Scoped listener for the device id held in currentDid. setMultiDownloadListener and
     * removeMultiDownloadListener set and clear the two together.
     */
    internal var multiDownloadListener: IEventMultiDownloadListener? = null
    /**
     * Batch listeners that receive every multiListener event, whatever the device.
     */
    internal val multiDownloadListeners = ArrayList<IEventMultiDownloadListener>()
    internal var currentDid: String? = null
    private val repositoryLazy = lazy { DownloadRepository() }
    //需要下载的文件的准备列表
    internal val currentDownloadList = mutableListOf<EventItemInfo>()

    /**
     * Items whose task has ended. onException adds failures here as well as to errorList, so its
     * size counts both outcomes.
     */
    private val completedList = mutableListOf<EventItemInfo>()
    /**
     * Its size is passed as errCount to onAllComplete.
     */
    private val errorList = mutableListOf<EventItemInfo>()
    /**
     * Set by startTask and cleared by checkNextTask once the queue is empty. notifyItemComplete
     * reads it to tell a finished batch from one still running.
     */
    private val downloading = AtomicBoolean(false)
    /**
     * Last task polled by startTask. cancel and removeTask compare its item to decide whether to
     * stop it.
     */
    private var currentTask: MultiDownloadTask? = null

    /**
     * Receives callbacks from every task built by createTask and turns them into queue advancement
     * and list bookkeeping.
     */
    private val taskListener = object : IEventDownloadListener {
        override fun onPrepare(eventItemInfo: EventItemInfo?) {
            Log.d(TAG, "onPrepare.")
            GlobalCoroutine.run(Dispatchers.Main) {
                downloadListeners.forEach {
                    it.onPrepare(eventItemInfo)
                }
            }
        }

        override fun onStart(eventItemInfo: EventItemInfo?) {
            Log.d(TAG, "onStart.")
            GlobalCoroutine.run(Dispatchers.Main) {
                downloadListeners.forEach {
                    it.onStart(eventItemInfo)
                }
            }
        }

        override fun onPause(eventItemInfo: EventItemInfo?) {
            Ilog.e(TAG, "onPause.")
            GlobalCoroutine.run(Dispatchers.Main) {
                // checkNextTask runs before the bookkeeping, so the next queued task starts at
                // once, or downloading is cleared if nothing is queued.
                checkNextTask()
                eventItemInfo?.let {
                    currentDownloadList.remove(it)
                }
                downloadListeners.forEach {
                    it.onPause(eventItemInfo)
                }
            }
        }

        override fun onStop(eventItemInfo: EventItemInfo?) {
            Ilog.e(TAG, "onStop.")
            GlobalCoroutine.run(Dispatchers.Main) {
                checkNextTask()
                eventItemInfo?.let {
                    currentDownloadList.remove(it)
                }
                downloadListeners.forEach {
                    it.onStop(eventItemInfo)
                }
            }
        }

        override fun onPercent(percent: Int, eventItemInfo: EventItemInfo?) {
            GlobalCoroutine.run(Dispatchers.Main) {
                downloadListeners.forEach {
                    it.onPercent(percent, eventItemInfo)
                }
                // Progress reaches the scoped listener only for the device in currentDid. When
                // currentDid is null, nothing is sent.
                currentDid?.apply {
                    if (eventItemInfo?.deviceId == this) {
                        multiDownloadListener?.onPercent(percent, eventItemInfo)
                    }
                }
            }
        }

        override fun onComplete(eventItemInfo: EventItemInfo?, file: File?) {
            Ilog.i(TAG, "onComplete.")
            GlobalCoroutine.run(Dispatchers.Main) {
                // The queue advances first. If this was the last task, downloading is already
                // false when notifyItemComplete runs, so it reports onAllComplete instead of a
                // partial count.
                checkNextTask()
                eventItemInfo?.let {
                    currentDownloadList.remove(it)
                    completedList.add(it)
                    notifyItemComplete(it)
                    downloadListeners.forEach { listener ->
                        listener.onComplete(eventItemInfo, file)
                    }
                }
            }
        }

        override fun onException(exception: Exception?, eventItemInfo: EventItemInfo?) {
            Ilog.e(TAG, "onException:${exception}, eventInfo:${eventItemInfo}")
            GlobalCoroutine.run(Dispatchers.Main) {
                checkNextTask()
                eventItemInfo?.let {
                    currentDownloadList.remove(it)
                    errorList.add(it)
                    // Failures also go into completedList, so batch progress reaches its total
                    // even when items fail.
                    completedList.add(it)
                    notifyItemComplete(it)
                    downloadListeners.forEach { listener ->
                        listener.onException(exception, eventItemInfo)
                    }
                }
            }
        }
    }

    /**
     * Internal relay that fans batch events out to multiDownloadListeners on the main dispatcher.
     */
    private val multiListener = object : IEventMultiDownloadListener {
        override fun onStart(totalCount: Int) {
            Log.d(TAG, "multi download start.")
            GlobalCoroutine.run(Dispatchers.Main) {
                multiDownloadListeners.forEach {
                    it.onStart(totalCount)
                }
            }
        }

        override fun onPercent(percent: Int, eventItemInfo: EventItemInfo) {
            GlobalCoroutine.run(Dispatchers.Main) {
                multiDownloadListeners.forEach {
                    it.onPercent(percent, eventItemInfo)
                }
            }
        }

        override fun onComplete(eventItemInfo: EventItemInfo, completeCount: Int, totalCount: Int) {
            GlobalCoroutine.run(Dispatchers.Main) {
                multiDownloadListeners.forEach {
                    it.onComplete(eventItemInfo, completeCount, totalCount)
                }
            }
        }

        override fun onAllComplete(errCount: Int) {
            Ilog.e(TAG, "onDone errCount:${errCount}")
            GlobalCoroutine.run(Dispatchers.Main) {
                multiDownloadListeners.forEach {
                    it.onAllComplete(errCount)
                }
            }
        }
    }

    @JvmStatic
    fun registerDownloadListener(downloadListener: IEventDownloadListener) {
        if (!downloadListeners.contains(downloadListener)) {
            downloadListeners.add(downloadListener)
        }
    }

    @JvmStatic
    fun unRegisterDownloadListener(downloadListener: IEventDownloadListener) {
        if (downloadListeners.contains(downloadListener)) {
            downloadListeners.remove(downloadListener)
        }
    }

    @JvmStatic
    fun registerMultiDownloadListener(multiDownloadListener: IEventMultiDownloadListener) {
        if (!multiDownloadListeners.contains(multiDownloadListener)) {
            multiDownloadListeners.add(multiDownloadListener)
        }
    }

    @JvmStatic
    fun unRegisterMultiDownloadListener(multiDownloadListener: IEventMultiDownloadListener) {
        // ArrayList.remove leaves the list unchanged when the listener is absent, so no contains
        // check is needed.
        multiDownloadListeners.remove(multiDownloadListener)
    }

    @JvmStatic
    fun setMultiDownloadListener(did: String, multiDownloadListener: IEventMultiDownloadListener) {
        // Replaces any earlier scoped listener, so only one device id is watched at a time.
        this.multiDownloadListener = multiDownloadListener
        this.currentDid = did
    }

    @JvmStatic
    fun removeMultiDownloadListener() {
        // With no listener set, currentDid is left as it is.
        if (multiDownloadListener == null) {
            return
        }
        multiDownloadListener = null
        currentDid = null
    }

    /**
     * Resets the bookkeeping lists and empties the queue. Both callers run it only when
     * isDownloading is false.
     */
    private fun clearLists(){
        if (currentDownloadList.isNotEmpty()) {
            currentDownloadList.clear()
        }
        if (completedList.isNotEmpty()) {
            completedList.clear()
        }
        if (errorList.isNotEmpty()) {
            errorList.clear()
        }
        if (taskManager.isNotEmpty()) {
            taskManager.clear()
        }
    }

    @JvmStatic
    @Synchronized
    fun prepareDownload(eventInfoList: MutableList<EventItemInfo>) {
        // Lists are reset only between batches. While a batch runs, new items are appended to it.
        if (!isDownloading()){
            clearLists()
        }

        GlobalCoroutine.run {
            // Removes from the caller's list, in place, every item that equals an entry the
            // repository returns.
            repository.getAllEventDownloadList().forEach {
                if (eventInfoList.contains(it)) {
                    eventInfoList.remove(it)
                }
            }
            GlobalCoroutine.run(Dispatchers.Main) {
                // Example: pending [A, B] and request [B, C] leave pending [A, B, C] and request
                // [C], so only C gets a new task.
                if (currentDownloadList.isEmpty()) {
                    currentDownloadList.addAll(eventInfoList)
                } else {
                    val iterator = eventInfoList.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        if (!currentDownloadList.contains(item)) {
                            currentDownloadList.add(item)
                        } else {
                            iterator.remove()
                        }
                    }
                }

                // Returns when nothing new remains, so no batch start is reported and no task is
                // queued.
                if (eventInfoList.isEmpty()) {
                    Ilog.e(TAG, "addDownloadTask downloadList is empty!")
                    return@run
                }

                eventInfoList.forEach {
                    // The account is read from AppMMKV for each item and copied onto it.
                    val account = AppMMKV.getInstance().getString("user_uid_key")
                    it.account = account
                    // Each new item starts with state 1 and percent 0 before its task is queued
                    // and the list is written to the database.
                    it.state = 1
                    it.percent = 0
                    taskManager.addTask(createTask(it))
                }
                EventDatabaseHelper.insertAll(eventInfoList)
                // Reports the queue size after the new tasks are added as the batch total.
                multiListener.onStart(getTaskSize())
                // Starts the queue only when idle. A running batch picks up the new tasks through
                // checkNextTask.
                if (!isDownloading()) {
                    startTask()
                }
            }
        }
    }

    /**
     * Chooses the task class from isVideo and isAli and sets outPath under the download directory
     * first. Ali video gives CloudVideoDownloadTask named from fileName, other video gives
     * VideoDownloadTask named from eventId, non-Ali images give ImageDownloadTask, and Ali images
     * keep the MultiDownloadTask.
     */
    private fun createTask(it: EventItemInfo): MultiDownloadTask {
        var downloadTask: MultiDownloadTask
        if (it.isVideo) {
            if (it.isAli) {
                val imageName = when {
                    // A missing or empty fileName passes an empty name to generateEventFileName.
                    it.fileName.isNullOrEmpty() -> {
                        ""
                    }

                    else -> {
                        val tempName = it.fileName
                        // Ali video names keep the text before the first "_" and add "_video",
                        // e.g. "abc_123" becomes "abc_video"; a name with no "_" keeps the whole
                        // name.
                        tempName.substringBefore("_") + "_video"
                    }
                }
                it.outPath = EventPathHelper.getDownloadDir() + ILFilePathUtils.generateEventFileName(
                    true,
                    it.deviceId,
                    imageName
                )
                downloadTask = CloudVideoDownloadTask(it, taskListener)
            } else {
                it.outPath =
                    EventPathHelper.getDownloadDir() + ILFilePathUtils.generateEventFileName(
                        true,
                        it.deviceId,
                        it.eventId
                    )
                downloadTask = VideoDownloadTask(it, taskListener)
            }
        } else {
            it.outPath = EventPathHelper.getDownloadDir() + ILFilePathUtils.generateEventFileName(
                false,
                it.deviceId,
                it.eventId
            )
            downloadTask = MultiDownloadTask(it, taskListener)
            if (!it.isAli) {
                downloadTask = ImageDownloadTask(it, taskListener)
            }
        }
        return downloadTask
    }

    private val repository get() = repositoryLazy.value

    /**
     * Every caller runs checkNextTask just before this, so isDownloading false here means the
     * queue has drained and this item ends the batch.
     */
    internal fun notifyItemComplete(eventItemInfo: EventItemInfo) {
        //下载完成
        if (!isDownloading()) {
            multiListener.onAllComplete(errorList.size)
            currentDid?.let {
                if (eventItemInfo.deviceId == it) {
                    multiDownloadListener?.apply {
                        // The scoped listener gets its device's finished count with a total of 0,
                        // then its device's failed count as errCount.
                        onComplete(eventItemInfo, completedList.filter {
                            it.deviceId == currentDid
                        }.size, 0)
                        onAllComplete(errorList.filter {
                            it.deviceId == currentDid
                        }.size)
                    }
                }
            }

        } else {
            // Batch-wide counts: completedList.size against finished plus still pending items.
            multiListener.onComplete(eventItemInfo, completedList.size, completedList.size + currentDownloadList.size)
            // Example: with two finished items on this device and one on another, the scoped
            // listener gets 2 and a total of 0.
            currentDid?.let {
                if (eventItemInfo.deviceId == it) {
                    multiDownloadListener?.onComplete(eventItemInfo, completedList.filter {
                        it.deviceId == currentDid
                    }.size, 0)
                }
            }
        }
    }

    private val taskManager get() = taskManagerLazy.value

    /**
     * Called from taskListener after a task ends. It either chains the next task or marks the
     * manager idle.
     */
    internal fun checkNextTask() {
        if (taskManager.isEmpty()) {
            currentTask = null
            downloading.set(false)
        } else {
            startTask()
        }
    }

    private fun startTask() {
        // downloading is set before polling, so it stays true even if the queue turns out empty.
        // Only checkNextTask or removeTask clear it.
        downloading.set(true)
        if (taskManager.isNotEmpty()) {
            currentTask = taskManager.pollTask()
            currentTask?.execute()
        }
    }

    @JvmStatic
    fun isDownloading(): Boolean {
        return downloading.get()
    }

    @JvmStatic
    fun getCurrentDownloadList(): List<EventItemInfo> {
        // Returns the live list itself, so later changes show through to the caller.
        return currentDownloadList
    }

    @JvmStatic
    fun prepareDownload(eventItemInfo: EventItemInfo?): Unit? {
        // Returns null for a null item and Unit otherwise.
        return eventItemInfo?.run {
            prepareDownload(mutableListOf(this))
        }
    }

    /**
     * note 下载，取消后再下载，启动下一个任务，而非结束
     * */
    fun cancel(eventItemInfo: EventItemInfo?) {
        // Stops the running task only when it belongs to this item, removes any queued task for
        // it, and writes state 4 against its outPath. The queue is not advanced here; that happens
        // in taskListener callbacks.
        eventItemInfo?.let {
            if (currentTask?.getItemInfo() == eventItemInfo) {
                currentTask?.stop()
            }
            taskManager.removeTask(eventItemInfo)
            EventDatabaseHelper.updateStateByOutPath(
                it.outPath,
                4
            )
        }
        eventItemInfo?.let {
            currentDownloadList.remove(it)
        }
    }

    fun stop(eventItemInfo: EventItemInfo?) {
        if (eventItemInfo != null) {
            // Any non-null item stops the current task. The queue and the database are left as
            // they are.
            currentTask?.stop()
        }
        eventItemInfo?.let {
            currentDownloadList.remove(it)
        }
    }

    fun restart(eventItemInfo: EventItemInfo) {
        // A fresh task is built, which also resets outPath, and the item is saved on the IO
        // dispatcher. When idle, this item alone starts a new batch. While running, it is added
        // with insertTask, or with addTask if the queue is empty.
        val downloadTask = createTask(eventItemInfo)
        GlobalCoroutine.runOnIO {
            EventDatabaseHelper.insert(eventItemInfo)
        }
        if (!isDownloading()) {
            clearLists()
            currentDownloadList.add(eventItemInfo)
            taskManager.addTask(downloadTask)
            startTask()
        } else {
            currentDownloadList.add(eventItemInfo)
            if (taskManager.isEmpty()) {
                taskManager.addTask(downloadTask)
            } else {
                taskManager.insertTask(downloadTask)
            }

        }
    }

    /**
     * Counts the tasks currently held in the queue.
     */
    fun getTaskSize() = taskManager.count()

    fun removeTask(eventItemInfo: EventItemInfo?) {
        Ilog.e(TAG, "removeTask:${eventItemInfo}")
        // The item leaves currentDownloadList first. Then it is stopped if it is the running task,
        // or otherwise its queue or errorList entry is removed according to its state.
        eventItemInfo?.let {
            currentDownloadList.remove(it)
        }
        eventItemInfo?.let {
            if (currentTask?.getItemInfo() == eventItemInfo) {
                stop(it)
            } else {
                // States 2 and 3 are taken out of the queue. State 6 items only leave errorList. Any
                // other state is taken out of the queue.
                when (it.state) {
                    2, 3 -> {
                        taskManager.removeTask(eventItemInfo)
                    }

                    // failed items are tracked in errorList
                    6 -> {
                        errorList.remove(eventItemInfo)
                    }

                    else -> {
                        taskManager.removeTask(eventItemInfo)
                        // downloading is cleared here only when no task is current, since a
                        // current task's callbacks clear it through checkNextTask.
                        if (taskManager.isEmpty() && currentTask == null) {
                            downloading.set(false)
                        }
                    }
                }
            }
        }

    }

}
