/*
 * Shows the legal-information settings screen. Its rows open the privacy, license and
 * experience-plan pages through ExperiencePrivacyUtils, and the plan toggle reads and saves the
 * current user's choice through EventLogHelper. The revoke button branches on ImiSDKManager's
 * isAllRegion. When that is true, a dialog is shown whose OK button leads to
 * SecurityValidationActivity with the account's email, or its phone if there is no email.
 * Otherwise RecallAgreeActivity opens.
 */
package com.veldevan.personal.page.license

import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat

import com.veldevan.independent.utils.ExperiencePrivacyUtils
import com.veldevan.iot.aep.oa.page.SecurityValidationActivity
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.personal.R
import com.veldevan.personal.databinding.ActivityLicenseBinding
import com.veldevan.sdk.ImiSDKManager
import com.veldevan.sdk.login.LoginPlatform
import com.fentaria.view.ImiDialog
import com.telvelia.statistics.main.statistics.EventLogHelper

class LicenseActivity : BaseBindingActivity<ActivityLicenseBinding>(R.layout.activity_license) {

    /**
     * 获取用户id
     */
    private val userId: String?
        get() {
            // The id is looked up again on every access, so it follows the current login. A null
            // anywhere in the chain gives null, and that null is passed on to EventLogHelper
            // unchanged.
            val loginComponent = LoginPlatform.getInstance().loginComponent
            val imiAccount = loginComponent?.imiPeople?.imiAccount
            return imiAccount?.userID
        }

    /**
     * 展示撤销声明dialog
     */
    private fun showRevokeDialog() {
        if (ImiSDKManager.getInstance().isAllRegion) {
            val dialog = ImiDialog.show(activity())
            dialog.setTitleText(R.string.about_revoke_declare)
            dialog.subTitle.gravity = Gravity.LEFT
            dialog.setSubTitleText(R.string.about_revoke_declare_info)
            dialog.setPositiveButton(R.string.common_next_text)
            dialog.startTimer(10, activity())

            dialog.setCancelButtonColor(ContextCompat.getColor(activity(), R.color.class_V))
            dialog.setPositiveButtonColor(ContextCompat.getColor(activity(), R.color.class_V))
            dialog.positiveButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            // Only OK moves on to security validation. The cancel handler is empty, so cancelling
            // starts no navigation from here.
            dialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
                override fun onClickOk(view: View) {
                    toSecurityValidationActivity()
                }

                override fun onClickCancel(view: View) {
                    // do nothing
                }
            })
        } else {
            startActivity(Intent(this, RecallAgreeActivity::class.java))
        }
    }

    private fun toSecurityValidationActivity() {
        val loginComponent = LoginPlatform.getInstance().loginComponent
        val imiPeople = loginComponent?.imiPeople
        // When no user is logged in, the click does nothing and shows no message.
        if (imiPeople != null) {
            var account = imiPeople.userEmail
            // 没有邮箱时改用手机号
            var isPhone = false
            // TextUtils.isEmpty treats both null and "" as empty, so either case switches to the
            // phone number. The phone value is not checked before it is passed on.
            if (TextUtils.isEmpty(account)) {
                account = imiPeople.userPhone
                isPhone = true
            }
            SecurityValidationActivity.start(activity(), account, isPhone)
        }
    }

    override fun initListener() {
        binding.btnRevoke.setOnClickListener {
            //展示撤销声明dialog
            showRevokeDialog()
        }
        //隐私协议
        binding.rlPrivacyRoot.setOnClickListener {
            ExperiencePrivacyUtils.startPrivacyActivity(activity(), getString(R.string.privacy_title_text))
        }
        //用户授权协议
        binding.rlLicenseRoot.setOnClickListener {
            ExperiencePrivacyUtils.startLicenseActivity(activity(), getString(R.string.launcher_agreement_2))
        }
        //用户体验加入计划
        binding.llUserExperiencePlan.setOnClickListener {
            ExperiencePrivacyUtils.starPlanActivity(activity(), getString(R.string.user_experience_plan))
        }
        // Every change of the toggle saves the new state under the current userId, so initView can
        // read the last choice back for that user.
        binding.tbPlan.setOnCheckedChangeListener { compoundButton, checked ->
            EventLogHelper.saveUserIsAddPlan(checked, userId)
        }

    }

    override fun initView() {
        super.initView()
        setPageTitle(R.string.comm_setting_legal_information)
        // Restores the toggle from the stored value for this user, keyed by the same userId that
        // the listener saves under.
        binding.tbPlan.isChecked = EventLogHelper.getUserIsAddPlan(userId)

    }

}
