/*
 * Treats each sibling folder of dir as one cache entry, orders the entries by last-modified time
 * and sums their sizes with StorageUtils. Marking dir as just used before sorting keeps the
 * current video away from the oldest end.
 */
package com.veldevan.imicloud.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the video cache under its size: when the cache folders beside dir together pass the
 * limit, the least recently changed ones are deleted first.
 */
public class StorageManager {

    private static final StorageManager INSTANCE = new StorageManager();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void checkCacheFile(File dir, long maxSize) {
        if (dir == null) return;
        // Runs before the limit check, so dir is marked as used even when maxSize is 0 or dir has
        // no parent.
        dir.setLastModified(System.currentTimeMillis());
        File root = dir.getParentFile();
        if (root == null || maxSize <= 0) return;
        File[] dirs = root.listFiles(File::isDirectory);
        if (dirs == null) return;
        List<File> list = new ArrayList<>(Arrays.asList(dirs));
        // Oldest first. For example, with a limit of 100, A 60 (oldest), B 40 and dir 30 total
        // 130, so A is deleted, 70 remains and the loop stops.
        list.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File d : list) total += com.veldevan.media.player.imicloud.cache.utils.StorageUtils.countTotalSize(d);
        for (File d : list) {
            if (total <= maxSize) break;
            // The folder in use is never deleted, even when the other folders alone cannot bring
            // the total under the limit.
            if (d.equals(dir)) continue;
            total -= com.veldevan.media.player.imicloud.cache.utils.StorageUtils.countTotalSize(d);
            com.veldevan.media.player.imicloud.cache.utils.StorageUtils.deleteCacheFile(d);
        }
    }
}
