/*
 * Runs the check and switch requests on AccountRepository in viewModelScope, then on the main
 * thread swaps the held state for a Check or Switch result. Each result carries msfSwitch's value
 * at that moment. Before either call completes, the state stays INIT.
 */
package com.veldevan.iot.aep.oa.page.secondverify

import androidx.lifecycle.viewModelScope
import com.veldevan.iot.aep.oa.repository.AccountRepository
import com.veldevan.kt.base.mvi.BaseMviViewModel
import com.veldevan.kt.base.mvi.IMISingleUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class SecondVerifyViewModel : BaseMviViewModel<SecondVerifyState, IMISingleUiState>() {


    /**
     * Only read here: the value it holds when a result arrives goes into the posted state.
     */
    var msfSwitch = MutableStateFlow(false)

    fun checkAccountBind() {
        viewModelScope.launch {
            val checkSecondVerify = AccountRepository.checkSecondVerify()
            withContext(Dispatchers.Main) {
                updateUiState {
                    // copy replaces the wrapper's one field, so any earlier Check or Switch state
                    // is dropped.
                    copy(SecondVerifyUiState.Check(msfSwitch.value, checkSecondVerify))
                }
            }
        }
    }

    override fun initUiState(): SecondVerifyState {
        return SecondVerifyState(SecondVerifyUiState.INIT)
    }

    /**
     * The account, code and switch values go to the repository unchanged.
     */
    fun switchSecondVerify(account: String?, code: String?, switch: Int) {
        viewModelScope.launch {

            val checkSecondVerify = AccountRepository.switchSecondVerify(account, code, switch)
            withContext(Dispatchers.Main) {
                updateUiState {
                    copy(SecondVerifyUiState.Switch(msfSwitch.value, checkSecondVerify))
                }
            }
        }
    }
}
