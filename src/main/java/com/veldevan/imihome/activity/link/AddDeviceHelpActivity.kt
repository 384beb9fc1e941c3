/*
 * Shows a help page built from the activity_add_help_device layout. createIntent returns an intent
 * with no extras, and initView sets the page title after the base setup.
 */
package com.veldevan.imihome.activity.link

import android.content.Context
import android.content.Intent
import com.veldevan.imihome.R
import com.veldevan.imihome.databinding.ActivityAddHelpDeviceBinding
import com.veldevan.kt.base.BaseBindingActivity

class AddDeviceHelpActivity :
    BaseBindingActivity<ActivityAddHelpDeviceBinding>(R.layout.activity_add_help_device) {

    companion object {
        @JvmStatic
        fun createIntent(context: Context?): Intent {
            return Intent(context, AddDeviceHelpActivity::class.java)
        }
    }

    override fun initView() {
        super.initView()
        setPageTitle(R.string.add_device_help_content_title)
    }
}
