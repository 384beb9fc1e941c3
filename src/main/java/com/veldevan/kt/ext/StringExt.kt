/*
 * String extensions for an MD5 hex digest, numeric parsing that falls back to defaults, and JSON
 * parsing through org.json or fastjson.
 */
package com.veldevan.kt.ext

import com.alibaba.fastjson.JSON
import org.json.JSONObject
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.md5(): String {
    // Empty input returns an empty string without hashing.
    if (this.isEmpty()) {
        return ""
    }
    var md5: MessageDigest? = null
    try {
        md5 = MessageDigest.getInstance("MD5")
        md5.reset()
        md5.update(this.toByteArray(StandardCharsets.UTF_8))
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    // If MD5 is unavailable, the stack trace is printed and an empty string is returned.
    if (md5 == null) return ""
    val byteArray = md5.digest()
    val md5StrBuff = StringBuilder()
    byteArray.forEach { value ->
        val i = value.toInt() and 0xFF
        // Single-digit hex is zero-padded, so byte 10 gives "a" and then "0a", and the 16 digest
        // bytes always give 32 lowercase hex characters.
        if (Integer.toHexString(i).length == 1) {
            md5StrBuff.append("0").append(Integer.toHexString(i))
        } else {
            md5StrBuff.append(Integer.toHexString(i))
        }
    }
    return md5StrBuff.toString()
}

fun String?.toByte(radix: Int = 10, defValue: Byte = 0): Byte {
    // Null, empty or unparsable text, for example "12x" or "300" for a Byte, returns defValue
    // instead of throwing.
    if (this.isNullOrEmpty()) return defValue
    return this.toByteOrNull(radix) ?: defValue
}

fun String?.toInt(radix: Int = 10, defValue: Int = 0): Int {
    if (this.isNullOrEmpty()) return defValue
    return this.toIntOrNull(radix) ?: defValue
}

fun String?.toLong(radix: Int = 10, defValue: Long = 0): Long {
    if (this.isNullOrEmpty()) return defValue
    return this.toLongOrNull(radix) ?: defValue
}

fun String?.toFloat(defValue: Float = 0f): Float {
    if (this.isNullOrEmpty()) return defValue
    return this.toFloatOrNull() ?: defValue
}

fun String?.toDouble(defValue: Double = 0.0): Double {
    if (this.isNullOrEmpty()) return defValue
    return this.toDoubleOrNull() ?: defValue
}

fun String.toJson(): JSONObject {
    // The org.json constructor throws JSONException when the text is not a JSON object.
    return JSONObject(this)
}

fun <T> String.toJson(clazz: Class<*>): T {
    // Parses the text with fastjson into clazz, prints the result to stdout, then casts it to T
    // without a type check.
    val parseObject: Any? = JSON.parseObject(this, clazz as Type)
    println(" toJson  $parseObject")
    return parseObject as T
}
