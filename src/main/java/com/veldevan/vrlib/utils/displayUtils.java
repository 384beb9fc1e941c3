/*
 * Orientation helpers that read the current configuration; isScreenChange remembers the last
 * orientation seen in one static field.
 */
package com.veldevan.vrlib.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen orientation checks for the filters.
 */
public class displayUtils {

    /**
     * Shared by every caller, so once one caller has seen a change, callers after it get false.
     * The very first call only records the orientation and returns false.
     */
    private static int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * True once for each change of orientation since the last call.
     */
    public static synchronized boolean isScreenChange(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        boolean changed = lastOrientation != Configuration.ORIENTATION_UNDEFINED && orientation != lastOrientation;
        lastOrientation = orientation;
        return changed;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
