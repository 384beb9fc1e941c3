/*
 * Static facade over the ILJniLocalCamera singleton for exchanging JSON commands and media with a
 * local camera over a socket. Outgoing requests are fastjson objects built by
 * ILLocalCameraUtils.createPackCommandDataJson from a numeric command and a payload. The create*
 * methods only return that object for the caller to send, while the other request methods also
 * send it through sendMsg and return the id read back from it. Replies arrive as raw bytes and are
 * parsed with org.json into a BaseTcpAck. The class keeps no state of its own; connection state
 * lives in the native singleton.
 */
package com.veldevan.localdevkit.client;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.localdevkit.client.bean.BaseTcpAck;
import com.veldevan.localdevkit.client.utils.ILLocalCameraUtils;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.utils.Utils;

import java.util.Arrays;

import org.json.JSONException;

public class ILLocalAVAPIs {
    private static final String TAG = "ILLocalAVAPIs";
    public static final byte SUCCESS = 0;

    /**
     * 2 * 60 * 1000 = 120000, sent as the "timeout" field of the startBind request, so changing it
     * changes what the device receives.
     */
    public static final int TIMEOUT = 2 * 60 * 1000;

    /**
     * Passes the local device id from Utils.getDeviceIdInner() along with the socket path and key;
     * the int result comes straight from the native call.
     */
    public static int connect(String socketPath, String key) {
        return ILJniLocalCamera.getInstance().clientConnect(socketPath, key,Utils.getDeviceIdInner());
    }

    public static JSONObject createGetTranslator(Object parameter, String identifier){
        return createSendTranslator(parameter,identifier,"get");
    }

    public static JSONObject createPlaybackSeekJson(long time) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("seekTo",time);
        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(282, jsonObject);
        Log.d(TAG, "createPlaybackSeekJson: packCommandDataJson "+ packCommandDataJson);
        return packCommandDataJson;
    }

    /**
     * Shared builder for the get, set and service variants. The payload carries identifier, params
     * and the mode string under the key "reqMode", and is wrapped under command 288; nothing is
     * sent here.
     */
    public static JSONObject createSendTranslator(Object parameter, String identifier,String regMode){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("identifier",identifier);
        jsonObject.put("params",parameter);
        jsonObject.put("reqMode",regMode);

        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(288, jsonObject);
        Log.d(TAG, "createSendTranslator: packCommandDataJson "+ packCommandDataJson);
        return packCommandDataJson;
    }

    public static JSONObject createServiceTranslator(Object parameter, String identifier){
        return createSendTranslator(parameter,identifier,"service");
    }

    public static JSONObject createSetTranslator(Object parameter, String identifier){
        return createSendTranslator(parameter,identifier,"set");
    }

    /**
     * Start and stop playback share command 278 and differ by the payload's "type" field, 1 here
     * and 2 in createStopPlayBackJson.
     */
    public static JSONObject createStartPlayBackJson(int startTime, int endTime, int type) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("startTime",startTime);
        jsonObject.put("endTime",endTime);
        jsonObject.put("offset",type);
        jsonObject.put("type",1);
        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(278, jsonObject);
        Log.d(TAG, "createStartPlayBackJson: packCommandDataJson "+ packCommandDataJson);
        return packCommandDataJson;
    }

    public static JSONObject createStartPlayJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(265, jsonObject);
        Log.d(TAG, "sendStartPlay: packCommandDataJson "+ packCommandDataJson);
        return packCommandDataJson;
    }

    public static JSONObject createStopPlayBackJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type",2);
        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(278,jsonObject);
        Log.d(TAG, "createStopPlayBackJson: packCommandDataJson "+ packCommandDataJson);
        return packCommandDataJson;
    }

    public static JSONObject createStopPlayJson() {
        JSONObject jsonObject = new JSONObject();

        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(266,jsonObject);
        Log.d(TAG, "sendStopPlay: packCommandDataJson "+ packCommandDataJson);
        return packCommandDataJson;
    }

    public static JSONObject createTalkJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(269,jsonObject);
        Log.d(TAG, "sendStartTalk: packCommandDataJson "+ packCommandDataJson);
        return packCommandDataJson;
    }

    public static void disConnect() {
        ILJniLocalCamera.getInstance().disConnect();
    }

    /**
     * Builds the org.json error object carried by failed BaseTcpAck results; it returns null only
     * if put throws JSONException.
     */
    public static org.json.JSONObject error(String msg) {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("error", msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    public static boolean isAlreadyConnect(){
        boolean alreadyConnected = ILJniLocalCamera.getInstance().isAlreadyConnect();
        Ilog.i(TAG,"isAlreadyConnect: " + alreadyConnected);
        return alreadyConnected;
    }

    /**
     * Unlike the builders that pass an empty object, this passes a null payload. It sends the
     * message at once and returns the id stored in the packed message.
     */
    public static int notifyBindFail() {
        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(261, null);
        sendMsg(packCommandDataJson.toString());
        Integer id = packCommandDataJson.getInteger("id");
        Log.e(TAG, "notifyBindFail id: "+ id);
        return id;
    }

    public static int notifyBindSuccess() {
        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(259, null);
        sendMsg(packCommandDataJson.toString());
        Integer id = packCommandDataJson.getInteger("id");
        Log.e(TAG, "notifyBindSuccess: id "+ id);
        return id;
    }

    /**
     * A null buffer gives FAIL with an error object, and an empty string gives RESP_ERROR. Any
     * parse failure, including a missing "result" object, gives FAIL with the exception text. The
     * id argument is only logged; the ack's id comes from the reply's own "id" field.
     */
    public static BaseTcpAck parseAckPackDataJson(byte[] rcvBuffer, int id) {
        if (rcvBuffer == null) {
            return new BaseTcpAck(BaseTcpAck.FAIL, error("rcvBuffer is null."));
        }
        // Bytes are decoded with the platform default charset.
        String msg = new String(rcvBuffer);

        Ilog.d(TAG, "parseAckPackDataJson: " + msg + "  msgId:" + id);

        if (TextUtils.isEmpty(msg)) {
            return new BaseTcpAck(BaseTcpAck.RESP_ERROR);
        }
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(msg);
            Log.d(TAG, "parseAckPackData jsonObject:" + jsonObject);
            // optInt yields 0 for an absent field, so a reply without "code" counts as success and
            // gets id and cmd 0.
            int code = jsonObject.optInt("code");
            int msgId = jsonObject.optInt("id");
            int cmd = jsonObject.optInt("cmd");
            org.json.JSONObject dataJson = jsonObject.getJSONObject("result");

            Log.e(TAG, "parseAckPackDataJson: "+dataJson );

            // Any code of 0 or more collapses to SUCCESS, and a negative code is kept as the
            // state. For example, code -3 gives state -3 and isSuccess() false, while code 7 gives
            // state 0.
            BaseTcpAck ack = new BaseTcpAck(isSuccess(code) ? BaseTcpAck.SUCCESS : (byte) code);

            ack.setCmd(cmd);
            ack.setId(msgId);
            ack.setDataJson(dataJson);
            return ack;
        } catch (Exception e) {
            e.printStackTrace();
            return new BaseTcpAck(BaseTcpAck.FAIL, error(e.toString()));
        }
    }

    /**
     * Zero and every positive code count as success.
     */
    public static boolean isSuccess(int code) {
        return code >= 0;
    }

    public static void release(){
        ILJniLocalCamera.getInstance().release();
    }

    public static void sendMediaMsg(int frameType, byte[] frameInfo, byte[] data) {
        Log.d(TAG, "sendMediaMsg frameType: " + frameType + " ,frameInfo: " +  Arrays.toString(frameInfo) + ",  data " + Arrays.toString(data));
        ILJniLocalCamera.getInstance().sendMediaMsg(frameType, frameInfo, data);
    }

    /**
     * Logs the message and its length in chars before handing it to the native layer; a null msg
     * throws at msg.length().
     */
    public static void sendMsg(String msg){
        Log.d(TAG, "sendIoMessage: " + msg + "  data " + msg.length());
        ILJniLocalCamera.getInstance().sendMsg(msg);
    }

    /**
     * Sends the speed under command 280 and returns the packed message id, which can be compared
     * with BaseTcpAck.getId() on a parsed reply.
     */
    public static int setSpeed(int speed) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("speed",speed);
        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(280, jsonObject);
        Log.d(TAG, "setSpeed: packCommandDataJson "+ packCommandDataJson);
        sendMsg(packCommandDataJson.toString());
        Integer id = packCommandDataJson.getInteger("id");
        Log.d(TAG, "setSpeed: id "+ id);
        return id;
    }

    /**
     * Sends TIMEOUT as the payload's "timeout" and returns the packed message id.
     */
    public static int startBind() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("timeout",TIMEOUT);
        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(258, jsonObject);
        Log.d(TAG, "sendStartBind: packCommandDataJson "+ packCommandDataJson);
        sendMsg(packCommandDataJson.toString());
        Integer id = packCommandDataJson.getInteger("id");
        Log.d(TAG, "sendStartBind: id "+ id);
        return id;
    }

    public static int stopBind() {
        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(260, null);
        Log.d(TAG, "sendStopBind: packCommandDataJson "+ packCommandDataJson);
        sendMsg(packCommandDataJson.toString());
        Integer id = packCommandDataJson.getInteger("id");
        Log.e(TAG, "sendStopBind: id "+ id);
        return id;
    }

    /**
     * Sends at once, unlike createTalkJson, which only builds its message for the caller to send.
     */
    public static int stopTalk() {
        JSONObject jsonObject = new JSONObject();
        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(271, jsonObject);
        Log.d(TAG, "sendStopTalk: packCommandDataJson "+ packCommandDataJson);
        sendMsg(packCommandDataJson.toString());
        Integer id = packCommandDataJson.getInteger("id");
        Log.d(TAG, "sendStopTalk: id "+ id);
        return id;
    }
}
