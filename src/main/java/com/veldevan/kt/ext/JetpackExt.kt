/*
 * Extensions that bind flow collection to a lifecycle. flowOnSingleLifecycle re-collects upstream
 * whenever the lifecycle reaches minActiveState and forwards only values that differ from the last
 * one seen, even across restarts. Both flowWithLifecycle2 overloads collect inside the owner's
 * lifecycleScope and return the Job.
 */
package com.veldevan.kt.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.reflect.KProperty1

/**
 * 设置只有当内容有变化时才订阅流
 */
fun <T> Flow<T>.flowOnSingleLifecycle(
    lifecycle: Lifecycle,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    isFirstCollect: Boolean = true
): Flow<T> = callbackFlow {
    var lastValue: T? = null
    lifecycle.repeatOnLifecycle(minActiveState) {
        collect {
            // When isFirstCollect is false and nothing is stored yet, the value is only recorded:
            // A, A, B sends just B, while true sends A and B.
            if ((lastValue != null || isFirstCollect) && lastValue != it) {
                send(it)
            }
            lastValue = it
        }
    }
    // repeatOnLifecycle returns once the lifecycle is destroyed, and closing ends the callbackFlow
    // so its collectors complete.
    lastValue = null
    close()
}

/**
 * 这里断了内存引用
 */
fun <T> Flow<T>.flowWithLifecycle2(
    lifecycleOwner: LifecycleOwner,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.(it: T) -> Unit
): Job {
    return lifecycleOwner.lifecycleScope.launch {
        flowWithLifecycle(lifecycleOwner.lifecycle, minActiveState).collect {
            block(it)
        }
    }
}


/**
 * 只有当内容有变化时才订阅流，这里断了内存引用
 */
fun <T, A> Flow<T>.flowWithLifecycle2(
    lifecycleOwner: LifecycleOwner,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    kProperty1: KProperty1<T, A>,
    block: suspend CoroutineScope.(it: A) -> Unit
): Job {
    return lifecycleOwner.lifecycleScope.launch {
        // Values are compared whole before mapping, so two different values with equal properties
        // both reach block.
        flowOnSingleLifecycle(lifecycleOwner.lifecycle, minActiveState).map {
            kProperty1.get(it)
        }.collect {
            block(it)
        }
    }
}
