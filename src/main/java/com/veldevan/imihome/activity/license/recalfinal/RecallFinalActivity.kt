/*
 * Screen where the user confirms revoking their agreement, leading to logout. Tapping confirm
 * shows a progress dialog and asks the view model to run the logout check. registerEvent watches
 * the view model's state flow, picks out the logout-check part, and sends each CheckResult to
 * performLogoutCheckResult. On a successful check, that method calls the platform logout. When
 * logout succeeds, it clears the local account and opens the home page. The other button returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.veldevan.imihome.activity.license.recalfinal

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import com.veldevan.imihome.R
import com.veldevan.imihome.databinding.ActivityRecallFinalBinding
import com.veldevan.independent.iot.ICommApi
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.iot.aep.oa.core.net.OACodeTips
import com.veldevan.iot.aep.utils.IMILogoutManager
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaHostApi
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.LoginAccountCache
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.flowOnSingleLifecycle
import com.veldevan.sdk.ComponentListener
import com.veldevan.sdk.login.LoginPlatform
import com.fentaria.loglib.Ilog

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class RecallFinalActivity : BaseMviActivity<ActivityRecallFinalBinding, RecallFinalViewModel>(R.layout.activity_recall_final,RecallFinalViewModel::class) {

    companion object {
        const val TAG = "RecallFinalActivity"
    }


    /**
     * A SUCCESS state starts the platform logout; any other state only hides the dialog, and shows
     * a code tip when an exception is attached.
     */
    private fun performLogoutCheckResult(result: BaseData<String>) {
        if (result.state == ReqState.SUCCESS) {
            // The flag is set before logout is called, so it is already true while logout runs and
            // stays true if logout is cancelled or fails.
            TelveLiaHostApi.isLogout = true
            LoginPlatform.getInstance().loginComponent.logout(object :ComponentListener<String>{
                override fun onCancel() {
                    showProgressDialog(false)
                }
                // Order: notify logout listeners, clear the cached account for this context, open
                // the home page, then finish this screen.
                override fun onSuccess(data: String?) {
                    Ilog.i(TAG, "logout success!")
                    showProgressDialog(false)
                    IMILogoutManager.getInstance().notifyLogout()
                    LoginAccountCache.clearAccountCache(this@RecallFinalActivity)
                    IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home, activity())
                    finish()
                }
                // Error and cancel only hide the dialog, so the screen stays open and confirm can
                // be tapped again.
                override fun onError(error: String, reason: Int) {
                    showProgressDialog(false)
                }

                override fun onLoading() {}
            })
        } else {
            showProgressDialog(false)
            // An error state without an exception just dismisses the dialog with no message.
            result.exception?.let {
                OACodeTips.showOACodeTips(activity(), it.code, it.message)
            }
        }
    }

    private fun requestConfirmLogout() {
        // The dialog stays up until a CheckResult arrives; each branch of performLogoutCheckResult
        // hides it.
        showProgressDialog(true)
        vm.logoutValidate()
    }

    override fun initListener() {
        binding.titleBar.findViewById<ImageView>(com.veldevan.imihome.R.id.title_bar_return).setOnClickListener {
            finish()
        }
        binding.think.setOnClickListener {
            // Only this button sets RESULT_OK; the title-bar return finishes without setting a
            // result.
            setResult(Activity.RESULT_OK)
            finish()
        }
        binding.confirm.setOnClickListener {
            requestConfirmLogout()
        }
    }

    override fun initView() {
        super.initView()
        binding.titleBar.findViewById<TextView>(com.veldevan.imihome.R.id.title_bar_title).text = getString(R.string.imi_settings_revoke_agree)
    }

    override fun registerEvent() {
        // The flow passes through flowOnSingleLifecycle with STARTED before it is narrowed to the
        // logout-check state.
        lifecycleScope.launch {
            vm.uiStateFlow
                .flowOnSingleLifecycle(this@RecallFinalActivity.lifecycle, Lifecycle.State.STARTED)
                .map {
                    it.logoutCheckUiState
                }
                .collect {


                    // INIT needs no action; CheckResult forwards its BaseData unchanged.
                    when (it) {
                        is LogoutCheckUiState.INIT -> {
                            //空闲
                        }

                        is LogoutCheckUiState.CheckResult -> {
                            performLogoutCheckResult(it.result)
                        }
                    }


                }
        }
    }

}
