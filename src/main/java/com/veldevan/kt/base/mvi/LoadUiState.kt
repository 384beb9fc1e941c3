/*
 * Load states: a loading toggle, main content shown, or an error.
 */
package com.veldevan.kt.base.mvi

sealed class LoadUiState{
    data class Loading(var isShow:Boolean) :LoadUiState()
    object ShowMainView:LoadUiState()
    data class Error(val e: Exception?) :LoadUiState()
}
