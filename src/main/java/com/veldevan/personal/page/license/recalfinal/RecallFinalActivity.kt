/*
 * Drives the last step of revoking the user's agreement. The "think" button closes the screen with
 * RESULT_OK, and "confirm" opens a progress dialog and asks the view model to validate the logout.
 * registerEvent collects the view model's UI state, keeps only its logout-check part, and passes
 * each CheckResult to performLogoutCheckResult. A successful check starts the platform logout.
 * When that logout succeeds, the code logs out the Google component, sends the logout notice,
 * clears the cached account, opens the home page and finishes. Every outcome path hides the dialog
 * that requestConfirmLogout opened.
 */
package com.veldevan.personal.page.license.recalfinal

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import com.veldevan.common.model.enums.SDKType
import com.veldevan.independent.iot.ICommApi
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.iot.aep.oa.core.net.OACodeTips
import com.veldevan.iot.aep.utils.IMILogoutManager
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaHostApi
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.LoginAccountCache
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.flowOnSingleLifecycle
import com.veldevan.personal.R
import com.veldevan.imihome.databinding.ActivityRecallFinalBinding
import com.veldevan.sdk.ComponentListener
import com.veldevan.sdk.login.LoginPlatform
import com.fentaria.loglib.Ilog
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class RecallFinalActivity :
    BaseMviActivity<ActivityRecallFinalBinding, RecallFinalViewModel>
        (R.layout.activity_recall_final, RecallFinalViewModel::class) {
    companion object {
        const val TAG = "RecallFinalPage"
    }

    override fun initListener() {
        mBinding.think.setOnClickListener {
            // Only this path sets a result, so when the confirm path finishes after logout, the
            // caller keeps the default RESULT_CANCELED.
            setResult(Activity.RESULT_OK)
            finish()
        }
        mBinding.confirm.setOnClickListener {
            requestConfirmLogout()
        }
    }

    private fun requestConfirmLogout() {
        // The dialog stays up until the check result, or a later logout callback, hides it, and
        // onLoading leaves it shown.
        showProgressDialog(true)
        mViewModel.logoutValidate()
    }

    override fun initView() {
        super.initView()
        setPageTitle(R.string.imi_settings_revoke_agree)
    }

    override fun registerEvent() {
        lifecycleScope.launch {
            mViewModel.apply {
                this.uiStateFlow.flowOnSingleLifecycle(
                    lifecycle,
                    Lifecycle.State.STARTED
                )
                    .map {
                        // Only the logout-check field goes to the when below, where INIT does
                        // nothing and only CheckResult triggers work.
                        it.logoutCheckUiState
                    }.collect {
                        when (it) {
                            is LogoutCheckUiState.CheckResult -> {
                                performLogoutCheckResult(it.result)
                            }

                            is LogoutCheckUiState.INIT -> {}
                        }
                    }
            }
        }
    }

    private fun performLogoutCheckResult(result: BaseData<String>) {
        if (result.state == ReqState.SUCCESS) {
            // The flag is set before the logout call and is not reset when that logout errors or
            // is cancelled.
            TelveLiaHostApi.isLogout = true
            LoginPlatform.getInstance().loginComponent.logout(object : ComponentListener<String?> {
                override fun onLoading() {
                }

                override fun onError(error: String, errorCode: Int) {
                    showProgressDialog(false)
                }

                override fun onCancel() {
                    showProgressDialog(false)
                }

                override fun onSuccess(result: String?) {
                    Ilog.i(TAG, "logout success!")

                    showProgressDialog(false)
                    // 在这里调用登出
                    LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_GOOGLE.value())?.logout(null)

                    //发送退出登录通知
                    IMILogoutManager.getInstance().notifyLogout()
                    //清除账户信息
                    LoginAccountCache.clearAccountCache(this@RecallFinalActivity)
                    //跳转首页
                    IndependentHelper.getImiHostApi().startHomePage(
                        ICommApi.HomePage.Home, activity()
                    )
                    finish()
                }
            })
        } else {
            showProgressDialog(false)
            // The tip is shown only when the result carries an exception, so a failure without one
            // just closes the dialog.
            result.exception?.let { OACodeTips.showOACodeTips(it.code, it.message) }
        }
    }
}
