/*
 * Converts loose text or objects to numbers with 0 as the fallback, and turns bytes into
 * lower-case hex.
 */
package com.veldevan.common.utils;

import android.text.TextUtils;

/**
 * Number parsing that never throws, and byte/hex conversion.
 */
public class ILStringUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The text as an int; 0 when it is empty or no number.
     */
    public static int toInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                // Decimal and exponent forms pass here: "12.7" gives 12 and "1e3" gives 1000.
                // Out-of-range text such as "3000000000" saturates to 2147483647 through the
                // double cast.
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static int toInt(Object value) {
        if (value instanceof Number) {
            // Numbers convert without parsing any text, so a Long above the int range wraps
            // instead of saturating.
            return ((Number) value).intValue();
        }
        return value == null ? 0 : toInt(String.valueOf(value));
    }

    /**
     * The text as a long; 0 when it is empty or no number.
     */
    public static long toLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
    }

    /**
     * Lower-case hex of the bytes, two digits each.
     */
    public static String byte2Hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble: byte
            // -1 gives "ff" and byte 10 gives "0a".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
