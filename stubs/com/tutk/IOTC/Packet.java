// Stand-in for the TUTK IOTC/AV/RDT P2P SDK (native, not served by any registry); written from the
// app's calls. Sessions reach devices registered in-process with IOTCDeviceHub.
package com.tutk.IOTC;

/**
 * Byte order helpers for frame headers and IOCtrl payloads.
 */
public final class Packet {
    private Packet() {
    }

    public static int byteArrayToInt(byte[] b, int from, boolean bigOrder) {
        if (bigOrder) {
            return (b[from] & 0xFF) << 24 | (b[from + 1] & 0xFF) << 16 | (b[from + 2] & 0xFF) << 8 | (b[from + 3] & 0xFF);
        }
        return (b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8 | (b[from + 2] & 0xFF) << 16 | (b[from + 3] & 0xFF) << 24;
    }

    public static short byteArrayToShort(byte[] b, int from, boolean bigOrder) {
        if (bigOrder) {
            return (short) ((b[from] & 0xFF) << 8 | (b[from + 1] & 0xFF));
        }
        return (short) ((b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8);
    }

    public static byte[] intToByteArray(int value, boolean bigOrder) {
        if (bigOrder) {
            return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
        }
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] shortToByteArray(short value, boolean bigOrder) {
        if (bigOrder) {
            return new byte[]{(byte) (value >>> 8), (byte) value};
        }
        return new byte[]{(byte) value, (byte) (value >>> 8)};
    }
}
