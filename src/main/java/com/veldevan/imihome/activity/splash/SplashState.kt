/*
 * Holds the splash screen's current phase as its MVI state.
 */
package com.veldevan.imihome.activity.splash

import com.veldevan.kt.base.mvi.IUiState

data class SplashState(
    var splashUIState: SplashUIState
) : IUiState
