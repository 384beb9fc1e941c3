/*
 * A developer-options screen that reads and writes debug flags and server choices, showing each
 * stored value next to its control. Switches write straight through to ILRnKit, APPDebugConfig and
 * SharePreUtil keys, and initView reads the same sources back when the page opens. Server rows
 * open pickers. Custom hosts go through toggleService, which both applies the host to ILNetKit and
 * records it under "custom_service" and the comma-joined "custom_cache_service" list that
 * showServerDialog reads back. The "service_config" key is shared by initData, the right-text
 * reset and showServiceSelect. Other rows run a network diagnostic, a location lookup, a SIM
 * region lookup and a text replay of recorded PlaybackHelper events.
 */
package com.veldevan.personal.page.config

import android.util.Log
import android.text.TextUtils
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import android.widget.ListView
import com.veldevan.comm.adapter.ComAdapter
import com.veldevan.comm.adapter.ViewHolder
import com.veldevan.comm.network.utils.SimCardUtils
import com.veldevan.comm.util.DensityUtil
import com.veldevan.comm.util.RegexUtils
import com.veldevan.comm.util.SharePreUtil
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.diagnostic.ping.NetDiagnosticListener
import com.veldevan.independent.bean.RegionCodeInfo
import com.veldevan.independent.iot.api.req.IMIServerConfigApi
import com.veldevan.independent.lockregion.LocationManager
import com.veldevan.independent.utils.APPDebugConfig
import com.veldevan.independent.weather.LocalityInfo
import com.veldevan.iot.aep.utils.DiagnosticToolsDialogHelper
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.kt.ext.log
import com.veldevan.kt.ext.toast
import com.veldevan.netkit.ILNetKit
import com.veldevan.personal.R
import com.veldevan.personal.databinding.ActivitySettingConfigBinding
import com.veldevan.personal.dialog.CustomServiceDialog
import com.veldevan.personal.dialog.ServiceGraySelectDialog
import com.veldevan.personal.dialog.ServiceSelectDialog
import com.veldevan.personal.utils.DevUtils
import com.veldevan.rn.ILRnKit
import com.veldevan.sdk.IMIHomeSDK
import com.veldevan.sdk.ImiSDKManager
import com.fentaria.loglib.Ilog
import com.fentaria.view.CommonBottomPopupWindow
import com.telvelia.statistics.main.statistics.EventLogHelper
import com.telvelia.statistics.main.statistics.EventOption
import com.telvelia.statistics.playback.PlaybackHelper
import com.telvelia.statistics.playback.model.EventInfo
import kotlinx.coroutines.launch
import java.text.MessageFormat

/**
 * 设置
 */
class SettingConfigActivity : BaseBindingActivity<ActivitySettingConfigBinding>(R.layout.activity_setting_config) {

    /**
     * Seeds each switch from the same store its listener in initListener writes to, and shows the
     * SDK's current base URL in the custom-server row; the two SharePreUtil flags read as false
     * when they have never been written.
     */
    override fun initView() {
        super.initView()
        setPageTitle("开发者选项")
        setPageRightText("重置")
        showPageDivideLine()
        mVb.switchBtnRnSetting.isChecked = ILRnKit.isRNDebug()
        mVb.switchBtnLockRegionSetting.isChecked = APPDebugConfig.sisTestLocation
        mVb.switchBtnDeviceRn.isChecked = SharePreUtil.getBoolean(activity(), "sp_key_device_use_rn_force", false)
        mVb.switchBtnProxy.isChecked = SharePreUtil.getBoolean(activity(), "proxy_config", false)
        mVb.tvCustomServer.text = IMIHomeSDK.getBaseUrl()
    }

    /**
     * Shows the RN SDK level and the stored "service_config" value in parentheses; an empty value
     * is shown as "(release)" even in a debug build, while showServiceSelect picks its default
     * from the debug flag.
     */
    override fun initData() {
        super.initData()
        val config = SharePreUtil.getString(activity(), "service_config", "")
        val sdkLevel = ILRnKit.getSDKLevel()
        mVb.tvSdkLevel.text = String.format("RNSDK-Level:%s", sdkLevel)
        if (!TextUtils.isEmpty(config)) {
            mVb.tvServerEnv.text = String.format("(%s)", config)
        } else {
            mVb.tvServerEnv.text = String.format("(%s)", "release")
        }
    }

    /**
     * Each switch writes its new state on every change with no confirmation step, so a toggle is
     * stored immediately.
     */
    override fun initListener() {
        mVb.apply {
            tvLocation.setOnClickListener {
                getLocation()
            }
            tvPlmn.setOnClickListener {
                getDefaultRegion()
            }
            switchBtnRnSetting.setOnCheckedChangeListener { compoundButton, b ->
                ILRnKit.setRNDebug(b)
            }

            switchBtnLockRegionSetting.setOnCheckedChangeListener { compoundButton, b ->
                APPDebugConfig.sisTestLocation = b
            }
            switchBtnDeviceRn.setOnCheckedChangeListener { compoundButton, b ->
                SharePreUtil.putBoolean(activity(), "sp_key_device_use_rn_force", b)
            }
            switchBtnProxy.setOnCheckedChangeListener { compoundButton, b ->
                SharePreUtil.putBoolean(activity(), "proxy_config", b)
            }
            llServerGray.setOnClickListener {
                showGrayServiceSelect()
            }
            llServerEnv.setOnClickListener {
                showServiceSelect()
            }
            llTestPing.setOnClickListener {
                checkDiagnostic()
            }
            llCustomServer.setOnClickListener {
                showServerDialog()
            }
            llUserPlayback.setOnClickListener {
                showTextPlayback()
            }
            tvGoogleSupport.setOnClickListener {
                // Every tap recomputes the check and replaces this label's text with the result.
                tvGoogleSupport.text = String.format("(是否支持Google服务%s)", DevUtils.onCheckGooglePlayServices(this@SettingConfigActivity))
            }
        }
    }

    /**
     * Resets "service_config" to "debug" or "release" by ImiSDKManager's debug flag and updates
     * the label; unlike showServiceSelect's confirm, it does not call ILNetKit.changeServerEnv.
     */
    override fun performPageTvRightClick() {
        if (ImiSDKManager.getInstance().isDebug) {
            SharePreUtil.putString(activity(), "service_config", "debug")
            mVb.tvServerEnv.text = String.format("(%s)", "debug")
        } else {
            SharePreUtil.putString(activity(), "service_config", "release")
            mVb.tvServerEnv.text = String.format("(%s)", "release")
        }
        toast(this, "操作成功")
    }

    /**
     * 检测连通性
     */
    private fun checkDiagnostic() {
        val url = "test"
        // Each finished check is reported as an "IMIPingServerResult" monitor event, with the
        // target string stored as the uid.
        val dialogHelper: DiagnosticToolsDialogHelper = object : DiagnosticToolsDialogHelper() {
            override fun onNetCheckFinish(info: String, setUpValue: NetDiagnosticListener.SetUpValue) {
                log(this@SettingConfigActivity, "Diagnostic", "onNetCheckFinish: info " + info + " setUpValue " + setUpValue)
                // For example, SetUpValue.FAIL gives getErrorOption("-1", info), and any other
                // value gives "0".
                val eventOption = EventOption.getErrorOption(
                        (if (setUpValue == NetDiagnosticListener.SetUpValue.FAIL) -1 else 0).toString(), info)
                eventOption.setUid(url)
                EventLogHelper.monitor("IMIPingServerResult", eventOption)
            }
        }
        dialogHelper.showDialog(activity(), url)
    }

    private fun getLocation() {
        LocationManager().locationCheck(object : LocationManager.OnLocationCallback {
            override fun onFailure(errorCode: Int, errorMessage: String) {
                // Message and code are joined with no separator, so message "timeout" with code 3
                // shows "...timeout3".
                toast(this@SettingConfigActivity, "获取location 失败 $errorMessage$errorCode")
            }

            override fun onSuccess(address: LocalityInfo) {
                Log.d("BaseUI", "onSuccess: address $address")
                launch {
                    mVb.tvLocation.text = address.toString()
                }
            }
        })
    }

    /**
     * 获取SIM卡所在地
     */
    fun getDefaultRegion() {
        // msg is built before the request so both the success and failure branches show these four
        // raw values above the result.
        val networkOperator = SimCardUtils.getNetworkOperator()
        val networkCountryIso = SimCardUtils.getNetworkCountryIso()
        val simOperator = SimCardUtils.getSimOperator()
        val simCountryIso = SimCardUtils.getSimCountryIso()
        val msg = " networkOperator :" + networkOperator + "\n networkCountryIso :" + networkCountryIso + " simOperator :" + simOperator + "\n simCountryIso :" + simCountryIso
        // Argument order is SIM country, network country, SIM operator, network operator, which
        // differs from the order used in msg.
        IMIServerConfigApi.getInstance().getDeviceRegion(simCountryIso, networkCountryIso, simOperator, networkOperator, object : ILCallback<RegionCodeInfo> {
            override fun onFailed(e: ILException) {
                Ilog.d("BaseUI", "get default area Failed: $e")
                mVb.tvPlmn.text = MessageFormat.format("{0}\nerror:{1}", msg, e.message)
            }

            override fun onSuccess(result: RegionCodeInfo) {
                Ilog.d("BaseUI", "onSuccess: $result")
                mVb.tvPlmn.text = MessageFormat.format("{0}\nnetWorkDomainAbbreviation:{1} \n simAreaCode:{2}", msg, result.netWorkDomainAbbreviation, result.simAreaCode)
            }
        })
    }

    /**
     * Converts each recorded playback event, skips those that convert to null, labels the rest by
     * eventType, using the last kept entry as context, and shows them in a list dialog with the
     * gap since the previous kept event.
     */
    private fun showTextPlayback() {
        val eventList = PlaybackHelper.mPlaybackEvents
        val size = eventList.size
        val mDatas = ArrayList<EventInfo>(size)
        // The first event's own time is the baseline, so the first kept entry shows a takeTime of
        // 0 and each later one shows the gap since the previous kept event. An empty playback
        // list shows an empty dialog.
        var i = 0
        var lastEventTime = eventList.firstOrNull()?.eventTime ?: 0L
        while (i < size) {
            val data = eventList[i]
            val info = PlaybackHelper.convertEventInfo(data)
            // A null conversion leaves lastEventTime unchanged, so the next kept event's takeTime
            // also covers the skipped event's gap.
            if (info != null) {
                if (info.eventType == 0) {
                    info.content = PlaybackHelper.getClickInfo(info)
                } else if (info.eventType == 1) {
                    // The check looks at the last kept entry rather than the raw previous event,
                    // so a skipped event between a type 6 and this type 1 does not stop the label.
                    if (mDatas.size > 0 && mDatas[mDatas.size - 1].eventType == 6) {
                        info.content = "(返回上级页面)"
                    }
                } else if (info.eventType == 4) {
                    // The pairing test reads the raw next event's type. Because lastEventTime is
                    // not moved, kept events at 1000 and 2000 with a dropped 4/5 pair at 1500 and
                    // 1600 between them show 0 and 1000.
                    val nextIndex = i + 1
                    if (nextIndex < size && eventList[nextIndex].eventType == 5) {
                        // a type 4 event directly followed by a type 5 event is dropped together with it
                        i = nextIndex + 1
                        continue
                    } else if (mDatas.size > 0 && mDatas[mDatas.size - 1].eventType == 0) {
                        info.content = "(页面弹出弹窗)"
                    }
                } else if (info.eventType == 5) {
                    // Type 5 gets the popup-closed label under the same last-kept-type-0 rule.
                    if (mDatas.size > 0 && mDatas[mDatas.size - 1].eventType == 0) {
                        info.content = "(页面弹窗被关闭)"
                    }
                } else if (info.eventType == 6) {
                    // The value under key "an" becomes the content as "跳转至 " followed by that
                    // value.
                    val an = info.eventData["an"]
                    if (TextUtils.isEmpty(an)) {
                        return
                    }
                    info.content = "跳转至 $an"
                }
                info.takeTime = data.eventTime - lastEventTime
                mDatas.add(info)
                lastEventTime = data.eventTime
            }
            i++
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle("文字回放")
        builder.setView(R.layout.playback_text)
        builder.setNegativeButton("关闭") { dialog, which -> }
        val dialog = builder.create()
        dialog.show()
        // The list view is looked up only after show(), since an AlertDialog's content view is
        // installed when the dialog is first shown.
        val listView = dialog.findViewById<ListView>(R.id.listview)
        val adapter: ComAdapter<EventInfo> = object : ComAdapter<EventInfo>(this, mDatas) {
            override fun getDefaultLayoutID(position: Int): Int {
                return R.layout.playback_text_item
            }

            override fun convert(holder: ViewHolder, item: EventInfo, position: Int) {
                holder.setTextView(R.id.tv_text_playback_event, item.eventDesc)
                holder.setTextView(R.id.tv_playback_content_text, item.content)
                // Whole units come from takeTime / 1000 and one digit from the remainder / 100, so
                // 2350 shows as 2' 3".
                holder.setTextView(R.id.tv_text_playback_time, (item.takeTime / 1000).toString() + "\' " + item.takeTime % 1000 / 100 + "\"")
            }
        }
        listView!!.adapter = adapter
    }

    /**
     * Builds the picker list as the prompt entry, then the release URL, then each cached custom
     * host that RegexUtils.matcherService accepts, in stored order. For example, cache
     * "a.com,b.com" gives ["输入新的域名", releaseUrl, "a.com", "b.com"] if both match.
     */
    private fun showServerDialog() {
        val serverList = ArrayList<String>()
        val customService = SharePreUtil.getString(activity(), "custom_cache_service", "")
        if (!TextUtils.isEmpty(customService)) {
            val strings = customService.split(",").toTypedArray()
            for (s in strings) {
                if (RegexUtils.matcherService(s)) serverList.add(s)
            }
        }
        val service = ImiSDKManager.getInstance().appCountryMgr.serverIndex.imiServer.releaseUrl
        // Both inserts go to index 0, so the second insert ends up first, ahead of the release
        // URL.
        serverList.add(0, service)
        serverList.add(0, "输入新的域名")
        val dialog = CustomServiceDialog(activity(), serverList)
        dialog.setOnClickListener(object : CustomServiceDialog.OnClickListener {
            override fun cancel() {}
            override fun addService() {
                showAddServiceDialog()
            }

            // Choosing an entry updates the label and then applies it through toggleService.
            override fun confirm(service: String) {
                mVb.tvCustomServer.text = service
                toast(this@SettingConfigActivity, "操作成功")
                toggleService(service)
            }
        })
        dialog.show()
    }

    /**
     * Applies the host to ILNetKit first. A host equal to the release URL clears "custom_service";
     * any other host is stored there and appended to the cached list.
     */
    fun toggleService(serviceHost: String?) {
        val appCountryMgr = ImiSDKManager.getInstance().appCountryMgr
        val appServerIndex = appCountryMgr.serverIndex
        ILNetKit.getDefault().setBaseUrl(serviceHost)
        if (TextUtils.equals(appServerIndex.imiServer.releaseUrl, serviceHost)) {
            SharePreUtil.putString(activity(), "custom_service", "")
        } else {
            SharePreUtil.putString(activity(), "custom_service", serviceHost)
            var customService = SharePreUtil.getString(activity(), "custom_cache_service", "")
            // The non-release branch needs a non-null host, since the !! throws on null. The
            // duplicate check is a substring test on the whole joined string, so a host already
            // contained in any cached text is not appended again.
            if (!customService.contains(serviceHost!!)) {
                // Starting from an empty cache, host "a.com" stores ",a.com", which
                // showServerDialog later splits into "" and "a.com".
                customService = "$customService,$serviceHost"
                SharePreUtil.putString(activity(), "custom_cache_service", customService)
            }
        }
    }

    /**
     * When nothing is stored, the dialog opens on "debug" or "release" by the SDK debug flag.
     * Confirm stores the choice, switches ILNetKit's environment and updates the label.
     */
    private fun showServiceSelect() {
        var service = SharePreUtil.getString(activity(), "service_config", "")
        if (TextUtils.isEmpty(service) && ImiSDKManager.getInstance().isDebug) {
            service = "debug"
        } else if (TextUtils.isEmpty(service) && !ImiSDKManager.getInstance().isDebug) {
            service = "release"
        }
        val dialog = ServiceSelectDialog(activity(), service)
        dialog.setOnClickListener(object : ServiceSelectDialog.OnClickListener {
            override fun cancel() {}
            override fun confirm(service: String) {
                SharePreUtil.putString(activity(), "service_config", service)
                ILNetKit.getDefault().changeServerEnv(service)
                mVb.tvServerEnv.text = String.format("(%s)", service)
                toast(this@SettingConfigActivity, "操作成功")
            }
        })
        dialog.show()
    }

    /**
     * Defaults to "gray" or "normal" by the debug flag when nothing is stored. Confirm only stores
     * the choice and updates tvServerGray, with no network call.
     */
    private fun showGrayServiceSelect() {
        var service = SharePreUtil.getString(activity(), "service_gray_config", "")
        if (TextUtils.isEmpty(service) && ImiSDKManager.getInstance().isDebug) {
            service = "gray"
        } else if (TextUtils.isEmpty(service) && !ImiSDKManager.getInstance().isDebug) {
            service = "normal"
        }
        val dialog = ServiceGraySelectDialog(activity(), service)
        dialog.setOnClickListener(object : ServiceGraySelectDialog.OnClickListener {
            override fun cancel() {}
            override fun confirm(service: String) {
                SharePreUtil.putString(activity(), "service_gray_config", service)
                mVb.tvServerGray.text = String.format("(%s)", service)
                toast(this@SettingConfigActivity, "操作成功")
            }
        })
        dialog.show()
    }

    /**
     * Prefills the input with the current custom-server label. Both button handlers call dismiss
     * themselves.
     */
    private fun showAddServiceDialog() {
        val popupWindow = CommonBottomPopupWindow(activity())
        popupWindow.inputBox.setEditText(mVb.tvCustomServer.text.toString())
        popupWindow.setNegative(resources.getString(R.string.cancel))
                .setPositive(resources.getString(R.string.ok_button))
                .setTitle("输入域名").setBtnHorizontal()
                .dismissInternal(false)
                .showInput(true)
                .setItemSelectListener(object : CommonBottomPopupWindow.OnItemSelectListener {
                    override fun onNegativeSelect() {
                        popupWindow.dismiss()
                    }

                    override fun onPositiveSelect(itemBean: CommonBottomPopupWindow.ItemBean<*>?) {
                        val service = popupWindow.inputBox.editText.text
                                .toString().trim { it <= ' ' }
                        run {
                            // A valid host takes the same path as picking one in showServerDialog;
                            // an invalid one only shows a toast, and the popup closes in both
                            // cases.
                            if (RegexUtils.matcherService(service)) {
                                mVb.tvCustomServer.text = service
                                toast(this@SettingConfigActivity, "操作成功")
                                toggleService(service)
                            } else {
                                toast(this@SettingConfigActivity, "输入域名不符合规则")
                            }
                        }
                        popupWindow.dismiss()
                    }

                    override fun onItemSelect(position: Int, itemBean: CommonBottomPopupWindow.ItemBean<*>?) {}
                })
                .setMargin(DensityUtil.dip2px(activity(), 20f), 0, DensityUtil.dip2px(activity(), 20f), 0)
                .setBackground(R.drawable.imi_bg_common_center_dialog).build().showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

}
