package com.veldevan.event.page.eventdownload

import com.veldevan.common.exception.ILException
import com.veldevan.kt.base.mvi.ISingleUiState

/**
 * One-off event of the download page, apart from its state: an error to show once.
 */
data class EventDownloadSingleUiState(val e: ILException) : ISingleUiState
