package com.veldevan.mode.viewmodel

import com.veldevan.kt.base.mvi.IUiState

/**
 * Holds the latest ModeUiState of the screen; each result replaces the previous one.
 */
data class ModeState(val uiState: ModeUiState) : IUiState
