// Stand-in for the TUTK IOTC/AV/RDT P2P SDK (native, not served by any registry); written from the
// app's calls. Sessions reach devices registered in-process with IOTCDeviceHub.
package com.tutk.IOTC;

/**
 * RDT channel status filled by RDT_Status_Check.
 */
public class St_RDT_Status {
    public short Timeout;
    public short TimeoutThreshold = 10;
    public int BufSizeInSendQueue;
    public int BufSizeInRecvQueue;
}
