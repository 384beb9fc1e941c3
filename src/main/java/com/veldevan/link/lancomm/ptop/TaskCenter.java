/*
 * Keeps one process-wide TCP link: connect() stores the address and connects on a LanCommManager
 * pool thread, then a dedicated daemon thread reads until the peer closes or an error occurs. The
 * connected flag is the shared state, set true only after a successful connect and cleared by
 * whichever side ends the link first; only a side that still saw it true reports the disconnect.
 * Set the callbacks, and bind getSocket() if needed, before connect(); callbacks run on pool or
 * receive threads.
 */
package com.veldevan.link.lancomm.ptop;

import android.util.Log;

import com.veldevan.link.lancomm.LanCommManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * One long-lived TCP connection to a device (a hub on its own hotspot): connect, send, and every
 * block the device sends handed to the received callback; the connected and disconnected
 * callbacks tell the caller when the link comes and goes.
 */
public class TaskCenter {
    private static final String TAG = "TaskCenter";
    /**
     * Applies to connect only; reads have no timeout, so the receive thread blocks until data, a
     * close or an error.
     */
    private static final int CONNECT_TIMEOUT = 10_000;

    public interface OnServerConnectedCallbackBlock {
        void callback();
    }

    public interface OnServerDisconnectedCallbackBlock {
        void callback(IOException e);
    }

    public interface OnReceiveCallbackBlock {
        void callback(byte[] receivedMessage);
    }

    private static volatile TaskCenter instance;

    private Socket socket;
    private String host;
    private int port;
    /**
     * volatile because pool, receive and caller threads all read and write it.
     */
    private volatile boolean connected;
    private OutputStream outputStream;
    private InputStream inputStream;
    private Thread receiveThread;
    private OnServerConnectedCallbackBlock connectedCallback;
    private OnServerDisconnectedCallbackBlock disconnectedCallback;
    private OnReceiveCallbackBlock receivedCallback;

    private TaskCenter() {
    }

    public static TaskCenter sharedCenter() {
        if (instance == null) {
            synchronized (TaskCenter.class) {
                if (instance == null) {
                    instance = new TaskCenter();
                }
            }
        }
        return instance;
    }

    /**
     * The socket the next connect uses, created here so the caller can bind it to a network
     * first.
     */
    public synchronized Socket getSocket() {
        // synchronized with closeSocket(), so both see the same socket; after a close the next
        // call makes a new one.
        if (socket == null || socket.isClosed()) {
            socket = new Socket();
        }
        return socket;
    }

    /**
     * Returns at once; the outcome comes only through the connected or disconnected callback.
     * Socket.connect throws on an already connected socket, so a second connect ends in the
     * failure path.
     */
    public void connect(String host, int port) {
        this.host = host;
        this.port = port;
        LanCommManager.thread_pool.execute(this::doConnect);
    }

    private void doConnect() {
        try {
            Socket s = getSocket();
            s.connect(new InetSocketAddress(LanCommManager.resolveHost(host), port), CONNECT_TIMEOUT);
            outputStream = s.getOutputStream();
            inputStream = s.getInputStream();
            // Set before the receive thread starts, because its loop exits at once while the flag
            // is false.
            connected = true;
            receiveThread = new Thread(this::receive, "TaskCenter-receive");
            receiveThread.setDaemon(true);
            receiveThread.start();
            // Runs after the receive thread starts, so a received callback can fire before this
            // one.
            if (connectedCallback != null) {
                connectedCallback.callback();
            }
        } catch (IOException e) {
            Log.e(TAG, "connect " + host + ":" + port + " failed: " + e);
            closeSocket();
            if (disconnectedCallback != null) {
                disconnectedCallback.callback(e);
            }
        }
    }

    private void receive() {
        byte[] buffer = new byte[1024];
        try {
            int n;
            while (connected && (n = inputStream.read(buffer)) != -1) {
                // One callback per read with exactly the bytes read; TCP keeps no message
                // boundaries, so a block may hold part of a message or several.
                byte[] message = Arrays.copyOf(buffer, n);
                if (receivedCallback != null) {
                    receivedCallback.callback(message);
                }
            }
            // Only a peer close gets here with the flag still true; after disconnect() it is
            // already false and no callback fires.
            if (connected) {
                connected = false;
                closeSocket();
                if (disconnectedCallback != null) {
                    disconnectedCallback.callback(new IOException("closed by peer"));
                }
            }
        } catch (IOException e) {
            // Closing the socket in disconnect() makes a blocked read throw; the cleared flag
            // keeps that from being reported.
            if (connected) {
                connected = false;
                closeSocket();
                if (disconnectedCallback != null) {
                    disconnectedCallback.callback(e);
                }
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Sends data on the open connection, from a worker thread.
     */
    public void send(byte[] data) {
        // Each send is its own task on a cached pool, so sends issued close together may run on
        // different threads at once.
        LanCommManager.thread_pool.execute(() -> write(data));
    }

    /**
     * Sends data and, when the link is down, connects again first with the last address.
     */
    public void sendReCount(byte[] data) {
        LanCommManager.thread_pool.execute(() -> {
            // Reconnects on this same thread, so the write waits for it; if it fails, the write
            // finds no link and the data is dropped.
            if (!connected && host != null) {
                doConnect();
            }
            write(data);
        });
    }

    private void write(byte[] data) {
        // Data sent without a link is dropped with only a log line; no callback fires.
        if (!connected || outputStream == null) {
            Log.w(TAG, "send while not connected");
            return;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "send failed: " + e);
            connected = false;
            closeSocket();
            if (disconnectedCallback != null) {
                disconnectedCallback.callback(e);
            }
        }
    }

    public void disconnect() {
        // Flag first, so the receive thread treats the coming socket close as asked for.
        connected = false;
        closeSocket();
    }

    /**
     * Closes the link and drops the callbacks, so nothing fires after the caller is gone.
     */
    public void release() {
        connectedCallback = null;
        disconnectedCallback = null;
        receivedCallback = null;
        disconnect();
    }

    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        outputStream = null;
        inputStream = null;
    }

    public void setConnectedCallback(OnServerConnectedCallbackBlock connectedCallback) {
        this.connectedCallback = connectedCallback;
    }

    public void setDisconnectedCallback(OnServerDisconnectedCallbackBlock disconnectedCallback) {
        this.disconnectedCallback = disconnectedCallback;
    }

    public void setReceivedCallback(OnReceiveCallbackBlock receivedCallback) {
        this.receivedCallback = receivedCallback;
    }
}
