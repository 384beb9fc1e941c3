/*
 * Turns the public connect, stream and command calls into messages on a HandlerThread that is
 * created on first use, so the abstract connect and disconnect and the channel calls never
 * overlap. The worker updates status, mConnectState and startedAV, and callers read them. A failed
 * connect goes back to initial unless the subclass has already set the sleep status. Control
 * notices (progress, events, errors, channel start and stop) are posted to the main looper. Frames
 * and IOCtrl data go straight to the listeners on the receive thread. Every listener is reached
 * through one FanOut object that iterates a copy-on-write list.
 */
package com.fentaria.p2p.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fentaria.p2p.ClientInfo;
import com.fentaria.p2p.IP2PImiClient;
import com.fentaria.p2p.IP2PImiClientListener;
import com.fentaria.p2p.bean.P2PMessage;
import com.fentaria.p2p.bean.PwdKey;
import com.tutk.IOTC.AVFrame;
import com.veldevan.localdevkit.client.camea.CameraException;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the P2P camera clients. Connect, disconnect and the stream commands run one at a time
 * on the client's own thread, in the order they were asked for; the SDK specific client supplies
 * the connection ({@link #connect()}, {@link #disconnect()}) and the channel work, and reports what
 * it receives through the on* hooks, which reach every added listener.
 * <p>
 * Session events passed to listeners: 101 connecting, 102 connected, 103 disconnected, 104 device
 * sleeping.
 */
public abstract class ImiCameraClient implements IP2PImiClient {
    private static final String TAG = "ImiCameraClient";

    /**
     * EVENT_SLEEP goes out only when a failed connect finds that the status has already been set
     * to StatusSleep.
     */
    public static final int EVENT_CONNECTING = 101;
    public static final int EVENT_CONNECTED = 102;
    public static final int EVENT_DISCONNECTED = 103;
    public static final int EVENT_SLEEP = 104;

    private static final int MSG_CONNECT = 1;
    private static final int MSG_DISCONNECT = 2;
    private static final int MSG_START = 3;
    private static final int MSG_PAUSE = 4;
    private static final int MSG_RESUME = 5;
    private static final int MSG_STOP = 6;
    private static final int MSG_IO_CTRL = 7;

    /**
     * Replaced only by connect or reconnect when they get a non-null key; it is volatile so the
     * worker thread sees a key set on the caller's thread.
     */
    protected volatile PwdKey mPwdKey;
    protected final ClientInfo mClientInfo = new ClientInfo();
    /** Fans out to every added listener; null while there is none. */
    protected volatile IP2PImiClientListener mListener;
    /** 100 disconnected, 101 logging in, 102 logged in. */
    protected volatile int mConnectState = 100;

    /**
     * Copy-on-write, so FanOut can iterate on a receive thread while an add or a remove runs on
     * another thread.
     */
    private final CopyOnWriteArrayList<IP2PImiClientListener> listeners = new CopyOnWriteArrayList<>();
    private final IP2PImiClientListener fanOut = new FanOut();
    /**
     * Carries every control notice to the main thread; the frame and IOCtrl data hooks do not use
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int status = StatusInitial;
    /**
     * True from startAVInner until a pause, stop or disconnect; reconnect reads it to decide
     * whether to restart the streams.
     */
    private volatile boolean startedAV;
    private HandlerThread workerThread;
    private Handler worker;

    /** Opens the session and logs in; throws with the SDK's code when a step fails. */
    protected abstract void connect() throws CameraException;

    /** Closes every channel and the session. */
    protected abstract void disconnect();

    /**
     * Called on the caller's own thread, not through the worker, when sendCommandMessage gets the
     * RDT channel.
     */
    protected abstract int sendRDTMessage(P2PMessage message);

    /**
     * Called on the worker for queued commands, and on the caller's thread by sendCommIOMessage; a
     * negative return is an error.
     */
    protected abstract int sendIOCtrlMessage(P2PMessage message);

    /**
     * Synchronized so that two threads asking at once share one HandlerThread; every request is
     * then queued on its looper and handled in order.
     */
    private synchronized Handler worker() {
        if (worker == null) {
            workerThread = new HandlerThread("P2PClient");
            workerThread.start();
            worker = new Handler(workerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handle(msg);
                }
            };
        }
        return worker;
    }

    private void handle(Message msg) {
        switch (msg.what) {
            case MSG_CONNECT:
                connectInner();
                break;
            case MSG_DISCONNECT:
                disconnectInner();
                break;
            case MSG_START:
            case MSG_RESUME:
                // Start and resume connect first when they need to; if that fails, the status is
                // not connected, so the streams are not started, and connectInner has already
                // reported the error.
                if (status != StatusConnected) {
                    connectInner();
                }
                if (status == StatusConnected) {
                    startAVInner();
                }
                break;
            case MSG_PAUSE:
                pauseAVInner();
                break;
            // Stop does the same as pause here: the streams halt, but the session stays open until
            // a disconnect.
            case MSG_STOP:
                pauseAVInner();
                break;
            case MSG_IO_CTRL: {
                P2PMessage message = (P2PMessage) msg.obj;
                // A command handled while not connected is not sent and reports -1. Any
                // non-negative send result is reported as 0, so the response only ever sees 0 or a
                // negative code; for example, a send that returns 12 reaches onResult as 0.
                int ret = status == StatusConnected ? sendIOCtrlMessage(message) : -1;
                if (message.resp != null) {
                    message.resp.onResult(ret < 0 ? ret : 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * On success, listeners get connecting, progress 100 and connected, in that order; a missing
     * PwdKey reports error -1 and leaves the status unchanged.
     */
    private void connectInner() {
        if (status == StatusConnected) {
            return;
        }
        if (mPwdKey == null) {
            onError(-1, "no credentials: putBundle or connect with a PwdKey first");
            return;
        }
        setStatus(StatusConnecting);
        notifyClientEvent(EVENT_CONNECTING);
        try {
            connect();
            mConnectState = 102;
            setStatus(StatusConnected);
            updateProgress(100);
            notifyClientEvent(EVENT_CONNECTED);
        } catch (CameraException e) {
            Log.w(TAG, "connect failed " + e);
            // Read before disconnect and before the reset, so a sleep status the subclass set
            // during connect survives and becomes EVENT_SLEEP instead of a plain return to
            // initial.
            boolean sleeping = status == StatusSleep;
            disconnect();
            mConnectState = 100;
            if (sleeping) {
                notifyClientEvent(EVENT_SLEEP);
            } else {
                setStatus(StatusInitial);
            }
            onError(e.getError(), e.getMessage());
        }
    }

    /**
     * Always calls disconnect and resets to initial, even when not connected; only a client that
     * was connected emits EVENT_DISCONNECTED, and no stream-stop notices are sent.
     */
    private void disconnectInner() {
        boolean wasConnected = status == StatusConnected;
        startedAV = false;
        disconnect();
        mConnectState = 100;
        setStatus(StatusInitial);
        if (wasConnected) {
            notifyClientEvent(EVENT_DISCONNECTED);
        }
    }

    /**
     * Marks the streams as started before resuming receipt, then lets the subclass start what the
     * last bundle asked for; listeners then hear that video started, followed by audio.
     */
    private void startAVInner() {
        startedAV = true;
        doReceivedResume(Channel.VIDEO);
        doReceivedResume(Channel.AUDIO);
        notifyBundle();
        IP2PImiClientListener l = mListener;
        if (l != null) {
            mainHandler.post(l::onVideoStartedChannel);
            mainHandler.post(l::onAudioStartedChannel);
        }
    }

    /**
     * A second pause or stop does nothing; channels are stopped only while connected, but receipt
     * is paused either way.
     */
    private void pauseAVInner() {
        if (!startedAV) {
            return;
        }
        startedAV = false;
        if (status == StatusConnected) {
            doStopChannel(Channel.VIDEO);
            doStopChannel(Channel.AUDIO);
        }
        doReceivedPause(Channel.VIDEO);
        doReceivedPause(Channel.AUDIO);
        IP2PImiClientListener l = mListener;
        if (l != null) {
            mainHandler.post(l::onVideoStopChannel);
            mainHandler.post(l::onAudioStopChannel);
        }
    }

    @Override
    public void connect(PwdKey pwdKey) {
        // A null key keeps the previous credentials, so connect(null) retries with the last
        // PwdKey.
        if (pwdKey != null) {
            mPwdKey = pwdKey;
        }
        worker().sendEmptyMessage(MSG_CONNECT);
    }

    @Override
    public void reconnect(PwdKey pwdKey) {
        if (pwdKey != null) {
            mPwdKey = pwdKey;
        }
        // Captured before anything is queued, so a session that was streaming reconnects and
        // restarts its streams, and one that was not only connects again; both messages share one
        // queue, so the disconnect finishes first.
        boolean resume = startedAV;
        Handler h = worker();
        h.sendEmptyMessage(MSG_DISCONNECT);
        h.sendEmptyMessage(resume ? MSG_RESUME : MSG_CONNECT);
    }

    @Override
    public void disConnected() {
        worker().sendEmptyMessage(MSG_DISCONNECT);
    }

    @Override
    public boolean isConnected() {
        return status == StatusConnected;
    }

    @Override
    public int getState() {
        return status;
    }

    /** Whether the streams were started and not paused since. */
    protected boolean isStartedAV() {
        return startedAV;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void addClientListener(IP2PImiClientListener listener) {
        // Null and duplicate listeners are ignored; mListener then points at FanOut only while at
        // least one listener is present, which lets the on* hooks skip all work when there is
        // none.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        mListener = listeners.isEmpty() ? null : fanOut;
    }

    @Override
    public void removeClientListener(IP2PImiClientListener listener) {
        if (listener == null) {
            listeners.clear();
        } else {
            listeners.remove(listener);
        }
        mListener = listeners.isEmpty() ? null : fanOut;
    }

    @Override
    public void start() {
        worker().sendEmptyMessage(MSG_START);
    }

    @Override
    public void pause() {
        worker().sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void resume() {
        worker().sendEmptyMessage(MSG_RESUME);
    }

    @Override
    public void stop() {
        worker().sendEmptyMessage(MSG_STOP);
    }

    @Override
    public int sendCommIOMessage(int commandId, byte[] data) {
        // Unlike queued commands, this sends on the caller's thread, and it also sends while
        // mConnectState is 101, before the status is connected; it returns the raw result and sets
        // no response.
        if (status != StatusConnected && mConnectState != 101) {
            return -1;
        }
        return sendIOCtrlMessage(new P2PMessage(commandId, data, null));
    }

    @Override
    public void sendCommandMessage(Channel channel, P2PMessage message) {
        if (message == null) {
            return;
        }
        // RDT requests skip the worker and are sent on the caller's thread; their return value is
        // dropped, so answers come only through the message's response.
        if (channel == Channel.RDT) {
            sendRDTMessage(message);
        } else {
            worker().obtainMessage(MSG_IO_CTRL, message).sendToTarget();
        }
    }

    /** Reports connection progress in percent. */
    protected void updateProgress(int progress) {
        IP2PImiClientListener l = mListener;
        if (l != null) {
            mainHandler.post(() -> l.onProgress(progress));
        }
    }

    protected void notifyClientEvent(int event) {
        IP2PImiClientListener l = mListener;
        if (l != null) {
            mainHandler.post(() -> l.onClientEvent(event));
        }
    }

    protected void onError(int error, String message) {
        IP2PImiClientListener l = mListener;
        if (l != null) {
            mainHandler.post(() -> l.onErrorEvent(error, message));
        }
    }

    /** A video frame arrived (on a receive thread). */
    protected void onVideoFrame(AVFrame frame) {
        // Not posted, so listeners run on the receive thread and must pass frames on to another
        // thread themselves before touching the UI.
        IP2PImiClientListener l = mListener;
        if (l != null) {
            l.onReceivedVideoData(frame);
        }
    }

    /** An audio frame arrived (on a receive thread). */
    protected void onAudioFrame(int codecId, long timeStamp, byte[] data) {
        IP2PImiClientListener l = mListener;
        if (l != null) {
            l.onReceivedAudioData(data, timeStamp, codecId);
        }
    }

    /** An IOCtrl message arrived (on the IOCtrl receive thread). */
    protected void onIOCtrlData(int type, byte[] data) {
        IP2PImiClientListener l = mListener;
        if (l != null) {
            l.onReceivedCommandMessage(type, data);
        }
    }

    /** 1 when the IOCtrl error means the connection is gone; 0 otherwise. */
    protected int checkAvError(int ret) {
        // Returns 0 for every code unless a subclass overrides it.
        return 0;
    }

    /**
     * A receive thread: {@link #prepare()} once, {@link #doRepeatWork()} while running,
     * {@link #cleanup()} on the thread at the end.
     */
    protected abstract static class WorkThread extends Thread {
        protected volatile boolean running;

        protected WorkThread(String name) {
            super(name);
        }

        protected void prepare() {
        }

        /**
         * Called again and again with no pause between calls; run ignores the return value, and an
         * InterruptedException ends the loop.
         */
        protected abstract int doRepeatWork() throws InterruptedException;

        protected void cleanup() {
        }

        @Override
        public synchronized void start() {
            // The flag is set before the thread starts, so run does not read false and exit at
            // once.
            running = true;
            super.start();
        }

        @Override
        public void run() {
            // cleanup sits in finally, so it runs on this thread after a normal stop, after an
            // interrupt, and after an unchecked exception from prepare or doRepeatWork.
            try {
                prepare();
                while (running) {
                    doRepeatWork();
                }
            } catch (InterruptedException e) {
                // stopped while waiting
            } finally {
                running = false;
                cleanup();
            }
        }

        /** Ends the loop and waits up to 3 s for the thread to clean up. */
        public void stopThreadSyn() {
            running = false;
            interrupt();
            // A thread that stops itself skips join, which would otherwise wait on its own end for
            // the full 3 s.
            if (Thread.currentThread() != this) {
                try {
                    join(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        /** Ends the loop without waiting. */
        public void stopThreadAsyn() {
            running = false;
            interrupt();
        }
    }

    /**
     * The single object handed out as mListener; each call walks a snapshot of the list, so a
     * listener added or removed during a delivery takes effect from the next call.
     */
    private class FanOut implements IP2PImiClientListener {
        @Override
        public void onProgress(int position) {
            for (IP2PImiClientListener l : listeners) l.onProgress(position);
        }

        @Override
        public void onClientEvent(int event) {
            for (IP2PImiClientListener l : listeners) l.onClientEvent(event);
        }

        @Override
        public void onErrorEvent(int error, String msg) {
            for (IP2PImiClientListener l : listeners) l.onErrorEvent(error, msg);
        }

        @Override
        public void onReceivedCommandMessage(int type, byte[] data) {
            for (IP2PImiClientListener l : listeners) l.onReceivedCommandMessage(type, data);
        }

        @Override
        public void onReceivedMessageData(int type, byte[] data) {
            for (IP2PImiClientListener l : listeners) l.onReceivedMessageData(type, data);
        }

        @Override
        public void onReceivedAudioData(byte[] data, long timeStamp, int codecId) {
            for (IP2PImiClientListener l : listeners) l.onReceivedAudioData(data, timeStamp, codecId);
        }

        @Override
        public void onReceivedVideoData(AVFrame frame) {
            for (IP2PImiClientListener l : listeners) l.onReceivedVideoData(frame);
        }

        @Override
        public void onVideoStartedChannel() {
            for (IP2PImiClientListener l : listeners) l.onVideoStartedChannel();
        }

        @Override
        public void onVideoStopChannel() {
            for (IP2PImiClientListener l : listeners) l.onVideoStopChannel();
        }

        @Override
        public void onAudioStartedChannel() {
            for (IP2PImiClientListener l : listeners) l.onAudioStartedChannel();
        }

        @Override
        public void onAudioStopChannel() {
            for (IP2PImiClientListener l : listeners) l.onAudioStopChannel();
        }
    }
}
