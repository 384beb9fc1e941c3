/*
 * Tells the user which device access point to join and opens the system Wi-Fi settings.
 * handleIntent must set mDeviceInfo from the intent before initView builds the name; otherwise the
 * name uses placeholders. The activity registers with BindResultActivity and closes once told the
 * access point is connected.
 */
package com.veldevan.imihome.activity.link

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imihome.R
import com.veldevan.imihome.databinding.ActivitySelectSystemWifiBinding
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.link.telvelia.wifimanager.WifiHelper

class ConfigSystemWifiActivity :
    BaseBindingActivity<ActivitySelectSystemWifiBinding>(R.layout.activity_select_system_wifi),
    BindResultActivity.IConnectSystemApListener {
    private var mDeviceInfo: DeviceInfo? = null

    companion object {
        @JvmStatic
        fun createIntent(context: Context?, mDeviceInfo: DeviceInfo?): Intent {
            val intent = Intent(context, ConfigSystemWifiActivity::class.java)
            // handleIntent reads the extra back under this same key.
            intent.putExtra("key_device_deviceinfo", mDeviceInfo)
            return intent
        }
    }

    private fun getImiApTips(): String {
        var model = mDeviceInfo?.model
        var address = mDeviceInfo?.address
        if (TextUtils.isEmpty(model)) {
            model = "xxxx"
        }
        if (TextUtils.isEmpty(address)) {
            address = "xxxx"
        }
        //截取mac后6位
        if (address != null && address.length == 12) {
            address = address.substring(6)
        }
        return resources.getString(R.string.choose_wifi_tip, "imi_${model}_${address}")
    }

    override fun initView() {
        super.initView()
        binding.tvImiAp.text = getImiApTips();
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        mDeviceInfo =
            intent?.getParcelableExtra<DeviceInfo?>("key_device_deviceinfo")
    }

    override fun initListener() {
        binding.tvSettingWifi.setOnClickListener {
            WifiHelper.startWIFISettingPage(this)
        }
        BindResultActivity.setConnectSystemApListener(this)
    }

    override fun onConnectSystemAp() {
        finish();
    }
}
