/*
 * Caches objects by string key and asks the subclass's factory for a new one on each miss. All
 * access is synchronized on the manager, so each key gets at most one cached object.
 */
package com.veldevan.comm.manager;

import com.veldevan.comm.ImiFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one object per key (e.g. per device id), made on first request by the manager's factory.
 */
public abstract class ImiFactoryManager<T> {

    private final Map<String, T> cache = new HashMap<>();

    public abstract ImiFactory onImiFactory();

    /**
     * The object kept for key, made from source by the factory when there is none yet.
     */
    @SuppressWarnings("unchecked")
    public synchronized T get(String key, Object source) {
        T object = cache.get(key);
        if (object == null) {
            // The factory runs while the lock is held. A null result is not cached, so the next
            // get with that key calls the factory again. The cast is unchecked, so a wrong type
            // fails only where the caller uses the result.
            object = (T) onImiFactory().create(source);
            if (object != null) {
                cache.put(key, object);
            }
        }
        return object;
    }

    public synchronized T remove(String key) {
        return cache.remove(key);
    }

    public synchronized void clear() {
        cache.clear();
    }
}
