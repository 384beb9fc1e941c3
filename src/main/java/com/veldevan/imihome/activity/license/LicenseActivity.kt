/*
 * Drives the legal-information settings screen, where rows open the privacy, license and
 * user-experience-plan pages and a toggle records plan membership for the current user. The revoke
 * button branches on ImiSDKManager's isAllRegion flag. When it is true, a dialog leads to security
 * validation of the logged-in account. Otherwise the screen opens RecallAgreeActivity. The user id
 * is read from LoginPlatform on every access, so it always reflects the current login.
 */
package com.veldevan.imihome.activity.license

import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.veldevan.imihome.R
import com.veldevan.imihome.databinding.ActivityLicenseBinding
import com.veldevan.independent.utils.ExperiencePrivacyUtils
import com.veldevan.iot.aep.oa.page.SecurityValidationActivity
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.sdk.ImiSDKManager
import com.veldevan.sdk.login.LoginPlatform
import com.fentaria.view.ImiDialog
import com.telvelia.statistics.main.statistics.EventLogHelper

class LicenseActivity : BaseBindingActivity<ActivityLicenseBinding>(R.layout.activity_license) {

    /**
     * Walks the login component, person and account on each read. A null at any link yields null,
     * and that null is passed unchanged to the plan event log.
     */
    private val userId: String?
        get() {
            val component = LoginPlatform.getInstance().loginComponent
            return component?.imiPeople?.imiAccount?.userID
        }

    override fun initView() {
        super.initView()
        binding.titleBar.findViewById<TextView>(R.id.title_bar_title).text =
            getString(R.string.comm_setting_legal_information)
    }

    private fun showRevokeDialog() {
        // The two branches use different flows. The dialog path goes to account verification,
        // while the else path goes to the checkbox-based agreement screen.
        if (ImiSDKManager.getInstance().isAllRegion) {
            val dialog = ImiDialog.show(activity())
            dialog.setTitleText(R.string.about_revoke_declare)
            dialog.getSubTitle().gravity = Gravity.LEFT
            dialog.setSubTitleText(R.string.about_revoke_declare_info)
            dialog.setPositiveButton(R.string.common_next_text)
            dialog.startTimer(10, activity())
            dialog.setCancelButtonColor(ContextCompat.getColor(activity(), R.color.class_V))
            dialog.setPositiveButtonColor(ContextCompat.getColor(activity(), R.color.class_V))
            dialog.getPositiveButton().typeface = Typeface.defaultFromStyle(Typeface.BOLD)

            dialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
                // Cancel adds no action in this listener, so any closing of the dialog is left to
                // ImiDialog itself.
                override fun onClickCancel(view: View) {
                }

                override fun onClickOk(view: View) {
                    toSecurityValidationActivity()
                }

            })
        } else {
            startActivity(Intent(this, RecallAgreeActivity::class.java))
        }
    }

    private fun toSecurityValidationActivity() {
        // 没有邮箱时改用手机号验证
        var isPhone = false
        var account = ""
        // With no logged-in person, nothing is started, so tapping OK has no visible effect from
        // this method.
        LoginPlatform.getInstance().loginComponent?.imiPeople?.let {
            account = it.userEmail
            // TextUtils.isEmpty treats both null and "" as empty. For example, an account with
            // email "" switches to its phone number and passes isPhone = true.
            if (TextUtils.isEmpty(account)) {
                isPhone = true
                account = it.userPhone
            }
            SecurityValidationActivity.start(
                activity(),
                account,
                isPhone
            )
        }
    }

    override fun initListener() {
        binding.titleBar.findViewById<ImageView>(R.id.title_bar_return).setOnClickListener {
            finish()
        }

        binding.rlPrivacyRoot.setOnClickListener {
            ExperiencePrivacyUtils.startPrivacyActivity( activity(),getString(R.string.privacy_title_text))
        }
        binding.rlLicenseRoot.setOnClickListener {
            ExperiencePrivacyUtils.startLicenseActivity( activity(),getString(R.string.launcher_agreement_2))
        }
        binding.btnRevoke.setOnClickListener {
            showRevokeDialog()
        }
        binding.llUserExperiencePlan.setOnClickListener { ExperiencePrivacyUtils.starPlanActivity( activity(),getString(R.string.user_experience_plan))}

        //用户体验计划
        binding.tbPlan.setOnCheckedChangeListener{ _ , aBoolean ->
            EventLogHelper.saveUserIsAddPlan(aBoolean,userId)
        }
    }
}
