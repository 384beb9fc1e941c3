/*
 * Runs on a LanCommManager pool thread and sends a single datagram from a fresh socket on an
 * ephemeral port, closed when the send ends. The callback, when set, hears onSuccess once the
 * datagram is handed to the network stack, which says nothing about delivery, or onError(-1) on
 * any I/O failure, including an unresolvable host.
 */
package com.veldevan.link.lancomm.broadcast;

import android.util.Log;

import com.veldevan.link.lancomm.LanCommManager;
import com.veldevan.link.lancomm.ptop.Command;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one UDP broadcast of the command's data, packed by its proxy, to the command's port. It
 * reads no reply; devices answer on their own port.
 */
public class BroadcastRunnable implements Runnable {
    private static final String TAG = "BroadcastRunnable";
    private final Command command;

    public BroadcastRunnable(Command command) {
        this.command = command;
    }

    @Override
    public void run() {
        // Null data becomes an empty packet, which is still packed and sent.
        byte[] data = command.getData() == null ? new byte[0] : command.getData();
        if (command.getPackCommandProxy() != null) {
            data = command.getPackCommandProxy().packCommandData(data);
        }
        // No destination means the global broadcast address; either one may then be redirected.
        String host = command.getDestIp() == null ? LanCommManager.BROADCAST_ADDRESS : command.getDestIp();
        try (DatagramSocket socket = new DatagramSocket()) {
            // Needed before sending to a broadcast address.
            socket.setBroadcast(true);
            DatagramPacket packet = new DatagramPacket(data, data.length,
                    InetAddress.getByName(LanCommManager.resolveHost(host)), command.getDesPort());
            socket.send(packet);
            Log.v(TAG, "broadcast " + data.length + " bytes to port " + command.getDesPort());
            if (command.getCallback() != null) {
                command.getCallback().onSuccess();
            }
        } catch (IOException e) {
            Log.e(TAG, "broadcast failed: " + e);
            if (command.getCallback() != null) {
                command.getCallback().onError(-1);
            }
        }
    }
}
