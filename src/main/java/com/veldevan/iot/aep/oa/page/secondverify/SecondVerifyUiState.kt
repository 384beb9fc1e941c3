/*
 * Names the screen's phases: none yet, a fetched check result, or a switch request's result, each
 * with a flag.
 */
package com.veldevan.iot.aep.oa.page.secondverify

import com.veldevan.common.http.BaseData

sealed class SecondVerifyUiState {
    object INIT : SecondVerifyUiState()
    data class Check(val switch: Boolean, var checkResult: BaseData<String>) : SecondVerifyUiState()
    data class Switch(val switch: Boolean, var checkResult: BaseData<String>) : SecondVerifyUiState()
}
