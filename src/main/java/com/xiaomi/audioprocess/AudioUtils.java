package com.xiaomi.audioprocess;

import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;

/**
 * Platform checks for the audio path.
 */
public final class AudioUtils {
    private AudioUtils() {
    }

    /** Whether the platform's acoustic echo canceler can be used on this device. */
    public static boolean isAcousticEchoCancelerApproved() {
        try {
            return AcousticEchoCanceler.isAvailable();
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean runningOnLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
