package com.veldevan.common.ext

import com.google.gson.Gson

/**
 * Parses this JSON text into an object of [clazz]; throws when the text does not parse.
 */
fun <T> String.toJson(clazz: Class<T>): T = Gson().fromJson(this, clazz)
