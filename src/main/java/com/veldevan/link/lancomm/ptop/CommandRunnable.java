/*
 * Runs one request-reply exchange with a device on a pool thread: connect if needed, write the
 * packed command, then read until the proxy accepts the reply. The socket is always closed at the
 * end, including one passed in by the caller. The callback, when set, gets onReceived per chunk,
 * then onSuccess, onError(-2) when no reply was accepted, or onError(-1) when connect, write or
 * read fails.
 */
package com.veldevan.link.lancomm.ptop;

import android.util.Log;

import com.veldevan.link.lancomm.LanCommManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Sends one command over TCP to its address and reads the reply until the pack proxy accepts
 * it, the peer closes, or the receive timeout passes.
 */
public class CommandRunnable implements Runnable {
    private static final String TAG = "CommandRunnable";
    /**
     * Used as both the connect timeout and each read's timeout, so a reply arriving in slow chunks
     * can take longer than 5 s overall.
     */
    private static final int RECEIVE_TIME_OUT = 5000;
    private final Command command;
    private final Socket socket;

    public CommandRunnable(Command command, Socket socket) {
        this.command = command;
        this.socket = socket;
    }

    @Override
    public void run() {
        Command.Callback callback = command.getCallback();
        Socket s = socket == null || socket.isClosed() ? new Socket() : socket;
        try {
            if (!s.isConnected()) {
                s.connect(new InetSocketAddress(LanCommManager.resolveHost(command.getDestIp()), command.getDesPort()), RECEIVE_TIME_OUT);
            }
            s.setSoTimeout(RECEIVE_TIME_OUT);
            byte[] data = command.getData() == null ? new byte[0] : command.getData();
            Command.PackCommandProxy proxy = command.getPackCommandProxy();
            OutputStream out = s.getOutputStream();
            out.write(proxy == null ? data : proxy.packCommandData(data));
            out.flush();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            boolean parsed = false;
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                    if (callback != null) callback.onReceived();
                    // The proxy sees all bytes so far each time, so a reply split over reads is
                    // checked whole; with no proxy the first chunk counts as the reply.
                    if (proxy == null || proxy.parseCommandRspData(reply.toByteArray())) {
                        parsed = true;
                        break;
                    }
                }
            } catch (SocketTimeoutException timeout) {
                // A read timeout is not treated as an I/O failure: it ends in onError(-2), while a
                // connect timeout reaches the outer catch and gives -1.
                Log.w(TAG, "no reply from " + command.getDestIp());
            }
            if (callback != null) {
                if (parsed) callback.onSuccess();
                else callback.onError(-2);
            }
        } catch (IOException e) {
            Log.e(TAG, "command to " + command.getDestIp() + " failed: " + e);
            if (callback != null) callback.onError(-1);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
