/*
 * Formats epoch milliseconds as text in the device's default time zone and locale.
 */
package com.veldevan.kt.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Time formatting.
 */
object TimeUtil {

    const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss"

    /**
     * Milliseconds since the epoch as local time text, by default "yyyy-MM-dd HH:mm:ss".
     */
    @JvmStatic
    @JvmOverloads
    fun millis2String(millis: Long, pattern: String = DEFAULT_PATTERN): String {
        // A new formatter per call, since SimpleDateFormat keeps mutable state; a bad pattern
        // throws IllegalArgumentException.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }
}
