/*
 * Holds the current AP scan phase for the MVI view model.
 */
package com.veldevan.imihome.activity.link.apscan

import com.veldevan.kt.base.mvi.IUiState

data class ApScanState(val scanUIState: ApScanUIState): IUiState
