/*
 * Holds the upgrade page's current UpgradeUiState as its single piece of screen state.
 */
package com.veldevan.personal.page.upgrade

import com.veldevan.kt.base.mvi.IUiState

data class UpgradeState(
    val upgradeUiState: UpgradeUiState) : IUiState
