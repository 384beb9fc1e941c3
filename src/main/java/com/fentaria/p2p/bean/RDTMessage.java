/*
 * Carries the same fields as P2PMessage; only its type marks it as a file-transfer request.
 */
package com.fentaria.p2p.bean;

/**
 * A request on the RDT (file transfer) channel: command id, payload and the response that
 * receives the data as it streams in.
 */
public class RDTMessage extends P2PMessage {
    public RDTMessage(int reqId, byte[] data, IResponse resp) {
        super(reqId, data, resp);
    }
}
