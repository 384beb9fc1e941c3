package com.veldevan.kt.base.mvi

import androidx.annotation.Keep

/**
 * 副作用状态
 */
@Keep
interface ISingleUiState
