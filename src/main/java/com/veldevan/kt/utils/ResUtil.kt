/*
 * Resolves colour, drawable and string ids against the application context, so callers need no
 * screen or context of their own.
 */
package com.veldevan.kt.utils

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.veldevan.common.application.BaseApp

/**
 * Reads the app's resources through the application context.
 */
object ResUtil {

    @JvmStatic
    fun getColor(@ColorRes colorId: Int): Int = ContextCompat.getColor(BaseApp.getContext(), colorId)

    @JvmStatic
    fun getDrawable(@DrawableRes drawableId: Int): Drawable? = ContextCompat.getDrawable(BaseApp.getContext(), drawableId)

    @JvmStatic
    fun getString(@StringRes strId: Int): String = BaseApp.getContext().getString(strId)
}
