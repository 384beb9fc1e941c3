/*
 * Provides two lazily created singletons: a fixed-size background executor for blocking work and a
 * Handler bound to the main looper. Other utilities use the Handler to get back onto the UI
 * thread.
 */
package com.veldevan.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background pool and a handler on the main thread.
 */
public class ILThreadPool {

    /**
     * Background pool for short blocking work (network, disk). Idle threads end after a minute.
     */
    public static class DefaultThreadPool {

        /**
         * There are at least two threads, so a single-core device still gets 2 and an 8-core
         * device gets 8.
         */
        private static final int CORE_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

        private final ExecutorService executor;

        private DefaultThreadPool() {
            final AtomicInteger count = new AtomicInteger();
            // Threads are named il-pool-1, il-pool-2 and so on. They are daemon threads, so they
            // never keep the JVM from exiting.
            ThreadFactory factory = r -> {
                Thread thread = new Thread(r, "il-pool-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            };
            // Core and maximum size are equal and the queue is unbounded, so the pool never grows
            // past CORE_SIZE and extra tasks wait in the queue.
            ThreadPoolExecutor pool = new ThreadPoolExecutor(CORE_SIZE, CORE_SIZE, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), factory);
            // This lets even core threads end after 60 idle seconds, so an unused pool holds no
            // threads.
            pool.allowCoreThreadTimeOut(true);
            executor = pool;
        }

        /**
         * The holder class delays creating the pool until the first getInstance call, and class
         * initialisation makes that thread-safe.
         */
        private static class Holder {
            private static final DefaultThreadPool INSTANCE = new DefaultThreadPool();
        }

        public static DefaultThreadPool getInstance() {
            return Holder.INSTANCE;
        }

        public Future<?> submit(Runnable task) {
            return executor.submit(task);
        }

        public <T> Future<T> submit(Callable<T> task) {
            return executor.submit(task);
        }

        public void execute(Runnable task) {
            executor.execute(task);
        }
    }

    /**
     * A Handler on the main looper.
     */
    public static class MainThreadHandler extends Handler {

        private MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        private static class Holder {
            private static final MainThreadHandler INSTANCE = new MainThreadHandler();
        }

        public static MainThreadHandler getInstance() {
            return Holder.INSTANCE;
        }

        /**
         * This overload forwards to postDelayed, so the runnable runs on the main thread after
         * delayMillis.
         */
        public final boolean post(Runnable r, long delayMillis) { return postDelayed(r, delayMillis); }
    }
}
