package com.veldevan.media.player.imicloud.cache.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The worker pool of the cache's small jobs (writing playlists and cache info).
 */
public class LocalProxyThreadUtils {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "local-proxy");
        t.setDaemon(true);
        return t;
    });

    public static Future<?> submitRunnableTask(Runnable task) {
        return POOL.submit(task);
    }
}
