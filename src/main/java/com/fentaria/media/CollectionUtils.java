package com.fentaria.media;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads a display argument that may be a set of views as a set of one view type.
 */
public class CollectionUtils {

    /**
     * The elements of type of obj when obj is a Set; null otherwise.
     */
    public static <T> Set<T> castSet(Object obj, Class<T> type) {
        if (!(obj instanceof Set)) return null;
        Set<T> result = new LinkedHashSet<>();
        for (Object o : (Set<?>) obj) {
            if (type.isInstance(o)) result.add(type.cast(o));
        }
        return result;
    }
}
