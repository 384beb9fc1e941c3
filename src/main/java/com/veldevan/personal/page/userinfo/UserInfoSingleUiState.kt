/*
 * Wraps an ILException as a one-off event emitted when login fails.
 */
package com.veldevan.personal.page.userinfo

import com.veldevan.common.exception.ILException
import com.veldevan.kt.base.mvi.ISingleUiState

data class UserInfoSingleUiState(val e: ILException) : ISingleUiState
