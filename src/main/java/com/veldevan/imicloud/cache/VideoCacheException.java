/*
 * A checked exception, so callers must catch or declare it.
 */
package com.veldevan.imicloud.cache;

/**
 * A cloud video could not be cached (bad video info, no data).
 */
public class VideoCacheException extends Exception {
    public VideoCacheException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public VideoCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
