/*
 * Loads the user's devices with their property models, reports the arming status, and switches
 * arming off or on across the device list, publishing each outcome as a ModeUiState through
 * sendUiState. getDeviceAndModel fills each DeviceInfo's deviceModel JSON, and turnOffMode and
 * turnOnMode later parse that JSON from mDevList to choose which properties to write. Both switch
 * methods record one Boolean per deviceId, then call updateModelStatus only when at least one
 * entry is true. All repository calls run inside viewModelScope, and state is sent from
 * Dispatchers.Main.
 */
package com.veldevan.mode.viewmodel

import android.util.ArrayMap
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import com.veldevan.common.model.DeviceInfo
import com.veldevan.common.utils.ILJsonUtils
import com.veldevan.kt.base.mvi.BaseMviViewModel
import com.veldevan.mode.repository.ModeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ModeViewModel : BaseMviViewModel<ModeState, ModeSingleUiState>() {
    /**
     * Device list read by isEnableDeployed, turnOffMode and turnOnMode; each device's deviceModel
     * must hold JSON text for its properties to be written.
     */
    var mDevList: List<DeviceInfo> = ArrayList()

    companion object {
        const val TAG = "ModeViewModel"
    }

    override fun initUiState(): ModeState {
        return ModeState(ModeUiState.INIT)
    }

    /**
     * Fetches one model per device and writes it into the matching entry of result.data in place;
     * a null data list leaves result untouched.
     */
    private suspend fun getAllDeviceModel(result: BaseData<List<DeviceInfo>>) {
        if (result.data == null) {
            return
        }
        for (deviceInfo in result.data!!) {
            val modelObj = ModeRepository.getDeviceModel(deviceInfo)
            // The match compares deviceId with mDeviceId; when no entry matches, the fetched model
            // is dropped without error.
            result.data?.find { it.deviceId == deviceInfo.mDeviceId }?.deviceModel =
                modelObj.data
        }
    }

    fun getDeviceAndModel() {
        viewModelScope.launch {
            Log.d(TAG, "getDeviceAndModel: ")
            val result = ModeRepository.getModeDevices()
            getAllDeviceModel(result)
            // The model pass runs a second time one second later, so each entry is overwritten
            // with a newer fetch before the list is published.
            delay(1000)
            getAllDeviceModel(result)
            withContext(Dispatchers.Main) {
                sendUiState { copy(uiState = ModeUiState.GetDevList(result)) }
            }
        }
    }

    fun getModelStatus() {
        viewModelScope.launch {
            val result = ModeRepository.getModelStatus()
            withContext(Dispatchers.Main) {
                sendUiState { copy(uiState = ModeUiState.GetModelStatus(result)) }
            }
        }
    }

    /**
     * Returns true as soon as one device is online and not shared, the same filter the switch
     * methods use to choose which devices to write; an empty list gives false.
     */
    fun isEnableDeployed(): Boolean {
        mDevList.forEach {
            if (it.isOnline && !it.isShare) {
                return true
            }
        }
        return false
    }

    // 关闭布防
    fun turnOffMode() {
        viewModelScope.launch {
            // Keyed by deviceId, so a repeated id keeps only the last device's outcome.
            val results = HashMap<String, Boolean>()
            mDevList.forEach {
                if (it.isOnline && !it.isShare) {
                    // An exception from isModeOff counts as not yet off, so the device goes on to
                    // be written.
                    if (runCatching { ModeRepository.isModeOff(it.deviceModel) }.getOrDefault(false)) {
                        results[it.deviceId] = true
                        return@forEach
                    }
                    // A deviceModel that is not valid JSON counts as a failure for this device.
                    val deviceModel = try {
                        JSONObject(it.deviceModel)
                    } catch (e: Exception) {
                        results[it.deviceId] = false
                        return@forEach
                    }
                    // 休眠 or 低功耗
                    if (deviceModel.optJSONObject("BatteryLevel") != null || it.categoryKey == "door") {
                        val params: MutableMap<String, Any> = ArrayMap()
                        if (it.categoryKey == "door") {
                            params["StayTime"] = -1 // 低功耗
                        } else {
                            params["PirDetectionMechanism"] = -1 // 休眠
                        }
                        Log.d(TAG, "turnOffMode: $params")
                        val result = ModeRepository.updateProperty(it.deviceId, params)
                        results[it.deviceId] = result.data?.success == true
                    } else {
                        val params: MutableMap<String, Any> = HashMap()
                        params["AlarmSwitch"] = 0
                        val result = ModeRepository.updateProperty(it.deviceId, params)
                        results[it.deviceId] = result.data?.success == true
                    }
                } else {
                    // Offline and shared devices are skipped but counted as successes.
                    results[it.deviceId] = true
                }
            }
            // Example: one offline device (true), one write that succeeds and one that fails give
            // hasFail and hasSuccess, so the status is set to 0 and data becomes 1 for a partial
            // result.
            val hasFail = results.containsValue(false)
            val hasSuccess = results.containsValue(true)
            val result = BaseData<Int>()
            // Because skipped devices count as true, this branch is taken only when every written
            // device failed or mDevList is empty.
            if (!hasSuccess) {
                // 全失败
                result.state = ReqState.ERROR
            } else {
                val statusResult = ModeRepository.updateModelStatus(0)
                if (statusResult.state == ReqState.SUCCESS) {
                    result.data = if (hasFail) 1 else 0
                    result.state = ReqState.SUCCESS
                } else {
                    result.state = ReqState.ERROR
                }
            }
            withContext(Dispatchers.Main) {
                sendUiState { copy(uiState = ModeUiState.TurnOffMode(result)) }
            }
        }
    }

    // 开启布防
    fun turnOnMode() {
        viewModelScope.launch {
            val results = HashMap<String, Boolean>()
            mDevList.forEach {
                // 只对联网设备进行操作
                if (it.isOnline && !it.isShare) {
                    // Unlike isModeOff, isModeOn receives the whole DeviceInfo; an exception is
                    // treated as not yet on.
                    if (runCatching { ModeRepository.isModeOn(it) }.getOrDefault(false)) {
                        results[it.deviceId] = true
                        return@forEach
                    }
                    val modelJson = try {
                        JSONObject(it.deviceModel)
                    } catch (e: Exception) {
                        results[it.deviceId] = false
                        return@forEach
                    }
                    // 休眠 or 低功耗
                    if (modelJson.optJSONObject("BatteryLevel") != null || it.categoryKey == "door") {
                        val params: MutableMap<String, Any> = ArrayMap()
                        if (it.categoryKey == "door") {
                            // Only a negative stored value is reset to 0; when the value is zero
                            // or above, params stays empty and updateProperty is still called with
                            // it.
                            if (ILJsonUtils.parseJsonInt(
                                    modelJson,
                                    "StayTime"
                                ) < 0
                            ) {
                                params["StayTime"] = 0
                            }
                        } else {
                            if (ILJsonUtils.parseJsonInt(
                                    modelJson,
                                    "PirDetectionMechanism"
                                ) < 0
                            ) {
                                params["PirDetectionMechanism"] = 0 // 休眠关闭
                            }
                        }

                        Log.d(TAG, "turnOnMode: $params")
                        val result = ModeRepository.updateProperty(it.deviceId, params)
                        results[it.deviceId] = result.data?.success == true
                    } else {
                        // Both writes are sent even when the first one fails, and the device
                        // counts as a success only when both report success.
                        val sleepParams: MutableMap<String, Any> = HashMap()
                        sleepParams["SleepStatus"] = 1
                        val sleepResult = ModeRepository.updateProperty(it.deviceId, sleepParams)
                        val alarmParams: MutableMap<String, Any> = HashMap()
                        alarmParams["AlarmSwitch"] = 1
                        val alarmResult = ModeRepository.updateProperty(it.deviceId, alarmParams)
                        results[it.deviceId] =
                            sleepResult.data?.success == true && alarmResult.data?.success == true
                    }
                } else {
                    results[it.deviceId] = true
                }
            }
            val hasFail = results.containsValue(false)
            val hasSuccess = results.containsValue(true)
            val result = BaseData<Int>()
            // Same aggregation as turnOffMode, but the status is written as 1; data is 1 when some
            // device failed and 0 when none did.
            if (hasSuccess) {
                val statusResult = ModeRepository.updateModelStatus(1)
                if (statusResult.state == ReqState.SUCCESS) {
                    result.data = if (hasFail) 1 else 0
                    result.state = ReqState.SUCCESS
                } else {
                    result.state = ReqState.ERROR
                }
            }  else {
                // 全失败
                result.state = ReqState.ERROR
            }
            // The result is always published, with state ERROR when no device succeeded or the
            // status update failed.
            withContext(Dispatchers.Main) {
                sendUiState { copy(uiState = ModeUiState.TurnOnMode(result)) }
            }
        }
    }
}
