/*
 * Holds the single screen state the MVI base class keeps.
 */
package com.veldevan.iot.aep.oa.page.secondverify

import com.veldevan.kt.base.mvi.IUiState

data class SecondVerifyState(val secondVerifyUiState: SecondVerifyUiState) : IUiState
