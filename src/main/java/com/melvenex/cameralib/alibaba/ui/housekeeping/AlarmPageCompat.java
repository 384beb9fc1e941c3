/*
 * Chooses between the createIntent factories of two activities by model string, with matching
 * overloads with and without a start timestamp.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import android.content.Context;
import android.content.Intent;

/**
 * Picks the alarm (housekeeping) page of a camera model: the pan-tilt model (a1FKrifIRwH) has its
 * own page, every other model the common one. With a timestamp the page opens at that alarm.
 */
public class AlarmPageCompat {

    private static final String IPC026_AL = "a1FKrifIRwH";

    public static Intent createIntent(String model, Context context) {
        // Comparing from the constant's side means a null model simply gets the common page.
        if (IPC026_AL.equals(model)) {
            return AlHouseKeepingActivityIPC026.createIntent(context);
        }
        return AlHouseKeepingActivity.createIntent(context);
    }

    public static Intent createIntent(String model, Context context, long timestamp) {
        if (IPC026_AL.equals(model)) {
            return AlHouseKeepingActivityIPC026.createIntent(context, timestamp);
        }
        return AlHouseKeepingActivity.createIntent(context, timestamp);
    }
}
