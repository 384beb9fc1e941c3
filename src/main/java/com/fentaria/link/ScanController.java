/*
 * start binds one server socket on DATA_PORT and runs its accept loop on LanCommManager's thread
 * pool; stop closes the socket, which ends the loop. Connections are served one at a time, and
 * each is read until the peer closes it. Its bytes then go, with the sender's address and port, to
 * every registered listener on the pool thread.
 */
package com.fentaria.link;

import android.util.Log;

import com.veldevan.link.lancomm.LanCommManager;
import com.veldevan.link.lancomm.data.CommData;
import com.veldevan.link.lancomm.data.Device;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Receives the data devices send to this phone while comm-data listeners are registered: each
 * TCP connection's bytes become one CommData for every listener.
 */
public class ScanController {

    private static final String TAG = "ScanController";
    /** TCP port this phone receives device data on. */
    public static int DATA_PORT = 50135;
    private static volatile ServerSocket server;

    public static synchronized void start() {
        if (server != null) return;
        try {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(DATA_PORT));
            server = s;
            LanCommManager.thread_pool.execute(() -> accept(s));
        } catch (Exception e) {
            Log.w(TAG, "data port unavailable: " + e);
        }
    }

    public static synchronized void stop() {
        ServerSocket s = server;
        // Cleared before closing so start may bind again at once; the close makes accept throw,
        // which ends the loop.
        server = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static void accept(ServerSocket s) {
        while (!s.isClosed()) {
            try (Socket socket = s.accept(); InputStream in = socket.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                CommData data = new CommData();
                data.setDevice(new Device(socket.getInetAddress().getHostAddress(), socket.getPort()));
                data.setData(out.toByteArray());
                for (CommDataListener l : DeviceListenerManager.getInstance().getListeners()) {
                    l.onDataReceived(data);
                }
            } catch (Exception e) {
                // After stop, the accept exception is the expected way out of the loop, so it is
                // not logged.
                if (!s.isClosed()) Log.w(TAG, "receive failed: " + e);
            }
        }
    }
}
