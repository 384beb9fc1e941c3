/*
 * Shows the user's settings screen and runs the actions behind its rows. On open it shows the size
 * of the external cache folder and the current language. It also shows the debug-settings row only
 * in debug builds or for whitelisted accounts. Three actions go through an ImiDialog confirmation
 * first: clearing the cache, uploading logs and logging out. Clearing the cache and logging out
 * also run inside launch on this activity. The lazily read cache folder is shared by the size
 * label and the clear action. Logging out follows a fixed chain: confirmation dialog, then
 * accountLogout, then the login component. A successful logout notifies listeners, opens the home
 * page and closes this screen.
 */
package com.veldevan.imihome.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.imihome.R
import com.veldevan.imihome.activity.config.SettingConfigActivity
import com.veldevan.imihome.activity.language.LanguageActivity
import com.veldevan.imihome.activity.server.ServeCodeChooseActivity
import com.veldevan.imihome.databinding.ActivityMySettingBinding
import com.veldevan.personal.DataCleanManager
import com.veldevan.independent.iot.ICommApi
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.independent.utils.ReportLogFileUtil
import com.veldevan.iot.aep.utils.IMILogoutManager
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.base.BaseActivity
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.kt.ext.toast
import com.veldevan.sdk.ComponentListener
import com.veldevan.sdk.ImiSDKManager
import com.veldevan.sdk.login.LoginPlatform
import com.fentaria.loglib.Ilog
import com.fentaria.view.ImiDialog
import com.xiaomi.smarthome.common.ui.util.Languages
import com.xiaomi.smarthome.common.ui.util.LocaleUtils
import java.io.File
import kotlinx.coroutines.launch

class MySettingActivity : BaseBindingActivity<ActivityMySettingBinding>(R.layout.activity_my_setting) {

    /**
     * The cache folder is read once, on first use. It can be null when external storage is
     * unavailable, and both forMarStringSize and the clear action handle that case.
     */
    private val mExternalCacheDir: File? by lazy {
        this.externalCacheDir
    }

    /**
     * Returns the formatted size, or null when there is no cache folder. If getFolderSize throws,
     * folderSize keeps its starting 0L, so the label shows a formatted zero rather than null.
     */
    private fun forMarStringSize(): String? {
        var folderSize: Long? = 0L
        try {
            folderSize = if (mExternalCacheDir != null) DataCleanManager.getFolderSize(mExternalCacheDir) else null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (folderSize != null) DataCleanManager.getFormatSize(folderSize) else null
    }

    /**
     * A progress dialog is shown before the asynchronous logout. The success, error and cancel
     * callbacks all hide it, and onLoading leaves it showing.
     */
    private fun accountLogout() {
        showProgressDialog(resources.getString(R.string.wait_text))
        LoginPlatform.getInstance().loginComponent.logout(object : ComponentListener<String> {
            override fun onSuccess(data: String?) {
                showProgressDialog(false)
                //通知退出登录
                IMILogoutManager.getInstance().notifyLogout()
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home, activity())
                finish()
            }

            override fun onError(error: String, reason: Int) {
                showProgressDialog(false)
            }

            override fun onCancel() {
                showProgressDialog(false)
            }

            override fun onLoading() {

            }
        })
    }

    override fun initListener() {
        binding.titleBar.findViewById<ImageView>(R.id.title_bar_return).setOnClickListener { finish() }
        binding.settingUploadLog.setOnClickListener {
            showUploadLogDialog()
        }
        //语言切换
        binding.settingLanguage.setOnClickListener { startActivity(LanguageActivity.createIntent(activity())) }
        //调试模式
        binding.settingAppSetting.setOnClickListener { startActivity(Intent(this, SettingConfigActivity::class.java)) }
        //服务器设置
        binding.settingServiceCodeChoose.setOnClickListener {
            startActivity(ServeCodeChooseActivity.createIntent(activity()))
        }

        //清理缓存
        binding.settingClearCache.setOnClickListener {
            showClearCacheDialog()
        }

        //退出登录
        binding.btnLogout.setOnClickListener {
            showLogoutDialog()
        }
    }

    private fun showClearCacheDialog() {
        // The launch call is unqualified, so it runs in this activity's own coroutine scope.
        launch {
            val imiDialog = ImiDialog.show(activity())
            imiDialog.setTitleText(R.string.clean_app_cache)
            imiDialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
                override fun onClickOk(view: View) {
                    // When there is no cache folder, an empty path is passed instead of null.
                    DataCleanManager.deleteFolderFile(if (mExternalCacheDir == null) "" else mExternalCacheDir.toString(), false)
                    // The size is recalculated after the delete, so the label shows whatever is
                    // left.
                    binding.tvUclearCacheNext.text = forMarStringSize()
                    // The success toast is shown without checking whether the delete worked.
                    toast(R.string.setting_clear_data_success)
                }

                override fun onClickCancel(view: View) {
                }
            })
        }
    }

    override fun initView() {
        //缓存设置
        binding.tvUclearCacheNext.text = forMarStringSize()
        //语言设置
        binding.tvLanguageNext.text = if (LocaleUtils.getUserLocale() == null) Languages.DEFAULT.key else Languages.getValueOf(LocaleUtils.getUserLocale()).key
        //标题设置
        binding.titleBar.findViewById<TextView>(R.id.title_bar_title).text = getString(R.string.my_setting)

        //设置控件的可见性
        var isWhiteList = false
        // Any exception while reading the whitelist flag is logged. isWhiteList then stays false,
        // so the debug row is hidden unless the SDK is in debug mode.
        try {
            isWhiteList = LoginPlatform.getInstance().loginComponent.getIMIPeople().isWhitelist
        } catch (e: Exception) {
            Ilog.e(BaseActivity.TAG, " isWhitelist$e")
        }
        // For example, a release build with an account that is not whitelisted takes the else
        // branch and hides the row.
        if (ImiSDKManager.getInstance().isDebug || isWhiteList) {
            //调试模式选项
            binding.settingAppSetting.visibility = View.VISIBLE
        } else {
            binding.settingAppSetting.visibility = View.GONE
        }
    }

    /**
     * Logout starts only on OK. Cancel just closes the dialog.
     */
    private fun showLogoutDialog() {
        val showRiskDialog = ImiDialog.show(activity())
        showRiskDialog.setTitleText(R.string.sdcard_hint)
        showRiskDialog.setSubTitleText(R.string.imi_logout_confirm)
        showRiskDialog.setCancelButtonColor(GlobalApp.getColor(R.color.select_text))
        showRiskDialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
            override fun onClickOk(view: View) {
                accountLogout()
            }

            override fun onClickCancel(view: View) {

            }
        })
    }

    private fun showUploadLogDialog() {
        launch {
            val imiDialog = ImiDialog.show(activity())
            imiDialog.setTitleText(R.string.setting_upload_log_switch)
            imiDialog.setOnClickDecisionListener(object : ImiDialog.OnClickDecisionListener {
                override fun onClickOk(view: View) {
                    // Both report callbacks show a toast and hide this progress dialog, so it
                    // never stays up after a result arrives.
                    showProgressDialog(resources.getString(R.string.wait_text))
                    ReportLogFileUtil.report(object : ILCallback<String> {
                        override fun onSuccess(result: String?) {
                            toast(R.string.setting_upload_log_success)
                            showProgressDialog(false)
                        }

                        override fun onFailed(e: ILException) {
                            // A failed upload is logged at debug level with the exception before
                            // the failure toast is shown.
                            Ilog.d(BaseActivity.TAG, "getLogServer exception :$e")
                            toast(R.string.setting_upload_log_fail)
                            showProgressDialog(false)
                        }

                    })
                }

                override fun onClickCancel(view: View) {

                }
            })
        }
    }

}
