/*
 * Wraps the download-list state as the screen's single MVI UI state.
 */
package com.veldevan.event.page.eventdownload

import com.veldevan.kt.base.mvi.IUiState

data class EventDownloadState(val downloadInfoUiState: DownloadListUiState) : IUiState
