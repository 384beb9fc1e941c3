/*
 * Reads asset text and deletes paths, reporting failure by null or false instead of throwing.
 */
package com.veldevan.kt.utils

import android.content.Context
import java.io.File

/**
 * File and asset helpers.
 */
object FileUtil {

    /**
     * The text of an asset file, or null when it cannot be read.
     */
    @JvmStatic
    fun getAssetJsonInfo(context: Context, fileName: String): String? {
        return try {
            // Decoded as UTF-8; use closes the stream, and any failure, including a missing asset,
            // gives null.
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Deletes the file or directory (with its content); true when nothing is left at the path.
     */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        if (!file.exists()) return true
        // False if any entry could not be deleted, though earlier entries may already be gone.
        return file.deleteRecursively()
    }
}
