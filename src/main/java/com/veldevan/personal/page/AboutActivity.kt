package com.veldevan.personal.page

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.veldevan.comm.util.OEMUtils
import com.veldevan.independent.utils.ExperiencePrivacyUtils
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.kt.ext.toast
import com.veldevan.personal.R
import com.veldevan.personal.databinding.ActivityAboutBinding
import com.veldevan.personal.page.license.LicenseActivity
import com.veldevan.sdk.ImiSDKManager
import com.veldevan.sdk.utils.ApkUtil

class AboutActivity : BaseBindingActivity<ActivityAboutBinding>(R.layout.activity_about) {

    override fun initListener() {

        binding.rlScore.setOnClickListener {
            gotoScore()
        }

        binding.rlPrivacyItem.setOnClickListener {
            startActivity(Intent(this, LicenseActivity::class.java))
        }

        binding.rlOfficialWebsite.setOnClickListener {
            gotoOfficialWebsite()
        }

        binding.rlPrivacyRoot.setOnClickListener {
            ExperiencePrivacyUtils.startPrivacyActivity(activity(), resources.getString(
                    R.string.privacy_title_text))
        }

        binding.rlLicenseRoot.setOnClickListener {
            ExperiencePrivacyUtils.startLicenseActivity(activity(), resources.getString(R.string.launcher_agreement_2))
        }

        // The partner check is an exact match on the bundle ID from the OEM config; any other ID,
        // including null, keeps the default logo.
        if (TextUtils.equals(OEMUtils.getInstance().getApplicationId("bundleID"), "com.oemclient.smarthome")) {
            binding.imiLogoImg.setImageResource(R.drawable.pic_logo_panpan)
        }
    }


    @SuppressLint("SetTextI18n")
    override fun initView() {
        setPageTitle(R.string.about_title)
        binding.aboutAppVersion.text = "V" + ApkUtil.getVersionName(activity())
        binding.tvCopyright.visibility = if (ImiSDKManager.getInstance().isAllRegion) View.GONE else View.VISIBLE
        // A null ICP value hides the row; any non-null value is shown exactly as returned.
        var desc = OEMUtils.getInstance().appIcp
        if (desc != null) {
            binding.aboutIcp.text = desc
            binding.aboutIcp.visibility = View.VISIBLE
        } else {
            binding.aboutIcp.visibility = View.GONE
        }
    }


    /**
     * 跳转到应用商店评分
     */
    private fun gotoScore() {
        try {
            val packageName = packageName
            // The market scheme is resolved by whichever store app is installed; if there is none,
            // startActivity throws ActivityNotFoundException, which is caught below and turned
            // into a toast.
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            toast(R.string.not_found_appstore)
            e.printStackTrace()
        }
    }


    override fun onResume() {
        super.onResume()
        val isPartnerApp = TextUtils.equals(OEMUtils.getInstance().getApplicationId("bundleID"), "com.oemclient.smarthome")
        // The website row is shown only when the app is neither in all-region mode nor the partner
        // build, and both checks are re-run on every resume.
        binding.rlOfficialWebsite.visibility = if (!ImiSDKManager.getInstance().isAllRegion && !isPartnerApp) View.VISIBLE else View.GONE
    }

    private fun gotoOfficialWebsite() {
        try {
            val uri = Uri.parse("https://www.official-site.example")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            toast(R.string.not_found_appstore)
            e.printStackTrace()
        }
    }
}
