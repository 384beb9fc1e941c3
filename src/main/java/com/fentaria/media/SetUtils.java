package com.fentaria.media;

import java.util.Set;

/**
 * Reads a display argument that may be a set of views as a set of one view type.
 */
public class SetUtils {
    public static <T> Set<T> castSet(Object obj, Class<T> type) {
        return CollectionUtils.castSet(obj, type);
    }
}
