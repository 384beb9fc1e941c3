/*
 * Receives a third-party login's sdk name, unique id, bound email list and auth code from the
 * starting intent, and shows the first bound email in masked form. Either button opens the
 * bind-phone route with those same values, plus a flag telling it whether to bind the current
 * third-party account. A result for request 1002 is passed back with result code 101 and this page
 * closes, unless the returned data carries state -10003.
 */
package com.veldevan.iot.aep.oa.page

import android.content.Intent
import android.os.Bundle
import com.aliyun.iot.aep.component.router.Router
import com.veldevan.iot.aep.utils.AccountStringUtil
import com.veldevan.iot.login.R
import com.veldevan.iot.login.databinding.ActivityBindAccountGuideBinding
import com.veldevan.kt.base.BaseBindingActivity

class BindAccountGuideActivity : BaseBindingActivity<ActivityBindAccountGuideBinding>(R.layout.activity_bind_account_guide) {
    private var sdkName: String? = null
    private var uniqueId: String? = null
    private var bindEmail: ArrayList<String>? = null
    private var tokenId: String? = null

    /**
     * @param isBindCurrent 当前的第三方账号是否需要去绑定
     */
    private fun gotoGuideBindAccount(isBindCurrent: Boolean) {
        // Extras that were missing from the starting intent are still null here and go into the
        // bundle as null.
        val bundle = Bundle()
        bundle.putStringArrayList("intent_key_bindEmail", bindEmail)
        bundle.putString("intent_key_unique_id", uniqueId)
        bundle.putString("intent_key_sdk_type_third", sdkName)
        bundle.putBoolean("intent_key_is_bind_current_email", isBindCurrent)
        bundle.putString("intent_key_third_auth_code", tokenId)
        // Request code 1002 is the one onActivityResult matches to forward the result and finish.
        Router.getInstance().toUrlForResult(activity(), "link://account/pages/gotoBindPhone", 1002, bundle)
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        intent?.let {
            sdkName = intent.getStringExtra("intent_key_sdk_type_third")
            uniqueId = intent.getStringExtra("intent_key_unique_id")
            bindEmail = intent.getStringArrayListExtra("intent_key_bindEmail")
            tokenId = intent.getStringExtra("intent_key_third_auth_code")
        }
    }

    override fun initListener() {
        super.initListener()
        binding.btnBindAccount.setOnClickListener {
            gotoGuideBindAccount(true)
        }
        binding.btnBindOtherAccount.setOnClickListener {
            gotoGuideBindAccount(false)
        }

    }

    override fun initView() {
        super.initView()
        // Only the first email is shown; a null or empty list leaves the text view as the layout
        // set it.
        bindEmail?.run {
            if (isNotEmpty()) {
                binding.tvImiEmail.text = AccountStringUtil.hideAccountString(get(0))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            // A missing extra defaults to -1, so only an explicit -10003 stops the flow below.
            val intExtra = data.getIntExtra("result_code_state", -1)
            if (-10003 == intExtra) {
                // Returning here keeps this page open and sends no result back to the caller.
                return
            }
        }
        // The data is forwarded even when it is null, and other request codes are ignored.
        if (requestCode == 1002) {
            setResult(101, data)
            finish()
        }
    }
}
