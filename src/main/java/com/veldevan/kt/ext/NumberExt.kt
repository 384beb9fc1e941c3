package com.veldevan.kt.ext

import com.veldevan.common.application.BaseApp
import com.fentaria.view.guideview.DimenUtil

/**
 * Converts with the application context, so it works with no Activity at hand; the result is
 * truncated to Int by DimenUtil.
 */
fun Number.dp2px(): Int = DimenUtil.dp2px(BaseApp.getApplication(), this.toFloat())

fun Number.sp2px(): Int = DimenUtil.sp2px(BaseApp.getApplication(), this.toFloat())

fun Number.px2dp(): Int = DimenUtil.px2dp(BaseApp.getApplication(), this.toFloat())

fun Number.px2sp(): Int = DimenUtil.px2sp(BaseApp.getApplication(), this.toFloat())

/**
 * The same as value.dp2px(), for callers that pass the number as an argument.
 */
@JvmName("dp2pxOf")
fun dp2px(value: Number): Int = value.dp2px()
