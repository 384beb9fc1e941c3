/*
 * Shows a server notice on the main dispatcher as a non-cancelable dialog over the current
 * activity, and each of its buttons dismisses it and finishes that activity. When the text equals
 * the imi_no_permission_call_admin string, the dialog has update-now and cancel buttons, and
 * update-now also calls ApkUtil.gotoScore. Any other text gets a single OK button. The toast after
 * ?: runs whenever the let block yields null, which includes having no current activity.
 */
package com.veldevan.independent.utils

import com.veldevan.common.helper.GlobalCoroutine
import com.veldevan.independent.R
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.utils.ToastUtil
import com.veldevan.link.utils.ApkUtil
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog
import kotlinx.coroutines.Dispatchers

object GlobalNoticeHelper {

    @JvmStatic
    fun showGlobalHttpNotice(message: String) {
        GlobalCoroutine.run(Dispatchers.Main) {
            GlobalApp.getCurrentActivity()?.let {
                if (GlobalApp.getString(R.string.imi_no_permission_call_admin) == message) {
                    MLAlertDialog.Builder(it)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.update_now) { dialog, _ ->
                            dialog?.dismiss()
                            it.finish()
                            ApkUtil.gotoScore(it)
                        }.setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog?.dismiss()
                            it.finish()
                        }.show()
                } else {
                    MLAlertDialog.Builder(it)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_button) { dialog, _ ->
                            dialog?.dismiss()
                            it.finish()
                        }.show()
                }
            } ?:
            ToastUtil.shortToast(message)
        }
    }
}
