/*
 * Tracks activities in a stack of weak references, plus a separately set current activity that the
 * stack never updates. Callers push entries, remove them by instance or by index, and ask for live
 * activities to be finished. Cleared references keep their slot until removed, so indexes count
 * them too. removeToTop and removeAll only finish activities and leave their entries in place,
 * whereas finishActivity(cls) removes the entry before finishing.
 */
package com.veldevan.kt.utils

import android.app.Activity

import java.lang.ref.WeakReference
import java.util.Stack

import kotlin.jvm.JvmStatic

object ActivityStackUtil {
    /**
     * Weak references let finished activities be collected; a cleared entry returns null from
     * get().
     */
    private val activities = Stack<WeakReference<Activity>>()

    /**
     * Volatile so a value set on one thread is seen by readers on other threads.
     */
    @Volatile
    private var currentActivity: WeakReference<Activity>? = null

    //返回的当前 Activity 可能为空。
    @JvmStatic
    fun getCurrentActivity(): Activity? {
        return currentActivity?.get()
    }

    @JvmStatic
    fun setCurrentActivity(task: WeakReference<Activity>?) {
        currentActivity = task
    }


    @JvmStatic
    fun pushTask(task: WeakReference<Activity>?) {
        activities.push(task)

    }


    @JvmStatic
    fun removeTask(task: Activity?) {
        for ((i, activityWeakReference) in activities.withIndex()) {
            // With a null task, this matches the first entry whose referent has been cleared,
            // because null == null.
            if (task == activityWeakReference.get()) {
                activities.removeAt(i)
                return
            }
        }
    }


    @JvmStatic
    fun removeTask(taskIndex: Int) {
        // An index at or past the size is ignored.
        if (activities.size > taskIndex) {
            activities.removeAt(taskIndex)
        }
    }

    @JvmStatic
    fun removeToTop() {
        val end = activities.size - 1
        // Stops at index 1, so the bottom activity survives; with size 3, only indexes 2 and 1 are
        // finished.
        for (i in end downTo 1) {
            val activity = activities[i].get()
            if (null != activity && !activity.isFinishing) {
                activity.finish()
            }
        }
    }

    @JvmStatic
    fun removeAll() {
        // Unlike removeToTop, this also finishes the bottom entry.
        for (activityWeakReference in activities) {
            val activity = activityWeakReference.get()
            if (null != activity && !activity.isFinishing) {
                activity.finish()
            }
        }
    }

    @JvmStatic
    fun isActivityInStack(containName: String): Boolean {
        // Searches from the top, and a substring is enough: "Main" matches "ui.MainActivity".
        for (i in activities.size - 1 downTo 0) {
            val activity = activities[i].get()
            if (null != activity && activity.localClassName.contains(containName)) {
                return true
            }
        }
        return false
    }
    @JvmStatic
    fun finishActivity(cls: Class<*>){
        for (activity in activities) {
            val item = activity.get()
            // Exact class equality, so subclasses do not match; only the first match from the
            // bottom is finished.
            if (item?.javaClass==cls) {
                finishActivity(activity.get())
                break
            }
        }
    }
    /**
     * Removes the entry first, so the stack no longer lists the activity by the time finish() is
     * called.
     */
    private fun finishActivity(activity: Activity?) {
        if (null != activity) {
            for ((i, activityWeakReference) in activities.withIndex()) {
                if (activityWeakReference.get() == activity) {
                    activities.removeAt(i)
                    activity.finish()
                    return
                }
            }
        }
    }

}
