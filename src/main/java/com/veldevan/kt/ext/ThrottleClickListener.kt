/*
 * Measures time since boot, which wall-clock changes cannot move.
 */
package com.veldevan.kt.ext

import android.os.SystemClock
import android.view.View
import java.util.concurrent.TimeUnit

/**
 * Click listener that ignores clicks coming sooner than [interval] [unit] after the last one it
 * passed on.
 */
class ThrottleClickListener(
    private val interval: Long,
    private val unit: TimeUnit,
    private val block: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        // With interval 500 ms: a click passed at 1000 ms, one at 1300 is ignored, one at 1500
        // passes; ignored clicks never move the window.
        if (lastClickTime == 0L || now - lastClickTime >= unit.toMillis(interval)) {
            lastClickTime = now
            block(v)
        }
    }
}
