/*
 * Wraps callback-based SDK calls in suspend functions that return BaseData results with a
 * ReqState: reading a device's property JSON, reading and updating the overall mode status, and
 * updating single device properties. Each wrapper builds a fresh BaseData inside whichever
 * callback fires and resumes the suspended caller with it. It also filters the shared device list
 * down to mode-capable devices and parses property JSON to decide whether a device's mode is on or
 * off. These objects keep no state of their own between calls.
 */
package com.veldevan.mode.repository

import android.text.TextUtils
import android.util.Log
import com.veldevan.comm.request.ImiCallback
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.BaseRepository
import com.veldevan.common.http.ReqState
import com.veldevan.common.model.DeviceInfo
import com.veldevan.common.model.enums.DeviceType
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.mode.service.IMIModeManager
import com.veldevan.sdk.ImiSDKManager
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object ModeRepository : BaseRepository() {
    private const val TAG = "ModeRepository"

    /**
     * Records which device and which property key an update targeted and whether the SDK reported
     * success; the key is the first entry of the update map.
     */
    data class PropertyResult(val iotId: String, val  property: String,val  success:Boolean)

    /**
     * A failure resumes with state ERROR and an empty string instead of an exception, dropping the
     * error code and text, so callers must check state before parsing data.
     */
    suspend fun getDeviceModel(dev: DeviceInfo): BaseData<String>  = suspendCoroutine{
        ImiSDKManager.getInstance().hostApi.getProperties(dev.deviceId,object :ImiCallback<String>{
             override fun onFailed(error: Int, errorInfo: String) {
                 val baseData = BaseData<String>()
                 baseData.state = ReqState.ERROR
                 baseData.data = ""
                 it.resume(baseData)
             }

             override fun onSuccess(result: String) {
                 Log.d(TAG, "getDeviceModel : ${dev.deviceId} $result")

                 val baseData = BaseData<String>()
                 baseData.state = ReqState.SUCCESS
                 baseData.data = result
                 it.resume(baseData)
             }

         })
    }

    /**
     * Keeps every device except GATEWAY_CAMERA, and keeps DOOR devices only when isAli is true.
     * State is always SUCCESS, even for an empty list, and nothing here suspends.
     */
    suspend fun getModeDevices(): BaseData<List<DeviceInfo>> {
        val list = IndependentHelper.getCommDeviceManager().devList
        val result = mutableListOf<DeviceInfo>()
        list.forEach {
            if (it.deviceType != DeviceType.GATEWAY_CAMERA) {
               if (it.deviceType == DeviceType.DOOR){
                   if (it.isAli){
                       result.add(it)
                   }
               } else{
                   result.add(it)
               }

            }
        }
        val baseData = BaseData<List<DeviceInfo>>()
        baseData.state = ReqState.SUCCESS
        baseData.data = result
        return baseData
    }


    /**
     * Unlike getDeviceModel, a failure carries the ILException, possibly null, in exception rather
     * than in data.
     */
    suspend fun getModelStatus(): BaseData<Int>  = suspendCoroutine{
        IMIModeManager.getModelStatus( object: ILCallback<Int>{
            override fun onFailed(e: ILException?) {
                val baseData = BaseData<Int>()
                baseData.state = ReqState.ERROR
                baseData.exception = e
                it.resume(baseData)
            }

            override fun onSuccess(result: Int) {
                val baseData = BaseData<Int>()
                baseData.state = ReqState.SUCCESS
                baseData.data = result
                it.resume(baseData)
            }

        })
    }

    /**
     * Whether BatteryLevel is present picks the rule. Without it, off means AlarmSwitch value 0
     * and SleepStatus value 0. With it, a negative StayTime value means off and takes precedence
     * over PirDetectionMechanism. For example, BatteryLevel with StayTime value -1 gives true.
     * Empty input gives false, and malformed JSON or a missing "value" key throws JSONException.
     */
    @Throws(JSONException::class)
    fun isModeOff(deviceModel: String): Boolean {
        if (TextUtils.isEmpty(deviceModel)) return false
        val json = JSONObject(deviceModel)
        val mial = json.optJSONObject("BatteryLevel")
        if (mial == null) {
            val state = json.optJSONObject("SleepStatus")
            val alarmSwitch = json.optJSONObject("AlarmSwitch")
            // If AlarmSwitch or SleepStatus is missing, or the switch is not 0, this falls through
            // to false.
            if (alarmSwitch != null && alarmSwitch.getInt("value") == 0 && state != null) {
                val value = state.getInt("value")
                return value == 0
            }
        } else {
            val stayTime = json.optJSONObject("StayTime")
            if (stayTime != null) {
                val value = stayTime.getInt("value")
                return value < 0
            }

            val pirDetectionMechanism = json.optJSONObject("PirDetectionMechanism")
            Log.d(TAG, "isModeOff: $pirDetectionMechanism")
            return (pirDetectionMechanism != null && pirDetectionMechanism.getInt("value") < 0)
        }
        return false
    }

    //布撤防模式门锁和布撤防一致
    fun isModeOn(dev: DeviceInfo): Boolean {
        if (TextUtils.isEmpty(dev.deviceModel)) return false
        val json = JSONObject(dev.deviceModel)
        val mial = json.optJSONObject("BatteryLevel")
        // A device whose categoryKey is "door" uses the StayTime/PIR rule even without
        // BatteryLevel. For example, a door with StayTime value 0 counts as on.
        if (mial == null&&"door" != dev.categoryKey) {
            val state = json.optJSONObject("SleepStatus")
            val alarmSwitch = json.optJSONObject("AlarmSwitch")
            if (alarmSwitch != null && alarmSwitch.getInt("value") == 1 && state != null) {
                val value = state.getInt("value")
                return value == 1
            }
        } else {
            val stayTime = json.optJSONObject("StayTime")
            if (stayTime != null) {
                val value = stayTime.getInt("value")
                return value >= 0
            }

            val pirDetectionMechanism = json.optJSONObject("PirDetectionMechanism")
            Log.d(TAG, "isModeOn: $pirDetectionMechanism")
            return (pirDetectionMechanism != null && pirDetectionMechanism.getInt("value") >= 0)
        }
        return false
    }

    /**
     * The defense value is passed unchanged to IMIModeManager, and the SDK's Boolean result
     * becomes data.
     */
    suspend fun  updateModelStatus(defense: Int): BaseData<Boolean>  = suspendCoroutine {
        IMIModeManager.updateModelStatus(defense, object : ILCallback<Boolean> {
            override fun onFailed(e: ILException?) {
                val baseData = BaseData<Boolean>()
                baseData.state = ReqState.ERROR
                baseData.exception = e
                it.resume(baseData)
            }

            override fun onSuccess(result: Boolean) {
                val baseData = BaseData<Boolean>()
                baseData.state = ReqState.SUCCESS
                baseData.data = result
                it.resume(baseData)
            }
        })
    }

    /**
     * Both callbacks set state SUCCESS, so a failed update shows only as PropertyResult.success =
     * false. The callbacks read param's first key, so an empty map throws NoSuchElementException.
     */
    suspend fun updateProperty(iotId: String,param: Map<String, Any>): BaseData<PropertyResult> = suspendCoroutine {
        ImiSDKManager.getInstance().hostApi.updateProperty(
            iotId,
            param, object : ImiCallback<String> {
                override fun onFailed(error: Int, errorInfo: String?) {
                    Log.d(TAG, "onFailed: $iotId ${param.keys.first()} ${param.values.first()}")
                    val baseData = BaseData<PropertyResult>()
                    baseData.state = ReqState.SUCCESS
                    baseData.data = PropertyResult(iotId, param.keys.first(), false)
                    it.resume(baseData)
                }

                override fun onSuccess(result: String) {
                    val baseData = BaseData<PropertyResult>()
                    Log.d(TAG, "onSuccess: $iotId ${param.keys.first()} ${param.values.first()}")
                    baseData.state = ReqState.SUCCESS
                    baseData.data = PropertyResult(iotId, param.keys.first(), true)
                    it.resume(baseData)
                }

            })
    }
}
