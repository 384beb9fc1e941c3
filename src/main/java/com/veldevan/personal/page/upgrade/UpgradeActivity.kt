/*
 * Shows which of the user's own devices have firmware updates and whether the app has a newer
 * version. On resume, the shared mUpdateInfoItem list is cleared and UpgradeViewModel is asked to
 * check each eligible device. Results come back as UpgradeUiState values on uiStateFlow and are
 * filtered into that list. Each change posts MSG_UPDATE_ADAPTER so handleMessage redraws the list,
 * and each redraw reruns the app version check. The one-tap button clicks the app update button
 * and every device row whose button reads the update-now text.
 */
package com.veldevan.personal.page.upgrade

import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.veldevan.comm.adapter.BaseRecyclerHolder
import com.veldevan.comm.util.OEMUtils
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import com.veldevan.common.iot.model.UpdateInfo
import com.veldevan.common.model.DeviceInfo
import com.veldevan.independent.iot.api.req.IMIServerConfigApi
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.flowOnSingleLifecycle
import com.veldevan.kt.ext.toast
import com.veldevan.kt.ext.toastLong
import com.veldevan.link.utils.ApkUtil
import com.veldevan.personal.R
import com.veldevan.personal.adapter.UpgradeDeviceAdapter
import com.veldevan.personal.databinding.ActivityUpgradleBinding
import com.veldevan.sdk.upgrade.OnDownloadListener
import com.fentaria.view.PieProgressBar
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class UpgradeActivity : BaseMviActivity<ActivityUpgradleBinding, UpgradeViewModel>(
    R.layout.activity_upgradle, UpgradeViewModel::class
), OnDownloadListener {
    /**
     * Created by the first updateDeviceView call and refreshed in place on later calls; it stays
     * null until the first MSG_UPDATE_ADAPTER is handled.
     */
    private var mUpgradeAdapter: UpgradeDeviceAdapter? = null
    private lateinit var mAPPUpgradeInfo: TextView
    private lateinit var mAPPUpgradeCurVersion: TextView
    private lateinit var mAPPUpgradeNewVersion: TextView
    private lateinit var mUpdateBtn: TextView
    private lateinit var mPbProgress: PieProgressBar
    private lateinit var mPbProgressRoot: View
    private lateinit var mTxtProgress: TextView

    /**
     * 保存设备的升级信息
     */
    private val mUpdateInfoItem: MutableList<UpdateInfo> = CopyOnWriteArrayList()

    override fun initView() {
        super.initView()
        setPageTitle(R.string.comm_setting_upgrade)
        showPageDivideLine()

        //设备为空的默认界面 和 文案
        getViewBinding().messageDefaultView.visibility = View.VISIBLE
        val icon: ImageView =
            getViewBinding().messageDefaultView.findViewById<ImageView>(R.id.msg_default_iv)!!
        icon.setImageResource(R.drawable.pic_tick)
        val info: TextView =
            getViewBinding().messageDefaultView.findViewById<TextView>(R.id.msg_default_tv)!!
        info.setText(R.string.upgrade_none)

        //APP升级项的标题和控件
        getViewBinding().upgradeView
            .findViewById<TextView>(R.id.msg_system_item_title)!!.setText(R.string.app_main_name)
        mAPPUpgradeCurVersion = getViewBinding().upgradeView
            .findViewById<TextView>(R.id.msg_system_item_date)!!
        mAPPUpgradeNewVersion = getViewBinding().upgradeView
            .findViewById<TextView>(R.id.msg_system_item_content)!!
        mAPPUpgradeInfo = getViewBinding().upgradeView
            .findViewById<TextView>(R.id.upgrade_info)!!
        mUpdateBtn = getViewBinding().upgradeView
            .findViewById<TextView>(R.id.upgrade_btn)!!
        mPbProgressRoot = getViewBinding().upgradeView
            .findViewById<View>(R.id.rl_progress_root)!!
        mTxtProgress = getViewBinding().upgradeView
            .findViewById<TextView>(R.id.txt_progress)!!
        mPbProgress = getViewBinding().upgradeView
            .findViewById<PieProgressBar>(R.id.pb_progress)!!
        // The pie writes its percentage into mTxtProgress and starts at 1.0f on the not-filled
        // background.
        mPbProgress.setPercentView(mTxtProgress)
        mPbProgress.setBackgroundResource(R.drawable.link_progress_filled_not)
        mPbProgress.setPercent(1.0f)

        //默认隐藏升级列表标题
        getViewBinding().upgradeDeviceTitle.visibility = View.GONE
    }

    override fun initListener() {

        //一键升级所有设备
        getViewBinding().upgradeAllBtn.setOnClickListener {
            upgradeAllDevice()
        }
    }

    override fun registerEvent() {
        lifecycleScope.launch {
            // Only upgradeUiState is taken from the full UI state; INIT needs no work, and the
            // other two states carry one device result or the app version request result.
            mViewModel.uiStateFlow
                .flowOnSingleLifecycle(lifecycle, Lifecycle.State.STARTED)
                .map {
                    it.upgradeUiState
                }.collect {
                    when (it) {
                        is UpgradeUiState.INIT -> {
                        }

                        is UpgradeUiState.CheckUpgradeInfo -> performCheckUpgradeInfo(it.upgradeInfo)

                        is UpgradeUiState.GetAppVersion -> performGetAppVersion(it.version)
                    }
                }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the app store or a device page rebuilds the
        // list from empty.
        doCheckAllDevice()
    }

    override fun handleMessage(msg: Message?) {
        // A null message or any other what value is ignored; the redraw always reads the shared
        // list rather than data in the message.
        if (msg?.what == MSG_UPDATE_ADAPTER) {
            updateDeviceView(mUpdateInfoItem)
        }
    }

    /**
     * 检查所有属于自己的设备的固件升级信息
     */
    private fun doCheckAllDevice() {
        //初始化
        mUpdateInfoItem.clear()
        //检查设备固件
        val deviceList: MutableList<DeviceInfo> =
            IndependentHelper.getCommDeviceManager().devList
        for (deviceInfo in deviceList) {
            // Shared and subset devices are skipped, so only the user's own top-level devices are
            // checked.
            if (deviceInfo.isShare || deviceInfo.isSubset) {
                continue
            }
            mViewModel.checkFirmwareUpgradeInfo(deviceInfo)
        }
        //通知界面更新
        mHandler.obtainMessage(MSG_UPDATE_ADAPTER).sendToTarget()
    }

    /**
     * 检测APP是否需要升级
     */
    private fun doCheckAppUpgrade() {
        // Overseas builds skip the app check, so the app upgrade panel is never shown by this
        // path.
        if (OEMUtils.getInstance().isOverseas) {
            return
        }
        // Version info IMIServerConfigApi already holds is shown first, then a fresh request is
        // made whose answer returns as GetAppVersion.
        val info = IMIServerConfigApi.getInstance().getAPPVersionInfo()
        showAPPUpgradeInfoView(info)
        mViewModel.getAppVersion()
    }

    /**
     * 处理检查升级结果
     */
    private fun performCheckUpgradeInfo(result: BaseData<UpdateInfo>) {
        // A failed request, null data or a device not needing an update adds nothing, but the list
        // is still redrawn.
        result?.let {
            if (it.state == ReqState.SUCCESS) {
                val data = it.data
                if (data != null && data.isNeedUpdate) {
                    mUpdateInfoItem.add(data)
                }
            }
        }
        mHandler.obtainMessage(MSG_UPDATE_ADAPTER).sendToTarget()
    }

    /**
     * 处理APP版本
     */
    private fun performGetAppVersion(result: BaseData<APPVersionInfoResult>) {
        if (result.state == ReqState.SUCCESS) {
            showAPPUpgradeInfoView(result.data)
        } else {
            // Every non-SUCCESS state shows the network error toast and leaves the app panel
            // unchanged.
            toast(R.string.imi_network_error)
        }
    }

    private fun downloadFinishApp() {
        mPbProgressRoot.visibility = View.GONE
        mUpdateBtn.visibility = View.VISIBLE
        mUpdateBtn.setText(R.string.upgrade_install)
    }

    /** ---------------------------- 相关UI界面展示  ---------------------------- **/

    /**
     * 展示缺省界面
     */
    private fun showDefaultNoneView(isShow: Boolean) {
        if (isShow) {
            getViewBinding().messageDefaultView.visibility = View.VISIBLE
        } else {
            getViewBinding().messageDefaultView.visibility = View.GONE
        }
    }

    private fun startDownloadApp() {
        mPbProgressRoot.visibility = View.VISIBLE
        mUpdateBtn.visibility = View.INVISIBLE
    }

    private fun downloadingApp(progress: Int) {
        mPbProgress.setPercent(progress.toFloat())
    }

    /**
     * 设置升级通知相关界面更新
     *
     * @param updateInfoList
     */
    private fun updateDeviceView(updateInfoList: List<UpdateInfo?>) {
        // The default view is set from the device list first; showAPPUpgradeInfoView may then hide
        // it again when the app itself needs updating.
        showDefaultNoneView(updateInfoList.isEmpty())
        val info = getViewBinding().upgradeDeviceTitle
        if (updateInfoList.isNotEmpty()) {
            info.visibility = View.VISIBLE
        } else {
            info.visibility = View.GONE
        }
        // The first call wires the adapter and a vertical LinearLayoutManager to the RecyclerView;
        // later calls only hand the list to refurbishData.
        if (mUpgradeAdapter == null) {
            mUpgradeAdapter = UpgradeDeviceAdapter(activity(), updateInfoList)
            val layoutManager = LinearLayoutManager(activity())
            getViewBinding().deviceUpgradeList.layoutManager = layoutManager
            getViewBinding().deviceUpgradeList.adapter = mUpgradeAdapter
        } else if (mUpgradeAdapter != null) {
            mUpgradeAdapter?.refurbishData(updateInfoList)
        }
        // Because every redraw ends here, the app version is requested once at resume and once
        // more for each device result.
        doCheckAppUpgrade()
    }

    private fun showAPPUpgradeInfoView(result: APPVersionInfoResult?) {
        result?.let {
            val newVersion = it.appVersionCode
            val curVersion: Int = ApkUtil.getVersionCode(activity())
            // With installed version code 120 and server code 125 the panel is filled and shown;
            // with 125 and 125 it returns and leaves the views as they were.
            if (curVersion >= newVersion) {
                return
            }
            showDefaultNoneView(false)
            getViewBinding().appUpgradeRootLl.visibility = View.VISIBLE

            //更新文案
            val curVersionNameSTR: String = resources.getString(R.string.upgrade_cur_version).format(ApkUtil.getVersionName(activity()))
            val newVersionNameSTR: String = resources.getString(R.string.upgrade_new_version).format(it.appVersion)
            mAPPUpgradeInfo.text = it.issueLog
            mAPPUpgradeNewVersion.text = newVersionNameSTR
            mAPPUpgradeCurVersion.text = curVersionNameSTR

            //检测按钮绑定
            mUpdateBtn.setOnClickListener { view ->
                try {
                    ApkUtil.gotoScore(activity())
                } catch (e: Exception) {
                    toastLong(R.string.not_found_appstore)
                }
            }
        }
    }

    /**
     * 更新所有设备
     */
    private fun upgradeAllDevice() {
        // This opens the store only after showAPPUpgradeInfoView has set the button's listener;
        // before that the click has no effect.
        mUpdateBtn.performClick()
        // Relies on the adapter created by an earlier redraw, and returns when the adapter reports
        // no device rows.
        if (mUpgradeAdapter?.isDataEmpty!!) {
            return
        }
        mUpgradeAdapter?.list!!.let {
            for (i in 0 until it.size) {
                // Rows scrolled off screen have no holder laid out, so one is made and bound for
                // them, and their devices are upgraded too.
                val holder = getViewBinding().deviceUpgradeList.findViewHolderForAdapterPosition(i)
                    ?: mUpgradeAdapter!!.createViewHolder(getViewBinding().deviceUpgradeList, mUpgradeAdapter!!.getItemViewType(i))
                        .also { row -> mUpgradeAdapter!!.bindViewHolder(row, i) }
                if (holder != null) {
                    val viewHolder = holder as BaseRecyclerHolder
                    val updateButton = viewHolder.getView<TextView>(R.id.upgrade_btn)
                    val content = resources.getString(R.string.update_now)
                    // Only rows whose button shows the localized update-now text are clicked, so
                    // rows in any other state are left alone.
                    if (content == updateButton.text.toString()) {
                        updateButton.performClick()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter's onPause runs after the base class has been destroyed, and only if the
        // adapter was ever created.
        mUpgradeAdapter?.onPause()
    }

    override fun start() {
    }

    override fun downloading(max: Int, progress: Int) {
    }

    override fun done(apk: File?) {
    }

    override fun error(e: Exception?) {
    }

    override fun cancel() {
    }

    companion object {
        /**
         * 刷新设备升级列表的消息
         */
        const val MSG_UPDATE_ADAPTER = 101
    }
}
