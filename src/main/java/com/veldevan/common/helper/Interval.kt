/*
 * Emits a counting tick stream from a coroutine running on the instance's own Default-dispatcher
 * scope. start cancels any running loop, resets count and launches a loop that waits one period,
 * raises count and calls every subscriber with the value before the raise. subscribe works before
 * or after start, and count is read from outside while the loop writes it, which is why it is
 * @Volatile.
 */
package com.veldevan.common.helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * A ticker: after [start] it hands 0, 1, 2, ... to its subscribers, one value every [period]
 * [unit]. [end] is the number of ticks after which it stops by itself; a negative value ticks
 * until [cancel]. [count] is the number of ticks handed out since the last start.
 */
class Interval(private val end: Long, private val period: Long, private val unit: TimeUnit) {

    /**
     * Subscribers run on a Default dispatcher thread, not on the caller's thread; cancel ends only
     * the job, so the scope stays usable for a later start.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Copy-on-write lets the loop iterate while another thread subscribes; each forEach walks a
     * snapshot taken when it begins.
     */
    private val listeners = CopyOnWriteArrayList<(Long) -> Unit>()
    private var job: Job? = null

    @Volatile
    var count: Long = 0
        private set

    /** (Re)starts ticking from 0; subscribers stay. */
    fun start(): Interval {
        // Cancelling the previous job first keeps a restart from adding a second loop.
        job?.cancel()
        count = 0
        // toMillis truncates, so a period of 1500 microseconds becomes 1 ms and anything under 1
        // ms becomes 0.
        val periodMs = unit.toMillis(period)
        job = scope.launch {
            // With end = 3 and a 1 s period, ticks 0, 1 and 2 arrive at about 1 s, 2 s and 3 s;
            // count is then 3 and the loop ends. With end = 0 nothing ticks.
            while (isActive && (end < 0 || count < end)) {
                // The wait comes before the first tick, so nothing is delivered until one full
                // period after start.
                delay(periodMs)
                val tick = count
                count = tick + 1
                listeners.forEach { it.invoke(tick) }
            }
        }
        return this
    }

    fun subscribe(listener: (Long) -> Unit): Interval {
        // contains uses equals, which for lambdas is identity: the same instance passed twice
        // registers once, but two separately written identical lambdas both register.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        return this
    }

    /** Stops ticking; [count] keeps the value reached. */
    fun cancel() {
        job?.cancel()
        // Clearing job makes a second cancel a no-op.
        job = null
    }
}
