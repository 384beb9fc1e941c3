/*
 * Stands in for the vendor cloud's push channel: the WebSocket at "app/channel?token=..." that the
 * app's ChannelManager (com.veldevan.iot.mqtt) opens with OkHttp, and over which the cloud pushes
 * what a device reports as text frames {"topic": ..., "data": ...}. The JDK httpserver has no
 * WebSocket, so this listener takes the cloud's public port: a WebSocket upgrade for app/channel
 * is answered here (RFC 6455 handshake, the account token checked; frames to the app unmasked,
 * frames from the app masked; ping answered with pong, close with close), every other request is
 * passed on unchanged to CloudServer's HTTP server (one request per connection: "Connection:
 * close" both ways, so the next request opens a new connection and is looked at again).
 */
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/** The cloud's public port: the push channel's WebSocket, and the way in to the HTTP server. */
final class CloudChannel {

    /** Path of the push channel (after CloudServer.normalize). */
    static final String PATH = "app/channel";
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final CloudServer server;
    private final InetSocketAddress backend;
    private final ExecutorService pool;
    private final ServerSocket front;
    private final Map<String, List<Peer>> peers = new ConcurrentHashMap<>(); // uid -> open channels
    private volatile boolean running = true;

    CloudChannel(CloudServer server, InetSocketAddress backend, ExecutorService pool) throws IOException {
        this.server = server;
        this.backend = backend;
        this.pool = pool;
        front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "standin-cloud-front");
        t.setDaemon(true);
        t.start();
    }

    InetSocketAddress address() {
        return (InetSocketAddress) front.getLocalSocketAddress();
    }

    void stop() {
        running = false;
        try {
            front.close();
        } catch (IOException ignored) {
        }
        for (List<Peer> list : peers.values()) {
            for (Peer p : list) {
                p.close();
            }
        }
        peers.clear();
    }

    /** Number of open channels of this account. */
    int openChannels(String uid) {
        List<Peer> list = peers.get(uid);
        return list == null ? 0 : list.size();
    }

    /** Sends {"topic": topic, "data": data} to every open channel of these accounts. */
    void push(Collection<String> uids, String topic, Object data) {
        JSONObject frame = new JSONObject(true);
        frame.put("topic", topic);
        frame.put("data", data);
        byte[] text = JSON.toJSONString(frame).getBytes(StandardCharsets.UTF_8);
        for (String uid : uids) {
            List<Peer> list = peers.get(uid);
            if (list == null) {
                continue;
            }
            for (Peer p : list) {
                if (server.store().session(p.token) == null) {
                    // the account logged out or its token ran out: the channel ends
                    p.close();
                    list.remove(p);
                    continue;
                }
                try {
                    p.send(0x1, text);
                    server.logLine("PUSH /" + PATH + " " + topic + " -> " + uid);
                } catch (IOException e) {
                    p.close();
                    list.remove(p);
                }
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = front.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            } catch (RuntimeException e) {
                return; // pool shut down
            }
        }
    }

    private void serve(Socket s) {
        try {
            s.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(s.getInputStream());
            byte[] head = readHead(in);
            if (head == null) {
                s.close();
                return;
            }
            String[] lines = new String(head, StandardCharsets.ISO_8859_1).split("\r\n");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
                }
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                channel(s, in, lines[0], headers);
            } else {
                forward(s, in, lines);
            }
        } catch (IOException e) {
            close(s);
        }
    }

    // ------------------------------------------------------------------ passing HTTP on

    private void forward(Socket client, InputStream in, String[] lines) throws IOException {
        Socket back = new Socket();
        try {
            back.connect(backend);
            back.setTcpNoDelay(true);
            OutputStream bo = back.getOutputStream();
            bo.write(withClose(lines).getBytes(StandardCharsets.ISO_8859_1));
            bo.flush();
            pool.execute(() -> {
                try {
                    copy(in, bo);
                } catch (IOException ignored) {
                    // the answer is complete and the connection closed
                }
            });
            InputStream bi = new BufferedInputStream(back.getInputStream());
            byte[] answerHead = readHead(bi);
            OutputStream co = client.getOutputStream();
            if (answerHead != null) {
                co.write(withClose(new String(answerHead, StandardCharsets.ISO_8859_1).split("\r\n")).getBytes(StandardCharsets.ISO_8859_1));
                copy(bi, co);
            }
            co.flush();
        } finally {
            close(back);
            close(client);
        }
    }

    /** The head again, its Connection headers replaced by "Connection: close". */
    private static String withClose(String[] lines) {
        StringBuilder sb = new StringBuilder(lines[0]).append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            String l = lines[i].toLowerCase(Locale.ROOT);
            if (!l.startsWith("connection:") && !l.startsWith("proxy-connection:") && !l.isEmpty()) {
                sb.append(lines[i]).append("\r\n");
            }
        }
        return sb.append("Connection: close\r\n\r\n").toString();
    }

    // ------------------------------------------------------------------ the WebSocket

    private void channel(Socket s, InputStream in, String requestLine, Map<String, String> headers) throws IOException {
        OutputStream out = s.getOutputStream();
        String[] parts = requestLine.split(" ");
        URI uri = URI.create(parts.length > 1 ? parts[1] : "/");
        String path = CloudServer.normalize(uri.getRawPath());
        String token = query(uri.getRawQuery(), "token");
        String key = headers.get("sec-websocket-key");
        CloudStore.Session session = server.store().session(token);
        // The handshake looks only at the path, the Sec-WebSocket-Key header and the account
        // token; Sec-WebSocket-Version is never read, whereas an RFC 6455 server answers a version
        // it does not speak with 426 and the versions it supports.
        int refused = !PATH.equals(path) ? 404 : key == null ? 400 : session == null ? 401 : 0;
        if (refused != 0) {
            out.write(("HTTP/1.1 " + refused + " Refused\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            server.logLine("GET /" + path + " (websocket) -> " + refused);
            close(s);
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        server.logLine("GET /" + PATH + " (websocket) -> 101");
        Peer peer = new Peer(s, out, token);
        List<Peer> list = peers.computeIfAbsent(session.uid, k -> new CopyOnWriteArrayList<>());
        list.add(peer);
        try {
            while (true) {
                int b0 = in.read();
                int b1 = in.read();
                if (b0 < 0 || b1 < 0) {
                    break;
                }
                // Only the opcode is taken from the first byte: the FIN and RSV bits are not
                // looked at, so a continuation frame (opcode 0) or a frame with RSV bits set falls
                // through like any other. RFC 6455 instead fails the connection on RSV bits that
                // no extension negotiated, and limits control frames to 125 bytes without
                // fragmentation, which is not checked here either.
                int opcode = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) {
                    len = (in.read() << 8) | in.read();
                } else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) {
                        len = (len << 8) | in.read();
                    }
                }
                if ((b1 & 0x80) == 0 || len > 1 << 20) {
                    // frames from a client must be masked (RFC 6455 5.1); too large for a channel
                    peer.send(0x8, new byte[]{0x03, (byte) 0xea}); // 1002 protocol error
                    break;
                }
                byte[] mask = readFully(in, 4);
                byte[] payload = readFully(in, (int) len);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                if (opcode == 0x8) {
                    peer.send(0x8, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    break;
                } else if (opcode == 0x9) {
                    peer.send(0xA, payload);
                }
                // text, binary, pong: the app sends nothing the cloud acts on
            }
        } catch (IOException ignored) {
            // the app went away
        } finally {
            list.remove(peer);
            peer.close();
        }
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** One open channel; frames to the app go out unmasked. */
    private static final class Peer {
        private final Socket socket;
        private final OutputStream out;
        private final String token;

        Peer(Socket socket, OutputStream out, String token) {
            this.socket = socket;
            this.out = out;
            this.token = token;
        }

        synchronized void send(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x80 | opcode);
            if (payload.length < 126) {
                f.write(payload.length);
            } else if (payload.length < 65536) {
                f.write(126);
                f.write(payload.length >> 8);
                f.write(payload.length);
            } else {
                f.write(127);
                for (int i = 7; i >= 0; i--) {
                    f.write((int) ((long) payload.length >> (8 * i)));
                }
            }
            f.write(payload);
            out.write(f.toByteArray());
            out.flush();
        }

        void close() {
            CloudChannel.close(socket);
        }
    }

    // ------------------------------------------------------------------ bytes

    /** The bytes up to and including the blank line that ends a head, or null at end of stream. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            matched = (b == '\r' && (matched == 0 || matched == 2)) || (b == '\n' && (matched == 1 || matched == 3)) ? matched + 1 : (b == '\r' ? 1 : 0);
            if (matched == 4) {
                byte[] all = head.toByteArray();
                byte[] withoutBlank = new byte[all.length - 4];
                System.arraycopy(all, 0, withoutBlank, 0, withoutBlank.length);
                return withoutBlank;
            }
            if (head.size() > 65536) {
                throw new IOException("head too large");
            }
        }
        return null;
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new IOException("end of stream");
            }
            off += r;
        }
        return b;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
