/*
 * Feedback screen outcomes: INIT at first, then a commit request's wrapped result.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.common.http.BaseData

sealed class FeedbackUiState {
    object INIT: FeedbackUiState()
    data class CommitFeedback(val result: BaseData<Any>): FeedbackUiState()
}
