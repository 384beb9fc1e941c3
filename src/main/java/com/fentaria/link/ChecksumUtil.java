/*
 * Both methods delegate to CRC8, one over the whole array and one over a half-open range.
 */
package com.fentaria.link;

import com.veldevan.wearable.core.bl.impl.telvelia.datapackage.CRC8;

/**
 * Check byte of the link's BLE frames (the same CRC-8 as the wearable protocol), returned as a
 * signed byte value so it compares directly with the frame's last byte.
 */
public final class ChecksumUtil {
    private ChecksumUtil() {
    }

    public static int computeChecksum(byte[] data) {
        return CRC8.getCrc(data);
    }

    /** Checksum of the bytes from start (inclusive) to end (exclusive). */
    public static int computeChecksum(byte[] data, int start, int end) {
        // The range becomes a length: start 2 and end 6 cover bytes 2 to 5, a length of 4.
        return CRC8.getCrc(data, start, end - start);
    }
}
