/*
 * Static helpers chosen by overload: Java picks the isEmpty version from the argument's
 * compile-time type. The thread checks compare the current thread's Looper with the main Looper.
 */
package com.veldevan.common.utils;

import android.os.Looper;

import java.util.Collection;
import java.util.Map;

/**
 * Null/empty checks and thread checks.
 */
public class ILCheckUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Any other object counts as empty only when it is null.
     */
    public static boolean isEmpty(Object object) {
        // This overload is reached when the static type is Object, so arrays fall through: an
        // empty String[] passed as Object is non-null and counts as not empty.
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        return object == null;
    }

    /**
     * Returns its argument, so the check can sit inside an assignment or a call; a null
     * errorMessage gives an exception with no message.
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static boolean isMainThread() {
        // myLooper is null on a thread that never prepared a Looper; null does not equal the main
        // Looper, so such threads report false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Throws when called off the main thread.
     */
    public static void checkMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("must be called on the main thread");
        }
    }
}
