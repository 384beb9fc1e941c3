/*
 * Holds the current UserInfoUiState; the view model starts it at INIT.
 */
package com.veldevan.personal.page.userinfo

import com.veldevan.kt.base.mvi.IUiState

data class UserInfoState(
        val userInfoUiState: UserInfoUiState
) : IUiState
