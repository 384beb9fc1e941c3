/*
 * Asks the repository whether the account may be deregistered and publishes the answer as UI
 * state. The state starts at INIT, and each call to logoutValidate replaces logoutCheckUiState
 * with a CheckResult that wraps the returned data.
 */
package com.veldevan.personal.page.license.recalfinal

import androidx.lifecycle.viewModelScope
import com.veldevan.kt.base.mvi.BaseMviViewModel
import com.veldevan.kt.base.mvi.IMISingleUiState
import com.veldevan.personal.repository.PersonalRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecallFinalViewModel : BaseMviViewModel<RecallFinalState, IMISingleUiState>() {
    override fun initUiState(): RecallFinalState =RecallFinalState(LogoutCheckUiState.INIT)
    /**
     * 校验是否可以注销
     */
     fun logoutValidate() {
        viewModelScope.launch {
            val baseData = PersonalRepository.logoutValidate()
            // The state update is made on the main dispatcher after the repository call returns.
            withContext(Dispatchers.Main){
                sendUiState {
                    copy(logoutCheckUiState =LogoutCheckUiState.CheckResult(baseData) )
                }
            }
        }
    }
}
