/*
 * Drives a camera client session from one background handler thread. Public calls such as connect,
 * start, pause, resume, stop and reconnect only queue message codes, and the handler runs them in
 * order against abstract connect, disconnect and send hooks that subclasses supply. clientStatus
 * holds session state that several threads read; this class sets it to StatusStartedAV when the AV
 * channel opens and to 101 when it closes. Results, progress and errors are posted to the main
 * looper and passed to every registered listener. initClient must run before any queued call has
 * effect, and unInitClient tears the thread down after a delay.
 */
package com.veldevan.localdevkit.client.camea;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.veldevan.localdevkit.client.ILClientListener;
import com.veldevan.localdevkit.client.ILCommClient;
import com.veldevan.localdevkit.client.ILImiClient;
import com.veldevan.localdevkit.client.bean.ILClientInfo;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILPwdKey;
import com.veldevan.localdevkit.client.bean.ILResponse;

import java.util.HashSet;
import java.util.Set;

public abstract class ILSyncCameraClient implements ILImiClient {

    /**
     * Event code passed to onClientEvent for progress updates; the percentage sits under the
     * "progress" key of the bundle.
     */
    public static final int PROGRESS_TYPE = 100;
    public static final int StatusStartedAV = 102;
    public static final int StatusSleep = 103;
    /**
     * 从Idle直接到StartAV状态，流程回调情况是:  Idle——>Connect——>StartAV
     */
    protected volatile int clientStatus = ILImiClient.StatusInitial;
    /**
     * Message codes for the P2P handler. clearP2PMessages removes codes 0 to MSG_LAST - 1 by
     * number, and MSG_START_AV (11) is dropped there only by the catch-all removal.
     */
    private static final int MSG_PAUSE = 6;
    public static final int MSG_RESUME = 7;
    private static final int MSG_IO_REQ_RDT = 3;
    private static final int MSG_IO_REQ_CTRL = 4;
    private static final int MSG_STOP = 8;
    private static final int MSG_RELEASE = 9;
    private static final int MSG_CONNECT = 1;
    private static final int MSG_DISCONNECT = 2;
    private static final int MSG_START = 5;
    public static final int MSG_START_AV = 11;
    private static final int MSG_LAST = 10;
    /**
     * Written by connect and reconnect on the caller's thread; volatile so a read on another
     * thread sees the newest key.
     */
    protected volatile ILPwdKey pwdKey;
    public static final int AV_STATE_IDLE = 0;
    public static final int AV_STATE_PAUSE = 1001;
    public static final int AV_STATE_RESUME = 1002;
    private final String TAG = getClass().getSimpleName();
    protected volatile int mode = AV_STATE_IDLE;
    /**
     * Every listener callback is posted here, so listeners run on the main thread whatever thread
     * raised the event.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until initClient runs and again after releaseP2PThread; every public command is dropped
     * while it is null.
     */
    public Handler mP2PHandler;
    public HandlerThread mP2PHandlerThread;
    /**
     * Runs on the main thread after the unInitClient delay. It captures the current handler,
     * queues a disconnect, then queues the release behind it so the disconnect runs first. The
     * identity check skips the release if the handler was replaced meanwhile. Listeners are
     * cleared at once, so events posted later by the queued disconnect reach none of them.
     */
    private final Runnable releaseCallBack = new Runnable() {
        @Override
        public void run() {
            final Handler handler = mP2PHandler;
            if (handler != null) {
                handler.sendEmptyMessage(MSG_DISCONNECT);
                handler.post(() -> {
                    if (mP2PHandler == handler) {
                        releaseP2PThread();
                    }
                });
            }
            mClientListenerSet.clear();
        }
    };
    /**
     * Iterated only inside runnables posted to the main thread.
     */
    private final Set<ILCameraClientListener> mClientListenerSet = new HashSet<>();
    /**
     * One bundle is passed with every client event; nothing in this class puts values into it.
     */
    private final Bundle bundleEvent = new Bundle();
    private final Bundle progressBundle = new Bundle();
    protected ILClientInfo clientInfo = new ILClientInfo();

    /**
     * Runs on the P2P thread. Connects only when the status is still initial or sessionInvalid
     * reports a dead session; otherwise it sends event 201 without reconnecting. An exception from
     * _doConnect skips event 200 and reaches the handler's catch block.
     */
    private void connectInner() {
        if (clientStatus == ILImiClient.StatusInitial || sessionInvalid()) {
            _doConnect();
            // 连接成功
            notifyClientEvent(200);
        } else {
            // 已处于连接状态
            notifyClientEvent(201);
        }
    }

    /**
     * Does nothing and sends no event while the status is still initial.
     */
    private void disConnectInner() {
        if (clientStatus != ILImiClient.StatusInitial) {
            _doDisConnect();
            // 已断开连接
            notifyClientEvent(400);
        }
    }

    /**
     * Synchronized with releaseP2PThread so creation and teardown do not interleave. The thread
     * and the handler are each created only when missing, so repeated initClient calls reuse them.
     */
    private synchronized void initialP2PThread() {
        if (mP2PHandlerThread == null) {
            mP2PHandlerThread = new HandlerThread("LocalClient_");
            mP2PHandlerThread.start();
        }
        if (mP2PHandler != null) {
            return;
        }
        mP2PHandler = new Handler(mP2PHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Commands run one at a time in queue order, so a start queued after a disconnect
                // runs against the disconnected session.
                switch (msg.what) {
                    case MSG_CONNECT:
                        // A failed connect is followed by disConnectInner, so the session is torn
                        // down before listeners hear the error.
                        try {
                            connectInner();
                        } catch (CameraException e) {
                            Log.d(TAG, "handleMessage disConnectInner: MSG_CONNECT");
                            disConnectInner();
                            notifyError(e.getError(), e.getMessage());
                        }
                        break;
                    case MSG_DISCONNECT:
                        disConnectInner();
                        break;
                    case MSG_IO_REQ_CTRL:
                        sendIOTCMessage(msg);
                        break;
                    case MSG_START:
                        try {
                            startAV();
                        } catch (CameraException e) {
                            // Pending commands are dropped first, so nothing queued behind the
                            // failed start runs against the torn-down session.
                            clearP2PMessages();
                            disConnectInner();
                            Log.d(TAG, "handleMessage disConnectInner: MSG_START");
                            notifyError(e.getError(), e.getMessage());
                        }
                        break;
                    case MSG_PAUSE:
                        try {
                            pauseAV();
                        } catch (CameraException e) {
                            disConnectInner();
                            Log.d(TAG, "handleMessage disConnectInner: MSG_PAUSE");
                            notifyError(e.getError(), e.getMessage());
                        }
                        break;
                    case MSG_RESUME:
                        try {
                            resumeAV();
                        } catch (CameraException e) {
                            disConnectInner();
                            Log.d(TAG, "handleMessage disConnectInner: MSG_RESUME");
                            notifyError(e.getError(), e.getMessage());
                        }
                        break;
                    case MSG_STOP:
                        try {
                            stopAV();
                        } catch (CameraException e) {
                            disConnectInner();
                            Log.d(TAG, "handleMessage disConnectInner: MSG_STOP");
                            notifyError(e.getError(), e.getMessage());
                        }
                        break;
                    // Opens and resumes the AV channel directly, without connectInner, progress
                    // events or a change to clientStatus.
                    case MSG_START_AV:
                        Log.d(TAG, "handleMessage:  MSG_START_AV  ");
                        doStartChannel(Channel.AV);
                        doReceivedResume(Channel.AV);
                        break;
                }
                // Called for every message, including codes handled above, so a subclass override
                // also sees those.
                doP2PHandleMessage(msg);
            }
        };
    }

    public void doP2PHandleMessage(Message msg) {
        // 供子类处理额外的消息
    }

    /**
     * Silently drops the code when initClient has not run or the thread was released.
     */
    private void sendEmptyMessage(int message) {
        if (mP2PHandler != null) {
            mP2PHandler.sendEmptyMessage(message);
        }
    }

    /**
     * Runs on the P2P thread for MSG_IO_REQ_CTRL. A message without data gets a 4-byte array. The
     * response receives -1 when the session is not connected, otherwise the raw return value of
     * _sendIOCtrl.
     */
    private void sendIOTCMessage(Message msg) {
        if (msg.obj == null || !(msg.obj instanceof ILClientMessage)) {
            return;
        }
        ILClientMessage io = (ILClientMessage) msg.obj;
        if (io.data == null)
            io.data = new byte[4];
        if (!isConnected()) {
            ILResponse resp = io.resp;
            if (resp != null) {
                resp.onResult(-1);
            }
            return;
        }
        int sret = _sendIOCtrl(io);
        Log.d(TAG, "sendIOTCMessage: ret " + sret);
        ILResponse resp = io.resp;
        if (resp != null) {
            resp.onResult(sret);
        }
    }

    /**
     * Acts only in StatusStartedAV: it stops and pauses the AV channel, sets status 101 and tells
     * listeners that audio and video stopped. In any other state it does nothing.
     */
    protected void stopAV() {
        if (clientStatus == StatusStartedAV) {
            doStopChannel(Channel.AV);
            doReceivedPause(Channel.AV);
            clientStatus = 101;
            notifyAudioStopped();
            notifyVideoStopped();
        }
    }

    @Override
    public void addClientListener(ILCameraClientListener me) {
        mClientListenerSet.add(me);
    }

    @Override
    public void connect(ILPwdKey pwdKey) {
        // The key is stored before MSG_CONNECT is queued, so it is in place when the handler runs
        // the connect.
        this.pwdKey = pwdKey;
        Log.d(TAG, "connect: ");
        this.sendEmptyMessage(MSG_CONNECT);
    }

    @Override
    public void disConnected() {
        sendEmptyMessage(MSG_DISCONNECT);
    }

    @Override
    public int getState() {
        return clientStatus;
    }

    @Override
    public void initClient() {
        initialP2PThread();
    }

    /**
     * Both conditions must hold: the status has left initial and sessionInvalid reports the
     * session alive. It is called from caller threads and from the P2P thread.
     */
    @Override
    public synchronized boolean isConnected() {
        Log.d(TAG, "isConnected: mClientStatus " + clientStatus + " mClientStatus != ILImiClient.StatusInitial "
                + (clientStatus != ILImiClient.StatusInitial));
        return clientStatus != ILImiClient.StatusInitial && !sessionInvalid();
    }

    public synchronized boolean isStartedAV() {
        return clientStatus == StatusStartedAV;
    }

    /**
     * 清空消息队列
     */
    protected void clearP2PMessages() {
        if (mP2PHandler == null) {
            return;
        }
        // Removes codes 0 to 9 by number; the call after it then clears every remaining message
        // and posted runnable.
        for (int i = 0; i < MSG_LAST; i++) {
            mP2PHandler.removeMessages(i);
        }
        mP2PHandler.removeCallbacksAndMessages(null);
    }

    /**
     * sub class call this method when occurring an error.
     *
     * @param error
     */
    protected void notifyError(final int error, final String errorMessage) {
        // Drops every pending command so nothing queued after the failure runs. The code is stored
        // in clientInfo before the posted listener callbacks run.
        if (mP2PHandler != null) {
            mP2PHandler.removeCallbacksAndMessages(null);
        }
        clientInfo.code = error;
        dispatchError(error, errorMessage);
    }

    protected void notifyAudioStarted() {
        mMainHandler.post(() -> {
            for (ILCameraClientListener l : mClientListenerSet) {
                l.onAudioStartedChannel();
            }
        });
    }

    @Override
    public void pause() {
        sendEmptyMessage(MSG_PAUSE);
    }

    protected void notifyAudioStopped() {
        mMainHandler.post(() -> {
            for (ILCameraClientListener l : mClientListenerSet) {
                l.onAudioStopChannel();
            }
        });
    }

    protected void notifyClientEvent(int event) {
        mMainHandler.post(() -> {
            for (ILClientListener l : mClientListenerSet) {
                l.onClientEvent(event, bundleEvent);
            }
        });
    }

    @Override
    public void reconnect(ILPwdKey pwdkey) {
        // Queued commands are discarded, then a disconnect followed by a start is queued, so the
        // start always runs on a fresh session. A non-null pwdkey replaces the stored key.
        if (pwdkey != null) {
            this.pwdKey = pwdkey;
        }
        clearP2PMessages();
        // Progress restarts at 0 here; the queued start then reports 50, 60 and 99, or only 99 if
        // the channel is still started.
        notifyProgress(0);
        sendEmptyMessage(MSG_DISCONNECT);
        sendEmptyMessage(MSG_START);
    }

    @Override
    public void removeClientListener(ILCameraClientListener listener) {
        mClientListenerSet.remove(listener);
    }

    @Override
    public void resume() {
        sendEmptyMessage(MSG_RESUME);
    }

    protected void dispatchError(final int error, final String errorMessage) {
        Log.d(TAG, "onError: " + error);
        mMainHandler.post(() -> {
            for (ILCameraClientListener l : mClientListenerSet) {
                l.onErrorEvent(error, errorMessage);
            }
        });
    }

    @Override
    public int sendCommIOMessage(int code, byte[] data) {
        // No response is attached, so the result of _sendIOCtrl is never reported back. The 0
        // returned below means only that the command was queued.
        ILClientMessage message = new ILClientMessage(code, data, null);
        if (message.data == null) {
            message.data = new byte[4];
        }
        if (!isConnected()) {
            Log.d("", "sendCommIOMessage not Connected");
            // Queues a connect attempt (message 1) but still returns -1, so the command itself is
            // not retried. Nothing is queued when initClient has not run.
            sendEmptyMessage(MSG_CONNECT);
            return -1;
        }
        sendCommandMessage(Channel.IOCtrl, message);
        return 0;
    }

    /**
     * RDT messages are sent at once on the caller's thread and their return value is discarded;
     * IOCtrl messages go through the P2P queue. Any other channel is ignored, and nothing is sent
     * before initClient.
     */
    @Override
    public void sendCommandMessage(Channel channel, ILClientMessage msg) {
        if (mP2PHandler == null) {
            return;
        }
        switch (channel) {
            // 发送RDT消息
            case RDT:
                _sendRDTMessage(msg);
                break;
            // 发送IOCTRL消息
            case IOCtrl:
                mP2PHandler.obtainMessage(MSG_IO_REQ_CTRL, msg).sendToTarget();
                break;
        }
    }

    public abstract int _sendIOCtrl(ILClientMessage io);

    public abstract int _sendRDTMessage(ILClientMessage io);

    @Override
    public void start() {
        sendEmptyMessage(MSG_START);
    }

    @Override
    public void stop() {
        sendEmptyMessage(MSG_STOP);
    }

    /**
     * One bundle is reused for every progress event and every listener; its "progress" value is
     * set inside the main-thread runnable.
     */
    protected void notifyProgress(final int progress) {
        Log.d(TAG, "onProgress: " + progress);
        mMainHandler.post(() -> {
            for (ILCameraClientListener l : mClientListenerSet) {
                progressBundle.putInt("progress", progress);
                l.onClientEvent(PROGRESS_TYPE, progressBundle);
            }
        });
    }

    protected void notifyVideoStarted() {
        mMainHandler.post(() -> {
            for (ILCameraClientListener l : mClientListenerSet) {
                l.onVideoStartedChannel();
            }
        });
    }

    @Override
    public void unInitClient(long delay) {
        // Only one release is pending at a time: calling this again restarts the delay. The
        // release queues MSG_DISCONNECT before quitting the thread, so the session is closed.
        mMainHandler.removeCallbacks(releaseCallBack);
        mMainHandler.postDelayed(releaseCallBack, delay);
    }

    protected void notifyVideoStopped() {
        mMainHandler.post(() -> {
            for (ILCameraClientListener l : mClientListenerSet) {
                l.onVideoStopChannel();
            }
        });
    }

    public abstract void _doConnect();

    public abstract void _doDisConnect();

    /**
     * Same steps as stopAV: only in StatusStartedAV does it stop and pause the AV channel, set
     * status 101 and report audio and video stopped.
     */
    protected void pauseAV() {
        if (clientStatus == StatusStartedAV) {
            doStopChannel(Channel.AV);
            doReceivedPause(Channel.AV);
            clientStatus = 101;
            notifyAudioStopped();
            notifyVideoStopped();
        }
    }

    /**
     * Clears queued work, quits the looper and nulls both fields, so later public commands are
     * dropped until initClient builds a new thread.
     */
    protected synchronized void releaseP2PThread() {
        if (mP2PHandlerThread != null) {
            clearP2PMessages();
            mP2PHandlerThread.quit();
            mP2PHandlerThread = null;
        }
        if (mP2PHandler != null) {
            mP2PHandler.removeCallbacksAndMessages(null);
            mP2PHandler = null;
        }
    }

    /**
     * Unlike startAV, it stops the AV channel before starting it again. The status becomes
     * StatusStartedAV before doReceivedResume, so isStartedAV is already true while the resume
     * runs. Progress 99 is sent even when AV was already started.
     */
    protected void resumeAV() {
        connectInner();
        if (clientStatus != StatusStartedAV) {
            //已连接， 50%
            notifyProgress(50);
            doStopChannel(Channel.AV);
            clientStatus = StatusStartedAV;
            doStartChannel(Channel.AV);

            //音视频通道已开启， 60%
            notifyProgress(60);
            doReceivedResume(Channel.AV);

            notifyVideoStarted();
            notifyAudioStarted();
        }
        //99%
        notifyProgress(99);
    }

    /**
     * Example: when AV is not started, connectInner connects and sends event 200, then progress
     * 50, channel start, status StatusStartedAV, progress 60, resume, video and audio started
     * events, then 99. If AV is already started, only connectInner's event and 99 follow.
     */
    protected void startAV() {
        connectInner();
        if (clientStatus != StatusStartedAV) {
            //已连接， 50%
            notifyProgress(50);
            doStartChannel(Channel.AV);
            clientStatus = StatusStartedAV;

            //音视频通道已开启， 60%
            notifyProgress(60);
            doReceivedResume(Channel.AV);

            notifyVideoStarted();
            notifyAudioStarted();
        }
        //99%
        notifyProgress(99);
    }
}
