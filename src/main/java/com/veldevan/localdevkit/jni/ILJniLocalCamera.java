/*
 * Wraps a native camera client library behind one shared instance, whose native handle is passed
 * to every native call. Sends, media sends, disconnect and release are queued in order on one
 * worker thread. Commands sent with a callback are stored by their "id" until the native side
 * returns a reply with that id. Replies are parsed on the main thread, where the stored callback
 * fires, a device token request is answered and the raw bytes go to receive listeners. Native
 * connection events set the connected flags and reach the state callbacks, and media frames go to
 * one media listener.
 */
package com.veldevan.localdevkit.jni;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.BaseTcpAck;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILMediaInfo;
import com.veldevan.localdevkit.client.bean.ILResponse;
import com.veldevan.localdevkit.client.utils.ILLocalCameraUtils;
import com.fentaria.loglib.Ilog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public class ILJniLocalCamera {

    public static final String DEFAULT_DEVICE_IP = "192.168.14.1";
    /**
     * Sent as the "token" field when doSendInitDevData answers a token request from the device.
     */
    public static final String DEFAULT_DEVICE_TOKEN = "222222";
    public static final String DEFAULT_SDK_DEVICE_TOKEN = "11111111";
    private static final String TAG = "ILJniLocalCamera";


    private static volatile ILJniLocalCamera mInstance;
    /**
     * Command id to the callback awaiting its reply; sendMsg(String, ILResponse) adds entries, a
     * reply with a matching id removes its entry, and disConnect and release clear it without
     * calling the remaining callbacks.
     */
    private final SparseArray<ILResponse> mCmdArray = new SparseArray<>();

    /**
     * Event codes received by onJniServerEvent: only CONNECTED and DISCONNECTED change the flags
     * below, and every other code, such as LOGIN_FAILED = 11, is only forwarded through onEvent.
     */
    public static final int CLI_CAM_EVT_CLOSED = 0;        ///< 断开
    public static final int CLI_CAM_EVT_CONNECTING = 1;	///< 连接建立中
    public static final int CLI_CAM_EVT_LOGINING = 2;        ///< 连接建立完毕，登录中
    public static final int CLI_CAM_EVT_CONNECTED = 3;        ///< 已登录
    public static final int CLI_CAM_EVT_DISCONNECTED = 4;        ///< 断开
    public static final int CLI_CAM_EVT_LOGIN_FAILED = 11;       ///< 登录失败

    /**
     * Set true only by a CONNECTED event; cleared by a DISCONNECTED event, disConnect and release.
     */
    private volatile boolean isConnect;
    /**
     * Set true by clientConnect and cleared by a CONNECTED or DISCONNECTED event, disConnect or
     * release.
     */
    private volatile boolean isConnecting;

    /**
     * One object is reused for every frame, so a listener that keeps the reference sees it
     * overwritten by the next frame.
     */
    private ILMediaInfo mediaInfo;

    private IClientMediaListener clientMediaListener;

    /**
     * Native handle from native_create; being final, it ties this object to a single native
     * instance for its whole life.
     */
    private final long self;

    private List<IReceiveListener> onReceiveListenerList;
    private List<IServerStateCallback> mServerStateCallbackList;

    /**
     * Single worker thread; anything posted to threadHandler runs in posting order, so a
     * disconnect or release runs after sends queued before it.
     */
    HandlerThread p2pThread;
    Handler threadHandler;

    /**
     * Creates the native instance first, so self is valid before any work can be posted to the
     * worker thread.
     */
    private ILJniLocalCamera() {
        self = native_create();
        initialP2PThread();
    }

    /**
     * Runs on whatever thread called onJniServerEvent, not on the worker or main thread; null
     * entries are skipped.
     */
    private void doNotifyConnected()
    {
        if (mServerStateCallbackList != null && mServerStateCallbackList.size() > 0)
        {
            for (IServerStateCallback listener : mServerStateCallbackList)
            {
                if (listener != null)
                {
                    listener.onConnected();

                    Log.d(TAG, "doNotify: doNotifyConnected " + listener);
                }
            }
        }
    }

    /**
     * e is null for a DISCONNECTED event, an ILException holding the native return code after
     * disConnect, and an IOException after release.
     */
    private void doNotifyDisConnected(@Nullable Exception e)
    {
        if (mServerStateCallbackList != null && mServerStateCallbackList.size() > 0)
        {
            for (IServerStateCallback listener : mServerStateCallbackList)
            {
                if (listener != null)
                {
                    listener.onDisConnected(e);

                    Log.d(TAG, "doNotify: doNotifyConnected listener: "+ listener + " ,exception: " + e);
                }
            }
        }
    }

    /**
     * Receives every event code other than CONNECTED and DISCONNECTED, for example CONNECTING = 1
     * or LOGIN_FAILED = 11.
     */
    private void doNotifyEvent(int event)
    {
        if (mServerStateCallbackList != null && mServerStateCallbackList.size() > 0)
        {
            for (IServerStateCallback listener : mServerStateCallbackList)
            {
                if (listener != null)
                {
                    Log.d(TAG, "doNotify: doNotifyEvent listener: "+ listener + " ,code: " + event);

                    listener.onEvent(event);
                }
            }
        }
    }

    /**
     * Only one media listener exists; when none is set, frames are dropped.
     */
    private void doNotifyReceiveClientMedia(ILMediaInfo info)
    {
        if (clientMediaListener != null)
        {
            clientMediaListener.onClientMedia(info);
        }
    }

    private void doOnReceiveMessage(@Nullable ILClientMessage message)
    {
        if (onReceiveListenerList != null && onReceiveListenerList.size() > 0)
        {
            for (IReceiveListener listener : onReceiveListenerList)
            {
                if (listener != null)
                {
                    listener.onReceiveMessage(message);

                    Log.d(TAG, "onReceiveMessage listener: "+ listener + " ,message: " + message);
                }
            }
        }
    }

    private void doSendInitDevData(BaseTcpAck baseResp) {
        int baseRespCmd = baseResp.getCmd();
        // 262: token request from the device
        if (baseRespCmd != 262) {
            return;
        }
        // The answer reuses the request's id so the device can pair it with its request, and
        // carries the current UTC time in seconds: for example 5,250 ms since the epoch becomes 5.
        int id = baseResp.getId();

        String tmz = TimeZone.getDefault().getID();
        long utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime().getTime();


        JSONObject dataJson = new JSONObject();
        dataJson.put("time", utc / 1000);
        dataJson.put("token", DEFAULT_DEVICE_TOKEN);
        dataJson.put("timeZone", tmz);


        // 263: token answer
        JSON packCommandDataJson = ILLocalCameraUtils.createPackRespDataJson(id, 263, dataJson);
        Log.i(TAG, "doSendInitDevData: packCommandDataJson.toString() " + packCommandDataJson.toString());
        // The answer goes through the same queued send path; its callback only logs the outcome.
        sendMsg(packCommandDataJson.toString(), new ILResponse() {
            @Override
            public void onResponse(int code, byte[] bytes) {
                if (bytes == null) {
                    return;
                }
                Log.i(TAG, "WIFI_DIRECT_CMD_TOKEN_RESP: onResponse() data" + new String(bytes));
            }

            @Override
            public void onResult(int error) {
                Log.i(TAG, "WIFI_DIRECT_CMD_TOKEN_RESP: onResult error: " + error);
            }
        });
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the locked second check stops two threads from each creating one.
     */
    public static ILJniLocalCamera getInstance() {
        if (null == mInstance) {
            synchronized (ILJniLocalCamera.class) {
                if (null == mInstance) {
                    mInstance = new ILJniLocalCamera();
                }
            }
        }
        return mInstance;
    }

    static {
        // Runs on first use of the class, so the native methods are bound before the constructor
        // calls native_create.
        System.loadLibrary("camera_sdk");
    }

    /**
     * Safe to call more than once: the thread is started only if absent and the handler is built
     * only once.
     */
    private synchronized void initialP2PThread()
    {
        if (p2pThread == null) {
            p2pThread = new HandlerThread("LocalClient_");
            p2pThread.start();
        }
        if (threadHandler != null)
        {
            return;
        }
        threadHandler = new Handler(p2pThread.getLooper());
    }

    /**
     * Returns 0 without touching the native side when already connected. Otherwise it marks
     * connecting and calls the native connect on the caller's thread, returning its code
     * unchanged; negative codes are logged as failures, and the flags are left for
     * onJniServerEvent to settle.
     */
    public synchronized int clientConnect(String ipAddr, String devId, String passwd) {
        if (isAlreadyConnect()) {
            Log.d(TAG, " clientConnect 已经连接上了.");
            return 0;
        }
        isConnecting=true;
        String tag = TAG;
        Ilog.d(tag, "camera client start connect");
        int ret = connect(ipAddr, devId, passwd, self);
        Log.d(tag, "camera client connect： "+ ret);
        if (ret < 0) {
            Log.e(tag, "connect: fail  " + ret);
        }
        return ret;
    }

    /**
     * Queued on the worker thread. Listeners always get an ILException whose code is the native
     * result, where 0 means success, and then pending callbacks are dropped and both flags
     * cleared.
     */
    public synchronized void disConnect() {
        threadHandler.post(() -> {
            int ret = disConnect(self);
            if (ret == 0) {
                doNotifyDisConnected(new ILException(ret, "disConnect success !"));
            } else {
                doNotifyDisConnected(new ILException(ret, "disConnect failed !"));
            }
            mCmdArray.clear();
            isConnecting = false;
            isConnect = false;
        });
    }

    /**
     * True only when the connected flag is set and the connecting flag is clear.
     */
    public synchronized boolean isAlreadyConnect() {
        return isConnect() && !isConnecting();
    }

    public boolean isConnect() {
        return isConnect;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    private native int connect(String ipAddr, String devId, String passwd, long devPtr);

    /**
     * Runs on the calling thread with no hand-off; the shared mediaInfo is filled through chained
     * setters and passed straight to the media listener.
     */
    public void onJniClientMedia(final int opcode, final int type, final byte[] opcodeInfo, final int opcodeInfoLen,
                                 final byte[] data, final int dataLen) {

        if (mediaInfo == null)
        {
            mediaInfo = new ILMediaInfo();
        }
        mediaInfo.setFrameIndex(opcode).setFrameType(type).setFrameInfo(opcodeInfo).setInfoLen(opcodeInfoLen)
                .setData(data).setDataLen(dataLen);

        doNotifyReceiveClientMedia(mediaInfo);

    }

    /**
     * 必须以BaseTcpAck为规范
     */
    public void onJniClientMsgCallback(final byte[] bytes) {
        // A null payload is ignored before anything is logged or posted.
        if (bytes == null)
        {
            return;
        }
        Log.d(TAG, "sendMsg resp 收到服务消息 msg :" + new String(bytes));

        // Parsing and dispatch are posted to the main thread, so callbacks and receive listeners
        // always run there.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            BaseTcpAck baseResp = ILLocalAVAPIs.parseAckPackDataJson(bytes, 0);
            Ilog.d(TAG, "sendMsg resp 收到服务消息--------- msg :" + baseResp.toString());
            int id = baseResp.getId();
            // Reply id matches the "id" the request was stored under in sendMsg.
            ILResponse object = mCmdArray.get(id);
            if (object != null) {
                // On success onResponse gets the UTF-8 byte count and bytes of the data object, or
                // (0, null) if there is none; on failure onResult gets the state. The entry is
                // then removed, so each callback fires at most once.
                if (baseResp.isSuccess()) {
                    org.json.JSONObject resultDataJson = baseResp.getDataJson();
                    byte[] dataJson = null;
                    if (resultDataJson != null) {
                        dataJson = resultDataJson.toString().getBytes(StandardCharsets.UTF_8);
                    }
                    object.onResponse(dataJson != null ? dataJson.length : 0, dataJson);
                } else {
                    object.onResult(baseResp.getState());
                }
                mCmdArray.remove(id);
            }

            // Every parsed message is checked, matched to a callback or not; only command 262
            // triggers an answer.
            doSendInitDevData(baseResp);
            // Listeners get the raw bytes as received, not the parsed ack.
            ILClientMessage message = new ILClientMessage(1, bytes, null);

            doOnReceiveMessage(message);

        });

    }

    /**
     * server event
     *
     * @param event {@link ILJniLocalCamera#CLI_CAM_EVT_CLOSED}
     */
    public void onJniServerEvent(final int event) {
        Ilog.i(TAG, "sendMsg  收到服务端消息 event :" + event);

        // A CONNECTED event ends the connecting phase, so isAlreadyConnect becomes true before
        // listeners are told.
        if (event == CLI_CAM_EVT_CONNECTED) {

            isConnect = true;
            isConnecting = false;

            doNotifyConnected();

        } else if(event == CLI_CAM_EVT_DISCONNECTED){

            // Both flags are cleared, so a later clientConnect calls the native connect again.
            isConnect = false;
            isConnecting = false;

            doNotifyDisConnected(null);

        } else {

            doNotifyEvent(event);
        }
    }


    /**
     * Ignores null and any listener already present (compared by identity); the list is created on
     * first registration and keeps insertion order.
     */
    public void registerOnReceiveListener(IReceiveListener receiveListener)
    {
        if (receiveListener == null)
        {
            return;
        }

        if (onReceiveListenerList == null)
        {
            onReceiveListenerList = new LinkedList<>();
        }

        Iterator<IReceiveListener> receiveListenerIterator = onReceiveListenerList.iterator();

        while (receiveListenerIterator.hasNext())
        {
            IReceiveListener next = receiveListenerIterator.next();
            if (next == null)
            {
                continue;
            }

            if (next == receiveListener)
            {
                return;
            }

        }

        Log.d(TAG, "registerOnReceiveListener: listener " + receiveListener);
        onReceiveListenerList.add(receiveListener);
    }

    /**
     * Same rules as registerOnReceiveListener: null and duplicate callbacks are ignored, and the
     * list is created on first use.
     */
    public void registerOnServerStateCallback(IServerStateCallback serverStateCallback)
    {
        if (serverStateCallback == null)
        {
            return;
        }

        if (mServerStateCallbackList == null)
        {
            mServerStateCallbackList = new LinkedList<>();
        }

        Iterator<IServerStateCallback> serverStateCallbackIterable = mServerStateCallbackList.iterator();

        while (serverStateCallbackIterable.hasNext())
        {
            IServerStateCallback next = serverStateCallbackIterable.next();
            if (next == null)
            {
                continue;
            }

            if (next == serverStateCallback)
            {
                return;
            }

        }

        Log.d(TAG, "registerOnServerStateCallback: listener " + serverStateCallback);
        mServerStateCallbackList.add(serverStateCallback);
    }

    public synchronized void release() {
        // The singleton reference is dropped at once, so a getInstance right after this builds a
        // new object with a fresh native handle and worker thread instead of queuing behind the
        // release. The release itself is queued on this object's worker thread, after earlier
        // sends; listeners are told of the disconnect before the list is cleared.
        mInstance = null;
        threadHandler.post(() -> {
            if (onReceiveListenerList != null) {
                onReceiveListenerList.clear();
            }
            isConnect = false;
            isConnecting = false;

            // State callbacks learn of the release while still registered; receive listeners were
            // cleared just before.
            doNotifyDisConnected(new IOException());

            if (mServerStateCallbackList != null) {
                mServerStateCallbackList.clear();
            }

            // The native instance is freed only after listeners are told, and self is not used by
            // this object's queued work after this point.
            release(self);
            mCmdArray.clear();
            // The old worker thread is not stopped here.
        });
    }

    /**
     * Returns at once; the native send runs later on the worker thread, in order with other sends.
     */
    public void sendMediaMsg(int opcode, byte[] opcodeInfo, byte[] data) {
        threadHandler.post(() -> sendMedia(opcode, opcodeInfo, data, self));
    }

    /**
     * With a callback, the "id" field is read by optInt, so a missing id maps to 0. A reused id
     * logs an error and replaces the earlier callback. If the text is not valid JSON the callback
     * is not stored, but the message is still sent. Example: {"id":7} stores the callback under 7
     * until a reply with id 7 arrives.
     */
    public void sendMsg(final String msg, ILResponse response) {
        String tag = TAG;
        Log.i(tag, "req sendMsg: msg " + msg);
        if (response != null) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(msg);
                int id = json.optInt("id");
                ILResponse object = mCmdArray.get(id);
                if (object != null) {
                    Ilog.e(tag, "sendMsg: id 重复，考虑为id 重复bug  ");
                }
                mCmdArray.put(id, response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        sendMsg(msg);
    }

    /**
     * Replaces any earlier listener; passing null stops media delivery.
     */
    public void setOnClientMediaListener(IClientMediaListener clientMediaListener)
    {
        this.clientMediaListener = clientMediaListener;
    }

    /**
     * Removes the first registered callback that is the same object. If no list exists yet, an
     * empty one is created and nothing else happens.
     */
    public void unRegisterOnServerStateCallback(IServerStateCallback serverStateCallback)
    {
        if (serverStateCallback == null)
        {
            return;
        }

        if (mServerStateCallbackList == null)
        {
            mServerStateCallbackList = new LinkedList<>();
            return;
        }

        Iterator<IServerStateCallback> serverStateCallbackIterable = mServerStateCallbackList.iterator();

        while (serverStateCallbackIterable.hasNext())
        {
            IServerStateCallback next = serverStateCallbackIterable.next();
            if (next == null)
            {
                continue;
            }

            if (next == serverStateCallback)
            {
                // Returning right after the removal keeps the iterator from being used on the
                // changed list.
                mServerStateCallbackList.remove(next);
                return;
            }

        }
    }

    /**
     * Same rules as unRegisterOnServerStateCallback, applied to the receive listener list.
     */
    public void unRegisterReceiveListener(IReceiveListener receiveListener)
    {
        if (receiveListener == null)
        {
            return;
        }

        if (onReceiveListenerList == null)
        {
            onReceiveListenerList = new LinkedList<>();
            return;
        }

        Iterator<IReceiveListener> receiveListenerIterator = onReceiveListenerList.iterator();

        while (receiveListenerIterator.hasNext())
        {
            IReceiveListener next = receiveListenerIterator.next();
            if (next == null)
            {
                continue;
            }

            if (next == receiveListener)
            {
                onReceiveListenerList.remove(next);
                return;
            }

        }
    }

    /**
     * Fire-and-forget: no callback is stored, so a reply for this message reaches only the receive
     * listeners.
     */
    public void sendMsg(final String msg) {
        threadHandler.post(() -> send(msg, self));
    }


    /**
     * Every native method takes the self handle as its last argument to pick the native instance.
     */
    private native void sendMedia(int opcode, byte[] opcodeInfo, byte[] data, long devId);

    private native void send(String msg, long devId);

    private native int disConnect(long devId);

    private native void release(long devId);

    /**
     * The returned handle is stored in self by the constructor.
     */
    private native long native_create();

    /**
     * Called on the main thread with the raw bytes of each incoming message.
     */
    public interface IReceiveListener {
        void onReceiveMessage(ILClientMessage message);
    }

    /**
     * Called on the thread that delivers the native event, or on the worker thread for disConnect
     * and release.
     */
    public interface IServerStateCallback {
        /** 连接建立完同时*/
        void onConnected();

        void onDisConnected(Exception e);

        /** 服务连接事件*/
        void onEvent(int code);
    }

    /**
     * Called on the thread that delivers each frame; the ILMediaInfo passed in is reused for the
     * next frame.
     */
    public interface IClientMediaListener {
        void onClientMedia(ILMediaInfo mediaInfo);
    }

}
