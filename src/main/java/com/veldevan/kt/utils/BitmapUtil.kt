/*
 * Draws a view into a new bitmap, and retries the allocation once after an OutOfMemoryError.
 * JvmName exposes both functions to Java as static methods of BitmapUtil.
 */
@file:JvmName("BitmapUtil")

package com.veldevan.kt.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView

fun createBitmapSafely(
    width: Int,
    height: Int,
    retryCount: Int = 1,
    config: Bitmap.Config = Bitmap.Config.ARGB_8888
): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        bitmap = Bitmap.createBitmap(width, height, config)
    } catch (e: OutOfMemoryError) {
        e.printStackTrace()
        // With the default retryCount of 1 there are at most two attempts; if both fail, null is
        // returned.
        if (retryCount > 0) {
            System.gc()
            return createBitmapSafely(width, height, retryCount - 1, config)
        }
    }
    return bitmap
}

/**
 * 将view转换成bitmap
 *
 * @param view  要转换的view
 * @param scale 比例
 * @return 截图对应的bitmap
 */
fun viewToBitmap(view: View, scale: Float = 1.0f): Bitmap? {
    var bitmap: Bitmap? = null
    // The direct return is only taken when no scaling is requested.
    if (view is ImageView && scale == 1.0f) {
        val drawable = view.drawable
        // Only a BitmapDrawable's bitmap is returned directly; it is shared, not copied.
        // Other drawables fall through to drawing the view.
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }
    }
    view.clearFocus()
    // Sizes are truncated: width 101 at scale 0.5 gives 50. A zero size makes createBitmap throw
    // IllegalArgumentException, and that is not caught here.
    bitmap = createBitmapSafely(
        (view.width * scale).toInt(), (view.height * scale).toInt()
    )
    if (null != bitmap) {
        val canvas = Canvas()
        synchronized(canvas) {
            canvas.setBitmap(bitmap)
            canvas.save()
            // 先绘制白色背景
            canvas.drawColor(Color.WHITE)
            // Scaling comes after the fill, so the white covers the whole bitmap while the view is
            // drawn to the bitmap's size.
            canvas.scale(scale, scale)
            view.draw(canvas)
            canvas.restore()
            // Detaches the bitmap so the canvas no longer draws into it.
            canvas.setBitmap(null)
        }
    }
    return bitmap
}
