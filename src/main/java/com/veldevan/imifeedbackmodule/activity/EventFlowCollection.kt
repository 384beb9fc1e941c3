/*
 * Connects the feedback screen to its state flow. The flow is gated to the owner's lifecycle and
 * narrowed by the given property to one ui state. Each value then goes to a FeedbackStateCollector
 * that acts on the activity.
 */
package com.veldevan.imifeedbackmodule.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.veldevan.imifeedbackmodule.viewmodel.FeedbackEditState
import com.veldevan.imifeedbackmodule.viewmodel.FeedbackEditUiState
import com.veldevan.kt.ext.flowOnSingleLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KProperty1

/**
 * Collects the feedback ui state of [flow] while [lifecycleOwner] is at least in [minActiveState].
 */
class EventFlowCollection(
    private val flow: Flow<FeedbackEditState>,
    private val lifecycleOwner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val property: KProperty1<FeedbackEditState, FeedbackEditUiState>,
    private val activity: FeedbackEditActivity
) {
    /**
     * Suspends for as long as the collection runs. The scope is only handed on to the collector.
     */
    suspend fun collect(scope: CoroutineScope) = PropertyFlow(flow.flowOnSingleLifecycle(lifecycleOwner.lifecycle, minActiveState), property).collect(FeedbackStateCollector(scope, activity))

}
