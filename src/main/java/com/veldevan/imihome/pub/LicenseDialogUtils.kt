/*
 * Builds the privacy and license consent dialog. The body text ends with the localized license and
 * privacy link texts, and each one is turned into a link that opens its page through
 * ExperiencePrivacyUtils with a tag. The tag is the device model for the device-level dialog and
 * an empty string for the app-level one. The caller's listener receives the user's choice.
 */
package com.veldevan.imihome.pub

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import com.veldevan.comm.util.DensityUtil
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imihome.R
import com.veldevan.independent.utils.ExperiencePrivacyUtils
import com.fentaria.view.ImiDialog
import java.util.regex.Matcher
import java.util.regex.Pattern

object LicenseDialogUtils {

    /**
     * The keyword is compiled as a regular expression, not matched literally, so regex characters
     * in a localized link text change what matches. A null keyword leaves the text untouched.
     */
    private fun matcherSearchTitle(
        spannableString: SpannableString,
        clickableSpan: ClickableSpan,
        keyword: String?
    ) {
        var m: Matcher? = null
        var p: Pattern? = null

        if (keyword != null) {
            p = Pattern.compile(keyword)
        }
        if (p != null) {
            m = p.matcher(spannableString)
        }

        while (m != null && m.find()) {
            spannableString.setSpan(
                clickableSpan, m.start(),
                m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    @JvmStatic
    fun showAPPPrivacyDialog(
        context: Activity,
        onClickDecisionListener: ImiDialog.OnClickDecisionListener?
    ) {
        showPrivacyDialog(context, "", onClickDecisionListener)
    }

    fun showPrivacyDialog(
        context: Activity,
        deviceInfo: DeviceInfo,
        onClickDecisionListener: ImiDialog.OnClickDecisionListener?
    ) {
        showPrivacyDialog(context, deviceInfo.model, onClickDecisionListener)
    }

    private fun showPrivacyDialog(
        context: Activity,
        tag: String?,
        onClickDecisionListener: ImiDialog.OnClickDecisionListener?
    ) {
        val dialog = ImiDialog.show(context)
        dialog.setCanceledOnTouchOutside(false)
        val privacyText = context.resources.getString(R.string.launcher_privacy_btn)
        val licenseText = context.resources.getString(R.string.launcher_license_btn)
        // Returning true for KEYCODE_BACK consumes the back key, and outside touches are disabled
        // just above, so neither one dismisses the dialog.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        val clickableLicense: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ExperiencePrivacyUtils.startLicenseActivity(
                    context, licenseText, tag
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // Colors the span in main_color and underlines it so it reads as a link.
                ds.color = context.resources.getColor(R.color.main_color)
                ds.isUnderlineText = true
            }
        }
        val clickablePrivacy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ExperiencePrivacyUtils.startPrivacyActivity(
                    context, privacyText, tag
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = context.resources.getColor(R.color.main_color)
                ds.isUnderlineText = true
            }
        }
        // For a one-line explanation, trimIndent removes the blank first and last lines and the
        // 13-space indent. This leaves the explanation followed by two line breaks, which puts a
        // blank line before the prompt.
        var desc =
            ("\n             " + context.resources.getString(R.string.imi_privacy_policy_explain) + "\n             " +
                    "\n             " +
                    "\n             ").trimIndent()
        desc += context.resources.getString(R.string.imi_please_read_adn_allow)
        desc += licenseText
        desc += context.resources.getString(R.string.imi_global_and)
        desc += privacyText
        //构建链接
        val spannedText = SpannableString(desc)
        // The privacy span is applied before the license span; each search runs over the whole
        // text, including the explanation.
        matcherSearchTitle(spannedText, clickablePrivacy, privacyText)
        matcherSearchTitle(spannedText, clickableLicense, licenseText)
        dialog.setTitleText(R.string.imi_privacy_policy_hint)
        dialog.setSubTitleText(spannedText)
        // 326 dp is converted to pixels for the device's screen density before it is applied.
        dialog.setContentHeight(DensityUtil.dip2px(context, 326f))
        dialog.setPositiveButton(R.string.agree_and_continue)
        dialog.setCancelButton(R.string.get_smb_info_fail_neg_btn)
        dialog.getPositiveButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        dialog.getPositiveButton().setTextColor(context.resources.getColor(R.color.main_color))
        dialog.setCancelButtonColor(Color.parseColor("#7F7F7F"))
        dialog.getSubTitle().gravity = Gravity.LEFT
        // The listener may be null; it is passed straight to ImiDialog.
        dialog.setOnClickDecisionListener(onClickDecisionListener)
    }
}
