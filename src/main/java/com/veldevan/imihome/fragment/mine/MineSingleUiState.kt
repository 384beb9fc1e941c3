package com.veldevan.imihome.fragment.mine

import com.veldevan.common.exception.ILException
import com.veldevan.kt.base.mvi.ISingleUiState

/**
 * One-off event of the personal page, apart from its state: an error to show once.
 */
data class MineSingleUiState(val e: ILException) : ISingleUiState
