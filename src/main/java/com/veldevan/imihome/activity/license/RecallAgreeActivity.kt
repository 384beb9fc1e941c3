/*
 * Confirms revoking the agreement. The user must tick a checkbox before the confirm button is
 * enabled, and confirming opens RecallFinalActivity for a result. An OK result finishes this
 * screen as well, so the flow returns past it. Abandon and back simply close the screen.
 */
package com.veldevan.imihome.activity.license

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.veldevan.imihome.R
import com.veldevan.imihome.activity.license.recalfinal.RecallFinalActivity
import com.veldevan.imihome.databinding.ActivityRecallAgreeBinding
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.base.BaseBindingActivity

class RecallAgreeActivity :
    BaseBindingActivity<ActivityRecallAgreeBinding>(R.layout.activity_recall_agree) {

    companion object {
        /**
         * Matched in onActivityResult to pick out the reply from RecallFinalActivity.
         */
        const val REQUEST_CONFIRM_CODE = 0XA5
    }

    override fun initView() {
        super.initView()
        binding.titleBar.findViewById<TextView>(R.id.title_bar_title)
            .text = getString(R.string.imi_settings_revoke_agree)
    }

    override fun initListener() {
        binding.titleBar.findViewById<ImageView>(R.id.title_bar_return).setOnClickListener {
            finish()
        }
        binding.abandon.setOnClickListener {
            finish()
        }
        binding.cbAgree.setOnCheckedChangeListener { _, isChecked ->
            binding.confirm.isEnabled = isChecked
            // The background is swapped together with isEnabled, so the button looks disabled
            // whenever it cannot be pressed.
            binding.confirm.background = if (isChecked) {
                GlobalApp.getDrawable(R.drawable.shape_confirm_bg)
            } else {
                GlobalApp.getDrawable(R.drawable.shape_confirm_disable_bg)
            }
        }
        binding.confirm.setOnClickListener {
            startActivityForResult(
                Intent(this, RecallFinalActivity::class.java),
                REQUEST_CONFIRM_CODE
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are required. Any other result, such as backing out of RecallFinalActivity,
        // leaves this screen open so the user can still abandon.
        if (requestCode == REQUEST_CONFIRM_CODE && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
