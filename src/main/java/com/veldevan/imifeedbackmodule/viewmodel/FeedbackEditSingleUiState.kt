package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.common.exception.ILException
import com.veldevan.kt.base.mvi.ISingleUiState

/**
 * One-off event of the screen, apart from its state: an error to show once.
 */
data class FeedbackEditSingleUiState(val e: ILException) : ISingleUiState
