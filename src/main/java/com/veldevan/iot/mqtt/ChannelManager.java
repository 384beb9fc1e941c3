/*
 * Keeps one process-wide WebSocket open to the app server and fans each received frame out to
 * weakly held listeners. Two locks split the state: the instance monitor guards client, webSocket,
 * wanted and connected, while the listeners list has its own lock, so dispatch never waits on
 * connection work. Calls go init, then connect (directly or through registerListener), then
 * disconnect. The wanted flag records the intent to stay connected, and the close and failure
 * callbacks use it to post a reconnect on the main thread five seconds later.
 */
package com.veldevan.iot.mqtt;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.auth.ILAuthKit;
import com.veldevan.netkit.ILNetKit;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The downstream message channel of the logged-in account: the cloud pushes what its devices
 * report (topic "/thing/properties" for property changes, "/thing/status" for online state,
 * "/thing/events" for events) and every registered listener gets each message as (topic, msg).
 * <p>
 * The channel is a WebSocket to the app server ("app/channel" under the API base URL, the
 * account token as a query parameter); each frame is a JSON object {"topic": ..., "data": ...}.
 * It reconnects after a drop while it is meant to be connected.
 */
public class ChannelManager {

    private static final String TAG = "ChannelManager";
    /**
     * Wait between a close or failure and the next attempt; against a server that keeps refusing,
     * attempts repeat every 5 s while wanted stays true.
     */
    private static final long RECONNECT_DELAY_MS = 5000;

    public interface ChannelListener {
        void onCommand(String topic, String msg);
    }

    /**
     * Created eagerly, and the constructor is private, so every caller shares this one channel.
     */
    private static final ChannelManager INSTANCE = new ChannelManager();

    /**
     * Weak references keep the channel from holding a listener alive; a listener that nothing else
     * references stops getting messages once it is collected.
     */
    private final List<WeakReference<ChannelListener>> listeners = new ArrayList<>();
    /**
     * Bound to the main looper, so delayed reconnects run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application application;
    private OkHttpClient client;
    private WebSocket webSocket;
    /**
     * Set by connect even when no URL is available, cleared only by disconnect, and read by closed
     * and the reconnect task to decide whether to try again.
     */
    private boolean wanted;
    /**
     * True only from onOpen until the next close, failure or disconnect; a socket still
     * handshaking has webSocket set but connected false.
     */
    private boolean connected;

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    private ChannelManager() {
    }

    public synchronized void init(Application application) {
        this.application = application;
        // Builds the client once, so a second init only replaces the application; the 30 s ping
        // keeps an idle connection checked.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .pingInterval(30, TimeUnit.SECONDS)
                    .build();
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * Opens the channel if it is not open; does nothing when no account is logged in or no server
     * is known.
     */
    public synchronized void connect() {
        wanted = true;
        // A non-null socket is open or still opening, so repeated calls, such as one from every
        // registerListener, never open a second connection.
        if (webSocket != null) {
            return;
        }
        String url = channelUrl();
        // Returns with wanted still true but nothing scheduled; the next connect call tries again.
        if (url == null) {
            Log.d(TAG, "connect: no server or no token, channel stays closed");
            return;
        }
        // Covers connect being called before init.
        if (client == null) {
            client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
        }
        Request request = new Request.Builder().url(url).build();
        // newWebSocket returns at once and connects in the background; success arrives later in
        // Listener.onOpen.
        webSocket = client.newWebSocket(request, new Listener());
    }

    public synchronized void disconnect() {
        wanted = false;
        if (webSocket != null) {
            // Code 1000 is the WebSocket normal-closure status. webSocket is cleared right away,
            // so when onClosed later arrives for this socket, closed sees that it is not the
            // current one, and with wanted false it does not reconnect.
            webSocket.close(1000, "logout");
            webSocket = null;
        }
        connected = false;
    }

    private String channelUrl() {
        String base;
        String token;
        // A RuntimeException from either kit, such as one not being set up yet, is treated like a
        // missing server or token.
        try {
            base = ILNetKit.getDefault().getBaseUrl();
            token = ILAuthKit.getDefault().getTokenManager().getToken();
        } catch (RuntimeException e) {
            return null;
        }
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(token)) {
            return null;
        }
        // A base ending in "/api" or in "/api/" gives the same "/api/app/channel?token=" followed
        // by the token.
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        // okhttp takes http(s) URLs for web sockets and upgrades them itself
        return base + "app/channel?token=" + token;
    }

    public void registerListener(ChannelListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // Compares by identity, so registering the same object twice keeps one entry and it
            // gets each message once.
            for (WeakReference<ChannelListener> ref : listeners) {
                if (ref.get() == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<>(listener));
        }
        // a listener wants the pushes: open the channel (no-op while open or logged out)
        connect();
    }

    public void unRegisterListener(ChannelListener listener) {
        synchronized (listeners) {
            Iterator<WeakReference<ChannelListener>> it = listeners.iterator();
            while (it.hasNext()) {
                ChannelListener l = it.next().get();
                // Also drops references whose listener has been collected; passing null removes
                // only those.
                if (l == null || l == listener) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Hands one downstream message to every listener.
     */
    public void dispatch(String topic, String msg) {
        // Snapshots the live listeners under the lock and calls them outside it, so a listener can
        // register or unregister from onCommand without a ConcurrentModificationException and
        // without blocking other threads.
        List<ChannelListener> copy = new ArrayList<>();
        synchronized (listeners) {
            Iterator<WeakReference<ChannelListener>> it = listeners.iterator();
            while (it.hasNext()) {
                ChannelListener l = it.next().get();
                if (l == null) {
                    it.remove();
                } else {
                    copy.add(l);
                }
            }
        }
        for (ChannelListener l : copy) {
            // A RuntimeException from one listener is logged, and the rest still get the message.
            try {
                l.onCommand(topic, msg);
            } catch (RuntimeException e) {
                Log.e(TAG, "listener failed on " + topic, e);
            }
        }
    }

    private void scheduleReconnect() {
        // The check repeats the one in closed because disconnect or another connect may run during
        // the wait; without it, a disconnect could be followed by a fresh connection.
        handler.postDelayed(() -> {
            synchronized (ChannelManager.this) {
                if (wanted && webSocket == null) {
                    connect();
                }
            }
        }, RECONNECT_DELAY_MS);
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (ChannelManager.this) {
                connected = true;
            }
            Log.d(TAG, "channel open");
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            try {
                // For {"topic":"/thing/status","data":{"value":1}} listeners get topic
                // "/thing/status" and msg {"value":1} as text. A missing topic becomes "", a
                // missing data becomes null, and text that is not a JSON object is logged and
                // dropped.
                JSONObject frame = new JSONObject(text);
                String topic = frame.optString("topic");
                Object data = frame.opt("data");
                // Runs on OkHttp's WebSocket thread, so listeners are called off the main thread.
                dispatch(topic, data == null ? null : String.valueOf(data));
            } catch (Exception e) {
                Log.e(TAG, "bad frame: " + text, e);
            }
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            closed(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            Log.d(TAG, "channel failed: " + t);
            // Failures and normal closes take the same path, so either one leads to a reconnect
            // while wanted is true.
            closed(ws);
        }

        private void closed(WebSocket ws) {
            boolean again;
            synchronized (ChannelManager.this) {
                // Only the current socket is cleared, so a late callback from an older socket
                // cannot drop a newer one.
                if (webSocket == ws) {
                    webSocket = null;
                }
                connected = false;
                again = wanted;
            }
            // Scheduled outside the lock; again was read under it, so it reflects wanted at the
            // moment of the close.
            if (again) {
                scheduleReconnect();
            }
        }
    }
}
