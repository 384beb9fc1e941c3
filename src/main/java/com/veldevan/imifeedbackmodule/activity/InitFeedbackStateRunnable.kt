/*
 * Wraps the activity's feedback state setup so a handler can post it.
 */
package com.veldevan.imifeedbackmodule.activity

internal class InitFeedbackStateRunnable(private val activity: FeedbackEditActivity) : Runnable {
    override fun run() {
        activity.initFeedbackState()
    }
}
