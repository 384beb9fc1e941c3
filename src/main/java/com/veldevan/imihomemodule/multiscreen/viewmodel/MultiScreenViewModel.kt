/*
 * Loads the user's cameras with their device models and publishes them as UI state, and reshapes
 * device lists for full-screen and multi-screen pages. getUserCamerasAndModel fetches the camera
 * list, then requests each camera's model in turn before sending one GetUserDevices state on the
 * main dispatcher. The two transform methods only rebuild lists: one wraps each device, the other
 * packs devices four per page keyed by slot.
 */
package com.veldevan.imihomemodule.multiscreen.viewmodel

import androidx.lifecycle.viewModelScope
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imihomemodule.multiscreen.bean.CameraItemInfo
import com.veldevan.imihomemodule.multiscreen.bean.MultiItemDeviceInfo
import com.veldevan.imihomemodule.multiscreen.repository.MultiScreenRepository
import com.veldevan.kt.base.mvi.BaseMviViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MultiScreenViewModel : BaseMviViewModel<MultiScreenState, MultiScreenSingleUiState>() {

    override fun initUiState(): MultiScreenState {
        // The state stays INIT until the camera load sends its result.
        return MultiScreenState(MultiScreenUiState.INIT)
    }

    fun getUserCamerasAndModel() {
        viewModelScope.launch {
            val res = MultiScreenRepository.getUserCameras()
            res.data?.forEach {
                // Model requests run one after another inside the loop, so the state goes out only
                // after every camera is handled.
                val model = MultiScreenRepository.getDeviceModel(it)
                val deviceInfo = res.data?.find { device -> device.deviceId == it.mDeviceId }
                deviceInfo?.deviceModel = model.data
            }
            withContext(Dispatchers.Main) {
                // The whole response is passed on, including when its data list is null.
                sendUiState { it.copy(multiScreenUiState = MultiScreenUiState.GetUserDevices(res)) }
            }
        }
    }

    /**
     * 全屏显示使用
     */
    fun transFormFullScreenData(list: List<DeviceInfo>): ArrayList<MultiItemDeviceInfo> {
        val datas = ArrayList<MultiItemDeviceInfo>()
        datas.apply {
            for (i in 0 until list.size) {
                add(MultiItemDeviceInfo(list[i]))
            }
        }
        return datas
    }

    /**
     * 多屏显示使用
     */
    fun transFormMultiScreenData(list: List<DeviceInfo>): ArrayList<CameraItemInfo> {
        val datas = ArrayList<CameraItemInfo>()
        var item = CameraItemInfo(HashMap<Int, DeviceInfo>())
        list.apply {
            for (i in 0 until list.size) {
                // four devices per page
                val index = i % 4
                // A new page starts at every fourth device; for example, six devices give two
                // pages, with slots 0–3 and 0–1.
                if (index == 0) {
                    item = CameraItemInfo(HashMap<Int, DeviceInfo>())
                    datas.add(item)
                }
                list.getOrNull(i)?.let { item.map.put(index, it) }
            }
        }
        return datas
    }
}
