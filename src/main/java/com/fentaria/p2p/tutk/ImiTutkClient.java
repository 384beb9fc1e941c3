/*
 * Connects to a camera over the Tutk IOTC, AV and RDT libraries and carries its traffic. connect
 * opens an IOTC session by UID, starts an AV client with the account from getAccount, then starts
 * the IOCtrl and RDT receive threads; the audio and video receive threads start on
 * doReceivedResume. Channel starts and stops are IOCtrl commands sent through sendCommIOMessage,
 * and talk audio goes out over an AV server that is started on a free session channel the first
 * time doSendAudioData runs. RDT requests are queued to one worker thread, which creates the RDT
 * channel on first use, writes each request as an 8-byte header plus body and reads the reply in
 * 2048-byte pieces, decrypting when the protocol version is "1.0". The worker threads share
 * mSessionId, mAVClientIndex, mAVServerIndex and mRDTIndex with the caller, and the AV receive
 * threads exit once mAVClientIndex is negative.
 */
package com.fentaria.p2p.tutk;

import android.os.Bundle;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.Log;

import com.fentaria.p2p.AVMode;
import com.fentaria.p2p.ClientInfo;
import com.fentaria.p2p.IP2PCommClient;
import com.fentaria.p2p.bean.IResponse;
import com.fentaria.p2p.bean.P2PMessage;
import com.fentaria.p2p.bean.PwdKey;
import com.fentaria.p2p.bean.RDTMessage;
import com.veldevan.localdevkit.client.camea.CameraException;
import com.fentaria.p2p.camera.ImiCameraClient;
import com.fentaria.p2p.decrypt.DecryptUtil;
import com.fentaria.p2p.tutk.utils.P2PUtils;
import com.fentaria.p2p.tutk.utils.log.SDKLog;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class ImiTutkClient extends ImiCameraClient {
    public static final String TAG = "ImiTutkClient";
    /**
     * Size of the frame header buffer the AV receive calls fill; the audio thread reads the codec
     * id at offset 0 and the timestamp at offset 12 from it.
     */
    private static final int FRAME_INFO_SIZE = 28;
    /**
     * If no video frame has arrived for more than 25 s, the video thread cleans the buffer, stops
     * and calls reconnect.
     */
    private static final int TIME_INTERVAL_25 = 25 * 1000;
    /**
     * Used both as the wait for the device to approve an RDT channel and as the stall length above
     * which logAVBlock counts one video block.
     */
    private static final int TIME_INTERVAL_3 = 3 * 1000;
    /**
     * Replies with this command id are gathered whole by ackSmallFile and decrypted in one call;
     * every other encrypted reply goes through ackRdtData in 160-byte blocks.
     */
    public static final int TYPE_GET_RECORD_MSG = 0x06;
    /**
     * Filled by IOTC_Session_Check in sessionInvalid, where only the return code is used.
     */
    protected St_SInfo sessionInfo = new St_SInfo();
    private AVMode mAVMode;
    /**
     * Read by isRdtEncrypt on the RDT and caller threads; only the value "1.0" turns on encrypted
     * RDT reads and encrypted talk audio.
     */
    private volatile String mProtocolVer;
    private AVIOCtrlReceiveThread mAVIOCtrlReceiveThread = null;
    private AudioReceiveThread mAudioReceiveThread = null;
    private VideoReceiveThread mVideoReceiveThread = null;
    private RDTReceiveThread mRDTReceiveThread = null;
    /**
     * Counted by logAVBlock and reset on each startVideoChannel.
     */
    private int mVideoBlockTimes = 0;
    /**
     * Suffix appended to each worker thread name, raised by one for every BaseThread built.
     */
    private int mThreadIndex = 1;
    /**
     * -1 while no AV client exists. The send paths and the receive threads test it before use, and
     * it is volatile because disconnect resets it while those threads run.
     */
    private volatile int mAVClientIndex = -1;
    /**
     * Index of the talk-audio AV server, -1 until startAudioServer succeeds and again after
     * stopAudioServer.
     */
    private volatile int mAVServerIndex = -1;
    /**
     * RDT channel index. It is -1 until createRDT runs on the RDT thread, and it is reset on abort
     * or timeout so that the next request builds a new channel.
     */
    private int mRDTIndex = -1;
    /**
     * Holds the connect result, which is either a valid session id or a negative error code.
     */
    private volatile int mSessionId = -1;
    /**
     * Raised by 20 for each talk-audio packet and passed into its frame info.
     */
    private int mNumber = 0;
    /**
     * The 8-byte nonce copied from the header of each encrypted RDT reply and used for every
     * decrypt call on that reply.
     */
    private byte[] mRDTNonce;
    /**
     * Bytes of an encrypted reply that did not fill a 160-byte block, held back and placed in
     * front of the next piece.
     */
    private byte[] mStageData;
    /**
     * Whole-record buffer for TYPE_GET_RECORD_MSG replies; mStartLen is the offset where the next
     * piece is written.
     */
    private byte[] mRecvSmallFile;
    private int mStartLen;
    /**
     * Byte-order flag passed to every Packet, AVFrame and frame-info helper; it starts false and
     * is not reassigned in this class.
     */
    private boolean isBigOrder = false;
    /**
     * Set only by putBundle, and cleared after one wake attempt and on disconnect.
     */
    private boolean mNeedWakeup = false;

    public ImiTutkClient() {
        P2PUtils.initial();
    }

    /**
     * Runs the connection steps in order while reporting progress from 5 to 60. It gets a free
     * IOTC session id, connects to mPwdKey.mUid on it in parallel mode, checks that a free channel
     * exists, and then starts the AV client. Each failing step throws CameraException with its
     * negative code, so the later steps never see an invalid index.
     */
    @Override
    protected void connect() throws CameraException {
        updateProgress(5);

        updateProgress(10);
        int nIOTCSessionID = IOTCAPIs.IOTC_Get_SessionID();
        if (nIOTCSessionID < 0) {
            throw new CameraException(nIOTCSessionID, P2PUtils.getError(nIOTCSessionID));
        }

        updateProgress(20);
        mSessionId = IOTCAPIs.IOTC_Connect_ByUID_Parallel(mPwdKey.mUid, nIOTCSessionID);
        Log.d(TAG, "_doConnect: mSessionId " + mSessionId + " " + "sessionId " + nIOTCSessionID);

        // The wake result is only logged; mSessionId keeps the connect result, so the check below
        // still decides whether connect fails.
        int ret = handleSessionIDRet(mSessionId);
        Log.d(TAG, "_doConnect: handleSessionIDRet ret " + ret);
        if (mSessionId < 0) {
            // Releases the reserved session id before throwing, because connecting on it failed.
            IOTCAPIs.IOTC_Session_Close(nIOTCSessionID);
            throw new CameraException(mSessionId, P2PUtils.getError(mSessionId));
        }

        updateProgress(30);
        int mSessionRecvChannelIndex = IOTCAPIs.IOTC_Session_Get_Free_Channel(mSessionId);
        Log.d(TAG, "_doConnect: mSessionRecvChannelIndex " + mSessionRecvChannelIndex);
        if (mSessionRecvChannelIndex < 0) {
            throw new CameraException(mSessionRecvChannelIndex,
                    P2PUtils.getError(mSessionRecvChannelIndex));
        }

        int[] pnResend = new int[1];
        int[] pnRemoteAvRegister = new int[1];
        updateProgress(40);

        String account = getAccount();

        String passWord = getPassWord();
        // Marks the state as 101 before the AV client starts; disconnect sets it back to 100.
        mConnectState = 101;
        // avClientStart2 gets 10 as its timeout argument and channel 0, and returns either the
        // client index or a negative error.
        mAVClientIndex = AVAPIs.avClientStart2(mSessionId, account, passWord, 10, pnResend,
                0, pnRemoteAvRegister);

        Log.d(TAG, "_doConnect: mAVClientIndex " + mAVClientIndex);
        if (mAVClientIndex < 0) {
            throw new CameraException(mAVClientIndex, P2PUtils.getError(mAVClientIndex));
        }

        // The receive threads start only after mAVClientIndex is valid, since the IOCtrl thread
        // exits at once on a negative index.
        updateProgress(50);
        //consumer
        startIOCtrlReceive();
        startRDTReceive();
        updateProgress(60);
    }

    /**
     * Returns -101 for a null or empty uid without calling the library; otherwise returns the
     * result of IOTC_WakeUp_WakeDevice.
     */
    public int wakeUPDevice(String dev_uid) {
        if (TextUtils.isEmpty(dev_uid)) {
            return -101;
        }
        return IOTCAPIs.IOTC_WakeUp_WakeDevice(dev_uid);
    }

    /**
     * Marks the client StatusSleep when the connect code says the device sleeps. The wake is sent
     * only when mNeedWakeup is set, and the flag is cleared first, so a device gets at most one
     * wake per putBundle. Returns the wake result in that case, and the passed code otherwise.
     */
    private int handleSessionIDRet(int mSessionId) {
        if (mSessionId == IOTCAPIs.IOTC_ER_DEVICE_IS_SLEEP) {
            setStatus(StatusSleep);
        }
        Log.d(TAG, " IOTC_WakeUp_WakeDevice  ->  mNeedWakeup " + mNeedWakeup + " mUid " + mPwdKey.mUid);
        if (mSessionId == IOTCAPIs.IOTC_ER_DEVICE_IS_SLEEP && mNeedWakeup) {
            mNeedWakeup = false;
            Log.d(TAG, " IOTC_WakeUp_WakeDevice  ->  mPwdKey.mUid " + mPwdKey.mUid);
            return IOTCAPIs.IOTC_WakeUp_WakeDevice(mPwdKey.mUid);
        }

        return mSessionId;
    }

    /**
     * Copies reqId, data and resp into an RDTMessage and queues it on the RDT thread, returning 0;
     * the real result reaches the caller only through resp. With no RDT thread the response gets
     * -1 at once.
     */
    @Override
    protected int sendRDTMessage(P2PMessage p2PMessage) {
        if (mRDTReceiveThread != null) {
            RDTMessage message = new RDTMessage(p2PMessage.reqId, p2PMessage.data, p2PMessage.resp);
            mRDTReceiveThread.enqueueMessage(message);
        } else {
            if (p2PMessage == null || p2PMessage.resp == null) {
                Log.e(TAG, "_sendRDTMessage: p2PMessage  null~ ");
                return -1;
            }
            p2PMessage.resp.onResult(-1);
        }
        return 0;
    }

    @Override
    protected int sendIOCtrlMessage(P2PMessage p2PMessage) {
        // Returns -1 until the AV client exists; otherwise returns avSendIOCtrl's result for the
        // whole data array.
        if (mAVClientIndex < 0) {
            return -1;
        }
        int ret = AVAPIs.avSendIOCtrl(mAVClientIndex, p2PMessage.reqId, p2PMessage.data,
                p2PMessage.data.length);
        return ret;
    }

    /**
     * The audio and video stop commands and the RDT thread's cleanup, which sends command 513, all
     * run before avClientStop resets mAVClientIndex. The IOTC connect attempt, the AV client and
     * the session are released last, in that order, because avClientExit still needs mSessionId.
     */
    @Override
    protected void disconnect() {
        Log.d(TAG, "_doDisConnect: ");
        doStopChannel(IP2PCommClient.Channel.AUDIO);
        doStopChannel(IP2PCommClient.Channel.VIDEO);
        stopAudioServer();
        stopRDTReceive();
        stopIOCtrlReceive();
        stopAudioReceive();
        stopVideoReceive();
        mConnectState = 100;
        if (mSessionId > 0) {
            IOTCAPIs.IOTC_Connect_Stop_BySID(mSessionId);
            SDKLog.e("Tutk", "_doDisConnect ");
        }
        if (mAVClientIndex >= 0) {
            AVAPIs.avClientStop(mAVClientIndex);
            AVAPIs.avClientExit(mSessionId, mAVClientIndex);
            mAVClientIndex = -1;
        }

        if (mSessionId >= 0) {
            IOTCAPIs.IOTC_Session_Close(mSessionId);
        }
        // Cleared so that a later connect does not wake the device unless putBundle sets the flag
        // again.
        mNeedWakeup = false;
    }

    /**
     * receivedEvent is not used; offSet is passed on as the packet length l.
     */
    @Override
    public void doSendAData(IP2PCommClient.SendData receivedEvent, byte[] audioBuffer,
                            int offSet) {
        doSendAudioData(audioBuffer, offSet);
    }

    /**
     * Stops only the receive thread of the channel. AUDIO_SERVER has no thread and is ignored
     * here.
     */
    @Override
    public void doReceivedPause(IP2PCommClient.Channel channel) {
        Log.d(TAG, "doReceivedPause: " + channel);
        switch (channel) {
            case AUDIO:
                stopAudioReceive();
                break;
            case VIDEO:
                stopVideoReceive();
                break;
            case RDT:
                stopRDTReceive();
                break;
            case IOCtrl:
                stopIOCtrlReceive();
                break;
        }
    }

    /**
     * Each start method first stops any running thread of that kind, so a resume always runs one
     * fresh thread.
     */
    @Override
    public void doReceivedResume(IP2PCommClient.Channel channel) {
        Log.d(TAG, "doReceivedResume: " + channel);
        switch (channel) {
            case AUDIO:
                startAudioReceive();
                break;
            case VIDEO:
                startVideoReceive();
                break;
            case RDT:
                startRDTReceive();
                break;
            case IOCtrl:
                startIOCtrlReceive();
                break;
        }
    }

    /**
     * Does nothing when mListener is null, so channels cannot start before a listener is set.
     */
    @Override
    public void doStartChannel(IP2PCommClient.Channel channel) {
        if (mListener == null) {
            Log.e(TAG, "doStartChannel: " + channel);
            return;
        }
        Log.d(TAG, "doStartChannel: " + channel);
        switch (channel) {
            case AUDIO:
                startAudioChannel();
                break;
            case VIDEO:
                startVideoChannel();
                break;
            case RDT:
                startRDTChannel();
                break;
            case IOCtrl:
                startIOCtrlChannel();
                break;
            case AUDIO_SERVER:
                startAudioServer();
                break;
        }
    }

    /**
     * Stops and exits the server on the current session, then resets the index so that the next
     * audio send starts a new server.
     */
    private void stopAudioServer() {
        Log.d(TAG, "stopAudioServer: mAVServerIndex " + mAVServerIndex);
        if (mAVServerIndex >= 0) {
            Log.d(TAG, "stopAudioServer: start");
            AVAPIs.avServStop(mAVServerIndex);
            AVAPIs.avServExit(mSessionId, mAVServerIndex);
            mAVServerIndex = -1;
            Log.d(TAG, "stopAudioServer: end ");
        }
    }

    /**
     * Starts the talk-audio server only once. It takes a free session channel, tells the device
     * that channel through IOCtrl command 848, and starts an AV server on it only if that send
     * succeeds. If any step fails, the index stays -1 and the next send tries again.
     */
    private void startAudioServer() {
        if (mAVServerIndex < 0) {
            if (mAVServerIndex > 0) {
                return;
            }
            int sendDataChannel = IOTCAPIs.IOTC_Session_Get_Free_Channel(mSessionId);
            if (sendDataChannel < 0) {
                SDKLog.f("Tutk", "speak start no channle mSessionId = " + mSessionId +
                        " sendDataChannel " + sendDataChannel);
                return;
            }
            byte[] payLoad = new byte[8];
            // The channel number fills the first 4 bytes of the 8-byte payload, in isBigOrder
            // order; the last 4 bytes stay zero.
            byte[] channle = Packet.intToByteArray(sendDataChannel, isBigOrder);
            System.arraycopy(channle, 0, payLoad, 0, 4);
            int ret = sendCommIOMessage(848, payLoad);
            if (ret < 0) {
                SDKLog.f("Tutk", "speak start fail " + ret);
                return;
            }
            SDKLog.f("Tutk", "speak start " + (sendDataChannel));
            // The server is started with a null account and null password, 10 as its timeout
            // argument and the announced channel.
            mAVServerIndex = AVAPIs.avServStart(mSessionId, null, null, 10, 0,
                    sendDataChannel);
            SDKLog.f("Tutk", "avServStart  ->start mAVServerIndex = " + mAVServerIndex);

        }
    }

    /**
     * Sends the stop request or stops the server for the given channel; IOCtrl and RDT have no
     * stop request here.
     */
    @Override
    public void doStopChannel(IP2PCommClient.Channel channel) {
        switch (channel) {
            case AUDIO:
                stopAudioChannel();
                break;
            case VIDEO:
                stopVideoChannel();
                break;
            case RDT:
                stopRDTChannel();
                break;
            case IOCtrl:
                stopIOCtrlChannel();
                break;
            case AUDIO_SERVER:
                stopAudioServer();
                break;
        }
    }

    /**
     * Reads only the keys that are present, so a bundle without a key leaves the earlier value in
     * place. The password key must arrive before connect, which reads mPwdKey.
     */
    @Override
    public void putBundle(Bundle bundle) {
        if (bundle.containsKey("bundle_key_pwd")) {
            mPwdKey = (PwdKey) bundle.getSerializable("bundle_key_pwd");
        }
        if (bundle.containsKey("bundle_key_av_mode")) {
            mAVMode = (AVMode) bundle.getSerializable("bundle_key_av_mode");
        }
        if (bundle.containsKey("bundle_key_wakeup")) {
            mNeedWakeup = bundle.getBoolean("bundle_key_wakeup");
        }
    }

    /**
     * Starts video before audio, using the AV mode that putBundle stored.
     */
    @Override
    public void notifyBundle() {
        doStartChannel(IP2PCommClient.Channel.VIDEO);
        doStartChannel(IP2PCommClient.Channel.AUDIO);
    }

    /**
     * Any nonzero check result counts as invalid, including the result for a negative mSessionId.
     */
    @Override
    public boolean sessionInvalid() {
        int ret = IOTCAPIs.IOTC_Session_Check(mSessionId, sessionInfo);
        Log.d(TAG, "sessionInvalid  --- >  ret :" + ret + "  --> mSessionId ：" + mSessionId);
        return ret != 0;
    }

    /**
     * Resets the sleep state and then probes with isSleep. If the probe throws, the error goes to
     * onError and the info returns with the sleep state left as reset.
     */
    @Override
    public ClientInfo getClientInfo() {
        mClientInfo.resetSleepState();
        try {
            mClientInfo.sleepState = isSleep() ? 1 : 0;
            Log.d(TAG, "getClientInfo: " + mClientInfo.toString());
        } catch (CameraException e) {
            int error = e.getError();
            Log.d(TAG, "getClientInfo: code:" + error);
            onError(e.getError(), e.getMessage());
        }
        return mClientInfo;
    }

    /**
     * Tries a fresh connection by UID. A -64 result means the device sleeps and returns true.
     * Other negative results throw. The probe session is closed in every case.
     */
    private boolean isSleep() throws CameraException {
        Log.d(TAG, "isSleep: IOTC_Get_SessionID");
        int sessionId = IOTCAPIs.IOTC_Get_SessionID();
        Log.d(TAG, "isSleep: sessionId " + sessionId);
        if (sessionId < 0) {
            IOTCAPIs.IOTC_Session_Close(sessionId);
            throw new CameraException(sessionId, P2PUtils.getError(sessionId));
        }

        Log.d(TAG, "isSleep: mPwdKey.mUid " + mPwdKey.mUid);
        int session = IOTCAPIs.IOTC_Connect_ByUID_Parallel(mPwdKey.mUid, sessionId);
        Log.d(TAG, "isSleep: IOTC_Connect_ByUID_Parallel session " + session);
        if (session == IOTCAPIs.IOTC_ER_DEVICE_IS_SLEEP) {
            setStatus(StatusSleep);
            IOTCAPIs.IOTC_Session_Close(sessionId);
            return true;
        } else {
            IOTCAPIs.IOTC_Session_Close(sessionId);
            if (session < 0) {
                throw new CameraException(session, P2PUtils.getError(session));
            }
            return false;
        }
    }

    /**
     * Sends IOCtrl command 768 with 8 zero bytes, then empties the AV client's audio buffer so
     * samples queued before the request are not played.
     */
    private void startAudioChannel() {
        Log.d(TAG, "startAudioChannel: ");
        sendCommIOMessage(768, new byte[8]);
        if (mAVClientIndex >= 0) {
            AVAPIs.avClientCleanAudioBuf(mAVClientIndex);
        }
    }

    /**
     * A client that is not connected only starts reconnect, and no start request is sent on that
     * call. avType 901 selects the live request; any other type is treated as playback.
     */
    private void startVideoChannel() {
        mVideoBlockTimes = 0;
        if (!isConnected()) {
            reconnect(mPwdKey);
            return;
        }
        // A missing AV mode is only logged, and no start request is sent.
        if (mAVMode == null) {
            try {
                throw new IllegalAccessException(" please call putBundle();");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return;
        }
        String mDataJson = mAVMode.getDataJson();
        if (mAVMode.getAvType() == 901) {
            doStartAVChannelForLive(mDataJson);
        } else {
            doStartAVChannelForPlayback(mDataJson);
        }
        Log.d(TAG, "startVideoChannel: mDataJson " + mDataJson);
    }

    /**
     * Sends the JSON as UTF-8 bytes with command 61441; an empty JSON sends nothing.
     */
    private void doStartAVChannelForPlayback(String mDataJson) {
        if (TextUtils.isEmpty(mDataJson)) {
            Log.e(TAG, "doStartAVChannelForPlayback  dataJson nul ");
            return;
        }
        byte[] sets = mDataJson.getBytes(Charset.forName("UTF-8"));
        sendCommIOMessage(61441, sets);
        SDKLog.f("CameraPlay", "set play time ");
    }

    /**
     * Sends command 511 with the JSON, or with 8 zero bytes if the JSON is empty, then clears
     * buffered video so that frames from before the request are dropped.
     */
    private void doStartAVChannelForLive(String mDataJson) {
        if (TextUtils.isEmpty(mDataJson)) {
            sendCommIOMessage(511, new byte[8]);
        } else {
            byte[] sets = mDataJson.getBytes(Charset.forName("UTF-8"));
            sendCommIOMessage(511, sets);
        }
        if (mAVClientIndex >= 0) {
            AVAPIs.avClientCleanVideoBuf(mAVClientIndex);
        }
    }

    /**
     * Mirror of startAudioChannel using command 769, after which it clears the audio buffer.
     */
    private void stopAudioChannel() {
        Log.d(TAG, "stopAudioChannel: ");
        sendCommIOMessage(769, new byte[8]);
        if (mAVClientIndex >= 0) {
            AVAPIs.avClientCleanAudioBuf(mAVClientIndex);
        }
    }

    /**
     * Sends command 767 with 8 zero bytes and then clears the buffered video.
     */
    private void stopVideoChannel() {
        sendCommIOMessage(767, new byte[8]);
        if (mAVClientIndex >= 0) {
            AVAPIs.avClientCleanVideoBuf(mAVClientIndex);
        }
        Log.d(TAG, "stopVideoChannel: ");
    }

    private String getPassWord() {
        return mPwdKey.mPwd;
    }

    /**
     * Without a share key, returns the plain account. With one, returns a JSON string holding
     * public_key, sign and account. If building the JSON throws, the plain account is returned.
     */
    private String getAccount() {
        String ret = mPwdKey.mAccount;
        if (mPwdKey.mShareKey != null) {
            JSONObject tutkChipOper = new JSONObject();
            try {
                tutkChipOper.put("public_key",
                        DecryptUtil.byteToString(mPwdKey.mPublicKey));
                tutkChipOper.put("sign", mPwdKey.mRemoteSing);
                Log.d(TAG, "getAccount: " +
                        DecryptUtil.byteToString(mPwdKey.mPublicKey)
                        + "mRemoteSing " + mPwdKey.mRemoteSing
                );
                tutkChipOper.put("account", ret);
                ret = tutkChipOper.toString();
            } catch (JSONException e) {
                Log.w(TAG, "_doConnect: " + e.toString());
            }
        }
        return ret;
    }

    /**
     * Decrypts one flushed piece of an encrypted RDT reply in 160-byte blocks, using mRDTNonce and
     * the share key. respCode is the count of body bytes still to come. While it is nonzero, the
     * tail that does not fill a block is kept in mStageData for the next piece. When it reaches 0
     * the tail is delivered too.
     */
    private void ackRdtData(byte[] decryptBigFile, int respCode, RDTMessage p2PMessage) {
        if (respCode == 0) {
            // A piece shorter than 16 bytes with no held-back tail is delivered as received; one
            // that follows held-back bytes is joined with them and decrypted below.
            if (decryptBigFile.length >= 16 || mStageData != null) {
                if (mStageData != null) {
                    byte[] stageFileData = new byte[decryptBigFile.length + mStageData.length];
                    System.arraycopy(mStageData, 0, stageFileData, 0, mStageData.length);
                    System.arraycopy(decryptBigFile, 0, stageFileData, mStageData.length,
                            decryptBigFile.length);
                    decryptBigFile = stageFileData;
                }
                // Example: 500 bytes give blockSize 3, stageLen 20 and alignLen 480. Bytes 0 to
                // 479 are decrypted as three blocks, and the 20-byte tail, being 16 or more, is
                // decrypted as one unit into bytes 480 to 499.
                int length = decryptBigFile.length;
                int blockSize = length / 160;
                int stageLen = length % 160;
                int alignLen = length - stageLen;
                mStageData = new byte[stageLen];
                System.arraycopy(decryptBigFile, alignLen, mStageData, 0, stageLen);
                byte[] allData = new byte[length];
                for (int i = 0; i < blockSize; i++) {
                    byte[] blockBuf = new byte[160];
                    System.arraycopy(decryptBigFile, i * 160,
                            blockBuf, 0, blockBuf.length);
                    byte[] blockData = DecryptUtil.decryptBigFile(blockBuf, mRDTNonce, mPwdKey.mShareKey);
                    System.arraycopy(blockData, 0, allData, i * 160, 160);
                }

                if (stageLen >= 16) {
                    byte[] blockData = DecryptUtil.decryptBigFile(mStageData, mRDTNonce,
                            mPwdKey.mShareKey);
                    System.arraycopy(blockData, 0, allData, alignLen, stageLen);
                } else {
                    System.arraycopy(mStageData, 0, allData, alignLen, mStageData.length);
                }

                p2PMessage.resp.onResponse(respCode, allData);
            } else {
                p2PMessage.resp.onResponse(respCode, decryptBigFile);
            }
        } else {
            if (mStageData != null) {
                byte[] stageFileData = new byte[decryptBigFile.length + mStageData.length];
                System.arraycopy(mStageData, 0, stageFileData, 0, mStageData.length);
                System.arraycopy(decryptBigFile, 0, stageFileData, mStageData.length,
                        decryptBigFile.length);
                decryptBigFile = stageFileData;
            }
            // Example: a first piece of 2048 bytes gives blockSize 12, stageLen 128 and alignLen
            // 1920. Only 1920 bytes are delivered, and 128 bytes wait in mStageData.
            int length = decryptBigFile.length;
            int blockSize = length / 160;
            int stageLen = length % 160;
            int alignLen = length - stageLen;
            mStageData = new byte[stageLen];
            System.arraycopy(decryptBigFile, alignLen, mStageData, 0, stageLen);
            byte[] allData = new byte[alignLen];
            for (int i = 0; i < blockSize; i++) {
                byte[] blockBuf = new byte[160];
                System.arraycopy(decryptBigFile, i * 160,
                        blockBuf, 0, blockBuf.length);
                byte[] blockData = DecryptUtil.decryptBigFile(blockBuf, mRDTNonce, mPwdKey.mShareKey);
                System.arraycopy(blockData, 0, allData, i * 160, 160);
            }

            // The code grows by stageLen because the held-back bytes will be delivered later.
            // Example: 952 bytes still to read plus 128 held gives 1080 bytes the caller has not
            // received yet.
            p2PMessage.resp.onResponse(respCode + stageLen, allData);
        }
    }

    /**
     * Gathers a record reply into one array and decrypts it whole with decryptSmallFile once len,
     * the count of bytes still to come, is 0. The first piece sizes the array as its own length
     * plus len, which is the full record size.
     */
    private void ackSmallFile(boolean isFirstFile, byte[] decryptBigFile, int len,
                              RDTMessage mP2PMessage) {
        if (isFirstFile) {
            mStartLen = 0;
            mRecvSmallFile = null;
            mRecvSmallFile = new byte[len + decryptBigFile.length];
            System.arraycopy(decryptBigFile, 0, mRecvSmallFile, 0, decryptBigFile.length);
            mStartLen += decryptBigFile.length;
        } else {
            System.arraycopy(decryptBigFile, 0, mRecvSmallFile, mStartLen, decryptBigFile.length);
            mStartLen += decryptBigFile.length;
        }
        // Example: a 3000-byte record arrives as a 2048-byte piece with len 952, which allocates
        // 3000 bytes. A 952-byte piece with len 0 is then written at offset 2048. The whole record
        // is decrypted and passed on with code 0, and the buffer state is reset.
        if (len == 0) {
            byte[] smallFileBuf = DecryptUtil.decryptSmallFile(mRecvSmallFile, mRDTNonce,
                    mPwdKey.mShareKey);
            mP2PMessage.resp.onResponse(len, smallFileBuf);
            mStartLen = 0;
            mRecvSmallFile = null;
        }
    }

    /**
     * True only when the device protocol version is exactly "1.0"; a null version means no
     * encryption.
     */
    private boolean isRdtEncrypt() {
        if (mProtocolVer != null && mProtocolVer.equals("1.0")) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a negative start or length, or a range past the buffer end.
     */
    private static byte[] copyByteData(byte[] frameBuffer, int start, int length) {
        byte[] copyData;
        if (start < 0 || length < 0) {
            return null;
        }
        // Example: start 12 and length 2036 on a 2048-byte buffer ends exactly at the buffer end
        // and is accepted; length 2037 returns null.
        if (start + length > frameBuffer.length) {
            return null;
        }
        copyData = new byte[length];
        System.arraycopy(frameBuffer, start, copyData, 0, length);
        return copyData;
    }

    /**
     * Drops null or empty input. l is written into the frame info as the length, while the sent
     * byte count comes from the array itself.
     */
    private void doSendAudioData(byte[] b, int l) {
        if (b == null || b.length == 0) {
            return;
        }
        // Starts the audio server lazily; after the first success, later calls find mAVServerIndex
        // set and do nothing.
        doStartChannel(IP2PCommClient.Channel.AUDIO_SERVER);
        if (mAVServerIndex < 0) {
            Log.e(TAG, "doSendAudioData: mAVServerIndex < 0 mAVServerIndex : " + mAVServerIndex);
            return;
        }
        mNumber += 20;
        byte[] frameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent(((short) l),
                ((byte) 2),
                ((byte) 0),
                ((byte) 0), mNumber, isBigOrder);
        int ret;
        // With encryption on, the encrypted array is sent with its own length, which may differ
        // from l in the frame info.
        if (isRdtEncrypt()) {
            byte[] encryptAudio = DecryptUtil.encryptAudio(b, mPwdKey.mShareKey);
            ret = AVAPIs.avSendAudioData(mAVServerIndex, encryptAudio,
                    encryptAudio.length, frameInfo, frameInfo.length);
        } else {
            ret = AVAPIs.avSendAudioData(mAVServerIndex, b, b.length,
                    frameInfo, frameInfo.length);
        }
        if (ret < 0) {
            SDKLog.f("Tutk", "TuTkClient avSendAudioData error:" + P2PUtils.getError(ret));
        }
    }

    protected void stopIOCtrlReceive() {
        if (mAVIOCtrlReceiveThread != null) {
            mAVIOCtrlReceiveThread.stopThreadSyn();
            mAVIOCtrlReceiveThread = null;
        }
    }

    /**
     * Each start stops the previous thread first, so at most one thread of each kind runs; the
     * stop methods null the field so a later start builds a new thread.
     */
    protected void startIOCtrlReceive() {
        stopIOCtrlReceive();
        mAVIOCtrlReceiveThread = new AVIOCtrlReceiveThread();
        mAVIOCtrlReceiveThread.start();
    }

    protected void startAudioReceive() {
        stopAudioReceive();
        mAudioReceiveThread = new AudioReceiveThread();
        mAudioReceiveThread.start();
    }

    protected void stopAudioReceive() {
        if (mAudioReceiveThread != null) {
            mAudioReceiveThread.stopThreadSyn();
            mAudioReceiveThread = null;
        }
    }

    protected void startVideoReceive() {
        stopVideoReceive();
        mVideoReceiveThread = new VideoReceiveThread();
        mVideoReceiveThread.start();
    }

    protected void stopVideoReceive() {
        if (mVideoReceiveThread != null) {
            mVideoReceiveThread.stopThreadSyn();
            mVideoReceiveThread = null;
        }
    }

    protected void startRDTReceive() {
        stopRDTReceive();
        mRDTReceiveThread = new RDTReceiveThread();
        mRDTReceiveThread.start();
    }

    protected void stopRDTReceive() {
        if (mRDTReceiveThread != null) {
            mRDTReceiveThread.stopThreadSyn();
            mRDTReceiveThread = null;
        }
    }

    @Override
    protected void onVideoFrame(AVFrame data) {
        super.onVideoFrame(data);
    }

    /**
     * IOCtrl and RDT need no channel requests here; the RDT channel is created on demand by the
     * RDT thread in createRDT.
     */
    private void startIOCtrlChannel() {
    }

    private void startRDTChannel() {
    }

    private void stopIOCtrlChannel() {
    }

    private void stopRDTChannel() {
    }

    @Override
    protected int checkAvError(int ret) {
        return 0;
    }

    /**
     * Common base for the four receive threads; it adds a numbered name and an exitWork that ends
     * the work loop.
     */
    abstract class BaseThread extends WorkThread {

        BaseThread(String threadName) {
            super(threadName + ":" + mThreadIndex);
            mThreadIndex += 1;
        }

        /**
         * Clears running, which the subclasses test after each blocking call; subclasses override
         * it to release their own state, then call this.
         */
        int exitWork() {
            running = false;
            return 0;
        }

        @Override
        protected void prepare() {
        }

        @Override
        protected void cleanup() {
        }
    }

    /**
     * Single consumer of RDT requests, so only one request is written and read on the RDT channel
     * at a time. Callers enqueue from any thread, and each request ends in exactly one resp call
     * on this thread, except where a reply is dropped.
     */
    private class RDTReceiveThread extends BaseThread {
        private ConditionVariable mConditionVariable = new ConditionVariable();
        byte[] recvBuffer = new byte[2048];
        St_RDT_Status rdt_status = new St_RDT_Status();
        /**
         * Bounded to 40 pending requests; enqueueMessage rejects more with -3.
         */
        LinkedBlockingQueue<RDTMessage> messageQueue = new LinkedBlockingQueue<>(40);

        RDTReceiveThread() {
            super("RDTReceive");
        }

        /**
         * A stopped thread fails the request with -1 right away, and a full queue answers with -3,
         * so the caller is never left waiting on a dead queue.
         */
        void enqueueMessage(RDTMessage p2PMessage) {
            if (!running) {
                handleMessageError(p2PMessage, -1);
                return;
            }
            SDKLog.e("Tutk", "send msg " + p2PMessage.reqId);
            if(messageQueue.size() >= 40) {
                SDKLog.f("Tutk", "send msg but full " + p2PMessage.reqId);
                p2PMessage.resp.onResult(-3);
            } else if (!messageQueue.add(p2PMessage)) {
                handleMessageError(p2PMessage, -1);
            }
        }

        /**
         * Fails every still-queued request with -1 so that no caller waits for a reply that will
         * never be read.
         */
        @Override
        int exitWork() {
            int work = super.exitWork();
            //终结前, 将队列数据 输出
            RDTMessage msg = messageQueue.poll();
            while (msg != null) {
                handleMessageError(msg, -1);
                msg = messageQueue.poll();
            }
            return work;
        }

        /**
         * take() blocks until a request arrives. A request taken after the thread was stopped
         * fails with -1 and ends the loop. A valid session with no RDT channel routes the request
         * to createRDT.
         */
        @Override
        protected int doRepeatWork() throws InterruptedException {
            RDTMessage take = messageQueue.take();
            if (!running) {
                SDKLog.f("Tutk", "TuTkClient RDT_Read mRDTIndex < 0");
                handleMessageError(take, -1);
                return exitWork();
            }
            if (mSessionId < 0) {
                SDKLog.f("Tutk", "RDT mSessionId <0  mRDTIndex：" + mRDTIndex);
                handleMessageError(take, mRDTIndex);
            }else if (mRDTIndex < 0) {
                //创建 RDT 通道
                createRDT(take);
            } else {
                handleMessage(take);
            }
            return 0;
        }

        private void handleMessageError(RDTMessage take, int error) {
            Log.e(TAG, "handleMessageError: " + error);
            if (take != null && take.resp != null) {
                take.resp.onResult(error);
            }
        }

        /**
         * Aborts the channel, sends IOCtrl command 513 with 8 zero bytes, then destroys it and
         * resets mRDTIndex, so that a restarted thread creates a new channel.
         */
        @Override
        protected void cleanup() {
            super.cleanup();
            if (mRDTIndex >= 0) {
                RDTAPIs.RDT_Abort(mRDTIndex);
                sendCommIOMessage(513, new byte[8]);
                int ret = RDTAPIs.RDT_Destroy(mRDTIndex);
                if (ret < 0) {
                    Log.e(TAG, "RDT_Destroy " + ret);
                }
                mRDTIndex = -1;
            }
        }

        /**
         * Aborts a timed-out channel and resets mRDTIndex, so the request in hand fails and the
         * next one creates a new channel; otherwise drains leftover bytes, each read waiting up
         * to 5 s, so the next reply is not read after a stale one.
         */
        private void checkRDTStatus() {
            if (mRDTIndex < 0) {
                return;
            }
            RDTAPIs.RDT_Status_Check(mRDTIndex, rdt_status);
            if (rdt_status.Timeout > rdt_status.TimeoutThreshold) {
                SDKLog.f("Tutk", "RDT_Check timeout abort");
                RDTAPIs.RDT_Abort(mRDTIndex);
                mRDTIndex = -1;
            } else if (mRDTIndex >= 0) {
                while (rdt_status.BufSizeInRecvQueue > 0) {
                    RDTAPIs.RDT_Read(mRDTIndex, recvBuffer, recvBuffer.length, 1000 * 5);
                    RDTAPIs.RDT_Status_Check(mRDTIndex, rdt_status);
                    if (!running) {
                        break;
                    }
                }
            }
        }

        /**
         * Asks the device over IOCtrl command 512 to open an RDT channel on a free session
         * channel, sent as JSON like {"channel":1}. It waits up to 3 s for the reply, and creates
         * the RDT channel only if that reply reports 0.
         */
        private void createRDT(RDTMessage take) {
            //创建 RDT 通道
            int sessionIndex = IOTCAPIs.IOTC_Session_Get_Free_Channel(mSessionId);
            JSONObject channelJson = new JSONObject();
            // A one-element array lets the anonymous callback report success back to this method.
            final boolean[] success = {false};
            try {
                channelJson.put("channel", sessionIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Closed before sending, so a reply left open by an earlier request cannot end the
            // wait early.
            mConditionVariable.close();
            byte[] videoChannel = channelJson.toString().getBytes(Charset.forName("UTF-8"));
            P2PMessage message = new P2PMessage(512,
                    videoChannel, new IResponse() {
                @Override
                public void onResult(int ret) {
                    if (ret == 0) {
                        success[0] = true;
                    }
                    mConditionVariable.open();
                }

                @Override
                public void onResponse(int ret, byte[] buf) {
                }
            });
            sendCommandMessage(IP2PCommClient.Channel.IOCtrl, message);
            // Returns after 3 s even without a reply; success then stays false and the request
            // fails with the current mRDTIndex.
            mConditionVariable.block(TIME_INTERVAL_3);
            if (success[0]) {
                // RDT_Create gets 1000 * 10 as its timeout argument and the same session channel
                // the device was told about.
                mRDTIndex = RDTAPIs.RDT_Create(mSessionId, 1000 * 10, sessionIndex);
                SDKLog.f("Tutk","RDT_Create:" + mRDTIndex + " channel " + sessionIndex);
                if (mRDTIndex < 0) {
                    SDKLog.f("Tutk","RDT_Create fail:" + mRDTIndex);
                    handleMessageError(take, mRDTIndex);
                } else {
                    handleMessage(take);
                }
            } else {
                SDKLog.f("Tutk", "RDT_Create: but IO fail  mRDTIndex :" + mRDTIndex);
                handleMessageError(take, mRDTIndex);
            }
        }

        /**
         * Drains or resets the channel through checkRDTStatus, then writes the request. A full
         * write reads the reply on the encrypted or plain path; a partial write answers -1, and a
         * failed write answers with the write's error code.
         */
        private void handleMessage(RDTMessage take) {
            SDKLog.f("Tutk", "take " + take.reqId + "mRDTIndex  " + mRDTIndex);
            if (mRDTIndex < 0) {
                handleMessageError(take, mRDTIndex);
            }
            //检查RDT 状态,如果超时,或有未读数据,则先读掉
            checkRDTStatus();
            // Wraps the request in the 8-byte header expected by the device; see getTLVData.
            byte[] data = getTLVData(take.reqId, take.data);
            //发送RDT 请求
            int sendSize = RDTAPIs.RDT_Write(mRDTIndex, data, data.length);
            if (!running) {
                SDKLog.f("Tutk", "TuTkClient RDT_Write mRDTIndex < 0");
                handleMessageError(take, -1);
                exitWork();
            }
            // Only a write of the whole array counts as sent; the reply is then read on this same
            // thread.
            if (sendSize == data.length) {
                if (isRdtEncrypt()) {
                    receiverEncryptData(take);
                } else {
                    receiverData(take);
                }
            } else if (sendSize > 0) {
                SDKLog.f("Tutk", "RDT_Write data not equal data.length");
                if (take.resp != null) {
                    take.resp.onResult(-1);
                }
            } else {
                if (take.resp != null) {
                    take.resp.onResult(sendSize);
                }
            }
        }

        /**
         * Retries RDT_Read up to 3 times on -10007, each read waiting up to 5 s. After the third
         * timeout the channel is aborted, mRDTIndex is reset so the next request creates a new
         * channel, and -10007 is returned. A negative mRDTIndex reports the error to the caller
         * and returns it.
         */
        private int readData(RDTMessage p2PMessage) {
            int rdtReadSize = 0;
            int retry = 3;
            while (retry > 0) {
                if (mRDTIndex < 0) {
                    handleMessageError(p2PMessage, mRDTIndex);
                    return mRDTIndex;
                }
                rdtReadSize = RDTAPIs.RDT_Read(mRDTIndex, recvBuffer, recvBuffer.length, 1000 * 5);
                if (!running) {
                    SDKLog.f("Tutk", "RDT_Read mRDTIndex < 0");
                    handleMessageError(p2PMessage, -1);
                    exitWork();
                    return -1;
                }
                if (rdtReadSize == RDTAPIs.RDT_ER_TIMEOUT) {
                    SDKLog.f("Tutk", "RDT_Read timeout retry:" + retry);
                    retry--;
                    if (retry == 0) {
                        RDTAPIs.RDT_Abort(mRDTIndex);
                        mRDTIndex = -1;
                        break;
                    }
                } else {
                    break;
                }

            }
            return rdtReadSize;
        }

        /**
         * Reads a plain reply. The header holds the command id at offset 0, the body length at 4
         * and the result code at 8, and the body starts at 12. The body is passed on in 2048-byte
         * flushes, followed by a final call with code 0.
         */
        private int receiverData(RDTMessage p2PMessage) {
            SDKLog.d("Tutk", "receiverData:" + p2PMessage.reqId);
            int rdtReadSize = readData(p2PMessage);
            if (rdtReadSize > 0) {
                int command = Packet.byteArrayToInt(recvBuffer, 0, isBigOrder);
                SDKLog.f("Tutk", "RDT_Read command:" + command);
                //commandId 和请求的不一致
                if (command != p2PMessage.reqId) {
                    SDKLog.f("Tutk", "TuTkClient RDT_Read command!=p2PMessage.resId");
                    return 0;
                }
                int length = Packet.byteArrayToInt(recvBuffer, 4, isBigOrder);
                SDKLog.f("Tutk", "RDT_Read length:" + length);
                int respCode = Packet.byteArrayToInt(recvBuffer, 8, isBigOrder);
                byte[] bytes = copyByteData(recvBuffer, 12, rdtReadSize - 12);
                //当数据长度为0时,认为读取数据成功
                if (length == 0) {
                    p2PMessage.resp.onResponse(0, null);
                    return 0;
                } else if (respCode != 0 || bytes == null || length < 0) {
                    // A nonzero device code is passed on as is; a bad length or empty body with
                    // code 0 is reported as -1.
                    handleMessageError(p2PMessage, respCode == 0 ? -1 : respCode);
                    return 0;
                }
                // Fixed 2048-byte staging buffer; a longer body is sent to the caller in full
                // 2048-byte pieces.
                ByteBuffer buffer = ByteBuffer.allocate(2048);
                buffer.put(bytes);
                // Example: length 3000 with a first read of 2048 bytes gives 2036 body bytes,
                // which leaves surplusLen 964.
                int surplusLen = length - bytes.length;
                while (surplusLen > 0) {
                    rdtReadSize = readData(p2PMessage);
                    if (rdtReadSize <= 0) {
                        handleMessageError(p2PMessage, rdtReadSize);
                        return 0;
                    }
                    int remaining = buffer.remaining();
                    // When the next read would overflow the buffer, the part that fits is added,
                    // the full buffer is flushed, and the rest of the read starts the next buffer.
                    if (remaining < rdtReadSize) {
                        bytes = copyByteData(recvBuffer, 0, rdtReadSize);
                        if (bytes == null) {
                            handleMessageError(p2PMessage, -1);
                            return 0;
                        }
                        buffer.put(bytes, 0, remaining);
                        ((Buffer) buffer).flip();
                        if (p2PMessage.resp != null) {
                            byte[] cmd = new byte[buffer.remaining()];
                            buffer.get(cmd);
                            // The code is the number of body bytes still to read after this flush;
                            // the final piece is sent with 0.
                            p2PMessage.resp.onResponse(surplusLen - remaining, cmd);
                            ((Buffer) buffer).clear();
                            buffer.put(bytes, remaining, rdtReadSize - remaining);
                        }
                        surplusLen -= bytes.length;
                    } else {
                        bytes = copyByteData(recvBuffer, 0, rdtReadSize);
                        if (bytes == null) {
                            handleMessageError(p2PMessage, -1);
                            return 0;
                        }
                        surplusLen -= bytes.length;
                        buffer.put(bytes);
                    }
                }
                ((Buffer) buffer).flip();
                if (p2PMessage.resp != null) {
                    byte[] cmd = new byte[buffer.remaining()];
                    buffer.get(cmd);
                    p2PMessage.resp.onResponse(0, cmd);
                    ((Buffer) buffer).clear();
                }
            } else {
                handleMessageError(p2PMessage, rdtReadSize);
            }
            return 0;
        }

        /**
         * Reads an encrypted reply. After the command id, length and result code, the header holds
         * an 8-byte nonce at offset 12 and the file length at 20, and the body starts at 24.
         * Pieces go to ackSmallFile for record replies and to ackRdtData for all others.
         */
        private int receiverEncryptData(RDTMessage p2PMessage) {
            SDKLog.d("Tutk", "receiverData:" + p2PMessage.reqId);
            int rdtReadSize = readData(p2PMessage);
            if (rdtReadSize > 0) {
                // The nonce, the carry-over stage bytes and the gathered record bytes are reset
                // per request, so ackRdtData and ackSmallFile never mix bytes or nonces from an
                // earlier reply.
                mRDTNonce = new byte[8];
                mStageData = null;
                mRecvSmallFile = null;
                int commandId = Packet.byteArrayToInt(recvBuffer, 0, isBigOrder);
                SDKLog.f("Tutk", "RDT_Read command:" + commandId);
                //commandId 和请求的不一致
                if (commandId != p2PMessage.reqId) {
                    // Unlike the plain path, a command id mismatch is only logged and reading goes
                    // on.
                    SDKLog.f("Tutk", "TuTkClient RDT_Read command!=p2PMessage.resId");
                }
                int length = Packet.byteArrayToInt(recvBuffer, 4, isBigOrder);
                SDKLog.f("Tutk", "RDT_Read length:" + length);
                int respCode = Packet.byteArrayToInt(recvBuffer, 8, isBigOrder);
                System.arraycopy(recvBuffer, 12, mRDTNonce, 0, 8);
                int fileLength = Packet.byteArrayToInt(recvBuffer, 12 + 8, isBigOrder);
                SDKLog.f("Tutk", "File length:" + fileLength);
                // firstLen is capped at fileLength so that bytes past the file in the first read
                // are not taken as body.
                int startLen = 12 + 8 + 4;
                int firstLen = rdtReadSize - startLen;
                if (fileLength <= firstLen) {
                    firstLen = fileLength;
                }
                byte[] bytes = copyByteData(recvBuffer, startLen, firstLen);
                //参数异常
                if (respCode != 0 || bytes == null || fileLength < 0) {
                    // A nonzero device code is passed on as is; a null body or negative file
                    // length with code 0 becomes -1.
                    handleMessageError(p2PMessage, respCode == 0 ? -1 : respCode);
                    return 0;
                }
                //当数据长度为0时,认为读取数据成功
                if (fileLength == 0) {
                    p2PMessage.resp.onResponse(0, null);
                    return 0;
                }
                ByteBuffer buffer = ByteBuffer.allocate(2048);
                buffer.put(bytes);
                int surplusLen = fileLength - bytes.length;
                while (surplusLen > 0) {
                    rdtReadSize = readData(p2PMessage);
                    if (rdtReadSize <= 0) {
                        handleMessageError(p2PMessage, rdtReadSize);
                        return 0;
                    }
                    int remaining = buffer.remaining();
                    if (remaining < rdtReadSize) {
                        bytes = copyByteData(recvBuffer, 0, rdtReadSize);
                        if (bytes == null) {
                            handleMessageError(p2PMessage, -1);
                            return 0;
                        }
                        buffer.put(bytes, 0, remaining);
                        ((Buffer) buffer).flip();
                        if (p2PMessage.resp != null) {
                            // code is the count of body bytes still to read after this flush.
                            // Example: fileLength 3000 and a first read of 2048 bytes leave 2024
                            // bytes buffered and surplusLen 976. A second read of 976 fills the 24
                            // free bytes and flushes 2048 with code 952; the other 952 bytes start
                            // the next buffer.
                            int code = surplusLen > 0 ? (surplusLen - remaining) : surplusLen;
                            byte[] cmd = new byte[buffer.remaining()];
                            buffer.get(cmd);
                            //decrypt
                            if (commandId == TYPE_GET_RECORD_MSG) {
                                ackSmallFile(mRecvSmallFile == null, cmd, code, p2PMessage);
                            } else {
                                ackRdtData(cmd, code, p2PMessage);
                            }
                            ((Buffer) buffer).clear();
                            buffer.put(bytes, remaining, rdtReadSize - remaining);
                        }
                        if (surplusLen > 0) {
                            surplusLen -= bytes.length;
                        }
                    } else {
                        bytes = copyByteData(recvBuffer, 0, rdtReadSize);
                        if (bytes == null) {
                            handleMessageError(p2PMessage, -1);
                            return 0;
                        }
                        if (surplusLen > 0) {
                            surplusLen -= bytes.length;
                        }
                        buffer.put(bytes);
                    }
                }
                ((Buffer) buffer).flip();
                if (p2PMessage.resp != null) {
                    byte[] cmd = new byte[buffer.remaining()];
                    buffer.get(cmd);
                    if (commandId == TYPE_GET_RECORD_MSG) {
                        // isFirstFile is true only when no buffer was flushed before, so a record
                        // message that fits in one 2048-byte buffer is allocated, filled and
                        // decrypted in this one call, and a longer one is completed at mStartLen.
                        ackSmallFile(mRecvSmallFile == null, cmd, 0, p2PMessage);
                    } else {
                        ackRdtData(cmd, 0, p2PMessage);
                    }
                    ((Buffer) buffer).clear();
                }
            } else {
                handleMessageError(p2PMessage, rdtReadSize);
            }
            return 0;
        }

        /**
         * Builds the request frame: the command id, then the body length, then the body. Example:
         * command 6 with a 3-byte body gives 11 bytes, 06 00 00 00 03 00 00 00 followed by the
         * body. A null body sends an 8-byte header with length 0.
         */
        private byte[] getTLVData(int commandId, byte[] data) {
            int dataLen = 0;
            if (data != null) {
                dataLen = data.length;
            }

            final int headLen = 4 + 4;

            byte[] sendTlvData = new byte[headLen + dataLen];
            putIntData(sendTlvData, 0, commandId);
            putIntData(sendTlvData, 4, dataLen);

            if (dataLen > 0) {
                System.arraycopy(data, 0, sendTlvData, headLen, data.length);
            }
            return sendTlvData;
        }

        /**
         * Always writes the value least significant byte first, whatever isBigOrder says.
         */
        private void putIntData(byte[] dst, int offset, int value) {
            dst[offset] = (byte) (0xFF & value);
            dst[offset + 1] = (byte) (0xFF & (value >>> 8));
            dst[offset + 2] = (byte) (0xFF & (value >>> 16));
            dst[offset + 3] = (byte) (0xFF & (value >>> 24));
        }

    }

    /**
     * Polls AV frames for as long as the AV stream is started, decrypts them when a share key is
     * set, and routes codecs 138 and 136 to onAudioFrame and all others to onVideoFrame. It also
     * watches for stalls and for loss of the session.
     */
    private class VideoReceiveThread extends BaseThread {
        byte[] frameInfo = new byte[FRAME_INFO_SIZE];
        /**
         * One 1 MiB buffer is reused for every frame; the frame bytes are copied out before they
         * are handed on.
         */
        byte[] frameBuffer = new byte[1048576];
        int[] frameSize = new int[1];
        int[] frameIndex = new int[1];
        int[] frameRate = new int[1];
        long lastRecvTime;


        VideoReceiveThread() {
            super("VideoReceive");
        }

        /**
         * Clears buffered video on start, so the first frame delivered is one received after the
         * thread started.
         */
        @Override
        public synchronized void start() {
            super.start();
            lastRecvTime = 0;
            if (mAVClientIndex >= 0) {
                AVAPIs.avClientCleanVideoBuf(mAVClientIndex);
            }
        }

        @Override
        int exitWork() {
            lastRecvTime = 0;
            return super.exitWork();
        }

        @Override
        protected int doRepeatWork() throws InterruptedException {
            if (mAVClientIndex < 0) {
                Log.d(TAG, "TuTkClient videoReceive mAVClientIndex < 0");
                return exitWork();
            }
            // While the stream is paused the thread sleeps 300 ms per turn, and it resets
            // lastRecvTime so that the pause is not counted as a stall.
            if (!isStartedAV()) {
                lastRecvTime = 0;
                try {
                    SDKLog.d("Tutk", " TuTkClient Paused ");
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return 0;
            }

            int[] pFrmInfoBufSize = new int[1];
            int ret = AVAPIs.avRecvFrameData2(mAVClientIndex, frameBuffer, 1048576,
                    frameSize, frameIndex, frameInfo,
                    frameInfo.length, frameRate, pFrmInfoBufSize);
            Log.d(TAG, "doRepeatWork: frameNumber ret " + ret);

            if (ret > 0) {
                // A result larger than the buffer is skipped rather than copied.
                if (ret > 1048576) {
                    Log.d(TAG, "recv video frame too big to recv:" + ret);
                    return 0;
                }
                byte[] frameByte = copyByteData(frameBuffer, 0, ret);
                if (frameByte == null) {
                    return 0;
                }
                AVFrame avFrame = new AVFrame((byte) 0,
                        frameInfo, frameByte, frameByte.length, isBigOrder);
                short codecId = avFrame.getCodecId();

                Log.d("getPassWord", "getPassWord onSuccess: mShareKey "
                + (mPwdKey.mShareKey != null));
                // These two codec ids are taken as audio even though they arrive on the video
                // call; a failed audio decrypt drops the frame.
                if (codecId == 138
                        || codecId == 136) {
                    Log.d(TAG, "doRepeatWork: audio ");
                    if (mPwdKey.mShareKey != null) {
                        byte[] bytes = DecryptUtil.decryptAudio(frameByte, mPwdKey.mShareKey);
                        if (bytes != null) {
                            onAudioFrame(codecId, avFrame.getTimeStamp(), bytes);
                        }
                    } else {
                        onAudioFrame(codecId, avFrame.getTimeStamp(), frameByte);
                    }
                } else {
                    // Only video frames restart the stall timer; audio frames on this channel do
                    // not.
                    lastRecvTime = System.currentTimeMillis();
                    if (mPwdKey.mShareKey != null) {
                        if (DecryptUtil.decryptVideo(avFrame, mPwdKey.mShareKey, isBigOrder)) {
                            onVideoFrame(avFrame);
                        }
                    } else {
                        onVideoFrame(avFrame);
                    }
                }
                return 0;
            }
            if (ret != AVAPIs.AV_ER_DATA_NOREADY) {
                Log.d(TAG, "TuTkClient VideoReceive:  " + P2PUtils.getError(ret));
            }
            // lastRecvTime 0 means no video yet, so the delay stays 0 and the 25 s limit applies
            // only after the first frame. Example: a frame at time T and no data until T plus
            // 25.001 s cleans the buffer, ends this thread and calls reconnect.
            if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                long DelayTime = 0;
                if (lastRecvTime > 0) {
                    DelayTime = System.currentTimeMillis() - lastRecvTime;
                }
                logAVBlock(DelayTime);
                if (DelayTime > TIME_INTERVAL_25) {
                    AVAPIs.avClientCleanVideoBuf(mAVClientIndex);
                    //停止了
                    exitWork();
                    reconnect(mPwdKey);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    lastRecvTime = 0;
                    Thread.interrupted();
                    return 0;
                }
            } else {
                // Only an invalid session, a remote timeout or a remote close ends the thread and
                // reports onError; any other error is retried on the next turn.
                if (ret != AVAPIs.AV_ER_INVALID_SID && ret != AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT && ret != AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    return 0;
                }
                Log.d(TAG, "AudioReceiveThread  : disConnected  ret：" + ret);
                disConnected();
                onError(ret, "video channel error ");
                return exitWork();
            }
            return 0;
        }

        private long validDelayTime;

        /**
         * Tracks the peak delay of a stall. When the delay stops growing and that peak was above 3
         * s, it counts one block and clears the peak. Example: delays 1000, 2000, 4000, then 20
         * add one block. A peak of 3 s or less is kept as the bar for later stalls.
         */
        private void logAVBlock(long DelayTime) {
            if (DelayTime > validDelayTime) {
                validDelayTime = DelayTime;
            } else {
                if (validDelayTime > TIME_INTERVAL_3) {
                    mVideoBlockTimes++;
                    Log.d(TAG, "validDelayTime:" + validDelayTime);

                    validDelayTime = 0;
                }
            }
        }
    }

    /**
     * Same pattern as the video thread for the separate audio stream: it sleeps while paused,
     * polls every 20 ms when no data is ready, and exits on the three session-loss codes.
     */
    private class AudioReceiveThread extends BaseThread {
        byte[] frameInfo = new byte[FRAME_INFO_SIZE];
        byte[] audioBuffer = new byte[2048];


        AudioReceiveThread() {
            super("AudioReceive");
        }

        /**
         * Clears queued audio on start so playback begins with fresh samples.
         */
        @Override
        public synchronized void start() {
            super.start();
            if (mAVClientIndex >= 0) {
                AVAPIs.avClientCleanAudioBuf(mAVClientIndex);
            }
        }

        @Override
        protected int doRepeatWork() throws InterruptedException {
            if (mAVClientIndex < 0) {
                Log.d(TAG, "TuTkClient avRecvAudioData mAVClientIndex < 0" + "   ");
                return exitWork();
            }
            if (!isStartedAV()) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return 0;
            }
            int[] pFrmNo = new int[1];
            int ret = AVAPIs.avRecvAudioData(mAVClientIndex, audioBuffer, audioBuffer.length,
                    frameInfo, frameInfo.length, pFrmNo);
            if (ret > 0) {
                // The timestamp is read from offset 12 and the codec id from offset 0 of the frame
                // header; a failed decrypt drops the frame.
                long timestamp = Packet.byteArrayToInt(frameInfo, 12, isBigOrder);
                byte[] cmd = copyByteData(audioBuffer, 0, ret);
                short codecId = Packet.byteArrayToShort(frameInfo, 0, isBigOrder);
                if (mPwdKey.mShareKey != null) {
                    byte[] bytes = DecryptUtil.decryptAudio(cmd, mPwdKey.mShareKey);
                    if(bytes != null) {
                        onAudioFrame(codecId, timestamp, bytes);
                    }
                } else {
                    onAudioFrame(codecId, timestamp, cmd);
                }

            } else if (ret != AVAPIs.AV_ER_DATA_NOREADY) {
                Log.d(TAG, "AVIOCtrlReceiveThread:  ret != AVAPIs.AV_ER_DATA_NOREADY " +
                        P2PUtils.getError(ret));
            }

            if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.interrupted();
                    return 0;
                }
            } else {
                // Errors other than the three session-loss codes are logged above and retried.
                if (ret != AVAPIs.AV_ER_INVALID_SID && ret != AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT && ret != AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    return 0;
                }
                Log.d(TAG, "AudioReceiveThread  : disConnected  ret：" + ret);
                disConnected();
                onError(ret, "audio channel error ");
                return exitWork();
            }
            return 0;
        }
    }

    /**
     * Receives IOCtrl replies and events from the device and passes each one, with its type, to
     * onIOCtrlData until the AV client is gone or the session is lost.
     */
    private class AVIOCtrlReceiveThread extends BaseThread {
        int[] ioType = new int[1];
        byte[] ioBuffer = new byte[2048];

        AVIOCtrlReceiveThread() {
            super("AVIOCtrlReceive");
        }

        @Override
        protected int doRepeatWork() throws InterruptedException {
            if (mAVClientIndex < 0) {
                Log.d(TAG, "AVIOCtrlReceiveThread: mAVClientIndex < 0 ");
                return exitWork();
            }
            // Waits up to 1000 ms for a message. A result of 0 still delivers an empty array.
            int ret = AVAPIs.avRecvIOCtrl(mAVClientIndex, ioType, ioBuffer, ioBuffer.length, 1000);
            Log.d(TAG, "AVIOCtrlReceiveThread :ioType : " + ioType[0] +
                    " ret " + ret + " mAVClientIndex " + mAVClientIndex);
            if (ret >= 0) {
                byte[] cmd = copyByteData(ioBuffer, 0, ret);
                onIOCtrlData(ioType[0], cmd);
            } else {
                int error = checkAvError(ioType[0]);
                if (error == 1) {
                    stopVideoReceive();
                    exitWork();
                    disConnected();
                }
                // After a timeout the thread sleeps 1 s more, so an idle channel is polled about
                // every 2 s; other errors are only logged.
                if (ret != AVAPIs.AV_ER_TIMEOUT) {
                    Log.e(TAG, "AVIOCtrlReceiveThread AV_ER_TIMEOUT : ret "
                            + P2PUtils.getError(ret) + " ret " + ret);
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // These four codes mean the session or library is unusable. The thread stops the video
            // receiver, reports the error and ends its loop; the audio and RDT threads are left to
            // their own checks.
            switch (ret) {
                case AVAPIs.AV_ER_NOT_INITIALIZED:
                case AVAPIs.AV_ER_INVALID_SID:
                case AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT:
                case AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE:
                    Log.d(TAG, "AVIOCtrlReceiveThread  :  disConnected  ret：" + ret);
                    stopVideoReceive();
                    onError(ret, "av io ctrl channel error ");
                    exitWork();
                    return 0;
            }
            return 0;
        }
    }
}
