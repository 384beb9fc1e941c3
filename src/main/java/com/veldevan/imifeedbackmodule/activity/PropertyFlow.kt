/*
 * Adapts a state flow into a flow of one property's values by wrapping each downstream collector.
 * Nothing runs until collect is called.
 */
package com.veldevan.imifeedbackmodule.activity

import com.veldevan.imifeedbackmodule.viewmodel.FeedbackEditState
import com.veldevan.imifeedbackmodule.viewmodel.FeedbackEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.reflect.KProperty1

/**
 * Maps a flow of [FeedbackEditState] to the ui state selected by [property].
 */
class PropertyFlow(
    private val flow: Flow<FeedbackEditState>,
    private val property: KProperty1<FeedbackEditState, FeedbackEditUiState>
) : Flow<FeedbackEditUiState> {
    /**
     * Each upstream item becomes exactly one downstream emission, with nothing skipped or merged.
     */
    override suspend fun collect(collector: FlowCollector<FeedbackEditUiState>) = flow.collect(PropertyFlowCollector(collector, property))
}
