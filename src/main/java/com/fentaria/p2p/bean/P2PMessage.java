/*
 * An immutable command record shared by the IOCtrl and RDT paths; the base client reads reqId,
 * data and resp when it sends.
 */
package com.fentaria.p2p.bean;

/**
 * A command for the device: its id, payload and where the answer goes (may be null).
 */
public class P2PMessage {
    public final int reqId;
    public final byte[] data;
    public final IResponse resp;

    public P2PMessage(int reqId, byte[] data, IResponse resp) {
        this.reqId = reqId;
        // A null payload becomes an empty array, so neither toString nor the senders meet a null
        // data.
        this.data = data == null ? new byte[0] : data;
        this.resp = resp;
    }

    @Override
    public String toString() {
        return "P2PMessage{reqId=" + reqId + ", len=" + data.length + '}';
    }
}
