/*
 * Runs a logout check and publishes its outcome as screen state: the state starts at the INIT
 * check state, and each logoutValidate call launches a coroutine whose repository result replaces
 * it with CheckResult.
 */
package com.veldevan.imihome.activity.license.recalfinal

import androidx.lifecycle.viewModelScope
import com.veldevan.kt.base.mvi.BaseMviViewModel
import com.veldevan.kt.base.mvi.IMISingleUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecallFinalViewModel :
    BaseMviViewModel<RecallFinalState, IMISingleUiState>() {
    override fun initUiState(): RecallFinalState {
        return RecallFinalState(
            LogoutCheckUiState.INIT
        )
    }

    fun logoutValidate(){
        viewModelScope.launch {
            val recallDeals = RecallFinalRepository.logoutValidate()
            // The state is updated on the main thread, and copy changes only the logout check
            // field.
            withContext(Dispatchers.Main){
                sendUiState {
                    it.copy(
                        logoutCheckUiState = LogoutCheckUiState.CheckResult(
                            recallDeals
                        )
                    )
                }
            }
        }
    }
}
