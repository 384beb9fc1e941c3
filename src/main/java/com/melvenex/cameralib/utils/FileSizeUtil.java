package com.melvenex.cameralib.utils;

import java.util.Locale;

/**
 * Size texts of the SD-card page. The camera reports SD-card sizes in MB.
 */
public class FileSizeUtil {

    private FileSizeUtil() {
    }

    /** {@code sizeMB} as GB with two decimals, e.g. 30436 gives "29.72GB". */
    public static String formatFileSizeGB(long sizeMB) {
        return String.format(Locale.US, "%.2fGB", Math.max(0, sizeMB) / 1024.0);
    }

    /** {@code bytes} in the largest fitting unit (B, KB, MB, GB) with up to two decimals. */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        double v = bytes / 1024.0;
        if (v < 1024) {
            return String.format(Locale.US, "%.2fKB", v);
        }
        v /= 1024.0;
        if (v < 1024) {
            return String.format(Locale.US, "%.2fMB", v);
        }
        return String.format(Locale.US, "%.2fGB", v / 1024.0);
    }
}
