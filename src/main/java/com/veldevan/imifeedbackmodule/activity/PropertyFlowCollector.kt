package com.veldevan.imifeedbackmodule.activity

import kotlinx.coroutines.flow.FlowCollector
import kotlin.reflect.KProperty1

/**
 * Forwards the value of [property] read from every emitted item to [collector].
 */
class PropertyFlowCollector<T, R>(
    private val collector: FlowCollector<R>,
    private val property: KProperty1<T, R>
) : FlowCollector<T> {
    /**
     * Each value is mapped as it arrives, so nothing is buffered and suspension passes straight to
     * the downstream collector.
     */
    override suspend fun emit(value: T) = collector.emit(property.get(value))
}
