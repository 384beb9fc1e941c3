/*
 * Closed set of UI states for IMICommFaqState; INIT is its only case.
 */
package com.veldevan.imifeedbackmodule.viewmodel

sealed class IMICommFaqUiState {
    object INIT:IMICommFaqUiState()
}
