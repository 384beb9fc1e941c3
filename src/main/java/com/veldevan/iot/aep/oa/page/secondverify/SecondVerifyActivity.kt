/*
 * Shows and toggles a second-verification switch, starting from a value read from MMKV into
 * vm.msfSwitch. Tapping tbVerify shows progress and asks the view model to check account binding.
 * The result arrives as a Check state, which opens either the new-phone or the old-phone check
 * page. When that page returns OK with a mobile and code, they are sent to switchSecondVerify. A
 * successful Switch state then flips msfSwitch and stores it, and any failed request shows a tip
 * for its error code.
 */
package com.veldevan.iot.aep.oa.page.secondverify

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.veldevan.common.data.mmkv.AppMMKV
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import com.veldevan.common.utils.ILJsonUtils
import com.veldevan.iot.aep.oa.core.net.OACodeTips
import com.veldevan.iot.aep.oa.page.changemobile.IMICheckNewPhoneActivity
import com.veldevan.iot.aep.oa.page.changemobile.IMICheckOldPhoneActivity
import com.veldevan.iot.login.R
import com.veldevan.iot.login.databinding.ModuleAccountAcitivitySecondVerifyBinding
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.flowOnSingleLifecycle
import com.veldevan.sdk.login.LoginPlatform
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * 双重验证页面
 */
class SecondVerifyActivity : BaseMviActivity<ModuleAccountAcitivitySecondVerifyBinding, SecondVerifyViewModel>(
    R.layout.module_account_acitivity_second_verify, SecondVerifyViewModel::class
) {

    companion object {
        const val TAG = "SecondVerifyUI"
    }

    /**
     * Results other than RESULT_OK do nothing, and the switch argument asks for the opposite of
     * the current state: 0 when it is on, 1 when it is off.
     */
    private val myActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            showProgressDialog(true)
            result.data?.let { intent ->
                vm.switchSecondVerify(
                    account = intent.getStringExtra("mobile"),
                    code = intent.getStringExtra("code"),
                    switch = if (vm.msfSwitch.value) 0 else 1
                )
            }

        }
    }

    override fun bindModel() {
        super.bindModel()
        binding.viewModel = vm
    }

    override fun initData() {
        // Only a stored 1 counts as on; any other value starts the switch off.
        var switch = AppMMKV.getInstance().getInt("key_switch_second_verify")
        vm.msfSwitch.value = (switch == 1)
    }

    override fun initListener() {
        binding.tbVerify.setOnClickListener {
            showProgressDialog(true)
            vm.checkAccountBind()
        }
    }

    override fun initView() {
        super.initView()
        setPageTitle(R.string.imi_login_second_verify)

    }

    override fun registerEvent() {
        lifecycleScope.launch {
            // States are collected only while the page is at least STARTED, and each one is
            // reduced to its second-verify part.
            vm.uiStateFlow
                .flowOnSingleLifecycle(lifecycle, Lifecycle.State.STARTED)
                .map { it.secondVerifyUiState }
                .collect { event ->
                    when (event) {
                        is SecondVerifyUiState.INIT -> {}
                        is SecondVerifyUiState.Check -> performCheckResult(event.checkResult)
                        is SecondVerifyUiState.Switch -> performSwitchResult(event.checkResult)
                    }
                }
        }
    }


    private fun performCheckResult(checkResult: BaseData<String>) {
        Log.d(TAG, "performCheckResult: ${checkResult.state},>>>>${checkResult.exception}")
        showProgressDialog(false)
        if (checkResult.state == ReqState.SUCCESS) {
            //返回成功
            checkResult.data?.let {
                // The success payload is a JSON string whose bindShown picks the target page and
                // whose type picks phone or email.
                var bindShown = ILJsonUtils.parseJsonBoolean(it, "bindShown")
                var checkLoginTypeValue = ILJsonUtils.parseJsonInt(it, "type")
                // If the login component or its user is null, no page opens, and the progress
                // dialog has already been hidden.
                LoginPlatform.getInstance().loginComponent?.imiPeople?.let { imiPeople ->
                    val intent = Intent()
                    // Type 0 passes the user's phone; any other type passes the email together
                    // with type 2.
                    if (checkLoginTypeValue == 0) {
                        intent.putExtra("value_auth_imi_mobile", imiPeople.userPhone)
                    } else {
                        intent.putExtra("value_auth_imi_email", imiPeople.userEmail)
                        intent.putExtra("type", 2)
                    }
                    // Here is_second_verify is always the inverse of bindShown, so the new-phone
                    // page gets false and the old-phone page gets true.
                    intent.putExtra("is_second_verify", !bindShown)
                    if (bindShown) {
                        intent.setClass(this, IMICheckNewPhoneActivity::class.java)
                        myActivityResultLauncher.launch(intent)

                    } else {
                        intent.setClass(this, IMICheckOldPhoneActivity::class.java)
                        myActivityResultLauncher.launch(intent)
                    }
                }

            }
        } else {
            var code = checkResult.exception?.code!!
            OACodeTips.showOACodeTips(code, checkResult.exception?.message)
        }
    }

    private fun performSwitchResult(checkResult: BaseData<String>) {
        showProgressDialog(false)
        if (checkResult.state == ReqState.SUCCESS) {
            // 返回成功
            vm.msfSwitch.value = !vm.msfSwitch.value
            AppMMKV.getInstance().put("key_switch_second_verify", vm.msfSwitch.value)
        } else {
            var code = checkResult.exception?.code!!
            OACodeTips.showOACodeTips(code, checkResult.exception?.message)
        }
    }

}
