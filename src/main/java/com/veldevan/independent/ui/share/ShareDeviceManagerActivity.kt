/*
 * Shows the users a device has been shared with and lets the user start a new share. The
 * DeviceInfo arrives as an intent extra. Each onResume turns on the refresh spinner and queries
 * the share-user list. The callback only refills mListDeviceInfo and posts message 1001 or -1001
 * to mHandler; handleMessage then updates the list, the empty page and the spinner. Starting a
 * share from the title icon or the empty-page button closes this screen once that page returns
 * RESULT_OK.
 */
package com.veldevan.independent.ui.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager

import com.veldevan.common.model.DeviceInfo
import com.veldevan.independent.R
import com.veldevan.independent.bean.share.ShareUserInfo
import com.veldevan.independent.databinding.ActivityShareDeviceListManagerBinding
import com.veldevan.independent.iot.listener.IMemberCallback
import com.veldevan.independent.ui.share.adapter.ShareDeviceManagerListAdapter
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.kt.ext.toast

/**
 * desc: 对已分享设备信息管理
 *
 */
class ShareDeviceManagerActivity : BaseBindingActivity<ActivityShareDeviceListManagerBinding>(R.layout.activity_share_device_list_manager) {

    companion object {
        @JvmStatic
        fun createIntent(activity: Context?, mDeviceInfo: DeviceInfo?): Intent {
            return Intent(activity, ShareDeviceManagerActivity::class.java).apply {
                // This key must match the one read in handleIntent; a null DeviceInfo makes the
                // activity finish.
                putExtra("key_device_deviceinfo", mDeviceInfo)
            }
        }

        @JvmStatic
        fun createIntent(activity: Context?, mDeviceInfo: DeviceInfo?, isManager: Boolean): Intent {
            return Intent(activity, ShareDeviceManagerActivity::class.java).apply {
                putExtra("key_device_deviceinfo", mDeviceInfo)
                putExtra("intent_key_manager_type", isManager)
            }
        }
    }

    /**
     * Null until the first successful load; createDeviceItemView builds it once and only refreshes
     * it after that.
     */
    private var mShareDeviceManagerListAdapter: ShareDeviceManagerListAdapter? = null
    private var mDeviceInfo: DeviceInfo? = null
    /**
     * The same list instance is handed to the adapter, and getDeviceList clears and refills it in
     * place rather than replacing it.
     */
    private var mListDeviceInfo: MutableList<ShareUserInfo> = ArrayList()
    /**
     * Set in initView from the empty-state layout; initListener dereferences it, so it must be
     * assigned before initListener runs.
     */
    private lateinit var addDeviceDefaultBtn: TextView


    /**
     * Any result other than RESULT_OK leaves this screen open, and onResume then reloads the list.
     */
    private val myActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // 处理返回结果
            finish()
        }
    }

    /**
     * The first call sets up the RecyclerView; later calls pass the refilled list to refurbishData
     * instead of building a new adapter.
     */
    private fun createDeviceItemView() {
        if (mShareDeviceManagerListAdapter == null) {
            mShareDeviceManagerListAdapter = ShareDeviceManagerListAdapter(activity(), mListDeviceInfo)
            val layoutManager = LinearLayoutManager(activity())
            binding.recyclerView.layoutManager = layoutManager
            binding.recyclerView.adapter = mShareDeviceManagerListAdapter
            // The count argument is ignored; showEmptyPage rechecks the activity's own list size.
            mShareDeviceManagerListAdapter?.setDataCountListener(object : ShareDeviceManagerListAdapter.Companion.OnDataCountListener {
                override fun onDataCountListener(count: Int) {
                    showEmptyPage()
                }
            })
        } else {
            mShareDeviceManagerListAdapter?.refurbishData(mListDeviceInfo)
        }
    }

    private fun getDeviceList() {
        val iCommMemberManger = IndependentHelper.getCommMemberManger()
        // A failure posts -1001 and leaves the list unchanged, so the previous rows stay visible
        // behind the error toast.
        iCommMemberManger.queryDeviceShareUserList(mDeviceInfo?.deviceId, object : IMemberCallback<List<ShareUserInfo>> {
            override fun onFailed(error: Int, errorInfo: String) {
                mHandler.obtainMessage(-1001).sendToTarget()
            }

            override fun onSuccess(result: List<ShareUserInfo>?) {
                // Clearing first keeps repeated refreshes from duplicating rows; a null result, or
                // one holding only nulls, leaves the list empty.
                mListDeviceInfo.clear()
                result?.forEach { shareUserInfo: ShareUserInfo? ->
                    shareUserInfo?.let {
                        mListDeviceInfo.add(it)
                    }
                }
                mHandler.obtainMessage(1001).sendToTarget()
            }
        })
    }

    private fun refurbishAdapter() {
        createDeviceItemView()
        showEmptyPage()
    }

    /**
     * For example, 0 shared users makes the empty view VISIBLE, and 3 users make it GONE.
     */
    private fun showEmptyPage() {
        binding.shareDeviceDefault.visibility = if (mListDeviceInfo.size == 0) View.VISIBLE else View.GONE
    }

    override fun handleIntent(intent: Intent?) {
        mDeviceInfo = intent?.getParcelableExtra("key_device_deviceinfo")
        // Without a device there is no id to query, so the screen closes.
        if (mDeviceInfo == null) {
            finish()
        }
    }

    /**
     * Both result codes stop the refresh spinner; any other code only reaches the superclass.
     */
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        when (msg?.what) {
            1001 -> {
                refurbishAdapter()
                binding.mainRefreshLayout.isRefreshing = false
            }

            -1001 -> {
                toast(this, R.string.request_fail)
                binding.mainRefreshLayout.isRefreshing = false
            }
        }
    }

    override fun initListener() {
        addDeviceDefaultBtn.setOnClickListener {
            performPageIvRightClick()
        }
        binding.mainRefreshLayout.setOnRefreshListener {
            getDeviceList()
        }
    }

    override fun initView() {
        super.initView()
        setPageTitle(R.string.share_device_share_manager)
        showPageDivideLine()
        setTitleMoreIcon(R.drawable.slector_icon_add_black)
        // The non-null assertion fails at once if the empty-state layout lacks the button.
        addDeviceDefaultBtn = binding.shareDeviceDefault.findViewById<TextView>(R.id.add_device_btn_default)!!
        binding.shareDeviceDefault.findViewById<ImageView>(R.id.device_default_iv)?.setImageResource(R.drawable.device_share_pic_empty)
        binding.shareDeviceDefault.findViewById<TextView>(R.id.device_default_tv)?.setText(R.string.share_device_share_no_device)
        addDeviceDefaultBtn.setText(R.string.share_device_share_add)
    }

    override fun onPause() {
        super.onPause()
        // onResume turns the spinner back on and reloads, so every return to the screen fetches
        // the list again.
        binding.mainRefreshLayout.isRefreshing = false
    }

    override fun onResume() {
        super.onResume()
        binding.mainRefreshLayout.isRefreshing = true
        getDeviceList()
    }
    override fun performPageIvRightClick() {
        // Both the title-bar add icon and the empty-page button route here.
        myActivityResultLauncher.launch(CommShareDeviceActivity.createIntent(activity(), mDeviceInfo))
    }
}
