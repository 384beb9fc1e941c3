/*
 * Supplies multi-screen data as suspend calls that wrap each result in BaseData with a state and
 * payload. A device model is fetched through the SDK host API only for subset or doorbell devices
 * that are not connected locally. Every other device resolves at once with success and empty data.
 * Camera-like devices are filtered synchronously from the shared device manager's list.
 */
package com.veldevan.imihomemodule.multiscreen.repository

import com.veldevan.comm.request.ImiCallback
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.BaseRepository
import com.veldevan.common.http.ReqState
import com.veldevan.common.model.DeviceInfo
import com.veldevan.common.model.enums.DeviceType
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.sdk.ImiSDKManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object MultiScreenRepository : BaseRepository() {
    /**
     * 获取model
     */
    suspend fun getDeviceModel(dev: DeviceInfo) =
        suspendCoroutine<BaseData<String>> {
            // The remote property lookup applies only when the device is a subset or doorbell and
            // is not locally connected, so a locally connected doorbell skips it.
            if ((dev.isSubset || DeviceType.DOORBELL == dev.deviceType) && !dev.isLocalConnect) {
                ImiSDKManager.getInstance().hostApi.getProperties(
                    dev.deviceId,
                    object : ImiCallback<String> {
                        // Failure still resumes the coroutine, with ERROR and empty data, so
                        // callers must check the state rather than expect an exception.
                        override fun onFailed(error: Int, errorInfo: String) {
                            BaseData<String>().let { result ->
                                result.state = ReqState.ERROR
                                result.data = ""
                                it.resume(result)
                            }
                        }

                        override fun onSuccess(results: String) {
                            BaseData<String>().let { result ->
                                result.state = ReqState.SUCCESS
                                result.data = results
                                it.resume(result)
                            }
                        }
                    })
            } else {
                BaseData<String>().let { result ->
                    result.state = ReqState.SUCCESS
                    result.data = ""
                    it.resume(result)
                }
            }
        }

    suspend fun getUserCameras() =
        suspendCoroutine<BaseData<List<DeviceInfo>>> {
            val devList: List<DeviceInfo> =
                IndependentHelper.getCommDeviceManager().devList
            val cameraList: ArrayList<DeviceInfo> =
                arrayListOf()
            // Keeps doorbells, cameras and door devices in list order; every other type is
            // dropped.
            for (info in devList) {
                when (info.deviceType) {
                    DeviceType.DOORBELL, DeviceType.CAMERA, DeviceType.DOOR -> cameraList.add(info)
                    else -> {

                    }

                }
            }
            // Always succeeds; an empty device list yields SUCCESS with an empty list.
            BaseData<List<DeviceInfo>>().let { result ->
                result.state = ReqState.SUCCESS
                result.data = cameraList
                it.resume(result)
            }
        }
}
