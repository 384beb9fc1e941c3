package com.veldevan.link.utils;

/**
 * Byte array helpers.
 */
public class ArrayUtils {

    /**
     * first followed by second, in a new array.
     */
    public static byte[] concatAppendByte(byte[] first, byte[] second) {
        if (first == null) first = new byte[0];
        if (second == null) second = new byte[0];
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
