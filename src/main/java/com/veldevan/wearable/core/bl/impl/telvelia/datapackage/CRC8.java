/*
 * Computes the one-byte check over a byte array, or a range of it, by table lookup. The static
 * block precomputes the CRC of each single byte, and getCrc folds each data byte into the running
 * value through that table.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.datapackage;

/**
 * The one-byte check that ends every frame of the device's BLE protocol: CRC-8 with polynomial
 * 0x07, initial value 0, no reflection, over every byte before the check byte.
 */
public final class CRC8 {
    private static final byte[] TABLE = new byte[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int bit = 0; bit < 8; bit++) {
                // Bits shifted past bit 7 pile up in the int but never reach the low byte, so the
                // byte cast keeps the right value. For example, i = 1 ends as 0x107 and stores
                // 0x07.
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) : (crc << 1);
            }
            TABLE[i] = (byte) crc;
        }
    }

    private CRC8() {
    }

    public static byte getCrc(byte[] data) {
        return data == null ? 0 : getCrc(data, 0, data.length);
    }

    /** CRC of len bytes of data from offset. */
    public static byte getCrc(byte[] data, int offset, int len) {
        int crc = 0;
        if (data == null) {
            return 0;
        }
        // A negative len reads nothing, the end is cut at the array's length, and a negative
        // offset starts at 0.
        int end = Math.min(data.length, offset + Math.max(0, len));
        for (int i = Math.max(0, offset); i < end; i++) {
            // Masking stops a negative data byte from giving a negative index.
            crc = TABLE[(crc ^ data[i]) & 0xFF] & 0xFF;
        }
        return (byte) crc;
    }
}
