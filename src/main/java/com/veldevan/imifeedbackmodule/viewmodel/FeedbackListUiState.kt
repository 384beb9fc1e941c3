/*
 * Lists the feedback list screen's outcomes: the starting INIT value, or the wrapped result of a
 * fetch or a delete request.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.common.http.BaseData
import com.veldevan.imifeedbackmodule.net.bean.FeedbackResultData

sealed class FeedbackListUiState {
    object INIT: FeedbackListUiState()
    data class GetFeedbackData(val result: BaseData<FeedbackResultData>): FeedbackListUiState()
    data class DelFeedback(val result: BaseData<Any>): FeedbackListUiState()
}
