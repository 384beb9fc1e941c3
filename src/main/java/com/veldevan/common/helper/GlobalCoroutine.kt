/*
 * Launches fire-and-forget coroutines on one process-wide scope that nothing here cancels. The
 * SupervisorJob isolates children from each other's failures, and the handler receives any
 * uncaught exception from a launched block. run and runOnIO differ only in dispatcher, and both
 * return the Job so a caller can cancel or join its own block.
 */
package com.veldevan.common.helper

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * App-wide coroutine scope for work that must outlive a screen. A failing block is logged and
 * does not cancel the others.
 */
object GlobalCoroutine {
    private const val TAG = "GlobalCoroutine"

    private val handler = CoroutineExceptionHandler { _, e ->
        Log.e(TAG, "coroutine failed: ${e.message}", e)
    }

    private val scope = CoroutineScope(SupervisorJob() + handler)

    /** Runs [block] on [context] (the Default dispatcher unless given). */
    fun run(context: CoroutineContext = Dispatchers.Default, block: suspend CoroutineScope.() -> Unit): Job {
        // The given context is added to the scope's own, so a dispatcher passed here replaces
        // Default for this block only, while the supervisor job and the handler still apply.
        return scope.launch(context) { block() }
    }

    /** Runs [block] on the IO dispatcher. */
    fun runOnIO(block: suspend CoroutineScope.() -> Unit): Job {
        return scope.launch(Dispatchers.IO) { block() }
    }
}
