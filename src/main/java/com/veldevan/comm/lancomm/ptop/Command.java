/*
 * Holds what one outgoing message needs: destination IP and port, raw payload, a proxy that frames
 * payloads and parses responses, and a result callback. Every setter returns this, so a command is
 * built in one chained expression before a Communicator or Broadcaster takes it.
 */
package com.veldevan.comm.lancomm.ptop;

public class Command {
    private Callback callback;
    private String destIp;
    private int desPort;
    private byte[] data;
    private PackCommandProxy mPackCommandProxy;
    public PackCommandProxy getPackCommandProxy() {
        return mPackCommandProxy;
    }

    /**
     * Must be set before a broadcast runs, because BroadcastRunnable calls this proxy without a
     * null check.
     */
    public Command setPackCommandProxy(PackCommandProxy packCommandProxy) {
        this.mPackCommandProxy = packCommandProxy;
        return this;
    }
    public String getDestIp() {
        return destIp;
    }

    public Command setDestIp(String destIp) {
        this.destIp = destIp;
        return this;
    }

    /**
     * Stored in desPort and read back through getDesPort, which BroadcastRunnable uses as the UDP
     * port.
     */
    public Command setDestPort(int port) {
        this.desPort = port;
        return this;
    }

    public int getDesPort() {
        return desPort;
    }

    public byte[] getData() {
        return data;
    }

    public Command setData(byte[] data) {
        this.data = data;
        return this;
    }

    public Callback getCallback() {
        return callback;
    }

    public  Command setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Socket指令回调
     */
    public interface Callback {
        void onSuccess();
        void onError(int errorCode);
        void onReceived();
    }

    /**
     * packCommandData's result is sent as the whole datagram body; BroadcastRunnable passes its
     * own bytes here, not getData.
     */
    public interface PackCommandProxy {
        boolean parseCommandRspData(byte[] datagramPacket);
        byte[] packCommandData(byte[] data);
    }

}
