/*
 * Lets any screen part hand its root view to shared view helpers.
 */
package com.veldevan.kt.base

import android.view.View

/**
 * A screen part that can hand out its root view (see the `id` view lookup in ViewExt).
 */
interface IRootView {
    fun rootView(): View
}
