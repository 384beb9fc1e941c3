package com.veldevan.mode.viewmodel

import com.veldevan.common.exception.ILException
import com.veldevan.kt.base.mvi.ISingleUiState

/**
 * One-off event of the home / away screen, apart from its state: an error to show once.
 */
data class ModeSingleUiState(val e: ILException) : ISingleUiState
