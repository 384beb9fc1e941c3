/*
 * Drives the feedback list screen. Each public call launches a coroutine in the view model's
 * scope, gets a BaseData result from FeedbackRepository, and then, on the main thread, publishes
 * it as a new FeedbackListUiState inside FeedbackListState. Both calls replace the same
 * feedbackListUiState field, so a later result overwrites an earlier one.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import androidx.lifecycle.viewModelScope
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean
import com.veldevan.imifeedbackmodule.repository.FeedbackRepository
import com.veldevan.kt.base.mvi.BaseMviViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedbackListViewModel: BaseMviViewModel<FeedbackListState, FeedbackListSingleUiState>() {
    /**
     * The screen sees INIT until a request returns.
     */
    override fun initUiState(): FeedbackListState {
        return FeedbackListState(
            FeedbackListUiState.INIT
        )
    }

    /**
     * The whole list goes to the repository in one call, and the result is passed on unchecked.
     */
    fun delFeedBack(list: List<FeedbackBean>) {
        viewModelScope.launch {
            val data = FeedbackRepository.delFeedBack(list)
            withContext(Dispatchers.Main) {
                sendUiState {
                    copy(feedbackListUiState = FeedbackListUiState.DelFeedback(result = data))
                }
            }
        }
    }

    fun getFeedbackData() {
        viewModelScope.launch {
            val data = FeedbackRepository.getFeedbackData()
            withContext(Dispatchers.Main) {
                sendUiState {
                    copy(feedbackListUiState = FeedbackListUiState.GetFeedbackData(result = data))
                }
            }
        }
    }
}
