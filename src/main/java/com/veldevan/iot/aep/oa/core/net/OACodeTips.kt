/*
 * Turns account and login error codes into feedback for the user. Most codes become long toasts,
 * and a few cases that need a decision open ImiDialog pop-ups. showOACodeTips is the general
 * mapper from numeric codes to string resources, and checkMobileCodeError hands it every code it
 * does not handle itself. Third-party login errors go through the two showThirdLoginErrorTips
 * overloads, the shorter one reading the SDK type from ImiSDKManager's config. Each dialog helper
 * first checks that the activity is non-null and not finishing, and does nothing otherwise.
 */
package com.veldevan.iot.aep.oa.core.net

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.aliyun.iot.aep.component.router.Router
import com.veldevan.common.model.enums.SDKType
import com.veldevan.iot.aep.utils.AccountStringUtil
import com.veldevan.iot.login.R
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.utils.ToastUtil
import com.veldevan.sdk.ImiSDKManager
import com.fentaria.loglib.Ilog
import com.fentaria.view.ImiDialog

object OACodeTips {
    /**
     * Inserted before the code in third-party toasts for the four SDK types listed in
     * showThirdLoginErrorTips, so code 123 shows as tips(A123).
     */
    private const val AL_CODE_TAG = "A"

    const val TAG = "OACodeError"

    private const val TAG_AL = "ALCodeError"

    /**
     * Request code handed to Router.toUrlForResult when showAccountNotExitDialog opens the
     * registration page.
     */
    const val REQUEST_REGISTER = 1004

    @JvmStatic
    fun showOACodeTips(errorCode: Int, errorInfo: String?) {
        Ilog.e(TAG, " errorInfo  $errorInfo  errorCode  : $errorCode")
        // Each listed code maps to one fixed localized string and ignores errorInfo; several codes
        // can share a string, as 10008, 10009 and 10011 do.
        when (errorCode) {
            30023 -> {
                ToastUtil.longToast(R.string.imi_app_mobile_code_send_out_of_times)
            }
            30028 -> {
                ToastUtil.longToast(R.string.imi_app_email_code_send_out_of_times)
            }
            10008,
            10009,
            10011 -> {
                ToastUtil.longToast(R.string.input_account_incorrect)
            }
            30027 -> {
                ToastUtil.longToast(R.string.imi_code_login_click_too_frequently)
            }
            10003 -> {
                ToastUtil.longToast(R.string.imi_sdk_open_account_text_register_password_rule)
            }
            20009 -> {
                ToastUtil.longToast(R.string.imi_account_has_been_bound)
            }
            30026 -> {
                ToastUtil.longToast(R.string.imi_code_login_code_retry_too_many_and_retrieve)
            }
            20007 -> {
                ToastUtil.longToast(R.string.share_user_uid_is_invalid)
            }
            20012 -> {
                // 发送注销验证码失败
                ToastUtil.longToast(R.string.account_logout_code_failed)
            }
            30024 -> {
                // 未发送注销验证码
                ToastUtil.longToast(R.string.account_logout_code_not_sent)
            }
            30007 -> {
                ToastUtil.longToast(R.string.account_logout_code_max)
            }
            20013 	-> {
                // 注销验证码错误
                ToastUtil.longToast(R.string.account_logout_code_error)
            }
            20011 -> {
                ToastUtil.longToast(R.string.account_logout_user_id_error)
            }
            30021 -> {
                ToastUtil.longToast(R.string.imi_code_login_retry_phone_exceeding_limit)
            }
            30022 -> {
                ToastUtil.longToast(R.string.imi_account_sms_code_aready_exist)
            }
            30009 -> {
                ToastUtil.longToast(R.string.use_new_phone_binding)
            }
            30010 -> {
                ToastUtil.longToast(R.string.use_new_email_binding)
            }
            30006 -> {
                ToastUtil.longToast(R.string.imi_account_sms_code_verification_error)
            }
            30011 -> {
                ToastUtil.longToast(R.string.comm_email_banded)
            }

            30005 -> {
                ToastUtil.longToast(R.string.comm_phone_banded)
            }
            20002 -> {
                ToastUtil.longToast(R.string.username_password_not_match)
            }
            20003 -> {
                ToastUtil.longToast(R.string.account_text_reset_password_rule)
            }
            20010 -> {
                ToastUtil.longToast(R.string.oa_login_many_trial)
            }
            30025 -> {
                ToastUtil.longToast(R.string.oa_login_code_many_trial_n)
            }
            20020 -> {
                ToastUtil.longToast(R.string.imi_service_is_not_support)
            }
            else -> {
                // Unmapped codes show the server text with the code in brackets: errorInfo "busy"
                // with code 99 gives busy(99), and a null errorInfo prints as null(99) because
                // Kotlin's nullable string plus writes null.
                ToastUtil.longToast(errorInfo + "(" + errorCode + ")")
            }
        }
    }

    /**
     * 三方登录错误提示，使用当前SDK类型
     */
    @JvmStatic
    fun showThirdLoginErrorTips(context: Activity?, errorCode: Int, errorInfo: String?) {
        // The SDK type is read from the global config at call time, so the message follows
        // whichever SDK is configured when the error arrives.
        val sdkType = ImiSDKManager.getInstance().imiConfig.sdkType.value()
        showThirdLoginErrorTips(context, sdkType, errorCode, errorInfo)
    }

    /**
     * 三方登录错误提示
     * @param context
     * @param sdkType
     * @param errorCode
     * @param errorInfo
     */
    @JvmStatic
    fun showThirdLoginErrorTips(context: Activity?, sdkType: String, errorCode: Int, errorInfo: String?) {
        Ilog.e(TAG_AL, " errorInfo  $errorInfo  errorCode  : $errorCode")
        // Code 40399 opens the date-settings dialog only with a non-null context; with a null
        // context the same code falls through to the generic toast below.
        if (errorCode == 40399 && context != null) {
            showTimeExpiredDialog(context)
        } else {
            // The generic server-error text is the default, and the only override is WeChat with
            // code -2.
            var tips: String = GlobalApp.getString(R.string.comm_conn_server_error_inquiry)
            if (sdkType == SDKType.TYPE_WECHAT.value()
                    && errorCode == -2) {
                tips = GlobalApp.getString(R.string.no_install_wechat)
            }
            // Google errors show the SDK's own message verbatim, or nothing when errorInfo is
            // null, so tips is not used on this path.
            if (SDKType.TYPE_GOOGLE.value() == sdkType) {
                if (errorInfo != null) {
                    ToastUtil.longToast(errorInfo)
                }
            }else if (
                    SDKType.TYPE_AL_LIVING.value() == sdkType ||
                    SDKType.TYPE_AL_LIVING_MJ.value() == sdkType ||
                    SDKType.TYPE_AL.value() == sdkType ||
                    SDKType.TYPE_TB.value() == sdkType
            ) {
                // Example: code 500 from one of these four types shows tips(A500), while any other
                // non-Google type shows tips(500).
                ToastUtil.longToast("$tips($AL_CODE_TAG$errorCode)")
            } else {
                ToastUtil.longToast("$tips($errorCode)")
            }
        }
    }

    /**
     * 检测到当前时间与实际时间有误差提示
     */
    @JvmStatic
    fun showTimeExpiredDialog(activity: Activity?) {
        // A null or finishing activity makes this call a no-op, so callers can invoke it from
        // asynchronous callbacks without checking first.
        if (activity != null && !activity.isFinishing) {
            var dialog = ImiDialog.show(activity)
            // Outside taps cannot close the dialog, so the user has to choose settings or cancel.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setTitleText(R.string.imi_ali_login_open_account_auth_error)
            dialog.setPositiveButton(R.string.imi_app_to_set_up)
            dialog.setCancelButton(R.string.cancel)
            dialog.positiveButton.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            dialog.positiveButton.setTextColor(GlobalApp.getColor(R.color.new_main_color))
            dialog.setCancelButtonColor(Color.parseColor("#7F7F7F"))
            dialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
                override fun onClickOk(v: View) {
                    // Opens the system date and time settings screen through the standard Settings
                    // action, then dismisses; both buttons dismiss the dialog themselves.
                    activity.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
                    dialog.dismiss()
                }

                override fun onClickCancel(v: View) {
                    dialog.dismiss()
                }
            })
        }
    }

    /**
     * 检测手机号输入错误弹框
     */
    @JvmStatic
    fun checkMobileCodeError(activity: Activity?, errorCode: Int, errorInfo: String?) {
        // Only the three codes below get a dialog; every other code is passed to showOACodeTips,
        // so callers can send any mobile-code error here.
        when (errorCode) {
            20015,
            20018,
            20019 -> {
                // Only these three codes are logged here, because the other codes are logged by
                // showOACodeTips.
                Ilog.e("showMobileCodeErrorDialog", " errorInfo  $errorInfo  errorCode  : $errorCode")
                if (activity != null && !activity.isFinishing) {
                    var dialog = ImiDialog.show(activity)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setAutoDismiss(true)
                    // With the cancel button hidden, the positive button is the only choice shown,
                    // and both listener callbacks are empty, so closing the dialog depends on the
                    // auto-dismiss setting above.
                    dialog.setCancelButtonShow(false)
                    dialog.setTitleText(R.string.imi_app_get_mobile_code_error)
                    dialog.setPositiveButton(R.string.know_button)
                    dialog.positiveButton.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    dialog.positiveButton.setTextColor(GlobalApp.getColor(R.color.new_main_color))
                    dialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
                        override fun onClickOk(v: View) {
                        }

                        override fun onClickCancel(v: View) {
                        }

                    })
                }
            }

            else -> {
                showOACodeTips(errorCode, errorInfo)
            }
        }
    }

    /**
     * 账号已经存在提示
     */
    @JvmStatic
    fun showAccountExitDialog(activity: Activity?) {
        if (activity != null && !activity.isFinishing) {
            var dialog = ImiDialog.show(activity)
             dialog.setTitleText(R.string.imi_account_aleard_register)
            // Confirming finishes the calling activity, and cancel leaves it open; no other state
            // is touched.
            dialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
                override fun onClickOk(v: View) {
                    activity.finish()
                }

                override fun onClickCancel(v: View) {
                }

            })
        }
    }

    /**
     * 账号未注册提示
     */
    @JvmStatic
    fun showAccountNotExitDialog(activity: Activity?, account: String?) {
        if (activity != null && !activity.isFinishing) {
            var dialog = ImiDialog.show(activity)
           dialog.setTitleText(R.string.imi_account_not_exit)
            dialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
                override fun onClickOk(v: View) {
                    val bundle = Bundle()
                    // The entered account, which may be null, is passed to the registration page
                    // under the key intent_key_account, and REQUEST_REGISTER tags the result that
                    // comes back.
                    bundle.putString("intent_key_account", account)
                    Router.getInstance().toUrlForResult(activity, "link://account/pages/regist", REQUEST_REGISTER, bundle)
                }
                override fun onClickCancel(v: View) {
                }
            })
        }
    }

    /**
     * 账号格式错误提示
     */
    @JvmStatic
    fun showInputAccount(activity: Activity?, account: String?, onClickDecisionListener: ImiDialog.OnClickDecisionListener?): Boolean {
        // matchEmail returns a numeric code, and only -9 counts as a format error here.
        var inputAccountCode = AccountStringUtil.matchEmail(account)
        // The result is true for -9 even when no dialog could be shown because the activity was
        // null or finishing.
        var isInput = inputAccountCode == -9
        if (isInput) {
        if (activity != null && !activity.isFinishing) {
            var dialog = ImiDialog.show(activity)
            dialog.setTitleText(R.string.imi_login_account_code_hint)
            dialog.setCancelButtonShow(true)
            // The caller's listener, null included, is passed through unchanged, so the caller
            // decides what each button does.
            dialog.setOnClickDecisionListener(onClickDecisionListener)
        }
        }
        // Callers can use the returned flag to stop further processing when the account format was
        // rejected.
        return isInput
    }

    fun checkCodeErrorDialog(activity: Activity?) {
        if (activity != null && !activity.isFinishing) {
            var dialog = ImiDialog.show(activity)
            // The title is a fixed literal rather than a string resource, so it is not localized
            // like the other dialogs.
            dialog.setTitleText("检测到您输入的手机区号可能有误，如果使用手机登录方式,请选择正确的区号")
            // Both buttons have empty handlers, so the dialog only informs the user and changes
            // nothing.
            dialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
                override fun onClickOk(v: View) {
                }

                override fun onClickCancel(v: View) {
                }

            })
        }
    }
}
