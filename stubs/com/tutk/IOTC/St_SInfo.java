// Stand-in for the TUTK IOTC/AV/RDT P2P SDK (native, not served by any registry); written from the
// app's calls. Sessions reach devices registered in-process with IOTCDeviceHub.
package com.tutk.IOTC;

/**
 * Session information filled by IOTC_Session_Check.
 */
public class St_SInfo {
    public byte Mode;
    public byte[] UID = new byte[21];
}
