package com.veldevan.imihome.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veldevan.imihome.R
import com.veldevan.imihome.activity.license.LicenseActivity
import com.veldevan.imihome.databinding.ActivityAboutBinding
import com.veldevan.independent.utils.ExperiencePrivacyUtils
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.kt.ext.toast
import com.veldevan.sdk.ImiSDKManager
import com.veldevan.sdk.utils.ApkUtil

class AboutActivity : BaseBindingActivity<ActivityAboutBinding>(R.layout.activity_about) {

    /**
     * 转到官网
     */
    private fun gotoOfficialWebsite() {
        try {
            // Both outside launches build an ACTION_VIEW intent with FLAG_ACTIVITY_NEW_TASK. Any
            // exception from startActivity, such as no app being able to handle the URI, is caught
            // and shown as a toast instead of crashing.
            val uri = Uri.parse("https://www.camera-maker.example")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (exception: Exception) {
            toast(R.string.not_found_appstore)
            exception.printStackTrace()
        }
    }

    /**
     * 转到应用商店评分
     */
    private fun gotoScore() {
        try {
            // The market scheme carries this app's runtime packageName as the id, so only an app
            // registered for that scheme can open the rating page.
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (exception: Exception) {
            toast(R.string.not_found_appstore)
            exception.printStackTrace()
        }
    }

    override fun initListener() {
        binding.titleBar.findViewById<ImageView>(R.id.title_bar_return).setOnClickListener { finish() }
        binding.rlScore.setOnClickListener { gotoScore() }
        //开源协议
        binding.rlPrivacyItem.setOnClickListener { startActivity(Intent(this, LicenseActivity::class.java)) }
        binding.rlOfficialWebsite.setOnClickListener {
            gotoOfficialWebsite()
        }

        binding.rlPrivacyRoot.setOnClickListener {
            // The privacy and agreement screens are both opened through ExperiencePrivacyUtils,
            // each given its title from a string resource.
            ExperiencePrivacyUtils.startPrivacyActivity(activity(), resources.getString(R.string.privacy_title_text))
        }

        binding.rlLicenseRoot.setOnClickListener {
            ExperiencePrivacyUtils.startLicenseActivity(activity(), resources.getString(R.string.launcher_agreement_2))
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        binding.titleBar.findViewById<ImageView>(R.id.title_bar_more).visibility = View.GONE
        binding.titleBar.findViewById<TextView>(R.id.title_bar_title).setText(R.string.about_title)
        // The version name gets a "V" in front, so a version name of 2.1.0 shows as "V2.1.0".
        binding.aboutAppVersion.text = "V" + ApkUtil.getVersionName(activity())
        binding.tvCopyright.visibility = if (ImiSDKManager.getInstance().isAllRegion()) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, so the website row tracks the current
        // isAllRegion value.
        binding.rlOfficialWebsite.visibility = if (ImiSDKManager.getInstance().isAllRegion()) View.GONE else View.VISIBLE
    }
}
