// Stand-in for the Xiaomi plugin kit's DisplayUtils, written from its callers.
package com.xiaomi.smarthome.common.plug.utils;

import android.content.Context;

/**
 * dp/px conversion.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
