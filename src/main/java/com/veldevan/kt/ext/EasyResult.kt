/*
 * Holds an ActivityResultCaller and offers launch calls by target class or Intent, each with a
 * result-code-and-data callback.
 */
package com.veldevan.kt.ext

import android.content.Intent

import androidx.activity.result.ActivityResultCaller

class EasyResult(resultCaller: ActivityResultCaller) {
    fun <T> startActForResult(clazz: Class<T>, callback: (resultCode: Int, data: Intent?) -> Unit) {

    }

    fun startActForResult(intent: Intent, callback: (resultCode: Int, data: Intent?) -> Unit) {

    }
}
