/*
 * Keeps one lock object per key in a shared concurrent map. waitFor blocks on it until notifyAll
 * for the same key sets its flag or bumps its generation, or until the thirty-second limit passes.
 */
package com.veldevan.netkit.token;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Lets a thread wait until another thread signals the same key (a class, as a lock name). A
 * signal given before the wait is kept, so the waiter does not miss it.
 */
public class LockerUtils {

    /** A waiter gives up after this long. */
    public static final long MAX_WAIT_MILLIS = 30_000L;

    private static final ConcurrentHashMap<Object, Locker> LOCKERS = new ConcurrentHashMap<>();

    private static final class Locker {
        boolean signalled;
        long generation;
    }

    /**
     * putIfAbsent makes threads racing on a new key end up with the same Locker, so a signal and a
     * wait always meet on one monitor.
     */
    private static Locker locker(Object key) {
        Locker locker = LOCKERS.get(key);
        if (locker == null) {
            Locker created = new Locker();
            locker = LOCKERS.putIfAbsent(key, created);
            if (locker == null) locker = created;
        }
        return locker;
    }

    public static void waitFor(Object key) {
        Locker locker = locker(key);
        synchronized (locker) {
            long deadline = System.currentTimeMillis() + MAX_WAIT_MILLIS;
            long seen = locker.generation;
            // The generation check ends the wait for a signal that arrives during it, even if
            // another waiter has already cleared signalled.
            while (!locker.signalled && locker.generation == seen) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) break;
                try {
                    locker.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Consuming the flag means a signal sent before any wait releases only the next
            // waiter.
            locker.signalled = false;
        }
    }

    public static void notifyAll(Object key) {
        Locker locker = locker(key);
        synchronized (locker) {
            locker.signalled = true;
            locker.generation++;
            locker.notifyAll();
        }
    }
}
