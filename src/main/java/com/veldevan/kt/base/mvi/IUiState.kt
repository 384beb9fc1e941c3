package com.veldevan.kt.base.mvi

import androidx.annotation.Keep

/**
 * 对于mvi的view层来说，它持有的所有的
 * mutableState持有的状态对象
 */
@Keep
interface IUiState
