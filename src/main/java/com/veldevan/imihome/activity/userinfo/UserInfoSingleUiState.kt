/*
 * One-off UI event that carries an ILException to the screen.
 */
package com.veldevan.imihome.activity.userinfo

import com.veldevan.common.exception.ILException
import com.veldevan.kt.base.mvi.ISingleUiState

data class UserInfoSingleUiState(
    val e: ILException

): ISingleUiState
