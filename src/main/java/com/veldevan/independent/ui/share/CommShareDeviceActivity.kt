/*
 * A screen for sharing one device with another user, who is found by account ID and region. The
 * device arrives as an intent extra written by createIntent and read in handleIntent. The region
 * starts as the SDK's app country and is replaced by whatever the code-chooser page returns. A
 * successful user lookup opens the child-device list for a gateway camera that has sub-devices, or
 * else the share confirmation screen. When that next screen returns RESULT_OK, this screen also
 * finishes with RESULT_OK. initView must run before initListener, because the listener setup reads
 * mShareAccount, which initView assigns.
 */
package com.veldevan.independent.ui.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.aliyun.iot.aep.component.router.Router
import com.veldevan.comm.imagerequest.ImageUtils
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.iot.model.UserInfo
import com.veldevan.common.model.DeviceInfo
import com.veldevan.common.model.enums.DeviceType
import com.veldevan.independent.R
import com.veldevan.independent.databinding.ActivityNewCommShareMiBinding
import com.veldevan.independent.iot.api.req.IMIServerConfigApi
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.independent.utils.IotPlatformUtils
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.kt.ext.toast
import com.veldevan.sdk.ImiSDKManager
import com.veldevan.third_base.model.ILIotCountry
import com.fentaria.loglib.Ilog
import com.fentaria.view.base.IMIInputBoxWithClear
import java.text.MessageFormat

class CommShareDeviceActivity :
    BaseBindingActivity<ActivityNewCommShareMiBinding>(R.layout.activity_new_comm_share_mi) {
    /**
     * Assigned in initView; any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mShareAccount: IMIInputBoxWithClear

    /**
     * Stays null when the extra is missing, and handleIntent then finishes the screen.
     */
    private var mDeviceInfo: DeviceInfo? = null

    /**
     * 被分享人地区信息
     */
    private var mSharedUserCountryInfo: ILIotCountry? = null


    companion object {
        /**
         * Result code for the next share screen; an OK result here ends this screen too.
         */
        const val REQUEST_CODE_SHARE_DEVICE = 1001
        const val REQUEST_SERVE_CHOOSE_CODE = 2001
        /**
         * Extra holding the chosen country's abbreviation, which onActivityResultUpdateRegion
         * resolves to a full country.
         */
        const val KEY_COUNTRY_RESULT = "key_country_result"


        @JvmStatic
        fun createIntent(context: Context?, mDeviceInfo: DeviceInfo?): Intent {
            val intent = Intent(context, CommShareDeviceActivity::class.java)
            // This key must match the one read back in handleIntent.
            intent.putExtra("key_device_deviceinfo", mDeviceInfo)
            return intent
        }
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        mDeviceInfo = intent?.getParcelableExtra("key_device_deviceinfo")
        if (mDeviceInfo == null) {
            finish()
        }
    }

    override fun initData() {
        super.initData()
        initRegionCode()
    }

    override fun initListener() {
        super.initListener()
        // The button is enabled only when the account text is non-empty, yet getUserInfo still
        // checks emptiness itself.
        binding.shareOkBtn.setOnClickListener {
            val userAccount: String = mShareAccount.editText.text.toString()
            getUserInfo(userAccount)
        }


        binding.llCodeSelectContent.setOnClickListener {

            // The chosen region comes back in onActivityResult under REQUEST_SERVE_CHOOSE_CODE.
            Router.getInstance().toUrlForResult(
                this,
                "link://app/pages/toCodeChoose",
                REQUEST_SERVE_CHOOSE_CODE,
                Bundle()
            )
        }


        mShareAccount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Re-evaluated after every edit, so clearing the box with the clear button
                // disables sharing again.
                binding.shareOkBtn.isEnabled = s.isNotEmpty()
            }
        })
    }

    override fun initView() {
        super.initView()
        setPageTitle(R.string.share_mi_user_id)
        mShareAccount = findView(R.id.share_account) as IMIInputBoxWithClear
        mShareAccount.setShowClearBtn(true)
        mShareAccount.editText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        // For models that IotPlatformUtils.isAL accepts, the device's own icon URL is used; every
        // other model takes its icon from the server-side model config.
        val iconUrl: String? = if (IotPlatformUtils.isAL(mDeviceInfo?.model)) {
            mDeviceInfo?.iconUrl
        } else {
            val imiModel = IMIServerConfigApi.getInstance().imiModels
            imiModel.getModel(mDeviceInfo?.model).modelIcon
        }
        ImageUtils.getInstance()
            .display(
                binding.deviceShareIcon, iconUrl,
                R.drawable.device_bg_default, R.drawable.device_bg_default
            )
        binding.tvDeviceName.text = mDeviceInfo?.nickName

        // The region's close/clear control is hidden, so a region can only be replaced, not
        // removed from the UI.
        binding.closeChoose.visibility = View.GONE
    }


    private fun initRegionCode() {
        val appCountry = ImiSDKManager.getInstance().getCodeCountry(activity())
        mSharedUserCountryInfo = appCountry
        if (appCountry != null) {
            val textView = binding.codeChoose
            // With an areaName of "China" and a code of "86", the label reads "China+86".
            textView.text = MessageFormat.format("{0}+{1}", appCountry.areaName, appCountry.code)
        } else {
            Ilog.e("BaseUI", " appCountry ==null ")
        }
    }

    private fun onActivityResultUpdateRegion(data: Intent?) {
        if (data == null) {
            return
        }
        val result = data.getStringExtra(KEY_COUNTRY_RESULT)
        // The chooser returns only an abbreviation, which is turned into a full country through
        // the SDK's country manager.
        val appCountry =
            ImiSDKManager.getInstance().appCountryMgr.getBeanByAbbreviation(result)
        // If the lookup fails, this stores null while the label keeps the old text, so the next
        // share attempt asks for a region again.
        mSharedUserCountryInfo = appCountry
        if (appCountry != null) {
            val textView = binding.codeChoose
            textView.text = MessageFormat.format("{0}+{1}", appCountry.areaName, appCountry.code)
        } else {
            Ilog.e("BaseUI", " appCountry ==null ")
        }
    }


    /**
     * The checks run in order: an empty uid shows the format-error toast, then a missing region or
     * empty code shows the select-area toast. Only after both pass is the progress dialog shown
     * and the remote lookup started.
     */
    private fun getUserInfo(uid: String) {


        if (TextUtils.isEmpty(uid)) {
            toast(this, R.string.imi_account_format_error)
            return
        }
        if (null == mSharedUserCountryInfo) {
            toast(this, R.string.imi_login_select_area)
            return
        }
        val countryCode = mSharedUserCountryInfo!!.code
        if (TextUtils.isEmpty(countryCode)) {
            toast(this, R.string.imi_login_select_area)
            return
        }
        showProgressDialog(getString(R.string.wait_text))
        IndependentHelper.getCommUser()
            .getUserInfo(uid, countryCode, object : ILCallback<UserInfo?> {
                override fun onSuccess(userInfo: UserInfo?) {
                    // The dialog is dismissed before the null check below, so it never stays open.
                    showProgressDialog(false)
                    if (mDeviceInfo == null) {
                        return
                    }
                    // The typed uid overwrites the returned userName so that the next screens show
                    // the account the user entered. If userInfo is null, this is skipped and null
                    // is passed on.
                    userInfo?.userName = uid
                    val subDevList = IndependentHelper.getCommDeviceManager()
                        .getSubDevList(mDeviceInfo?.deviceId)

                    //如果有子设备且为网关
                    if (mDeviceInfo?.deviceType == DeviceType.GATEWAY_CAMERA && subDevList != null && subDevList.size > 0) {
                        startActivityForResult(
                            ShareChildrenDeviceListActivity.createIntent(
                                this@CommShareDeviceActivity, mDeviceInfo,
                                userInfo
                            ),
                            REQUEST_CODE_SHARE_DEVICE
                        )
                    } else {
                        startActivityForResult(
                            ShareDeviceConfirmActivity.createIntent(
                                this@CommShareDeviceActivity, mDeviceInfo,
                                userInfo
                            ),
                            REQUEST_CODE_SHARE_DEVICE
                        )
                    }
                }

                override fun onFailed(e: ILException) {
                    // Error code -8 gets the invalid-uid message and every other failure gets the
                    // generic one. The dialog is closed in both cases.
                    if (e.code == -8) {
                        toast(
                            this@CommShareDeviceActivity,
                            R.string.share_user_uid_is_invalid
                        )
                    } else {
                        toast(this@CommShareDeviceActivity, R.string.share_user_fail)
                    }

                    showProgressDialog(false)
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are handled, so a cancelled code chooser leaves the current region
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_SHARE_DEVICE -> {
                    // Passes success back to whoever started this screen.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                REQUEST_SERVE_CHOOSE_CODE -> {
                    onActivityResultUpdateRegion(data)
                }
            }
        }
    }
}
