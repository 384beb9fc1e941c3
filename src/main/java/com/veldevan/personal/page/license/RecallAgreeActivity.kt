/*
 * Confirms that the user wants to revoke their agreement. The confirm button works only while the
 * agreement checkbox is checked, and it starts RecallFinalActivity for a result. A RESULT_OK with
 * REQUEST_CONFIRM_CODE also closes this screen, while abandon simply finishes it.
 */
package com.veldevan.personal.page.license

import android.content.Intent

import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.personal.R
import com.veldevan.imihome.databinding.ActivityRecallAgreeBinding
import com.veldevan.personal.page.license.recalfinal.RecallFinalActivity

class RecallAgreeActivity : BaseBindingActivity<ActivityRecallAgreeBinding>(R.layout.activity_recall_agree) {

    companion object {
        const val REQUEST_CONFIRM_CODE = 0xA5
    }

    override fun initListener() {
        binding.abandon.setOnClickListener { finish() }
        // This runs only when the checkbox changes, so the confirm button's starting enabled state
        // and background come from the layout.
        binding.cbAgree.setOnCheckedChangeListener { _, isChecked ->
            binding.confirm.isEnabled = isChecked
            binding.confirm.background = if (isChecked) {
                GlobalApp.getDrawable(R.drawable.shape_confirm_bg)
            } else {
                GlobalApp.getDrawable(R.drawable.shape_confirm_disable_bg)
            }
        }
        binding.confirm.setOnClickListener {
            startActivityForResult(Intent(this, RecallFinalActivity::class.java), REQUEST_CONFIRM_CODE)
        }
    }

    override fun initView() {
        super.initView()
        setPageTitle(R.string.imi_settings_revoke_agree)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must match. A cancelled or unrelated result leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CONFIRM_CODE) {
            finish()
        }
    }
}
