/*
 * Trims the cache directory that holds each video's folder. The single instance is synchronized,
 * so trims from different threads run one at a time.
 */
package com.fentaria.media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the video cache under its size limit: when the folders beside a video's cache folder
 * together pass the limit, the least recently changed ones are deleted first.
 */
public class DiskCacheSizeManager {

    private static final DiskCacheSizeManager INSTANCE = new DiskCacheSizeManager();

    public static DiskCacheSizeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateCacheSize(File cacheDir, long maxSize) {
        if (cacheDir == null) return;
        // Touching the current folder marks it newest; the loop also skips it, so it is never
        // deleted.
        cacheDir.setLastModified(System.currentTimeMillis());
        File root = cacheDir.getParentFile();
        // A maxSize of 0 or less turns off trimming, but the touch above still happens.
        if (root == null || maxSize <= 0) return;
        File[] dirs = root.listFiles(File::isDirectory);
        if (dirs == null) return;
        List<File> list = new ArrayList<>(Arrays.asList(dirs));
        // Oldest first, so deletion starts with the least recently changed folder. Example: with a
        // limit of 100, A (oldest, 60), B (40) and the current C (50) total 150; deleting A leaves
        // 90, and the loop stops.
        list.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        // Only the subfolders count; loose files in the root add nothing to the total.
        for (File d : list) total += size(d);
        for (File d : list) {
            if (total <= maxSize) break;
            if (d.equals(cacheDir)) continue;
            long s = size(d);
            delete(d);
            total -= s;
        }
    }

    private static long size(File f) {
        // Sums file lengths recursively; an unreadable folder counts as 0.
        if (f.isFile()) return f.length();
        long total = 0;
        File[] files = f.listFiles();
        if (files != null) for (File c : files) total += size(c);
        return total;
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) delete(c);
        f.delete();
    }
}
