/*
 * Drives the personal settings screen: initView fills the cache-size and language labels and
 * decides whether the app-settings row is shown, and initListener wires each row either to another
 * activity or to a confirmation dialog. Confirming a dialog starts the work: the clear-cache
 * dialog deletes the external cache folder and refreshes its size label, the logout dialog runs
 * accountLogout, and the upload dialog sends log files through ReportLogFileUtil. A progress
 * dialog opens before each asynchronous call, and every callback that ends the call closes it;
 * onLoading during logout does nothing.
 */
package com.veldevan.personal.page

import android.content.Intent
import android.view.View
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.model.enums.SDKType
import com.veldevan.independent.iot.ICommApi
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.independent.utils.ReportLogFileUtil
import com.veldevan.iot.aep.utils.IMILogoutManager
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.kt.ext.toast
import com.veldevan.personal.DataCleanManager
import com.veldevan.personal.R
import com.veldevan.personal.databinding.ActivityMySettingBinding
import com.veldevan.personal.page.config.SettingConfigActivity
import com.veldevan.sdk.ComponentListener
import com.veldevan.sdk.ImiSDKManager
import com.veldevan.sdk.login.LoginPlatform
import com.fentaria.loglib.Ilog
import com.fentaria.view.ImiDialog
import com.xiaomi.smarthome.common.ui.util.Languages
import com.xiaomi.smarthome.common.ui.util.LocaleUtils
import java.io.File
import kotlinx.coroutines.launch

/**
 * @description : Personal Setting Page
 */
class MySettingActivity : BaseBindingActivity<ActivityMySettingBinding>(R.layout.activity_my_setting) {
    /**
     * Resolved on first access and then reused, so the size query and the cache deletion use the
     * same directory. It is null when the platform reports no external cache directory.
     */
    val mExternalCacheDir: File? by lazy {
        externalCacheDir
    }

    /**
     * Signs out of the current login component. Only onSuccess goes further: it signs out the
     * Google-type component with no listener, notifies logout observers, opens the home page and
     * finishes this screen. Error and cancel only dismiss the progress dialog.
     */
    private fun accountLogout(){
        showProgressDialog(resources.getString(R.string.wait_text))
        LoginPlatform.getInstance().loginComponent.logout(object:ComponentListener<String?>{
            override fun onError(error: String, reason: Int) {
                showProgressDialog(false)
            }

            override fun onSuccess(data: String?) {
                showProgressDialog(false)
                LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_GOOGLE.value())?.logout(null)
              IMILogoutManager.getInstance().notifyLogout();
              IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home,activity())
              finish()
            }

            override fun onLoading() {
            }

            override fun onCancel() {
                showProgressDialog(false)
            }
        })
    }


    /**
     * Returns the external cache size as formatted text. With no cache directory, let yields null,
     * so the method returns null. If measuring throws, fileS keeps its 0L start value, so the
     * formatted size of 0 is returned.
     */
    fun forMarStringSize(): String? {
        var fileS: Long? = 0L
        try {
            fileS = mExternalCacheDir?.let { DataCleanManager.getFolderSize(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (fileS != null) {
            return DataCleanManager.getFormatSize(fileS)
        }
        return null
    }

    /**
     * @description : Clear Cache Dialog
     */
    private fun showClearCacheDialog() {
        launch {
            val dialog = ImiDialog.show(activity())
            dialog.setTitleText(R.string.clean_app_cache)
            dialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
                override fun onClickOk(view: View) {
                    // After deletion, the label is filled by measuring the folder again rather
                    // than being set to zero, so any files that remain are still counted.
                    DataCleanManager.deleteFolderFile(mExternalCacheDir?.toString() ?: "", false)
                    binding.tvUclearCacheNext.text = forMarStringSize()
                    this@MySettingActivity.toast(R.string.setting_clear_data_success)
                }

                override fun onClickCancel(view: View) {
                }
            })
        }
    }

    /**
     * @description : Logout Dialog
     */
    private fun showLogoutDialog() {
        val dialog = ImiDialog.show(activity())
        dialog.setTitleText(R.string.sdcard_hint)
        dialog.setSubTitleText(R.string.imi_logout_confirm)
        dialog.setCancelButtonColor(GlobalApp.getColor(R.color.select_text))

        dialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
            override fun onClickOk(view: View) {
                // Logout starts only after confirmation; cancelling leaves the session untouched.
                accountLogout()
            }

            override fun onClickCancel(view: View) {

            }
        })
    }

    /**
     * @description : Log Upload Dialog
     */
    private fun showUploadLogDialog() {
        launch {
            val dialog = ImiDialog.show(activity())
            dialog.setTitleText(R.string.setting_upload_log_switch)
            dialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
                override fun onClickOk(view: View) {
                    showProgressDialog(resources.getString(R.string.wait_text))
                    // Both callbacks toast the outcome and dismiss the progress dialog opened just
                    // above; a failure also logs the exception.
                    ReportLogFileUtil.report(object : ILCallback<String> {
                        override fun onFailed(e: ILException) {
                            Ilog.d("BaseUI", "getLogServer exception :" + e)
                            this@MySettingActivity.toast(R.string.setting_upload_log_fail)
                            showProgressDialog(false)
                        }

                        override fun onSuccess(result: String?) {
                            this@MySettingActivity.toast(R.string.setting_upload_log_success)
                            showProgressDialog(false)
                        }
                    })
                }

                override fun onClickCancel(view: View) {

                }
            })
        }
    }

    /**
     * Rows that need confirmation open dialogs, while navigation rows start their activity
     * directly with no result expected back.
     */
    override fun initListener() {
        binding.settingUploadLog.setOnClickListener {
            showUploadLogDialog()
        }

        binding.settingLanguage.setOnClickListener {
            startActivity(Intent(this, LanguageActivity::class.java))
        }
        binding.settingAppSetting.setOnClickListener {
            startActivity(Intent(this, SettingConfigActivity::class.java))
        }


        binding.settingServiceCodeChoose.setOnClickListener {
            startActivity(Intent(this, ServeCodeChooseActivity::class.java))
        }


        binding.settingClearCache.setOnClickListener {
            showClearCacheDialog()
        }
        binding.btnLogout.setOnClickListener {
            showLogoutDialog()
        }
    }

    override fun initView() {
        binding.tvUclearCacheNext.text = forMarStringSize()
        // When no user-chosen locale is stored, the default language's key is shown; otherwise the
        // stored locale is mapped to its Languages entry.
        binding.tvLanguageNext.text =
            if (LocaleUtils.getUserLocale(this) == null) Languages.DEFAULT.key else Languages.getValueOf(
                LocaleUtils.getUserLocale(this)
            ).key
        setPageTitle(R.string.my_setting)

        // Stays false if reading the whitelist flag throws, so a failed lookup counts as not
        // whitelisted.
        var whitelist = false
        try {
            val component = LoginPlatform.getInstance().loginComponent
            whitelist = component.imiPeople.isWhitelist
        } catch (e: Exception) {
            Ilog.e("BaseUI", " isWhitelist" + e)
        }

        // The app-settings row is visible when the SDK is in debug mode or the user is
        // whitelisted, and hidden only when both are false.
        if (!ImiSDKManager.getInstance()
                .isDebug() && !whitelist
        ) {
            binding.settingAppSetting.visibility = View.GONE
        } else {
            binding.settingAppSetting.visibility = View.VISIBLE
        }
    }

}
