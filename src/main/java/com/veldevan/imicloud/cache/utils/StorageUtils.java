package com.veldevan.imicloud.cache.utils;

import android.content.Context;

import java.io.File;

/**
 * The cloud video cache folder and its size.
 */
public class StorageUtils {

    public static File getVideoCacheDir(Context context) {
        return new File(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir(),
                "Video/cache");
    }

    public static long countTotalSize(File dir) {
        if (dir == null || !dir.exists()) return 0;
        if (dir.isFile()) return dir.length();
        long total = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) total += countTotalSize(f);
        }
        return total;
    }

    public static void deleteCacheFile(File file) {
        if (file == null || !file.exists()) return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) deleteCacheFile(f);
            }
        }
        file.delete();
    }

    public static void clearVideoCacheDir(Context context) {
        File dir = getVideoCacheDir(context);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) deleteCacheFile(f);
        }
    }
}
