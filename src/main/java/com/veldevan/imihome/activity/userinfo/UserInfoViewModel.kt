/*
 * Drives a user-info screen: each action calls UserInfoRepository and publishes the result by
 * copying UserInfoState with a new UserInfoUiState, while login failures go out as one-off
 * UserInfoSingleUiState events instead.
 */
package com.veldevan.imihome.activity.userinfo

import androidx.lifecycle.viewModelScope
import com.veldevan.common.model.enums.SDKType
import com.veldevan.kt.base.mvi.BaseMviViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserInfoViewModel : BaseMviViewModel<UserInfoState, UserInfoSingleUiState>() {

    override fun initUiState(): UserInfoState {
        return UserInfoState(UserInfoUiState.INIT)
    }

    fun getUserInfo() {
        viewModelScope.launch {
            val data = UserInfoRepository.getUserInfo()
            // The state is sent on the main dispatcher once the repository call returns.
            withContext(Dispatchers.Main) {
                sendUiState {
                    copy(UserInfoUiState.GetUserInfo(data))
                }
            }
        }
    }

    fun performOACodeLogin(code: String?, sdkType: SDKType) {
        requestDataWithFlow(request = { UserInfoRepository.requestOACodeLogin(code, sdkType) }, successCallback = {
            sendUiState {
                copy(UserInfoUiState.OACodeLogin(it))
            }
        }, failCallback = {
            if (it != null) {
                sendSingleUiState(UserInfoSingleUiState(it))
            }
        })
    }
}
