/*
 * Runs wired-device discovery alongside a one-second ticker and publishes each scan phase as an
 * ApScanState. startScan subscribes to the ticker and starts discovery through ILBindCenter. Each
 * tick posts a Scan count, the tick counted as SCAN_TIME_OUT raises msfScanTimeout, and the one
 * counted as SCAN_FAILED takes the failure path. A successful discovery posts the comm link's
 * device list. Both the failure path and onCleared call release, which cancels the ticker and
 * stops discovery.
 */
package com.veldevan.imihome.activity.link.apscan

import android.graphics.drawable.Drawable
import android.util.Log

import androidx.lifecycle.viewModelScope

import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.helper.Interval
import com.veldevan.common.iot.model.enums.ILDiscoveryType
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imihome.R
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.iot.manager.ILBindCenter
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.base.mvi.BaseMviViewModel
import com.veldevan.kt.base.mvi.IMISingleUiState
import com.fentaria.loglib.Ilog

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class ApScanViewModel : BaseMviViewModel<ApScanState, IMISingleUiState>() {

    companion object {
        const val TAG = "ApScanViewModel"

        /**
         * These are tick counts compared against the tick value plus one, at one tick per second.
         */
        const val SCAN_TIME_OUT = 10L // s
        const val SCAN_FAILED = 40L // s
    }

    // Ticks once per second until cancelled
    val interval: Interval by lazy {
        Interval(-1, 1, TimeUnit.SECONDS)
    }

    /**
     * performScanFail sets this to true and reScan sets it back to false.
     */
    var msfScanFail = MutableStateFlow(false)

    /**
     * It is only ever assigned false, by reScan and performScanFail.
     */
    var msfScanOther = MutableStateFlow(false)

    /**
     * It is raised at the SCAN_TIME_OUT tick and cleared by performScanFail, but reScan leaves it
     * as it is.
     */
    var msfScanTimeout = MutableStateFlow(false)

    // Frames that fail to load are left out rather than shown as blanks.
    val discoverImgList: List<Drawable> = listOfNotNull(
        GlobalApp.getDrawable(R.drawable.discover_dev_1),
        GlobalApp.getDrawable(R.drawable.discover_dev_2),
        GlobalApp.getDrawable(R.drawable.discover_dev_3)
    )

    var mApDevList = mutableListOf<DeviceInfo>()

    override fun initUiState(): ApScanState {
        return ApScanState(ApScanUIState.INIT)
    }

    override fun onCleared() {
        super.onCleared()
        release()
    }

    /**
     * Restarts discovery and the ticker and clears the fail and other flags, but leaves
     * msfScanTimeout untouched.
     */
    fun reScan(){
        startDiscoverDev()
        interval.start()
        msfScanFail.value = false
        msfScanOther.value = false
    }

    private fun startDiscoverDev() {
        ILBindCenter.getDefault().startDiscoveryDevice(
            ILDiscoveryType.WIRED_DEVICE,
            -1,
            object : ILCallback<List<DeviceInfo>?> {
                override fun onFailed(e: ILException?) {
                    // Failures are only logged, so the UI keeps its current phase until the ticker
                    // reaches SCAN_FAILED.
                    Ilog.e(TAG, "discover ap exception: $e")
                }

                override fun onSuccess(result: List<DeviceInfo>?) {
                    // The posted list comes from the comm link's devLinkList, not from result;
                    // result only decides whether an update happens at all.
                    val scanList = IndependentHelper.getCommLink().devLinkList
                    Log.d(TAG, "scan device list: $scanList")
                    // A null result ends the callback without changing the UI state.
                    result ?: return
                    viewModelScope.launch {
                        updateUiState { copy(scanUIState = ApScanUIState.ScanResult(scanList)) }
                    }
                }
            })
    }

    private fun performScanFail(){
        msfScanFail.value = true
        msfScanTimeout.value = false
        msfScanOther.value = false
        // release cancels the ticker and stops discovery before the failed state is posted.
        release()
        viewModelScope.launch(Dispatchers.Main) {
            // ScanFailed is given interval.count as its time value.
            updateUiState { copy(scanUIState = ApScanUIState.ScanFailed(interval.count)) }
        }
    }

    fun startInterval() {
        interval.start()
            .subscribe { time ->
                viewModelScope.launch(Dispatchers.Main) {
                    // For example, a tick value of 9 posts Scan(10).
                    val uiState = ApScanUIState.Scan(time.toInt() + 1)
                    updateUiState { copy(scanUIState = uiState) }
                }

                // For example, tick 9 gives 10 and raises the timeout flag, and tick 39 gives 40
                // and fails the scan; every other tick only updates the count.
                when (time + 1) {
                    SCAN_TIME_OUT -> {
                        msfScanTimeout.value = true
                    }
                    SCAN_FAILED -> {
                        performScanFail()
                    }
                    else -> {}
                }
            }
    }

    fun startScan(){
        // The ticker is subscribed before discovery is requested, and only release stops either of
        // them.
        startInterval()
        startDiscoverDev()
    }

    private fun release(){
        interval.cancel()
        // Clears the cached device list and stops discovery along with the ticker; both
        // performScanFail and onCleared call this.
        mApDevList.clear()
        ILBindCenter.getDefault().stopDiscovery()
    }
}
