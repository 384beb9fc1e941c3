/*
 * Holds the MediaCodec MIME strings for AVC and HEVC, plus device facts read once from Build when
 * the interface initializes; DEVICE_DEBUG_INFO joins those facts into one log string.
 */
package com.veldevan.decoder.mediacodec;

import android.os.Build;

public interface Util {

    String AVC_MIME_TYPE = "video/avc";
    String HEVC_MIME_TYPE = "video/hevc";

    /**
     * SDK level; O previews that still report 25 are treated as 26.
     */
    int SDK_INT = getSdkInt();

    private static int getSdkInt(){
        if (Build.VERSION.SDK_INT == 25 && Build.VERSION.CODENAME.charAt(0) == 'O') {
            return 26;
        } else {
            return Build.VERSION.SDK_INT;
        }
    }

    String DEVICE = Build.DEVICE;
    String MANUFACTURER = Build.MANUFACTURER;
    String MODEL = Build.MODEL;
    /**
     * Declared after the fields it joins, so all of them are set when it is built.
     */
    String DEVICE_DEBUG_INFO = DEVICE + ", " + MODEL + ", " + MANUFACTURER + ", " + SDK_INT;

}
