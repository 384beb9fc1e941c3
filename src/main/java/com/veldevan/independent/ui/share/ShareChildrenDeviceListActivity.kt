/*
 * Lets the user pick child devices of a device to share together with it to a given user.
 * handleIntent reads the device and the user from the intent and closes the screen if either is
 * missing. initData seeds the selection with the device itself, loads its sub-devices and binds
 * them to the adapter. Checkbox changes add entries to mSelectDevice or remove them, and the
 * next-step button passes the selection to ShareDeviceConfirmActivity; a RESULT_OK from there is
 * passed back and this screen closes too.
 */
package com.veldevan.independent.ui.share

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.veldevan.common.iot.model.UserInfo
import com.veldevan.common.model.DeviceInfo
import com.veldevan.independent.R
import com.veldevan.independent.databinding.ActivityShareChildrenMiListBinding
import com.veldevan.independent.ui.share.adapter.ShareChildrenDeviceAdapter
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.kt.base.BaseBindingActivity

class ShareChildrenDeviceListActivity :
    BaseBindingActivity<ActivityShareChildrenMiListBinding>(R.layout.activity_share_children_mi_list) {
    private var mDeviceInfo: DeviceInfo? = null
    private var mShareUser: UserInfo? = null
    private var mChildrenDeviceAdapter: ShareChildrenDeviceAdapter? = null


    /**
     * Rows shown by the adapter; the positions reported by the check listener index into this
     * list.
     */
    private val mChildrenDevice = mutableListOf<DeviceInfo>()
    /**
     * Selected devices keyed by deviceId, so checking the same device twice keeps a single entry;
     * the linked map keeps the order in which entries were added.
     */
    private val mSelectDevice = linkedMapOf<String, DeviceInfo>()

    companion object {
        @JvmStatic
        fun createIntent(
            context: Context?,
            deviceInfo: DeviceInfo?,
            shareUser: UserInfo?
        ): Intent {
            val inner = Intent(context, ShareChildrenDeviceListActivity::class.java)
            inner.putExtra("key_device_deviceinfo", deviceInfo)
            inner.putExtra("user_info", shareUser)
            return inner
        }
    }


    private fun refurbishAdapter() {
        if (mChildrenDeviceAdapter == null) {
            mChildrenDeviceAdapter = ShareChildrenDeviceAdapter(activity(), mChildrenDevice)
            binding.userShareList.adapter = mChildrenDeviceAdapter
            val mLayoutManager = LinearLayoutManager(activity())
            binding.userShareList.layoutManager = mLayoutManager
            mChildrenDeviceAdapter?.setOnItemCheckListener { checkBox, isChecked, position ->
                if (isChecked) {
                    // A check stores the row's device under its deviceId, and an uncheck removes
                    // that key.
                    mSelectDevice[mChildrenDevice[position].deviceId] = mChildrenDevice[position]
                } else {
                    mSelectDevice.remove(mChildrenDevice[position].deviceId)
                }
            }

        } else {
            mChildrenDeviceAdapter?.refurbishData(mChildrenDevice)
        }
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        mDeviceInfo = intent?.getParcelableExtra("key_device_deviceinfo")
        mShareUser = intent?.getParcelableExtra("user_info")
        if (mDeviceInfo == null || mShareUser == null) {
            finish()
        }
    }

    override fun initView() {
        super.initView()
        setPageTitle(R.string.imi_share_child_device_select)
        showPageDivideLine()
    }

    override fun initData() {
        super.initData()
        mDeviceInfo?.let {
            // The parent device goes in first, so it heads the list sent on and is included even
            // when no child is checked.
            mSelectDevice[it.deviceId] = it
            val devList = IndependentHelper.getCommDeviceManager().getSubDevList(it.deviceId)
            mChildrenDevice.addAll(devList)
        }

        refurbishAdapter()
    }

    /**
     * Registering in a property initializer happens while the activity is being constructed,
     * before it starts, which the Activity Result API requires.
     */
    private val myActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            }
        }

    override fun initListener() {
        super.initListener()
        binding.nextStep.setOnClickListener {
            // The selection is copied into a new ArrayList in insertion order, so later checkbox
            // changes do not alter what was sent.
            myActivityResultLauncher.launch(
                ShareDeviceConfirmActivity.createIntent(
                    this,
                    ArrayList(mSelectDevice.values),
                    mShareUser
                )
            )
        }
    }
}
