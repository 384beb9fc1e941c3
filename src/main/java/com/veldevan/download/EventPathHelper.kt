/*
 * Joins folder roots from ILFilePathUtils with fixed folder names, so callers can append a file
 * name directly.
 */
package com.veldevan.download

import android.os.Environment
import com.veldevan.common.utils.ILFilePathUtils
import java.io.File

/**
 * Where event downloads live: [getDownloadDir] is the working folder the download tasks write
 * into (their outPath), [getPath] the folder finished event videos are kept in. Both end with a
 * separator and are created on first use.
 */
object EventPathHelper {

    private const val DOWNLOAD_DIR = "event_download"
    private const val EVENT_DIR = "event"

    @JvmStatic
    fun getDownloadDir(): String {
        return ILFilePathUtils.getFdsDir(DOWNLOAD_DIR) + File.separator
    }

    @JvmStatic
    fun getPath(): String {
        val dir = ILFilePathUtils.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        // For example, a Movies root of /x/Movies gives /x/Movies/event/.
        val path = dir.toString() + File.separator + EVENT_DIR + File.separator
        val file = File(path)
        // mkdirs also creates missing parents, and the path is returned whether or not it
        // succeeds.
        if (!file.exists()) {
            file.mkdirs()
        }
        return path
    }
}
