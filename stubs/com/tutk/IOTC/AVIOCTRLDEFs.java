// Stand-in for the TUTK IOTC/AV/RDT P2P SDK (native, not served by any registry); written from the
// app's calls. Sessions reach devices registered in-process with IOTCDeviceHub.
package com.tutk.IOTC;

/**
 * Structures exchanged over the AV channel.
 */
public class AVIOCTRLDEFs {

    /**
     * Frame information header (16 bytes): codec id (u16), flags (u8), camera index (u8), online
     * number (u8), 3 reserved bytes, 4 reserved bytes, timestamp (u32).
     */
    public static class SFrameInfo {
        public static final int SIZE = 16;

        public static byte[] parseContent(short codecId, byte flags, byte camIndex, byte onlineNum, int timestamp, boolean bigOrder) {
            byte[] out = new byte[SIZE];
            System.arraycopy(Packet.shortToByteArray(codecId, bigOrder), 0, out, 0, 2);
            out[2] = flags;
            out[3] = camIndex;
            out[4] = onlineNum;
            System.arraycopy(Packet.intToByteArray(timestamp, bigOrder), 0, out, 12, 4);
            return out;
        }
    }
}
