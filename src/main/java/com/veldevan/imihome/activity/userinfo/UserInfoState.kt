/*
 * Screen state that holds only the current user info UI state.
 */
package com.veldevan.imihome.activity.userinfo

import com.veldevan.kt.base.mvi.IUiState

data class UserInfoState(
    val userInfoUiState: UserInfoUiState
): IUiState
