package com.veldevan.comm.util;

/**
 * Number/byte conversions for packet headers.
 */
public class PacketConvertUtils {

    /**
     * The value as 4 bytes, most significant first.
     */
    public static byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        };
    }

    /**
     * The int held in 4 bytes, most significant first, from offset.
     */
    public static int byteArrayToInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }
}
