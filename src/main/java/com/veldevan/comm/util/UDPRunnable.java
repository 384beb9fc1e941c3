package com.veldevan.comm.util;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Listens on a UDP port and hands every datagram to the callback until setKeepRunning(false).
 * Run it on a worker thread.
 */
public class UDPRunnable implements Runnable {

    private static final String TAG = "UDPRunnable";
    private static final int BUFFER_SIZE = 4096;

    public interface OnUDPReceiveCallbackBlock {
        void OnParserComplete(DatagramPacket datagramPacket);
    }

    private final int port;
    private volatile boolean keepRunning = true;
    private volatile OnUDPReceiveCallbackBlock udpReceiveCallback;
    private DatagramSocket socket;

    public UDPRunnable(int port) {
        this.port = port;
    }

    public void setUdpReceiveCallback(OnUDPReceiveCallbackBlock callback) {
        this.udpReceiveCallback = callback;
    }

    public void setKeepRunning(boolean keepRunning) {
        this.keepRunning = keepRunning;
        if (!keepRunning && socket != null) {
            socket.close();
        }
    }

    public boolean isKeepRunning() {
        return keepRunning;
    }

    @Override
    public void run() {
        keepRunning = true;
        try {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            socket.setSoTimeout(1000);
            byte[] buffer = new byte[BUFFER_SIZE];
            while (keepRunning) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException timeout) {
                    continue;
                }
                OnUDPReceiveCallbackBlock callback = udpReceiveCallback;
                if (callback != null) {
                    callback.OnParserComplete(packet);
                }
            }
        } catch (SocketException e) {
            if (keepRunning) {
                Log.e(TAG, "udp socket " + port + ": " + e);
            }
        } catch (Exception e) {
            Log.e(TAG, "udp receive " + port + ": " + e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
