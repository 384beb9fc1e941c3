/*
 * Stands in for a gateway's sub-device waiting to be added (the PA link type, SubDeviceBinder): a
 * TCP endpoint on 127.0.0.1 at the port the device listens on in its own hotspot (the app's
 * SubDeviceBinder.DEVICE_PORT; a run redirects the hotspot address, DEVICE_HOST, here with
 * LanCommManager.setHostRedirect). It reads the app's command frames (0x5A 0xA5, type, length
 * low/high, reserved, payload), keeps each payload (the network of the gateway to join) and
 * acknowledges each frame with the frame's header.
 */
package standin.device;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SubDevice implements AutoCloseable {

    private final ServerSocket server;
    /** The payloads of the frames received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public SubDevice(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::serve, "sub-device");
        t.setDaemon(true);
        t.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                byte[] head = new byte[6];
                while (true) {
                    in.readFully(head);
                    if (head[0] != 0x5A || head[1] != (byte) 0xA5) {
                        break;
                    }
                    byte[] payload = new byte[(head[3] & 0xFF) | (head[4] & 0xFF) << 8];
                    in.readFully(payload);
                    received.add(new String(payload, StandardCharsets.UTF_8));
                    out.write(head, 0, 3);
                    out.flush();
                }
            } catch (IOException e) {
                // the app closed the link (or the stand-in is closing): wait for the next one
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
