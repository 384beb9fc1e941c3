/*
 * Wraps the multi-screen UI state as the MVI state object.
 */
package com.veldevan.imihomemodule.multiscreen.viewmodel

import com.veldevan.kt.base.mvi.IUiState

data class MultiScreenState(val multiScreenUiState: MultiScreenUiState) : IUiState
