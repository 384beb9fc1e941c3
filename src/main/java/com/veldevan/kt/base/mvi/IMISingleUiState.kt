package com.veldevan.kt.base.mvi

/**
 * The one-shot event type of view models that send none of their own.
 */
open class IMISingleUiState : ISingleUiState
