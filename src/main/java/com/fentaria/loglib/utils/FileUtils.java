/*
 * Resolves a named log folder under the app's cache, preferring external storage, and creates it
 * when it is missing.
 */
package com.fentaria.loglib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * File helpers of the log library.
 */
public class FileUtils {

    /**
     * The dir name under the app's external cache dir when storage is mounted, else under its
     * internal cache dir; created when missing.
     */
    public static String getDiskCacheDir(Context context, String name) {
        File cacheDir = null;
        if (context != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                cacheDir = context.getExternalCacheDir();
            }
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
        }
        // The JVM temp dir is used when there is no context or neither cache dir is available.
        if (cacheDir == null) {
            cacheDir = new File(System.getProperty("java.io.tmpdir"));
        }
        File dir = new File(cacheDir, name);
        if (!dir.exists()) {
            // The path is returned whether or not the folder could be created.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
