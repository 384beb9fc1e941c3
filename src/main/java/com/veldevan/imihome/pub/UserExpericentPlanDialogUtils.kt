/*
 * Both public entry points build an explanation text and pass it to showPlanDialog. showPlanDialog
 * shows an ImiDialog first and then configures its texts, button styles, height and listener on
 * the dialog that is already visible. Neither touching outside the dialog nor the back key closes
 * it. The onClickDecisionListener is passed through unchanged and may be null.
 */
package com.veldevan.imihome.pub

import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import android.view.KeyEvent
import com.veldevan.comm.util.DensityUtil
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imihome.R
import com.fentaria.view.ImiDialog

/**
 * Asks the user to join the user experience plan (usage statistics): once for the app after
 * login, and per device before its page opens. The caller stores the answer.
 */
object UserExpericentPlanDialogUtils {

    @JvmStatic
    fun showUserAppPlanDialog(
        context: Activity,
        onClickDecisionListener: ImiDialog.OnClickDecisionListener?
    ) {
        // The app-level variant uses a fixed explanation string with no arguments.
        showPlanDialog(context, context.resources.getString(R.string.imi_user_experience_plan_explain), onClickDecisionListener)
    }

    @JvmStatic
    fun showUserPlanDialog(
        context: Activity,
        deviceInfo: DeviceInfo,
        onClickDecisionListener: ImiDialog.OnClickDecisionListener?
    ) {
        // A null nick name becomes an empty string, so the formatted explanation never contains
        // the text "null".
        val name = deviceInfo.getNickName() ?: ""
        showPlanDialog(
            context,
            context.resources.getString(R.string.imi_user_experience_plan_device_explain, name),
            onClickDecisionListener
        )
    }

    private fun showPlanDialog(
        context: Activity,
        explain: String,
        onClickDecisionListener: ImiDialog.OnClickDecisionListener?
    ) {
        val dialog = ImiDialog.show(context)
        dialog.setCanceledOnTouchOutside(false)
        // Only the buttons close it, as with the privacy dialog.
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        dialog.setTitleText(R.string.imi_user_experience_plan_title)
        dialog.setSubTitleText(explain)
        // The height is a fixed 326 dp, converted to pixels for this screen's density. For
        // example, at density 2 it is 652 px.
        dialog.setContentHeight(DensityUtil.dip2px(context, 326f))
        dialog.setPositiveButton(R.string.imi_user_experience_plan_join)
        dialog.setCancelButton(R.string.imi_user_experience_plan_not_join)
        dialog.getPositiveButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        dialog.getPositiveButton().setTextColor(context.resources.getColor(R.color.main_color))
        dialog.getSubTitle().gravity = Gravity.LEFT
        // The listener is attached last, after the buttons exist, and a null listener is passed
        // through as it is.
        dialog.setOnClickDecisionListener(onClickDecisionListener)
    }
}
