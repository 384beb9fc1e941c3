/*
 * Runs a scan for devices that broadcast their own access point, then either connects right away
 * to an AP that matches the target device, lists up to three other APs for the user to pick, or
 * opens the manual Wi-Fi setup flow. The target DeviceInfo comes from the launch intent in
 * handleIntent. registerEvent collects the view model's scanUIState while the screen is at least
 * STARTED. An INIT state starts the scan, Scan states update the progress bar, ScanFailed shows
 * the failure view, and ScanResult filters the found devices. mDeviceInfo and vm.mApDevList are
 * shared between that filtering, item clicks and the config-Wi-Fi launch.
 */
package com.veldevan.imihome.activity.link.apscan

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.veldevan.comm.util.DisplayUtils
import com.veldevan.comm.util.RegexUtils
import com.veldevan.common.iot.model.enums.ILLinkType
import com.veldevan.common.model.DeviceInfo
import com.veldevan.common.utils.activity.ActivityManager
import com.veldevan.imihome.R
import com.veldevan.imihome.activity.link.CommConfigWifiActivity
import com.veldevan.imihome.adapter.scan.ApScanAdapter
import com.veldevan.imihome.databinding.ActivityApScanBinding
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.flowOnSingleLifecycle
import com.fentaria.loglib.Ilog
import com.fentaria.view.BaseItemDecoration
import com.fentaria.view.recyclerview.CustomGLayoutManager
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ApScanActivity : BaseMviActivity<ActivityApScanBinding, ApScanViewModel>(
    R.layout.activity_ap_scan,
    ApScanViewModel::class
) {

    /**
     * The filtering and item clicks overwrite this object's address (and, on click, its model)
     * before it is passed to CommConfigWifiActivity.
     */
    var mDeviceInfo: DeviceInfo? = null

    companion object {

        const val TAG = "ApScanUI"

        @JvmStatic
        fun createIntent(context: Context?, mDeviceInfo: DeviceInfo?): Intent {
            return Intent(context, ApScanActivity::class.java).apply {
                // This key must match the one read back in handleIntent.
                putExtra("key_device_deviceinfo", mDeviceInfo)
            }
        }
    }

    private val mApAdapter by lazy {
        ApScanAdapter(R.layout.item_device_ap_scan, arrayListOf())
    }

    override fun bindModel() {
        super.bindModel()
        binding.viewModel = vm
    }


    override fun handleIntent(intent: Intent?) {
        mDeviceInfo = intent?.getParcelableExtra("key_device_deviceinfo")
        Ilog.i(TAG, "handleIntent deviceInfo: $mDeviceInfo")
    }

    override fun initListener() {
        binding.tvNegative.setOnClickListener {
            performReScan()
        }
        binding.tvPositive.setOnClickListener {
            performConfigWifi(true)
        }
        binding.tvScanNon.setOnClickListener {
            performConfigWifi(true)
        }
        // If the tapped index is outside mApDevList, mDeviceInfo is left unchanged, but the
        // connect still happens.
        mApAdapter.setOnItemClickListener { _, _, i ->
            vm.mApDevList.getOrNull(i)?.let { deviceInfo ->
                mDeviceInfo?.address = deviceInfo.address
                mDeviceInfo?.model = deviceInfo.model
            }
            performConnect()
        }
    }

    override fun initView() {
        super.initView()

        binding.tvDevice.text = if (mDeviceInfo?.name.isNullOrEmpty()) {
            GlobalApp.getString(R.string.imi_smart_camera)
        } else {
            mDeviceInfo?.name
        }
        binding.rvDevice.layoutManager = CustomGLayoutManager(this, 3)
        binding.rvDevice.addItemDecoration(
            BaseItemDecoration(
                0,
                DisplayUtils.dip2px(activity(), 10f),
                0,
                0
            )
        )
        binding.rvDevice.adapter = mApAdapter
    }

    override fun registerEvent() {
        lifecycleScope.launch {
            // INIT calls vm.startScan(), so scanning begins only once this collection starts and
            // sees that state.
            vm.uiStateFlow.flowOnSingleLifecycle(lifecycle, Lifecycle.State.STARTED)
                .map { it.scanUIState }
                .collect {
                    when (it) {
                        is ApScanUIState.INIT -> {
                            vm.startScan()
                        }
                        is ApScanUIState.Scan -> {
                            performScan(it.count)
                        }
                        is ApScanUIState.ScanFailed -> {
                            performScanFailed()
                        }
                        is ApScanUIState.ScanResult -> {
                            performFilterScanResult(it.result)
                        }
                        else -> {}
                    }
                }
        }
    }

    /**
     * isManual true adds the AP_MANUAL link type, while false uses the three-argument overload.
     * The activity is added to the "activity_stack_bind" stack after the next screen is started.
     */
    private fun performConfigWifi(isManual: Boolean) {
        startActivity(
            if (isManual) {
                CommConfigWifiActivity.createIntent(
                    this,
                    mDeviceInfo,
                    false,
                    ILLinkType.AP_MANUAL.info()
                )
            } else {
                CommConfigWifiActivity.createIntent(this, mDeviceInfo, false)
            }
        )
        ActivityManager.getInstance().addStack("activity_stack_bind", this)
    }


    private fun performConnect() {
        performConfigWifi(false)
        // The automatic connect closes this screen, but the manual buttons leave it open.
        finish()
    }

    // Connects right away to an AP matching the target device; other local APs are listed for manual choice.
    @Synchronized
    private fun performFilterScanResult(result: List<DeviceInfo>) {
        // Clearing first means the list holds only entries from the latest result. If mDeviceInfo
        // is null, nothing is connected or listed.
        vm.mApDevList.clear()
        mDeviceInfo?.let { device ->
            result.forEach {
                if (RegexUtils.checkLocalSSID(it.apSsid)) {
                    // For example, if the target has address "A" and a local AP with the same
                    // model reports "B", that AP is listed instead of connected.
                    if (TextUtils.equals(device.model, it.model)) {
                        if (TextUtils.isEmpty(device.address)) {
                            device.address = it.address
                            performConnect()
                        } else if (device.address == it.address) {
                            performConnect()
                        } else {
                            updateApDevList(it)
                        }
                    } else {
                        updateApDevList(it)
                    }
                }
            }
        }
    }

    private fun performReScan() {
        binding.pb.progress = 0
        // Restores the normal drawable and empty bar, because performScanFailed swaps in the fail
        // drawable and fills the bar.
        binding.pb.progressDrawable = GlobalApp.getDrawable(R.drawable.imi_common_pb_scan)
        vm.reScan()
    }


    private fun performScan(count: Int) {
        binding.tvScan.text = GlobalApp.getString(R.string.imi_device_scanning)
        binding.pb.progress = count
        binding.ivDiscover.setImageDrawable(
            vm.discoverImgList.getOrElse((count - 1) % 3) {
                GlobalApp.getDrawable(R.drawable.discover_dev_1)
            }
        )
    }

    private fun performScanFailed() {
        binding.tvScan.text = GlobalApp.getString(R.string.imi_scan_no_device)
        binding.ivDiscover.setImageDrawable(GlobalApp.getDrawable(R.drawable.discover_dev_fail))
        binding.pb.progressDrawable =
            GlobalApp.getDrawable(R.drawable.imi_common_pb_scan_fail)
        // The bar is shown full, not at the last scan count.
        binding.pb.progress = binding.pb.max
    }


    private fun updateApDevList(deviceInfo: DeviceInfo) {
        // At most three entries are kept, and duplicates are skipped by DeviceInfo equality, so a
        // fourth distinct AP is dropped. msfScanOther is set to true only when an entry is
        // actually added.
        if (vm.mApDevList.size < 3 && !vm.mApDevList.contains(deviceInfo)) {
            vm.msfScanOther.value = true
            vm.mApDevList.add(deviceInfo)

            launch {
                mApAdapter.setNewData(vm.mApDevList)
            }
        }
    }

}
