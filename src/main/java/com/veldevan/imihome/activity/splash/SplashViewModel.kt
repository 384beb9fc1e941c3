/*
 * Drives the splash screen as an MVI view model. initUiState seeds INIT, and loadAdvertise fetches
 * adverts through AppRepository and publishes them as GetAdvertise. preLoadDevicesInfo does not
 * touch that state. For a logged-in user it starts a server config fetch. When no user device
 * cache exists, it also asks the device manager for the device list, querying rooms first when
 * OEMUtils reports isOpenRoom.
 */
package com.veldevan.imihome.activity.splash

import androidx.lifecycle.viewModelScope
import com.aliyun.iot.commonapp.base.router.homecn.CnHomeService
import com.veldevan.comm.util.OEMUtils
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imihome.repository.AppRepository
import com.veldevan.independent.iot.api.req.IMIServerConfigApi
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.independent.utils.UserDeviceCacheManager
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.base.mvi.BaseMviViewModel
import com.veldevan.kt.base.mvi.IMISingleUiState
import com.veldevan.link.telvelia.model.RoomBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class SplashViewModel : BaseMviViewModel<SplashState, IMISingleUiState>() {
    /**
     * These four flows all start false, and this class never writes them.
     */
    var msfInit: MutableStateFlow<Boolean> = MutableStateFlow(false)
    var canJump: MutableStateFlow<Boolean> = MutableStateFlow(false)
    var isLoadPangle: MutableStateFlow<Boolean> = MutableStateFlow(false)
    var isLoadUnion: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Observers see INIT until loadAdvertise publishes a result.
     */
    override fun initUiState(): SplashState {
        return SplashState(SplashUIState.INIT)
    }

    fun loadAdvertise() {
        // viewModelScope cancels this request when the view model is cleared, so no state update
        // happens after that.
        viewModelScope.launch {
            val data = AppRepository.requestLoadAdvertise()
            // The state update runs on Dispatchers.Main, whichever thread the suspend call resumed
            // on.
            withContext(Dispatchers.Main) {
                updateUiState { copy(splashUIState = SplashUIState.GetAdvertise(data)) }
            }
        }
    }

    public fun preLoadDevicesInfo() {
        // For logged-out users nothing runs, and no state or callback reports it.
        if (IndependentHelper.getImiHostApi().isLogin()) {
            // This starts before the cache check, so it runs on every logged-in call, even when
            // the device cache exists.
            IMIServerConfigApi.getInstance().initAllConfigGet(GlobalApp.appContext)
            //未读取到缓存的才去重新读取
            if (!UserDeviceCacheManager.existCache()) {
                // The device query is chained inside the room query's onSuccess, so a failed room
                // query means no device query is made.
                if (OEMUtils.getInstance().isOpenRoom()) {
                    CnHomeService.queryRoomList(false, object : ILCallback<List<out RoomBean>> {
                        override fun onSuccess(result: List<out RoomBean>?) {
                            IndependentHelper.getCommDeviceManager()
                                .queryDeviceList(
                                    "roomForImi",
                                    object : ILCallback<List<out DeviceInfo>> {
                                        override fun onFailed(e: ILException) {
                                        }

                                        override fun onSuccess(result: List<out DeviceInfo>?) {
                                        }
                                    })
                        }

                        override fun onFailed(e: ILException) {
                        }
                    })
                } else {
                    // Without rooms, this uses the overload that takes only the callback.
                    IndependentHelper.getCommDeviceManager()
                        .queryDeviceList(object : ILCallback<List<out DeviceInfo>> {
                            override fun onFailed(e: ILException) {
                            }

                            override fun onSuccess(result: List<out DeviceInfo>?) {
                            }
                        })

                }
            }
        }

    }

}
