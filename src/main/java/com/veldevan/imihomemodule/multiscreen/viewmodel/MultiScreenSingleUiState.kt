package com.veldevan.imihomemodule.multiscreen.viewmodel

import com.veldevan.common.exception.ILException
import com.veldevan.kt.base.mvi.ISingleUiState

/**
 * One-off event of the multi-screen page, apart from its state: an error to show once.
 */
data class MultiScreenSingleUiState(val e: ILException) : ISingleUiState
