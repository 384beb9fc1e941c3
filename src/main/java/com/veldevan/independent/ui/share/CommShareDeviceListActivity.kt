/*
 * Lists the accounts that a device of this kind can be shared with, and starts sharing with the
 * one the user picks. On every resume, addDataForSharedRequest rebuilds mShareUserList by querying
 * the member manager once per known device. Each reply posts message 1001, and handleMessage then
 * calls refurbishAdapter, which removes the device owner's own account before binding or
 * refreshing the list. Tapping a row opens ShareDialog, and confirming calls shareDevice, which
 * reports the outcome and, on success, returns RESULT_OK and closes. The two header entries open
 * CommShareDeviceActivity and ShareDeviceManagerActivity for the same device.
 */
package com.veldevan.independent.ui.share

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import com.veldevan.common.model.DeviceInfo
import com.veldevan.common.utils.ILCheckUtils
import com.veldevan.independent.R
import com.veldevan.independent.bean.share.ShareUserInfo
import com.veldevan.independent.databinding.ActivityCommShareMiListBinding
import com.veldevan.independent.iot.listener.IMemberCallback
import com.veldevan.independent.ui.setting.adapter.ShareUserListAdapter
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.kt.ext.toast

class CommShareDeviceListActivity :
    BaseBindingActivity<ActivityCommShareMiListBinding>(R.layout.activity_comm_share_mi_list) {

    /**
     * The adapter is built on this same list object, so the list is shared by reference; it is
     * cleared and refilled on each resume and filtered in place.
     */
    private val mShareUserList: MutableList<ShareUserInfo> = mutableListOf()

    /**
     * Parcelled device taken from the launching intent; its deviceId is the share target and its
     * userId marks the account that filterMySelf drops.
     */
    private var mDeviceInfo: DeviceInfo? = null
    private var mShareUserListAdapter: ShareUserListAdapter? = null
    /**
     * Read from the intent (false when the caller did not set it); it is passed on unchanged to
     * ShareDeviceManagerActivity.
     */
    private var isManager: Boolean = false

    companion object {
        @JvmStatic
        fun createIntent(context: Context?, deviceInfo: DeviceInfo?): Intent {
            val inner = Intent(context, CommShareDeviceListActivity::class.java)
            inner.putExtra("key_device_deviceinfo", deviceInfo)
            return inner
        }

        @JvmStatic
        fun createIntent(context: Context?, deviceInfo: DeviceInfo?, isManager: Boolean): Intent {
            val inner = Intent(context, CommShareDeviceListActivity::class.java)
            inner.putExtra("key_device_deviceinfo", deviceInfo)
            inner.putExtra(INTENT_KEY_MANAGER_TYPE,isManager)
            return inner
        }


        const val INTENT_KEY_MANAGER_TYPE = "intent_key_manager_type"
    }


    /**
     * Each device from getDevList gets its own query, and each reply appends to the list and posts
     * 1001, so the screen is redrawn after every reply rather than once at the end; with three
     * devices the list is refreshed three times.
     */
    private fun addDataForSharedRequest() {
        mShareUserList.clear()

        val commDeviceList = IndependentHelper.getCommDeviceManager().getDevList()
        commDeviceList.forEach { commDeviceInfo ->
            IndependentHelper.getCommMemberManger()
                .queryDeviceShareUserList(
                    commDeviceInfo.deviceId,
                    object : IMemberCallback<List<ShareUserInfo>> {
                        override fun onSuccess(result: List<ShareUserInfo>?) {
                            // A null result adds nothing, but the refresh is still posted, the
                            // same as on failure.
                            result?.let { mShareUserList.addAll(it) }
                            mHandler.obtainMessage(1001)
                                .sendToTarget()
                        }

                        override fun onFailed(error: Int, errorInfo: String) {
                            mHandler.obtainMessage(1001)
                                .sendToTarget()
                        }

                    })
        }
    }

    private fun refurbishAdapter() {
        // Filtering runs before the adapter sees the list, so the owner's entry stays hidden even
        // while replies are still arriving.
        filterMySelf()


        // The adapter is built only once; later passes hand the same list back through
        // refurbishData.
        if (mShareUserListAdapter == null) {
            mShareUserListAdapter = ShareUserListAdapter(activity(), mShareUserList)
            binding.userShareList.adapter = mShareUserListAdapter
            val mLayoutManager = LinearLayoutManager(activity())
            binding.userShareList.layoutManager = mLayoutManager
            // The clicked position indexes mShareUserList directly, so that list must stay in step
            // with the rows the adapter shows.
            mShareUserListAdapter?.setOnItemClickListener({ parent, view, position ->
                showShareDialog(
                    mShareUserList.get(position)?.imiAccount?.userID,
                    mShareUserList.get(position)?.imiAccount?.userName,
                    mShareUserList.get(position)?.imiAccount?.icon
                )
            })
        } else {
            mShareUserListAdapter?.refurbishData(mShareUserList)
        }
    }

    /**
     * 过滤掉自已，自分享不需要
     */
    private fun filterMySelf() {

        if (ILCheckUtils.isEmpty(mShareUserList)) return

        if (null == mDeviceInfo) return

        // Rows are removed through the iterator because removing from the list itself inside the
        // loop would throw ConcurrentModificationException.
        val iterator = mShareUserList.iterator()
        while (iterator.hasNext()) {
            // Entries without an account are kept, since they have no userID to compare.
            val imiAccount = iterator.next()?.imiAccount ?: continue

            // TextUtils.equals treats two nulls as equal, so when the device has no userId,
            // entries with no userID are dropped as well.
            if (TextUtils.equals(imiAccount.userID, mDeviceInfo?.userId)) {
                iterator.remove()
            }
        }
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        mDeviceInfo = intent?.getParcelableExtra("key_device_deviceinfo")
        isManager = intent?.getBooleanExtra(INTENT_KEY_MANAGER_TYPE, false) ?: false
    }

    private fun shareDevice(uid: String?) {
        showProgressDialog(getString(R.string.wait_text))
        // The uid comes from the selected row; the progress dialog stays up until one of the
        // callbacks hides it.
        IndependentHelper.getCommMemberManger().shareDevice(mDeviceInfo?.deviceId, uid, object :
            IMemberCallback<String> {
            override fun onSuccess(result: String?) {
                showProgressDialog(false)
                toast(this@CommShareDeviceListActivity, R.string.share_user_success)
                // RESULT_OK tells a caller that started this screen for a result that the share
                // went through.
                setResult(RESULT_OK)
                finish()
            }

            override fun onFailed(error: Int, errorInfo: String) {
                showProgressDialog(false)
                // A few specific error codes get their own message; any other code shows the
                // generic failure text followed by errorInfo.
                when (error) {
                    -11 -> {
                        toast(this@CommShareDeviceListActivity, R.string.share_device_share_already)
                    }
                    -12 -> {
                        toast(
                            this@CommShareDeviceListActivity,
                            R.string.share_user_alar_share_wait
                        )
                    }
                    -13 -> {
                        toast(this@CommShareDeviceListActivity, R.string.share_user_uid_is_self)
                    }
                    -8 -> {
                        toast(this@CommShareDeviceListActivity, R.string.share_user_uid_is_invalid)
                    }
                    else -> {
                        toast(
                            this@CommShareDeviceListActivity,
                            getString(R.string.share_user_fail) +" : "+ errorInfo
                        )
                    }
                }


            }
        })

    }

    private fun showShareDialog(uid: String?, nickName: String?, avatarUrl: String?) {
        val dialog = ShareDialog.showDialog(activity(), Gravity.CENTER)
        // The dialog shows the device nickname next to the chosen user's name and avatar; only the
        // positive button starts sharing, using the uid captured when the row was tapped.
        dialog?.setInfo(mDeviceInfo?.nickName, nickName, avatarUrl)
            ?.setPositiveButton(
                DialogInterface.OnClickListener { dialog, which ->
                    shareDevice(uid)
                }
            )


    }


    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)

        // Both 1001 and -1001 lead to the same refresh.
        when (msg?.what) {
            1001,
            -1001 -> {
                refurbishAdapter()
            }
        }
    }

    override fun initListener() {
        super.initListener()

        binding.shareMiUserItem.setOnClickListener() {
            startActivity(
                CommShareDeviceActivity.createIntent(
                    this@CommShareDeviceListActivity,
                    mDeviceInfo
                )
            )
        }
        binding.msgShareManager.setOnClickListener {
            startActivity(
                ShareDeviceManagerActivity.createIntent(
                    this@CommShareDeviceListActivity,
                    mDeviceInfo, isManager
                )
            )
        }
    }

    override fun initView() {
        super.initView()
        setPageTitle("${getString(R.string.comm_setting_share)}${mDeviceInfo?.nickName}")
        showPageDivideLine()

    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume, not once at creation, picks up shares made in the screens
        // opened from here when the user comes back.
        addDataForSharedRequest()
    }
}
