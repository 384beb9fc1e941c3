/*
 * Loads user info and performs code-based login, publishing results through the MVI base class's
 * state and single-event channels. getUserInfo fetches from PersonalRepository, then on the main
 * thread reads a stored flag into msfShowSecondVerify before publishing GetUserInfo.
 * performOACodeLogin delegates to requestDataWithFlow; success publishes OACodeLogin, while
 * failures become single events, after a Google sign-out and access revoke when the login used
 * Google.
 */
package com.veldevan.personal.page.userinfo

import androidx.lifecycle.viewModelScope
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.data.mmkv.AppMMKV
import com.veldevan.common.exception.ILException
import com.veldevan.common.model.enums.SDKType
import com.veldevan.google.IMIGoogleSignClient
import com.veldevan.kt.base.mvi.BaseMviViewModel
import com.veldevan.personal.repository.PersonalRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class UserInfoViewModel : BaseMviViewModel<UserInfoState, UserInfoSingleUiState>() {

    /**
     * Starts true, but is overwritten with the stored flag on each getUserInfo call.
     */
    var msfShowSecondVerify = MutableStateFlow(true)

    override fun initUiState(): UserInfoState {
        return UserInfoState(UserInfoUiState.INIT)
    }

    fun getUserInfo() {
        viewModelScope.launch {
            val userInfo = PersonalRepository.getUserInfo()
            withContext(Dispatchers.Main) {
                val key = AppMMKV.getInstance().getInt("key_show_second_verify")
                // Only a stored value of exactly 1 enables it; a missing or any other value gives
                // false.
                msfShowSecondVerify.value = key != null && key == 1
                sendUiState { copy(userInfoUiState = UserInfoUiState.GetUserInfo(userInfo)) }
            }
        }
    }

    fun performOACodeLogin(code: String?, sdkType: SDKType) {
        requestDataWithFlow(request = {
            PersonalRepository.requestOACodeLogin(code, sdkType)
        }, successCallBack = { baseBean ->
            sendUiState { copy(userInfoUiState = UserInfoUiState.OACodeLogin(baseBean)) }
        }, failCallBack = { error ->
            error?.let { error ->
                if (sdkType == SDKType.TYPE_GOOGLE) {
                    // Google login failed: sign out and revoke access before reporting the error
                    IMIGoogleSignClient.signOut(null)
                    IMIGoogleSignClient.revokeAccess(object :ILCallback<Boolean>{
                        override fun onSuccess(result: Boolean?) {
                            // The revoke succeeded, so the original login error is reported.
                            sendSingleUiState(UserInfoSingleUiState(error))
                        }

                        override fun onFailed(e: ILException) {
                            // The revoke failed; its own exception is reported instead of the
                            // login error.
                            sendSingleUiState(UserInfoSingleUiState(e))
                        }
                    })
                } else {
                    sendSingleUiState(UserInfoSingleUiState(error))
                }
            }
        })
    }

}
