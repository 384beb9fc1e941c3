/*
 * Loads feedback data for the FAQ feedback screen and publishes each result as UI state. Each
 * public method launches a coroutine in viewModelScope and awaits one FeedbackRepository call. It
 * then switches to the main dispatcher and sends a copy of the current state whose first field is
 * replaced by a FAQFeedbackUiState case wrapping that result.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import androidx.lifecycle.viewModelScope
import com.veldevan.imifeedbackmodule.repository.FeedbackRepository
import com.veldevan.kt.base.mvi.BaseMviViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FAQFeedbackViewModel : BaseMviViewModel<FAQFeedbackState, FAQFeedbackSingleUiState>() {

    /**
     * The state stays INIT until one of the loads reports a result.
     */
    override fun initUiState(): FAQFeedbackState {
        return FAQFeedbackState(FAQFeedbackUiState.INIT)
    }

    fun doCheckFeedbackMessage() {
        viewModelScope.launch {
            val result = FeedbackRepository.doCheckFeedbackMessage()
            // Each call runs independently and the results can arrive in any order. Each result
            // replaces the previous UI state rather than adding to it.
            withContext(Dispatchers.Main) {
                sendUiState {
                    copy(
                        FAQFeedbackUiState.GetFeedbackMessage(
                            result
                        )
                    )
                }
            }
        }
    }

    fun getFeedBackConfigItem() {
        viewModelScope.launch {
            val result = FeedbackRepository.getFeedBackConfigItem()
            withContext(Dispatchers.Main) {
                sendUiState {
                    copy(
                        FAQFeedbackUiState.GetFeedBackConfigItem(
                            result
                        )
                    )
                }
            }
        }
    }

    fun getUserDevices() {
        viewModelScope.launch {
            val userDevices = FeedbackRepository.getUserDevices()

            withContext(Dispatchers.Main) {
                sendUiState {
                    copy(
                        FAQFeedbackUiState.GetUserDevices(
                            userDevices
                        )
                    )
                }

            }



        }
    }

}
