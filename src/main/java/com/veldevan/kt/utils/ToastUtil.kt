/*
 * Shows toasts from any thread: a main-thread call shows at once, any other call is posted through
 * GlobalApp's handler, and null or empty text or a missing context shows nothing.
 */
package com.veldevan.kt.utils

import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.veldevan.common.application.BaseApp
import com.veldevan.kt.app.GlobalApp

/**
 * Toasts over the application context; callable from any thread.
 */
object ToastUtil {

    @JvmStatic
    fun shortToast(message: String?) = show(message, Toast.LENGTH_SHORT)

    @JvmStatic
    fun shortToast(@StringRes messageId: Int) = show(BaseApp.getContext().getString(messageId), Toast.LENGTH_SHORT)

    @JvmStatic
    fun longToast(message: String?) = show(message, Toast.LENGTH_LONG)

    @JvmStatic
    fun longToast(@StringRes messageId: Int) = show(BaseApp.getContext().getString(messageId), Toast.LENGTH_LONG)

    private fun show(message: String?, duration: Int) {
        if (message.isNullOrEmpty()) return
        val context = BaseApp.getContext() ?: return
        // Toast.makeText needs a looper thread, so off-main calls are moved to the handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show()
        } else {
            GlobalApp.getMHandler().post { Toast.makeText(context, message, duration).show() }
        }
    }
}
