/*
 * Holds the upgrade screen's state and fills it from two repository queries: firmware upgrade info
 * for a device, and the app version. Each query runs in a coroutine tied to this ViewModel's
 * lifetime, then replaces the state's UI field with a result case wrapping the response.
 */
package com.veldevan.personal.page.upgrade

import androidx.lifecycle.viewModelScope
import com.veldevan.common.model.DeviceInfo
import com.veldevan.kt.base.mvi.BaseMviViewModel
import com.veldevan.kt.base.mvi.IMISingleUiState
import com.veldevan.personal.repository.PersonalRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpgradeViewModel : BaseMviViewModel<UpgradeState, IMISingleUiState>() {

    /**
     * Starts in the INIT case until either query returns.
     */
    override fun initUiState(): UpgradeState {
        return UpgradeState(UpgradeUiState.INIT)
    }

    fun checkFirmwareUpgradeInfo(deviceInfo: DeviceInfo) {
        viewModelScope.launch {
            val response = PersonalRepository.checkFirmwareUpgradeInfo(deviceInfo)
            // The new state is sent from the main dispatcher, and the response is wrapped as
            // returned, with no check here for failure.
            withContext(Dispatchers.Main) {
                sendUiState {
                    copy(UpgradeUiState.CheckUpgradeInfo(response))
                }
            }
        }
    }

    fun getAppVersion() {
        viewModelScope.launch {
            // Takes no device argument, unlike the firmware check, but its result goes into the
            // same state field.
            val response = PersonalRepository.getAppVersion()
            withContext(Dispatchers.Main) {
                sendUiState {
                    copy(UpgradeUiState.GetAppVersion(response))
                }
            }
        }
    }
}
