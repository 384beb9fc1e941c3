/*
 * Extension helpers for views: typed and lazy view lookup on Activity, View, Dialog and IRootView,
 * visibility checks and setters, layout-size and padding setters, bitmap capture, and two click
 * wrappers. setDoubleClickListener fires on a second click within doubleClickTimeLimit.
 * setOnThrottleClick hands its block to ThrottleClickListener, with clickEffectiveTime as the
 * default interval.
 */
package com.veldevan.kt.ext

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.view.View

import com.veldevan.kt.base.IRootView
import com.veldevan.kt.utils.viewToBitmap

import java.util.concurrent.TimeUnit

/**
 * 内部按钮两次点击的有效时长
 */
const val clickEffectiveTime = 500L
/**
 * Two clicks count as a double click only when they are less than this many milliseconds apart.
 */
const val doubleClickTimeLimit = 300L

inline fun <T : View> Activity.bind(id: Int): T = findViewById<T>(id) as T

/**
 * The lookup runs on first access of the delegate, so it can be declared as a property before
 * setContentView; the result is then cached.
 */
inline fun <T : View> Activity.id(id: Int) = lazy { findViewById<T>(id) }

/**
 * 判断控件，View、TextView是否显示
 */
fun View.isGone(): Boolean = visibility == View.GONE

fun View.isInvisible(): Boolean = visibility == View.INVISIBLE

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** The same check as a property (view.isVisible); its JVM name keeps it apart from isVisible(). */
val View.isVisible: Boolean
    @JvmName("isVisibleProperty") get() = visibility == View.VISIBLE

fun View.setDoubleClickListener(listener: () -> Unit) {
    // Each call keeps its own lastClickTime in the closure, and starting at 0 means the first
    // click never fires. Example: clicks at 1000, 1200 and 1450 ms fire on the second (200 < 300)
    // and third (250 < 300), because every click updates the time, whether it fires or not.
    var lastClickTime = 0L
    setOnClickListener {
        val time = System.currentTimeMillis()
        if (time - lastClickTime < doubleClickTimeLimit) {
            listener.invoke()
        }
        lastClickTime = time
    }
}

/**
 * 设置控件不可见、不占用空间
 */
fun View.setGone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

inline fun View.setHeight(height: Int) {
    // layoutParams must already be set; assigning it back makes the view apply the new size.
    val lp = layoutParams
    lp.height = height
    layoutParams = lp
}

/**
 * 设置控件不可见、占用空间
 */
fun View.setInvisible() {
    if (visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}

/**
 * 设置点击监听
 * @param interval 第几秒内点击无效默认500毫秒
 * @param unit  时间单位默认是毫秒
 */
fun View.setOnThrottleClick(
    interval: Long = clickEffectiveTime,
    unit: TimeUnit = TimeUnit.MILLISECONDS,
    block: (View) -> Unit
) {
    val throttleClickListener = ThrottleClickListener(interval, unit, block)
    setOnClickListener(throttleClickListener)
}

fun View.setPaddingEx(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    setPadding(left, top, right, bottom)
}

/**
 * 设置控件可见
 */
fun View.setVisible() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}

inline fun View.setWidth(width: Int) {
    val lp = layoutParams
    lp.width = width
    layoutParams = lp
}

inline fun View.setWidthAndHeight(width: Int, height: Int) {
    val lp = layoutParams
    lp.width = width
    lp.height = height
    layoutParams = lp
}

fun View.toBitmap(scale: Float = 1f): Bitmap? {
    return viewToBitmap(this, scale)
}

inline fun <T : View> View.bind(id: Int): T = findViewById<T>(id) as T

inline fun <T : View> View.id(id: Int) = lazy { findViewById<T>(id) }

inline fun <T : View> Dialog.bind(id: Int): T = findViewById<T>(id) as T

inline fun <T : View> Dialog.id(id: Int) = lazy { findViewById<T>(id) }

inline fun <T : View> IRootView.id(id: Int) = lazy { rootView().findViewById<T>(id) }
