/*
 * Submits feedback and publishes the outcome as UI state. commitFeedback runs the repository call
 * in viewModelScope, then switches to the main dispatcher to replace the state with a
 * CommitFeedback holding the returned data.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import androidx.lifecycle.viewModelScope
import com.veldevan.imifeedbackmodule.repository.FeedbackRepository
import com.veldevan.independent.iot.api.req.bean.FeedbackParams
import com.veldevan.kt.base.mvi.BaseMviViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedbackViewModel : BaseMviViewModel<FeedbackState, FeedbackSingleUiState>() {
    fun commitFeedback(params: FeedbackParams) {
        viewModelScope.launch {
            val data = FeedbackRepository.sendFeedbackCommit(params)
            withContext(Dispatchers.Main) {
                updateUiState { copy(FeedbackUiState.CommitFeedback(result = data)) }
            }
        }
    }

    /**
     * The state stays INIT until a commit completes.
     */
    override fun initUiState() = FeedbackState(feedbackUiState = FeedbackUiState.INIT)
}
