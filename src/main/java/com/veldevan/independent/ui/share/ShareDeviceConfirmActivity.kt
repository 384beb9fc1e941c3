/*
 * Confirms sharing one or more devices with a single user and reports what happened to each
 * device. A caller builds the intent with createIntent. handleIntent reads the user and device
 * list back and closes the screen if either is missing. initView then shows the first device, the
 * other devices on one joined line, and the user. Tapping the confirm button sends one share
 * request per device. Each callback records a message in the success or failure map under a
 * class-level lock, and dealShareResult waits until the two maps together cover the list before it
 * shows one summary dialog.
 */
package com.veldevan.independent.ui.share

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.veldevan.comm.imagerequest.ImageUtils
import com.veldevan.common.iot.model.UserInfo
import com.veldevan.common.model.DeviceInfo
import com.veldevan.independent.R
import com.veldevan.independent.databinding.ActivityDeviceShareConfirmMiBinding
import com.veldevan.independent.iot.api.req.IMIServerConfigApi
import com.veldevan.independent.iot.listener.IMemberCallback
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.independent.utils.IotPlatformUtils
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.kt.ext.toast
import kotlinx.coroutines.launch

class ShareDeviceConfirmActivity :
    BaseBindingActivity<ActivityDeviceShareConfirmMiBinding>(R.layout.activity_device_share_confirm_mi) {
    /**
     * Only handleIntent fills this list. initView and the share callbacks index into it, so they
     * depend on handleIntent finishing the screen when the list is empty.
     */
    private var mDeviceInfoList: List<DeviceInfo> = mutableListOf()
    private var mShareUser: UserInfo? = null
    /**
     * Both maps are keyed by device and hold the message to show for that device. shareDevice
     * clears them so that a second tap starts a fresh count.
     */
    private val mShareSuccessDevices: MutableMap<DeviceInfo, String> = mutableMapOf()
    private val mShareFailedDevices: MutableMap<DeviceInfo, String> = mutableMapOf()

    override fun initListener() {
        binding.shareOkBtn.setOnClickListener {
            shareDevice()
        }
    }

    /**
     * Runs after every callback but does nothing until successes plus failures reach the list
     * size. With three devices, the first two results are only recorded; the third makes 2+1=3, so
     * the progress dialog is hidden and one line per device is built as nickName:message,
     * successes first.
     */
    private fun dealShareResult() {
        // This locks the same class object as the callbacks. JVM monitors are reentrant, so
        // calling this from inside a callback's lock does not block.
        synchronized(ShareDeviceConfirmActivity::class.java) {
            val resultCount = mShareSuccessDevices.size + mShareFailedDevices.size
            if (resultCount == mDeviceInfoList?.size) {
                showProgressDialog(false)
                val sb = StringBuilder()
                mShareSuccessDevices.entries.forEach {
                    val deviceInfo = it.key
                    val tips = it.value
                    sb.append(deviceInfo.nickName).append(":").append(tips).append("\n")
                }
                mShareFailedDevices.entries.forEach {
                    val deviceInfo = it.key
                    val tips = it.value
                    sb.append(deviceInfo.nickName).append(":").append(tips).append("\n")
                }
                showShareResultAlert(sb.toString())
            }
        }
    }

    private fun shareDevice() {
        // If the user ID is missing or empty, a format-error toast is shown and no requests are
        // sent.
        if (mShareUser?.userID.isNullOrEmpty()) {
            toast(this@ShareDeviceConfirmActivity, R.string.imi_account_format_error)
            return
        }
        mShareSuccessDevices.clear()
        mShareFailedDevices.clear()

        showProgressDialog(getString(R.string.wait_text))
        // All requests are in flight at once. Each callback captures its own i, so every result is
        // stored under the right device whatever order the results arrive in.
        for (i in mDeviceInfoList.indices) {
            IndependentHelper.getCommMemberManger().shareDevice(
                mDeviceInfoList[i].deviceId,
                mShareUser?.userID,
                object : IMemberCallback<String?> {
                    override fun onSuccess(result: String?) {
                        synchronized(ShareDeviceConfirmActivity::class.java) {
                            mShareSuccessDevices[mDeviceInfoList[i]] = resources.getString(R.string.share_user_success)
                            dealShareResult()
                        }
                    }

                    override fun onFailed(error: Int, errorInfo: String) {
                      synchronized(ShareDeviceConfirmActivity::class.java) {
                        // Codes -12 and -11 share one message, -8 has its own message, and any
                        // other code falls back to the generic failure message.
                        when (error) {
                            -12,
                            -11 -> mShareFailedDevices[mDeviceInfoList[i]] =
                                resources.getString(R.string.share_device_share_already)

                            -8 -> mShareFailedDevices[mDeviceInfoList[i]] =
                                resources.getString(R.string.share_user_uid_is_invalid)

                            else -> mShareFailedDevices[mDeviceInfoList[i]] =
                                resources.getString(R.string.share_user_fail)
                        }
                        dealShareResult()
                      }
                    }
                })
        }
    }

    private fun showShareResultAlert(msg: String) {
        // Results may arrive on any thread; show the dialog from the activity's scope
        launch {
            val builder = AlertDialog.Builder(activity())
            builder.setMessage(msg)
            // Confirming returns RESULT_OK to the caller and closes the screen. The negative
            // button only dismisses the dialog and leaves the user on this page.
            builder.setPositiveButton(R.string.ok_button) { dialog, which ->
                setResult(RESULT_OK)
                finish()
            }
            builder.setNegativeButton(R.string.cancel) { dialog, which ->

            }
            val alertDialog = builder.create()
            alertDialog.show()
        }
    }

    public override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        mShareUser = intent?.getParcelableExtra(EXTRA_KEY_USER_INFOR)
        intent?.getParcelableArrayListExtra<DeviceInfo>(EXTRA_KEY_DEVICE_INFOR_LIST)?.let {
            mDeviceInfoList = it
        }
        // Finishing here is what protects initView's access to index 0. A null device passed to
        // the single-device createIntent becomes an empty list and ends the screen at this point.
        if (mDeviceInfoList.isNullOrEmpty() || mShareUser == null)
            finish()
    }

    override fun initView() {
        super.initView()
        setPageTitle(R.string.imi_share_device_confirm)

        // The icon comes from the device itself when isAL is true for its model; otherwise it
        // comes from that model's entry in the model table.
        val iconUrl = if (IotPlatformUtils.isAL(mDeviceInfoList[0].model)) {
            mDeviceInfoList[0].iconUrl
        } else {
            IMIServerConfigApi.getInstance().getIMIModels().getModel(mDeviceInfoList[0].model).modelIcon
        }
        binding.tvDeviceName.text = mDeviceInfoList[0].nickName
        ImageUtils.getInstance().display(
            binding.deviceShareIcon,
            iconUrl,
            R.drawable.device_bg_default,
            R.drawable.device_bg_default
        )
        if (mDeviceInfoList.size > 1) {
            val childDeviceName = StringBuilder()
            // Devices A, B, C give "B | C", and two devices give just "B". A device with an empty
            // nickname is shown by its name.
            for (i in 1 until mDeviceInfoList.size) {
                val deviceInfo = mDeviceInfoList[i]
                childDeviceName.append(if (TextUtils.isEmpty(deviceInfo.nickName)) deviceInfo.name else deviceInfo.nickName)
                if (mDeviceInfoList.size > 2 && i < mDeviceInfoList.size - 1) {
                    childDeviceName.append(" | ")
                }
            }
            binding.tvChildDeviceName.text = childDeviceName
        }
        ImageUtils.getInstance().displayCircleImg(
            binding.ivDeviceIcon,
            mShareUser?.iconUrl,
            R.drawable.mine_icon_defauletavatar,
            R.drawable.mine_icon_defauletavatar
        )
        binding.tvUserName.text = mShareUser?.nickName
        binding.tvUserId.text = mShareUser?.userName
    }


    companion object {
        private const val EXTRA_KEY_USER_INFOR = "user_info"

        private const val EXTRA_KEY_DEVICE_INFOR_LIST = "key_device_deviceinfo_list"

        @JvmStatic
        fun createIntent(
            context: Context?,
            mDeviceInfo: DeviceInfo?,
            shareUser: UserInfo?
        ): Intent {
            // Wraps the single device in a list so that both overloads write the extras in the
            // same format.
            return createIntent(context, arrayListOf<DeviceInfo>().apply {
                mDeviceInfo?.apply {
                    add(this)
                }
            }, shareUser)
        }

        @JvmStatic
        fun createIntent(
            context: Context?,
            mDeviceInfoList: List<DeviceInfo>?,
            shareUser: UserInfo?
        ): Intent {
            return Intent(context, ShareDeviceConfirmActivity::class.java).apply {
                // The user extra is only written when a list is given. A null list therefore gives
                // an intent with neither extra, and handleIntent finishes that screen.
                if (null != mDeviceInfoList) {
                    putParcelableArrayListExtra(
                        EXTRA_KEY_DEVICE_INFOR_LIST,
                        ArrayList(mDeviceInfoList)
                    )
                    putExtra(EXTRA_KEY_USER_INFOR, shareUser)
                }
            }
        }
    }
}
