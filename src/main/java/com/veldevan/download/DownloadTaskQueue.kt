/*
 * A LinkedList guarded by the instance monitor. Every method is @Synchronized on the same queue,
 * so single calls are atomic. A sequence such as isNotEmpty followed by pollTask can still see
 * another thread's change in between.
 */
package com.veldevan.download

import com.veldevan.download.model.EventItemInfo
import com.veldevan.download.task.MultiDownloadTask
import java.util.LinkedList

/**
 * The waiting line of event download tasks: [addTask] queues at the end, [insertTask] puts a
 * restarted task first, [pollTask] takes the next one out. Every call is synchronized, the
 * manager reaches it from the main thread and from coroutines.
 */
class DownloadTaskQueue {

    private val tasks = LinkedList<MultiDownloadTask>()

    @Synchronized
    fun addTask(task: MultiDownloadTask) {
        tasks.addLast(task)
    }

    @Synchronized
    fun insertTask(task: MultiDownloadTask) {
        tasks.addFirst(task)
    }

    @Synchronized
    fun pollTask(): MultiDownloadTask? {
        // Returns null when the queue is empty.
        return tasks.pollFirst()
    }

    /**
     * Removes every queued task of this event (EventItemInfo.equals decides), running or not.
     */
    @Synchronized
    fun removeTask(eventItemInfo: EventItemInfo?): Boolean {
        if (eventItemInfo == null) {
            return false
        }
        // Kotlin == calls equals, so a task whose info is null never matches. The result is true
        // when at least one task was removed.
        return tasks.removeAll { it.getItemInfo() == eventItemInfo }
    }

    @Synchronized
    fun count(): Int = tasks.size

    @Synchronized
    fun isEmpty(): Boolean = tasks.isEmpty()

    @Synchronized
    fun isNotEmpty(): Boolean = tasks.isNotEmpty()

    @Synchronized
    fun clear() {
        tasks.clear()
    }
}
