/*
 * Frames outgoing commands and splits the incoming device byte stream back into whole packets.
 * Each packet is the two-byte ID, a message id, a function id, a sub-function id, a two-byte
 * payload length, the payload, and one CRC byte computed over everything before it. getHeadBytes
 * builds these frames. parser appends each received chunk to the static mBuffer and calls
 * bleDataParser. bleDataParser hands every CRC-valid packet to the listener and leaves any
 * unfinished tail in mBuffer for the next chunk, so callers must feed chunks in arrival order.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.datapackage;

import android.util.Log;

import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.wearable.core.bl.listener.WDMsgListener;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.loglib.Ilog;

/**
 * 数据组包规则.
 *
 */
public class DataStack {

    private static final String TAG = "DataStack";

    public static final byte SUCCESS = 0;

    public static final byte[] PACT_ID = new byte[]{(byte) 0xAA, 0x01};
    /**
     * Header length up to the payload: ID (2) plus message id, function id and sub-function id (1
     * each) plus payload length (2).
     */
    public static final int PACT_PROTOCOL_HEADER_LEN = 7;
    public static final int PACT_VERSION_HEADER_LEN = 2;
    public static final int PACT_MSG_ID_LEN = 1;
    public static final int PACT_FUNC_ID_LEN = 1;
    public static final int PACT_SUB_FUNC_ID_LEN = 1;
    public static final int PACT_DATA_LEN = 2;
    public static final int PACT_CRC_LEN = 1;

    private static int msgId = 0;
    /**
     * The first call returns 1, and the value counts up to 69. The call after 69 returns 0, so ids
     * then repeat through 0..69.
     */
    public static int getMsgId() {
        if (msgId > 68) {
            msgId = 0;
        } else {
            msgId++;
        }
        return msgId;
    }

    /**
     * Builds 7 header bytes, the payload and a trailing CRC. A 3-byte payload gives 7+3=10 bytes
     * for the CRC to cover and 11 bytes in all. Each call uses up one message id.
     */
    public static byte[] getHeadBytes(byte[] pact, byte funcId, byte subFuncId, byte[] payload) {
        byte[] data = new byte[PACT_PROTOCOL_HEADER_LEN+payload.length];

        byte[] pack_ver = pact;//2bytes
        byte msg_id = (byte) getMsgId();
        byte func_id = funcId;//1byte
        byte subfunc_id = subFuncId;
        byte[] dataLen = HexUtil.int2bytes2(payload.length);
        byte[] payloadBytes = payload;

        System.arraycopy(pack_ver, 0, data, 0, PACT_VERSION_HEADER_LEN);
        data[2] = msg_id;
        data[3] = func_id;
        data[4] = subfunc_id;
        // Offset 5 is where bleDataParser reads the payload length back, so the two must agree.
        System.arraycopy(dataLen, 0, data, 5, PACT_DATA_LEN);
        System.arraycopy(payloadBytes, 0, data, 7, payloadBytes.length);

        byte[] bytes = new byte[data.length+PACT_CRC_LEN];
        System.arraycopy(data, 0, bytes, 0, data.length);
        // The CRC covers the header and payload only, which matches what isMatchCrc checks on
        // receipt.
        byte crcResult = CRC8.getCrc(data);
        bytes[bytes.length-PACT_CRC_LEN] = crcResult;

        return bytes;
    }

    /**
     * Same frame as the payload overload, with the length bytes encoding 0, for 8 bytes in all.
     */
    public static byte[] getHeadBytes(byte[] pact, byte funcId, byte subFuncId) {
        byte[] data = new byte[PACT_PROTOCOL_HEADER_LEN];

        byte[] pack_ver = pact;//2bytes
        byte msg_id = (byte) getMsgId();
        byte func_id = funcId;//1byte
        byte subfunc_id = subFuncId;
        byte[] dataLen = HexUtil.int2bytes2(0);

        System.arraycopy(pack_ver, 0, data, 0, PACT_VERSION_HEADER_LEN);
        data[2] = msg_id;
        data[3] = func_id;
        data[4] = subfunc_id;
        System.arraycopy(dataLen, 0, data, 5, PACT_DATA_LEN);

        byte[] bytes = new byte[data.length+PACT_CRC_LEN];
        System.arraycopy(data, 0, bytes, 0, data.length);
        byte crcResult = CRC8.getCrc(data);
        bytes[bytes.length-PACT_CRC_LEN] = crcResult;

        return bytes;
    }

    public static boolean isOwnPact(byte[] data) {
        if (data == null || data.length < 2) {
            return false;
        }
        if (data[0] == PACT_ID[0]  && data[1] == PACT_ID[1]) {
            return true;
        }
        return false;
    }

    public static boolean isMatchCrc(byte[] data) {
        // Computes the CRC over all bytes except the last and compares the result with that last
        // byte.
        byte crcResult = CRC8.getCrc(data, 0, data.length - 1);
        return (crcResult == data[data.length - 1]);
    }


    /**
     * Unconsumed bytes carried between parser calls. It is null when nothing is pending and may
     * begin with a lone header byte or a partial packet.
     */
    public static byte[] mBuffer = null;
    /**
     * The most recent complete packet taken out of the stream. It is replaced for every packet
     * that is tried.
     */
    public static byte[] rcvBuffer = null;



    public static boolean isNewUpdateApi = false;
    public static void parser(byte[] bytes, WDMsgListener listener) {
        if (bytes == null) {
            return;
        }
        // Appending to the leftover lets a packet split across several chunks be joined before
        // parsing.
        if (mBuffer == null) {
            mBuffer = new byte[bytes.length];
            System.arraycopy(bytes, 0, mBuffer, 0, bytes.length);
        } else {
            byte[] bytes_new = new byte[mBuffer.length+bytes.length];
            System.arraycopy(mBuffer, 0, bytes_new, 0, mBuffer.length);
            System.arraycopy(bytes, 0, bytes_new, mBuffer.length, bytes.length);
            mBuffer = bytes_new;
        }

        bleDataParser(mBuffer, listener);


    }

    /**
     * 获得每个部分在整个数据包中的位置下标.
     */
    public static int getPartPositionInData(byte[] rawData, int part) {
        // Compares sign-extended bytes, so a 0xAA header must be passed as -86. Passing 170 would
        // never match.
        for (int nIndex = 0; nIndex < rawData.length; nIndex++) {
            if (rawData[nIndex] == part) {
                return nIndex;
            }
        }
        return -1;
    }

    /**
     * Each pass finds the first 0xAA, checks the next byte, reads the length, and then either
     * waits, skips or emits. Each branch that exits sets mBuffer to what the next call should
     * resume from.
     */
    public static void bleDataParser(byte[] curData, WDMsgListener visitor) {

        int byte_1 = PACT_ID[0];//0xAA;
        int byte_2 = PACT_ID[1];//0x01;
        int curData_len;
        while ((curData_len = curData.length) > 0) {

            int pactHeadPos = getPartPositionInData(curData, byte_1);
            // With no header anywhere, none of the buffered bytes can start a packet, so they are
            // dropped.
            if (pactHeadPos == -1) {
                Log.i(TAG, "数据包处理-没有包头");
                mBuffer = null;
                return;
            }
            // A lone trailing 0xAA may be the start of a header split across chunks, so only that
            // byte is kept.
            if (pactHeadPos == curData_len - 1) {
                Log.i(TAG, "数据包处理-包头是最后一位");
                byte[] result = new byte[1];
                System.arraycopy(curData, curData_len - 1, result, 0, 1);
                mBuffer = result;
                return;
            }
            if (pactHeadPos < 0 || pactHeadPos >= curData_len - 1) {
                continue;
            }
            if (curData[pactHeadPos + 1] == byte_2) {

            } else {
                Log.i(TAG, "数据包处理- 协议头下一位错误：继续循环去寻找下个协议头");
                // Discards everything up to and including this false 0xAA and searches again from
                // the byte after it.
                byte[] result = new byte[curData_len - pactHeadPos - 1];
                System.arraycopy(curData, pactHeadPos + 1, result, 0, result.length);
                curData = result;
                continue;
            }

            // Fewer than 8 bytes from the header means the length field or CRC has not arrived
            // yet. The whole remaining slice is kept, including any bytes before the header.
            if (curData_len - pactHeadPos < PACT_PROTOCOL_HEADER_LEN + PACT_CRC_LEN ) {
                Log.i(TAG, "数据包处理- 还不是完整包：继续等下包数据(1)");
                mBuffer = curData;
                break;
            }

            byte[] dataLen = new byte[PACT_DATA_LEN];
            System.arraycopy(curData, pactHeadPos + PACT_VERSION_HEADER_LEN + PACT_MSG_ID_LEN + PACT_FUNC_ID_LEN + PACT_SUB_FUNC_ID_LEN, dataLen, 0, PACT_DATA_LEN);
            int data_len = HexUtil.bytes2int(dataLen);
            // If the length bytes give 1, packetLen is 1+7+1=9, and 9 bytes from the header are
            // needed.
            int packetLen = data_len + PACT_PROTOCOL_HEADER_LEN + PACT_CRC_LEN;
            Ilog.i(TAG, "数据包处理-数据区长度："+data_len+",整包长度："+packetLen+",目前数据包长度："+curData_len);

            if (curData_len - pactHeadPos < packetLen) {
                Log.i(TAG, "数据包处理- 还不是完整包：继续等下包数据(2):"+HexUtil.encodeHexStr(curData));
                mBuffer = curData;
                break;
            }

            rcvBuffer = new byte[packetLen];
            try{
                System.arraycopy(curData, pactHeadPos, rcvBuffer, 0, packetLen);
            }catch (Exception e){
                Ilog.e(TAG, ""+e.toString());
                return;
            }


            boolean crcResult = DataStack.isMatchCrc(rcvBuffer);
            if (!crcResult) {//crc校验失败
                Log.i(TAG, "数据包处理-CRC失败：跳过协议头继续寻找");
                // Only the 2 ID bytes are skipped, so a real header inside the rejected span can
                // still be found.
                int newPactHeadPosNext = pactHeadPos + PACT_ID.length;
                byte[] result = new byte[curData_len - pactHeadPos - PACT_ID.length];
                System.arraycopy(curData, newPactHeadPosNext, result, 0, result.length);
                Log.i(TAG, "数据包处理-CRC失败：跳过协议头继续寻找" + ",curData" + HexUtil.encodeHexStr(result));
                curData = result;
                continue;
            } else {
                // The listener receives the full framed packet, header and CRC included, not just
                // the payload.
                WDReqMessage message = new WDReqMessage();
                message.payload = rcvBuffer;
                visitor.onLoad(message);
            }
            // CRC校验成功
            if (curData_len - pactHeadPos > packetLen) {
                Log.i(TAG, "数据包处理-CRC成功：完整包但还有多余数据");
                Log.i(TAG, "数据包处理-CRC成功：前半段完整包数据:" + HexUtil.encodeHexStr(rcvBuffer));
                byte[] result = new byte[curData_len - pactHeadPos - packetLen];
                System.arraycopy(curData, pactHeadPos + packetLen, result, 0, result.length);
                curData = result;
            } else {
                Log.i(TAG, "数据包处理-CRC成功：完整包");
                Log.i(TAG, "数据包处理-CRC成功：完整包数据:" + HexUtil.encodeHexStr(rcvBuffer));
                mBuffer = null;
                break;
            }
        }
        return;
    }

    private static void postMsgForCaller(byte[] rcvBuffer) {
        Log.i(TAG, " postMsgForCaller "+"完整包数据:" + HexUtil.encodeHexStr(rcvBuffer));
    }


    /**
     * 是否为通用响应
     */
    public static boolean isCommonAck(byte[] value, byte funcId, byte subFuncId) {
        // ID and CRC are validated first. Offsets 3 and 4 are the function and sub-function ids
        // written by getHeadBytes.
        if (isOwnPact(value) && isMatchCrc(value)) {
            if (value[PACT_ID.length+PACT_MSG_ID_LEN] == funcId
                    && value[PACT_ID.length+PACT_MSG_ID_LEN+PACT_FUNC_ID_LEN] == subFuncId
                    ) {
                return true;
            }
        }
        return false;
    }
}
