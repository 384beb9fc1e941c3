/*
 * Getter that selects the ui state from each feedback edit state.
 */
package com.veldevan.imifeedbackmodule.activity

import com.veldevan.imifeedbackmodule.viewmodel.FeedbackEditState

internal val feedbackEditUiStateProperty = FeedbackEditState::feedbackEditUiState
