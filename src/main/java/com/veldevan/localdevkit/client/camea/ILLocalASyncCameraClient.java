/*
 * Wraps a native local camera link as one shared client that connects, starts and stops an
 * audio/video stream and sends events and media on to registered listeners. connect registers this
 * object for receive, server-state and media callbacks. It then either replays the stream at once
 * when already connected, or runs the native connect on a pool thread while posting progress
 * steps. onConnected marks the link connected and calls startPlay, which sends the stream-start
 * request only while playState is AV_STATE_START, so start or resume must set that state first.
 * Stream control goes out as JSON through sendCommIOMessage, which refuses to send while not
 * connected.
 */
package com.veldevan.localdevkit.client.camea;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.localdevkit.client.ILCommClient;
import com.veldevan.localdevkit.client.ILImiClient;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.ILClientInfo;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILMediaInfo;
import com.veldevan.localdevkit.client.bean.ILPwdKey;
import com.veldevan.localdevkit.client.bean.ILResponse;
import com.veldevan.localdevkit.client.camea.bean.ILAVFrame;
import com.veldevan.localdevkit.client.camea.bean.ILAVMode;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;
import com.fentaria.loglib.Ilog;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ILLocalASyncCameraClient implements ILImiClient, ILJniLocalCamera.IServerStateCallback, ILJniLocalCamera.IReceiveListener {

    public static final String TAG = ILLocalASyncCameraClient.class.getSimpleName();
    public final static int AV_STATE_IDLE = 0x00000000;
    public final static int AV_STATE_PAUSE = 1002;
    public final static int AV_STATE_START = 1001;
    public final static int AV_STATE_STOP = -1001;

    /**
     * Only 101 counts as connected in isConnected; both disConnected and onDisConnected put it
     * back to the starting value 100.
     */
    protected volatile int connectionState = 100;
    /**
     * Requested play state: start sets AV_STATE_START, pause sets AV_STATE_PAUSE and stop sets
     * AV_STATE_STOP, and startPlay proceeds only on AV_STATE_START.
     */
    protected volatile int playState = AV_STATE_IDLE;

    private final boolean isBigOrder = false; //数据大小端 不同的设备 可能不同

    public static final int PROGRESS_TYPE = 0x64;
    private int mVideoBlockTimes = 0;
    private volatile int mSessionId = -1;

    /**
     * A copy-on-write set that is iterated on the main thread and on the media callback thread, while
     * add and remove run on the caller's thread.
     */
    private final Set<ILCameraClientListener> mClientListenerSet = new CopyOnWriteArraySet<>();
    protected volatile ILPwdKey pwdKey;
    private volatile boolean audioServer;
    private volatile boolean avReceived;


    private volatile boolean isTalking;        // 是否在对讲标识

    /**
     * Stream mode supplied through putBundle; while it is null startAVChannel sends nothing and
     * stopAVChannel only clears avReceived.
     */
    private ILAVMode mAVMode;
    /**
     * Created on the first video frame, after which the same instance is passed to listeners for
     * every later frame.
     */
    private ILAVFrame mVideoFrame;

    private ILAVFrame mAudioFrame;

    protected ILClientInfo clientInfo = new ILClientInfo();

    /**
     * Shared buffer handed to ILLocalAVAPIs.sendMediaMsg together with the caller's data on every
     * audio send.
     */
    byte[] audioBuffer = new byte[256];

    /**
     * One Bundle reused for every progress post; the value is written inside each posted runnable,
     * just before the listeners are called.
     */
    private final Bundle progressBundle = new Bundle();

    /**
     * Progress, event and channel start/stop notices are posted through this handler, so they
     * reach listeners on the main thread in the order they were posted.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Empty Bundle passed with every client event; nothing in this class puts values into it.
     */
    private final Bundle bundleEvent = new Bundle();

    private ILLocalASyncCameraClient() {
    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and class
     * initialisation makes that creation happen once.
     */
    public static class SingletonHolder {
        public static final ILLocalASyncCameraClient instance = new ILLocalASyncCameraClient();

    }

    public static ILLocalASyncCameraClient getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void initClient() {

    }

    @Override
    public void onReceiveMessage(ILClientMessage clientMessage) {
        Log.d(TAG, "onReceiveMessage: " + clientMessage.toString());

    }

    /**
     * The raw code is forwarded to listeners on the main thread even when it matches none of the
     * logged cases.
     */
    @Override
    public void onEvent(int event) {
        Log.d(TAG, "onEvent code : " + event);

        switch (event) {
            case ILJniLocalCamera.CLI_CAM_EVT_CONNECTED:
                Log.d(TAG, "客户端已登录\n");
                break;
            case ILJniLocalCamera.CLI_CAM_EVT_LOGINING:
                Log.d(TAG, "客户端登录中\n");
                break;
            case ILJniLocalCamera.CLI_CAM_EVT_LOGIN_FAILED:
                Log.d(TAG, "客户端登录失败\n");
                break;
            case ILJniLocalCamera.CLI_CAM_EVT_CONNECTING:
                Log.d(TAG, "客户端正在连接\n");
                break;
            case ILJniLocalCamera.CLI_CAM_EVT_DISCONNECTED:
                Log.d(TAG, "客户端已断开\n");
                break;
            case ILJniLocalCamera.CLI_CAM_EVT_CLOSED:
                Log.d(TAG, "客户端已停止\n");
                break;
            default:
                break;
        }
        dispatchClientEvent(event);
    }

    @Override
    public void onConnected() {
        // Set before startPlay because startAVChannel checks isConnected and would otherwise call
        // reconnect instead of sending the start request.
        connectionState = 101;
        startPlay();
    }

    @Override
    public void onDisConnected(Exception e) {
        Log.d(TAG, "onDisConnected: " + e);
        connectionState = 100;

        // After this, no events or received messages reach this object until connect registers it
        // again; the media listener set in connect is not removed here.
        ILJniLocalCamera.getInstance().unRegisterReceiveListener(this);
        ILJniLocalCamera.getInstance().unRegisterOnServerStateCallback(this);
    }

    @Override
    public void unInitClient(long timeMillis) {
        // Removes the server-state and receive registrations made in connect.
        ILJniLocalCamera.getInstance().unRegisterOnServerStateCallback(this);
        ILJniLocalCamera.getInstance().unRegisterReceiveListener(this);
    }

    @Override
    public void connect(ILPwdKey pwdKey) {
        Ilog.i(TAG, "connect: " + pwdKey + " ClientStatus : " + connectionState);
        boolean alreadyConnect = ILLocalAVAPIs.isAlreadyConnect();
        Log.d(TAG, "ILLocalASyncCameraClient: isAlreadyConnect : " + alreadyConnect);
        // When the native layer already reports a link, the state jumps to 101 so the branch below
        // can replay without reconnecting.
        if (alreadyConnect) {
            connectionState = 101;

        }
        // Callbacks are hooked up before any connection attempt, so events from a link that comes
        // up are delivered to this object.
        ILJniLocalCamera.getInstance().setOnClientMediaListener(ILLocalASyncCameraClient.this::handleClientMediaInfo);
        ILJniLocalCamera.getInstance().registerOnReceiveListener(this);
        ILJniLocalCamera.getInstance().registerOnServerStateCallback(this);
        /**
         * 已连接状态，直接开始拉流
         */
        if (isConnected() && !sessionInvalid()) {

            // The stream is replayed only when start or resume asked for it; a plain connect after
            // pause leaves playback off.
            if (playState == AV_STATE_START) {
                startPlay();
            }
        } else {
            // The native connect runs on a pool thread so the caller is not blocked; progress goes
            // 5, 10, 20, 30, 40, 50 here, and startPlay later continues 50, 60, 99.
            ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
                dispatchProgress(5);
                ILLocalAVAPIs.connect("192.168.14.1", "11111111");
                dispatchProgress(10);
                dispatchProgress(20);

                dispatchProgress(30);
                dispatchProgress(40);

                getPassWord();

                dispatchProgress(50);

            });
        }

    }

    /**
     * Returns an empty string when no key has been set through putBundle or reconnect.
     */
    private String getPassWord() {
        if (null == pwdKey) {
            return "";
        }
        return pwdKey.mPwd;
    }

    /**
     * The AV start request goes out first, then avReceived is set, then video and audio start
     * notices are posted, and progress ends at 99.
     */
    private void startPlay() {
        if (playState != AV_STATE_START) {
            return;
        }
        dispatchProgress(50);
        ILCommClient.Channel avChannel = ILCommClient.Channel.AV;
        doStartChannel(avChannel);
        dispatchProgress(60);
        doReceivedResume(avChannel);

        dispatchVideoStarted();
        dispatchAudioStarted();
        dispatchProgress(99);
    }

    @Override
    public void addClientListener(ILCameraClientListener listener) {
        mClientListenerSet.add(listener);
    }

    @Override
    public void removeClientListener(ILCameraClientListener listener) {
        mClientListenerSet.remove(listener);
    }


    @Override
    public void disConnected() {
        Log.d(TAG, "_doDisConnect: ");
        // The stop request is sent while connectionState is still 101, since sendCommIOMessage
        // refuses to send once isConnected is false.
        doStopChannel(ILCommClient.Channel.AV);
        stopAudioServer();

        connectionState = 100;
    }

    @Override
    public void putBundle(Bundle bundle) {
        // Only keys that are present are replaced, so a bundle holding just the pwd key keeps the
        // earlier AV mode.
        if (bundle.containsKey("bundle_key_pwd")) {
            pwdKey = (ILPwdKey) bundle.getSerializable("bundle_key_pwd");
        }
        if (bundle.containsKey("bundle_key_av_mode")) {
            mAVMode = (ILAVMode) bundle.getSerializable("bundle_key_av_mode");
        }


    }

    @Override
    public void pause() {

        // Does nothing unless playback is started; otherwise the stop request is sent before
        // listeners get the audio and video stopped notices.
        if (playState == AV_STATE_START) {
            ILCommClient.Channel avChannel = ILCommClient.Channel.AV;
            doStopChannel(avChannel);
            doReceivedPause(avChannel);
            // In AV_STATE_PAUSE a later connect will not replay the stream until start or resume
            // sets AV_STATE_START again.
            playState = AV_STATE_PAUSE;
            dispatchAudioStopped();
            dispatchVideoStopped();
        }
    }

    protected void dispatchProgress(int i) {
        Log.d(TAG, "onProgress: " + i);
        mMainHandler.post(() -> {
            for (ILCameraClientListener clientListener : mClientListenerSet) {

                // With posts 10 and 20 queued back to back, each runnable writes its own value
                // just before calling listeners, so listeners see 10 and then 20.
                progressBundle.putInt("progress", i);
                if (clientListener != null) {

                    clientListener.onClientEvent(PROGRESS_TYPE, progressBundle);
                }
            }
        });
    }

    protected void dispatchClientEvent(int eventId) {
        mMainHandler.post(() -> {
            for (ILCameraClientListener clientListener : mClientListenerSet) {
                if (clientListener != null) {
                    clientListener.onClientEvent(eventId, bundleEvent);

                }
            }

        });
    }

    protected void dispatchVideoStarted() {
        mMainHandler.post(() -> {
            for (ILCameraClientListener clientListener : mClientListenerSet) {
                clientListener.onVideoStartedChannel();
            }
        });

    }

    protected void dispatchVideoStopped() {
        mMainHandler.post(() -> {
            for (ILCameraClientListener clientListener : mClientListenerSet) {
                clientListener.onVideoStopChannel();
            }
        });

    }

    protected void dispatchAudioStarted() {
        mMainHandler.post(() -> {
            for (ILCameraClientListener clientListener : mClientListenerSet) {
                clientListener.onAudioStartedChannel();
            }
        });
    }

    protected void dispatchAudioStopped() {
        mMainHandler.post(() -> {
            for (ILCameraClientListener clientListener : mClientListenerSet) {
                clientListener.onAudioStopChannel();
            }
        });

    }

    @Override
    public void resume() {
        // Same path as start, so resuming after pause sets AV_STATE_START again and then connects
        // or replays.
        start();
    }

    @Override
    public void start() {
        // The play state is set before connect so that startPlay, reached directly from connect or
        // later from onConnected, sends the start request.
        if (playState != AV_STATE_START) {
            playState = AV_STATE_START;
        }
        connect(pwdKey);
    }

    @Override
    public void stop() {
        // Same steps as pause but leaves AV_STATE_STOP; from either state only start or resume
        // brings playback back.
        if (playState == AV_STATE_START) {
            ILCommClient.Channel avChannel = ILCommClient.Channel.AV;
            doStopChannel(avChannel);
            doReceivedPause(avChannel);
            playState = AV_STATE_STOP;
            dispatchAudioStopped();
            dispatchVideoStopped();
        }
    }

    @Override
    public int getState() {
        return connectionState;
    }

    @Override
    public void reconnect(ILPwdKey pwdKey) {
        this.pwdKey = pwdKey;
        connect(pwdKey);
    }

    /**
     * Always returns false after logging, so the already-connected branch in connect depends only
     * on isConnected.
     */
    @Override
    public boolean sessionInvalid() {
        Log.d(TAG, "sessionInvalid "
                + " --- >  ret  --> mSessionId ：" + mSessionId);
        return false;
    }

    /**
     * Resets the sleep state on the shared ILClientInfo at each read and returns the same instance
     * to every caller.
     */
    @Override
    public ILClientInfo getClientInfo() {
        clientInfo.resetSleepState();
        return clientInfo;
    }


    @Override
    public boolean isConnected() {
        boolean isConnected = false;
        if (connectionState == 101) {
            isConnected = true;
        }
        return isConnected;
    }

    @Override
    public void sendCommandMessage(ILCommClient.Channel channelType, ILClientMessage clientMessage) {
        // When not connected, the response callback receives -1 and nothing is sent.
        if (!isConnected()) {
            Log.e(TAG, "sendCommIOMessage not Connected resp: " + clientMessage.resp);
            ILResponse resp = clientMessage.resp;
            if(resp!=null){
                resp.onResult(-1);
            }
            return;
        }
        byte[] data = clientMessage.data;
        // With null data nothing is sent and resp is never called; the message goes out as text
        // whatever channelType is.
        if (data != null) {
            // Decodes with the platform default charset, which on Android is UTF-8, matching the
            // UTF-8 bytes built in startAVChannel and stopAVChannel.
            String key = new String(data);

            Log.d(TAG, "sendCommIOMessage: data " + key);
            ILJniLocalCamera.getInstance().sendMsg(key, clientMessage.resp);
        }

    }

    @Override
    public int sendCommIOMessage(int commandId, byte[] data) {

        ILClientMessage clientMessage = new ILClientMessage(commandId, data, null);
        // Null data is replaced by a four-byte zeroed array; the method returns 0 whether or not
        // the message was actually sent.
        if (clientMessage.data == null) {
            clientMessage.data = new byte[4];
        }
        sendCommandMessage(ILCommClient.Channel.IOCtrl, clientMessage);
        return 0;
    }

    @Override
    public void doReceivedPause(ILCommClient.Channel channelType) {
        Log.d(TAG, "doReceivedPause: " + channelType);

        // Only AV clears avReceived, but the audio server flag is cleared for every channel type.
        switch (channelType) {
            case AV:
                avReceived = false;
                break;
            default:
                break;
        }
        stopAudioServer();

    }

    @Override
    public void doReceivedResume(ILCommClient.Channel channelType) {
        Log.d(TAG, "doReceivedResume: " + channelType);

        // Only AV changes state here; the other channel types are accepted and ignored.
        switch (channelType) {
            case AV:
                avReceived = true;
                break;

            case IOCtrl:
                break;
            case ADATA:
                break;
            case AUDIO_SERVER:
            default:
                break;
        }

    }

    @Override
    public void doSendAData(ILCommClient.SendData sendData, byte[] data, int sequence) {
        doSendAudioData(data, sequence);
    }

    private void doSendAudioData(byte[] data, int sequence) {
        // Null or empty audio chunks are dropped before they reach the native send.
        if (data == null || data.length == 0) {
            return;
        }
        startAudioChannel(data, sequence);
    }

    private void startAudioChannel(byte[] data, int sequence) {
        ILLocalAVAPIs.sendMediaMsg(1, audioBuffer, data);
    }

    @Override
    public void doStartChannel(ILCommClient.Channel channelType) {
        Log.d(TAG, "doStartChannel: " + channelType);

        // Only AV does any work; the other channel types are accepted and ignored.
        switch (channelType) {

            case IOCtrl:
                break;
            case ADATA:
                break;
            case AUDIO_SERVER:
                break;
            case AV:
                startAVChannel();
                break;
        }
    }

    private void startAVChannel() {
        // The counter is reset before any check. When not connected, reconnect runs connect again,
        // and onConnected then reaches startPlay, which comes back here.
        mVideoBlockTimes = 0;
        if (!isConnected()) {
            reconnect(pwdKey);
            return;
        }

        try {
            // The exception is caught and printed, and without a mode no start request is sent.
            if (mAVMode == null) {
                throw new IllegalAccessException(" please call putBundle();");
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }
        Log.d(TAG, "startVideoChannel: " + mAVMode.toString());

        // The start request is the mode's own JSON, sent as UTF-8 with command id 0 and subject to
        // the connection check in sendCommandMessage.
        sendCommIOMessage(0, mAVMode.getDataJson().getBytes(StandardCharsets.UTF_8));
    }


    @Override
    public void doStopChannel(ILCommClient.Channel channelType) {
        // AUDIO_SERVER ends the talk session through ILLocalAVAPIs.stopTalk, AV sends a stop
        // request, and the other types do nothing.
        switch (channelType) {
            case IOCtrl:
                break;
            case ADATA:
                break;
            case AUDIO_SERVER:
                stopAudioChannel();
                break;
            case AV:
                stopAVChannel();
                break;
        }

    }

    private void stopAVChannel() {
        // Without an mAVMode set through putBundle no stream was started, so nothing is sent.
        if (mAVMode == null) {
            avReceived = false;
            return;
        }
        Log.d(TAG, "stopVideoChannel: AvType " + mAVMode.getAvType());
        avReceived = false;
        String json;

        // 902 is the playback mode
        if (mAVMode.getAvType() == 902) {
            json = ILLocalAVAPIs.createStopPlayBackJson().toString();
        } else {
            json = ILLocalAVAPIs.createStopPlayJson().toString();
        }
        // Goes through sendCommIOMessage, so when the link is already down this stop request is
        // not sent.
        sendCommIOMessage(0, json.getBytes(StandardCharsets.UTF_8));
    }

    private void stopAudioChannel() {
        Log.d(TAG, "stopAudioChannel: ");
        ILLocalAVAPIs.stopTalk();

    }

    /**
     * Only clears the flag; no native call is made.
     */
    private void stopAudioServer() {
        Log.d(TAG, "stopAudioServer:   ");
        audioServer = false;
    }


    /**
     * Called with each frame from the native media listener set in connect; a frame whose type is
     * neither 0 nor 1 is dropped.
     */
    private void handleClientMediaInfo(ILMediaInfo clientMediaInfo) {
        // frame type 1 is audio, 0 is video
        if (1 == clientMediaInfo.getFrameType()) {
            handleClientAudioInfo(clientMediaInfo);
        } else if (clientMediaInfo.getFrameType() == 0) {
            handleClientVideoInfo(clientMediaInfo);
        }
    }


    private void handleClientVideoInfo(ILMediaInfo clientMediaInfo) {

        byte[] frameInfo = clientMediaInfo.getFrameInfo();
        int frameSize = clientMediaInfo.getDataLen();
        byte[] data = clientMediaInfo.getData();
        if (mVideoFrame == null) {
            mVideoFrame = new ILAVFrame();
        }

        // The frame is handed to listeners synchronously, on the thread that delivered it.
        mVideoFrame.setAVFrame((byte) 0, frameInfo, data, frameSize, false, false);
        dispatchVideoData(mVideoFrame);
    }

    private void handleClientAudioInfo(ILMediaInfo clientMediaInfo) {

        byte[] frameInfo = clientMediaInfo.getFrameInfo();
        int frameSize = clientMediaInfo.getDataLen();
        byte[] data = clientMediaInfo.getData();
        if (mAudioFrame == null) {
            mAudioFrame = new ILAVFrame();
        }
        // mAudioFrame supplies only the codec type and timestamp; listeners get the raw data array
        // from the media info.
        mAudioFrame.setAVFrame((byte) 0, frameInfo, data, frameSize, false, true);
        dispatchAudioData(mAudioFrame.codecType, mAudioFrame.getTimeStamp(), clientMediaInfo.getData());
    }

    /**
     * Unlike the other dispatchers this one is not posted to the main handler, so listener code
     * runs on the media callback thread.
     */
    protected void dispatchAudioData(int codecType, long timeStamp, byte[] data) {

        for (ILCameraClientListener listener : mClientListenerSet) {
            if (listener != null)
                listener.onReceivedAudioData(data, timeStamp, codecType);
        }
    }

    protected void dispatchVideoData(ILAVFrame ilavFrame) {
        for (ILCameraClientListener listener : mClientListenerSet) {
            if (listener != null)
                listener.onReceivedVideoData(ilavFrame);
        }
    }

    /**
     * Sends the AV start request with the current mode without changing playState; when not
     * connected it reconnects instead.
     */
    @Override
    public void notifyBundle() {
        doStartChannel(ILCommClient.Channel.AV);
    }
}
