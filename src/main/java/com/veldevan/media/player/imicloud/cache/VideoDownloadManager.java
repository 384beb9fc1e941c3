/*
 * Runs a loopback HTTP server that serves cached files to a player. initConfig stores the
 * settings, creates the cache root and starts the server. One accept thread hands each connection
 * to a pooled thread, where serve parses the request, maps the path to a file through resolve,
 * waits for the file if needed and streams it back. The bound port is written into the shared
 * config, so proxy urls built from getPort only work after initConfig.
 */
package com.veldevan.media.player.imicloud.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the cache settings and runs the local proxy: a small HTTP server on 127.0.0.1 that serves
 * the cached, already decrypted pieces of cloud videos from the cache folder. A request path is
 * the cache key and file name ("key/proxy.m3u8"), or the original segment url followed by
 * "&telveliaShd&" and the key and file name; a piece still downloading is waited for.
 */
public class VideoDownloadManager {

    private static final String TAG = "VideoDownloadManager";
    private static final String SEGMENT_SEPARATOR = "&telveliaShd&";
    private static volatile VideoDownloadManager instance;

    private LocalProxyConfig config;
    private ServerSocket serverSocket;
    private ExecutorService pool;

    public static VideoDownloadManager getInstance() {
        // The check without the lock keeps later calls cheap; the check inside the lock stops two
        // threads from both creating an instance; volatile makes the finished object visible to
        // other threads.
        if (instance == null) {
            synchronized (VideoDownloadManager.class) {
                if (instance == null) {
                    instance = new VideoDownloadManager();
                }
            }
        }
        return instance;
    }

    public LocalProxyConfig downloadConfig() {
        return config;
    }

    /**
     * Takes the settings and starts the proxy; the port it got is written into the config.
     */
    public synchronized void initConfig(LocalProxyConfig config) {
        // A null config is ignored, and any earlier settings stay in force.
        if (config == null) return;
        this.config = config;
        if (config.getCacheRoot() != null && !config.getCacheRoot().exists()) {
            config.getCacheRoot().mkdirs();
        }
        // Runs on every call, but only the first one binds; later calls only copy the live port
        // into the new config.
        startProxy();
    }

    private void startProxy() {
        if (serverSocket != null && !serverSocket.isClosed()) {
            // already serving: a new config takes the running port
            config.setPort(serverSocket.getLocalPort());
            return;
        }
        try {
            // Backlog of 50 pending connections, bound to loopback only; with port 0 the system
            // picks a free port, which getLocalPort reports on the next line.
            serverSocket = new ServerSocket(config.getPort(), 50, InetAddress.getByName(LocalProxyConfig.LOCAL_HOST));
            config.setPort(serverSocket.getLocalPort());
            // The accept loop and every connection share this pool, which grows with the number of
            // open connections; daemon threads do not keep the JVM alive.
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "local-proxy-server");
                t.setDaemon(true);
                return t;
            });
            // A local copy lets the loop keep testing its own socket after stopProxy clears the
            // field.
            final ServerSocket server = serverSocket;
            pool.execute(() -> acceptLoop(server));
            Log.i(TAG, "local proxy on " + LocalProxyConfig.LOCAL_HOST + ":" + config.getPort());
        } catch (IOException e) {
            Log.e(TAG, "local proxy could not start: " + e);
        }
    }

    public synchronized void stopProxy() {
        if (serverSocket != null) {
            try {
                // Closing makes the blocked accept throw; acceptLoop then sees the closed socket
                // and ends without logging.
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
        if (pool != null) {
            // shutdownNow interrupts running serve calls, so one that is sleeping while it waits
            // for a file ends through its catch block.
            pool.shutdownNow();
            pool = null;
        }
    }

    private void acceptLoop(ServerSocket server) {
        // An accept error on a socket that is still open is logged, and accepting continues.
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                if (!server.isClosed()) Log.w(TAG, "accept failed: " + e);
            }
        }
    }

    /**
     * The cache file a request path names, or null when the path is not one of the proxy's.
     */
    public File resolve(String rawPath) {
        String path = rawPath;
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        try {
            // The query is cut before decoding, so an encoded '?' stays in the path; if decoding
            // fails, the path is kept as it was.
            path = URLDecoder.decode(path, "UTF-8");
        } catch (Exception ignored) {
        }
        int sep = path.lastIndexOf(SEGMENT_SEPARATOR);
        if (sep >= 0) path = path.substring(sep + SEGMENT_SEPARATOR.length());
        if (path.startsWith("/")) path = path.substring(1);
        // Any '..' is refused, even inside a name such as 'a..ts'.
        if (path.contains("..")) return null;
        String[] parts = path.split("/");
        // Exactly one key folder and one file name: 'abc' or 'a/b/c' give null, and serve answers
        // 404.
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) return null;
        return new File(new File(config.getCacheRoot(), parts[0]), parts[1]);
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(config.getSocketTimeOut());
            InputStream in = s.getInputStream();
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n') line.append((char) c);
            String[] request = line.toString().trim().split(" ");
            OutputStream out = s.getOutputStream();
            // Only GET and HEAD are served; any other method, or a line with no path, gets 400.
            if (request.length < 2 || !("GET".equals(request[0]) || "HEAD".equals(request[0]))) {
                writeStatus(out, 400, "Bad Request");
                return;
            }
            // the rest of the request head is read and ignored
            int prev = -1;
            int blank = 0;
            while (blank < 2 && (c = in.read()) != -1) {
                // Counts consecutive line ends and ignores carriage returns; for 'Host: x'
                // followed by two CRLFs, the count goes to 1, then 2, which ends the head.
                if (c == '\n') blank = prev == '\r' || prev == '\n' ? blank + 1 : 1;
                else if (c != '\r') blank = 0;
                prev = c;
            }
            File file = resolve(request[1]);
            if (file == null) {
                writeStatus(out, 404, "Not Found");
                return;
            }
            // The file may still be downloading, so it is polled every 100 ms; a read timeout of
            // 30000 allows about 300 checks before the 404.
            long deadline = System.currentTimeMillis() + config.getReadTimeOut();
            while (!file.exists() && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            if (!file.exists()) {
                writeStatus(out, 404, "Not Found");
                return;
            }
            // Content-Length is the file size at this moment, and each connection carries a single
            // response.
            String head = "HTTP/1.1 200 OK\r\nContent-Type: " + contentType(file.getName())
                    + "\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            // HEAD gets the same headers, including the length, but no body.
            if ("GET".equals(request[0])) {
                try (InputStream fin = new FileInputStream(file)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = fin.read(buffer)) != -1) out.write(buffer, 0, n);
                }
            }
            out.flush();
        } catch (Exception e) {
            // Timeouts and interrupts land here too; try-with-resources still closes the socket.
            Log.w(TAG, "proxy request failed: " + e);
        }
    }

    private static void writeStatus(OutputStream out, int code, String text) throws IOException {
        out.write(("HTTP/1.1 " + code + " " + text + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static String contentType(String name) {
        // Suffixes are matched without regard to case; '.rawjpg' is sent as JPEG, and any unknown
        // suffix as octet-stream.
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (n.endsWith(".ts")) return "video/mp2t";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".jpg") || n.endsWith(".rawjpg")) return "image/jpeg";
        return "application/octet-stream";
    }

    /**
     * Builds the cache settings.
     */
    public static class Build {
        private final Context context;
        private File cacheRoot;
        /**
         * Defaults: a 2 GiB cache, read and connect timeouts of 30000, socket timeout 60000, port
         * 0 for any free port, buffers of 20 MiB and 10 MiB, and a concurrent count of 3.
         */
        private long cacheSize = 2147483648L;
        private int readTimeOut = 30000;
        private int connTimeOut = 30000;
        private int socketTimeOut = 60000;
        private boolean redirect;
        private boolean ignoreAllCertErrors;
        private int port;
        private boolean flowControlEnable;
        private long maxBufferSize = 20971520L;
        private long minBufferSize = 10485760L;
        private int concurrentCount = 3;

        public Build(Context context) {
            this.context = context;
        }

        public Build setCacheRoot(File cacheRoot) {
            this.cacheRoot = cacheRoot;
            return this;
        }

        public Build setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Build setTimeOut(int readTimeOut, int connTimeOut, int socketTimeOut) {
            this.readTimeOut = readTimeOut;
            this.connTimeOut = connTimeOut;
            this.socketTimeOut = socketTimeOut;
            return this;
        }

        public Build setUrlRedirect(boolean redirect) {
            this.redirect = redirect;
            return this;
        }

        public Build setIgnoreAllCertErrors(boolean ignoreAllCertErrors) {
            this.ignoreAllCertErrors = ignoreAllCertErrors;
            return this;
        }

        public Build setPort(int port) {
            this.port = port;
            return this;
        }

        public Build setFlowControlEnable(boolean enable) {
            this.flowControlEnable = enable;
            return this;
        }

        public Build setBufferSize(long maxBufferSize, long minBufferSize) {
            this.maxBufferSize = maxBufferSize;
            this.minBufferSize = minBufferSize;
            return this;
        }

        public Build setConcurrentCount(int concurrentCount) {
            this.concurrentCount = concurrentCount;
            return this;
        }

        /**
         * Each call makes a fresh config from the current values.
         */
        public LocalProxyConfig buildConfig() {
            return new LocalProxyConfig(context, cacheRoot, cacheSize, readTimeOut, connTimeOut, socketTimeOut, redirect,
                    ignoreAllCertErrors, port, flowControlEnable, maxBufferSize, minBufferSize, concurrentCount);
        }
    }
}
