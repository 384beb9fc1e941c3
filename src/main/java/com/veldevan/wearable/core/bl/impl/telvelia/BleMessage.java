/*
 * Builds and parses the binding-protocol packets exchanged with the device over BLE. Every builder
 * uses function 0x0C with a per-step sub-function and hands its payload, if any, to
 * DataStack.getHeadBytes for framing; concatAppendLen length-prefixes the payload fields. Parsers
 * check the frame with DataStack.isCommonAck and cut the body out with getDataByte. They then read
 * the leading state byte and walk the length-prefixed fields with commParseData and
 * parseDataIndex. A reply that fails the frame check or lacks an expected field comes back as an
 * ack with state 0x60.
 */
package com.veldevan.wearable.core.bl.impl.telvelia;

import android.util.Log;

import com.veldevan.independent.bean.WifiInfo;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.BaseAck;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.BindDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.LoginDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.NotifyTokenDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.wearable.core.bl.impl.telvelia.datapackage.DataStack;
import com.veldevan.wearable.core.bl.utils.StringToAscii;
import com.clj.fastble.utils.HexUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class BleMessage {

    private static final String TAG = "BleMessage";

    //功能ID
    public static final byte FUNC_ID_START_BIND_MSG = 0x0C;

    public static final byte SUB_FUNC_ID_START_BIND_MSG = 0x01;
    public static final byte SUB_FUNC_ID_CHANGE_CRYPTO = 0x02;
    public static final byte SUB_FUNC_ID_START_LOGIN = 0x03;
    public static final byte SUB_FUNC_ID_START_LOGIN_SEND_DEV = 0x04;

    public static final byte SUB_FUNC_ID_GET_BIND_STATE = 0x05;
    public static final byte SUB_FUNC_ID_CONFIG_WIFI = 0x06;
    public static final byte SUB_FUNC_ID_NOTIFY_BIND_TOKEN = 0x07;

    //设备子功能
    public static final byte SUB_FUNC_ID_DEV_COMMIT = 0x0D;
    public static final byte SUB_FUNC_ID_SEND_DEV_BIND_SUCCESS = 0x0E;

    //获取绑定信息
    public static byte[] createBindPackData() {
        // The bind request carries no payload bytes, only the function and sub-function given to
        // the framer.
        byte[] headBytes = DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_START_BIND_MSG);
        Log.d(TAG, "createBindPackData: headBytes " + Arrays.toString(headBytes));
        return headBytes;
    }

    //创建并修改加密
    public static byte[] createBindCryptoData(String bLTK, String dID, String bDK, String dn, String pda) {
        // Each hex string is decoded to bytes and sent as a length-prefixed field in this fixed
        // order: bLTK, dID, bDK, dn, pda. The reader must take them in the same order.
        byte[] data1 = BleMessage.concatAppendLen(HexUtil.decodeHex(bLTK.toCharArray()), HexUtil.decodeHex(dID.toCharArray()),
                HexUtil.decodeHex(bDK.toCharArray()), HexUtil.decodeHex(dn.toCharArray()), HexUtil.decodeHex(pda.toCharArray()));
        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_CHANGE_CRYPTO, data1);
    }

    //登录
    public static byte[] createLoginData() {
        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_START_LOGIN);
    }

    //云端登录成功返回
    public static byte[] createLoginCloudData(String deviceName, String productKey, String deviceCode) {
        // Sends three length-prefixed fields decoded from hex: deviceName, productKey, deviceCode.
        byte[] data1 = BleMessage.concatAppendLen(HexUtil.decodeHex(deviceName.toCharArray()), HexUtil.decodeHex(productKey.toCharArray()),
                HexUtil.decodeHex(deviceCode.toCharArray()));
        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_START_LOGIN_SEND_DEV, data1);

    }

    //获取wifi状态
    public static byte[] createGetWifiStatePackData() {
        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_GET_BIND_STATE);
    }

    //配置wifi
    public static byte[] createConfigWifiPackData(WifiInfo info) {
        // A null info gives one 0x00 byte for both SSID and password, so the payload becomes 01 00
        // 01 00 01 00. Otherwise the text goes to its hex form and then back to bytes.
        byte[] dWId = info == null ? new byte[]{0x00}
                : HexUtil.hexStringToBytes(StringToAscii.str2HexStr((info.ssid)));
        byte[] dWPasswd = info == null ? new byte[]{0x00}
                : HexUtil.hexStringToBytes(StringToAscii.str2HexStr(info.passWord));
        byte[] sKey = new byte[]{0x00}; //加密方式

        byte[] appendLen;
        // If either converted field is empty, only the one-byte encryption-type field is sent,
        // giving the payload 01 00.
        if (dWId.length != 0 && dWPasswd.length != 0) {
            appendLen = BleMessage.concatAppendLen(dWId, dWPasswd, sKey);
        } else {
            appendLen = BleMessage.concatAppendLen(sKey);
        }
        System.out.println(" createConfigWifiPackData " + HexUtil.printBytesToHexString(appendLen));
        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_CONFIG_WIFI, appendLen);

    }

    //发送确定已经登录
    public static byte[] createSendCommit() {
        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_DEV_COMMIT);
    }

    //确认已经绑定成功
    public static byte[] createSendBindSuccessMsg(boolean success, String keyHandler) {
        // The payload is the state byte followed by the length-prefixed key. For example, success
        // with keyHandler "ABCD" gives 00 02 AB CD.
        byte[] data1 = BleMessage.concatAppendLen(HexUtil.decodeHex(keyHandler.toCharArray()));
        data1 = BleMessage.concatState(success, data1);
        return DataStack.getHeadBytes(DataStack.PACT_ID, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_SEND_DEV_BIND_SUCCESS, data1);
    }

    //解析设备的登陆返回
    public static LoginDevACK parseAckLoginPackData(byte[] data) {
        // After the state byte, the body holds three length-prefixed fields: the device name, then
        // two values kept as hex strings.
        boolean commonAck =
                DataStack.isCommonAck(data, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_START_LOGIN);
        if (!commonAck) {
            return new LoginDevACK((byte) 0x60);
        }
        byte[] dataByte = getDataByte(data);
        if (dataByte == null) {
            return new LoginDevACK((byte) 0x60);
        }
        byte state = dataByte[0];
        if (isSuccess(dataByte)) {
            byte[] data2 = commParseData(1, dataByte);
            if (data2 == null) {
                return new LoginDevACK((byte) 0x60);
            }
            // Offsets chain: the next field starts after one length byte plus the previous field's
            // bytes. For example, body 00 02 41 42 01 FF gives 41 42 at offset 1, then index 1+1+2
            // = 4 reads FF.
            int index = parseDataIndex(1, data2);
            byte[] data3 = commParseData(index, dataByte);
            if (data3 == null) {
                return new LoginDevACK((byte) 0x60);
            }
            int index1 = parseDataIndex(index, data3);
            byte[] data4 = commParseData(index1, dataByte);
            if (data4 == null) {
                return new LoginDevACK((byte) 0x60);
            }

            // The name is decoded with the platform default charset.
            String dn = new String(data2);
            String pda = HexUtil.encodeHexStr(data3);
            String dpk = HexUtil.encodeHexStr(data4);
            System.out.println("dn:" + dn + " pda: " + pda + "\n dsign: " + dpk);
            return new LoginDevACK(state,
                    dn,
                    pda,
                    dpk
            );

        } else {
            // A non-zero state is returned with no fields.
            return new LoginDevACK(state);
        }
    }


    //解析云端登陆通知的返回结果
    public static BaseAck parseAckLoginSuccessData(byte[] data) {
        return commACK(data, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_START_LOGIN_SEND_DEV);
    }

    //创建并修改加密
    public static BaseAck parseAckChangeCryptoData(byte[] data) {
        return commACK(data, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_CHANGE_CRYPTO);
    }

    public static BaseAck parseAckConfigWifiPackData(byte[] data) {
        return commACK(data, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_CONFIG_WIFI);
    }

    //解析一条绑定信息
    public static BindDevACK parseAckBindPackData(byte[] data) {
        // Walks the body the same way as the login reply, but with four fields: the name, then
        // three values kept as hex.
        boolean commonAck =
                DataStack.isCommonAck(data, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_START_BIND_MSG);
        if (!commonAck) {
            return new BindDevACK((byte) 0x60);
        }
        byte[] dataByte = getDataByte(data);
        if (dataByte == null) {
            return new BindDevACK((byte) 0x60);
        }
        byte state = dataByte[0];
        if (isSuccess(dataByte)) {
            byte[] data2 = commParseData(1, dataByte);
            if (data2 == null) {
                return new BindDevACK((byte) 0x60);
            }
            int index = parseDataIndex(1, data2);
            byte[] data3 = commParseData(index, dataByte);
            if (data3 == null) {
                return new BindDevACK((byte) 0x60);
            }
            int index1 = parseDataIndex(index, data3);
            byte[] data4 = commParseData(index1, dataByte);
            if (data4 == null) {
                return new BindDevACK((byte) 0x60);
            }
            int index2 = parseDataIndex(index1, data4);
            byte[] data5 = commParseData(index2, dataByte);
            if (data5 == null) {
                return new BindDevACK((byte) 0x60);
            }
            String dn = new String(data2);
            String pk = HexUtil.encodeHexStr(data3);
            String pc = HexUtil.encodeHexStr(data4);
            String DSIGN = HexUtil.encodeHexStr(data5);
            System.out.println("dn:" + dn + " pda: " + pk + "\n pdc :" + pc + " dsign: " + DSIGN);
            return new BindDevACK(
                    state,
                    dn,
                    pk,
                    pc,
                    DSIGN
            );

        } else {
            return new BindDevACK(state);
        }
    }

    //wifi模块状态
    public static WifiStateAck parseACKWifiStatePackData(byte[] data) {
        // commACK keeps the state byte at index 0 of the data, so the two flags sit at indexes 1
        // and 2.
        BaseAck ack = commACK(data, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_GET_BIND_STATE);
        if (!ack.isSuccess()) {
            return new WifiStateAck(ack.getState());
        }

        byte[] ackData = ack.getData();
        if (ackData == null || ackData.length < 3) {
            return new WifiStateAck((byte) 0x60);
        }
        byte state1 = ackData[1];
        byte state2 = ackData[2];
        //取出两个状态
        boolean isOpen = state1 > 0;
        boolean isBindableDevice = state2 > 0;

        return new WifiStateAck(ack.getState(), isOpen, isBindableDevice);
    }

    //解析一条同步Token
    public static NotifyTokenDevACK parseAckTokenPackData(byte[] data) {
        boolean commonAck =
                DataStack.isCommonAck(data, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_NOTIFY_BIND_TOKEN);
        if (!commonAck) {
            return new NotifyTokenDevACK((byte) 0x60);
        }
        byte[] dataByte = getDataByte(data);
        if (dataByte == null) {
            return new NotifyTokenDevACK((byte) 0x60);
        }
        byte state = dataByte[0];
        if (isSuccess(dataByte)) {
            // The token has no length prefix: everything after the state byte is taken, so a body
            // holding only the state byte gives an empty token.
            byte[] data2 = commParseDataOneParams(1, dataByte);

            String tokenData = new String(data2);
            System.out.println(" tokenData :" + tokenData);
            return new NotifyTokenDevACK(state, tokenData);
        } else {
            return new NotifyTokenDevACK(state);
        }
    }

    //解析一条确定登陆
    //设备端确认了导信息
    public static BaseAck parseACKDeviceCommitSuccess(byte[] data) {
        return commACK(data, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_DEV_COMMIT);
    }

    //确认绑定信息
    public static BaseAck parseBindSuccess(byte[] data) {
        return commACK(data, FUNC_ID_START_BIND_MSG, SUB_FUNC_ID_SEND_DEV_BIND_SUCCESS);
    }


    //工具类
    private static int parseDataIndex(int offset, byte[] data) {
        // Returns where the next field's length byte sits, past the current length byte and the
        // field's bytes.
        return 1 + offset + data.length;
    }

    private static byte[] commParseData(int offset, byte[] dataByte) {
        // Returns null when the offset lies outside the body or the declared length runs past its
        // end, for example length 5 with only 3 bytes left.
        if (offset < 0 || offset >= dataByte.length) {
            return null;
        }
        // The mask reads the length as 0 to 255 instead of as a signed byte.
        int len = dataByte[offset] & 0xFF;
        if (len > dataByte.length - offset - 1) {
            return null;
        }
        byte[] data2 = new byte[len];
        System.arraycopy(dataByte, offset + 1, data2, 0, data2.length);
        return data2;
    }

    private static byte[] commParseDataOneParams(int offset, byte[] dataByte) {
        // The offset must be at most dataByte.length; an offset equal to the length gives an empty
        // array.
        byte[] data2 = new byte[dataByte.length - offset];
        System.arraycopy(dataByte, offset, data2, 0, data2.length);
        return data2;
    }

    public static byte[] concatState(boolean isSuccess, byte[] data) {
        //状态占用一个字节
        int stateLen = 1;
        int curLen = data.length;
        // Success is written as 0x00 and failure as 0x01, the same 0x00-means-success rule that
        // isSuccess applies.
        byte errState = (byte) (isSuccess ? 0x00 : 0x01);
        byte[] cmd = new byte[]{
                errState
        };
        ByteBuffer byteBuffer = ByteBuffer.allocate(stateLen + curLen);
        byteBuffer.put(cmd);
        byteBuffer.put(data);
        System.out.println("concatState: " + HexUtil.encodeHexStr(byteBuffer.array()));
        return byteBuffer.array();
    }

    /**
     * Writes each array as a one-byte length followed by its bytes; for example, {AA BB} and {CC}
     * give 02 AA BB 01 CC. Each field must be at most 255 bytes, since its length is stored in one
     * byte.
     */
    public static byte[] concatAppendLen(byte[]... bytes) {
        int allLen = 0;
        for (int i = 0; i < bytes.length; i++) {
            allLen += bytes[i].length + 1;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(allLen);
        for (int i = 0; i < bytes.length; i++) {
            byte[] data = bytes[i];
            byteBuffer.put((byte) (data.length));
            byteBuffer.put(data);
        }
        System.out.println("concatAppendLen: " + HexUtil.encodeHexStr(byteBuffer.array()));
        return byteBuffer.array();
    }

    public static boolean isSuccess(byte[] data) {
        // Callers must pass a non-empty array. Bodies from getDataByte always qualify, because it
        // returns only bodies of at least one byte.
        return 0x00 == data[0];
    }

    private static byte[] getDataByte(byte[] data) {
        // The body starts at index 7 with the state byte first, and the packet's final byte is
        // left out. For example, a 12-byte packet yields bytes 7 to 10, and packets of 8 bytes or
        // fewer give null.
        int ACK_INDEX_STATE = 7;
        //返回码假定为一个字节
        int ACK_INDEX_DATA_OFFSET = 1;
        int dataLen = data.length;
        if (dataLen <= ACK_INDEX_STATE + ACK_INDEX_DATA_OFFSET) {
            return null;
        }
        byte[] dataByte = new byte[dataLen - ACK_INDEX_STATE - ACK_INDEX_DATA_OFFSET];
        System.arraycopy(data, ACK_INDEX_STATE, dataByte, 0, dataByte.length);
        return dataByte;
    }

    public static BaseAck commACK(byte[] data, byte functionId, byte subFunId) {
        boolean commonAck =
                DataStack.isCommonAck(data, functionId, subFunId);
        if (!commonAck) {
            return new BaseAck((byte) 0x60);
        }
        byte[] dataByte = getDataByte(data);
        if (dataByte == null) {
            return new BaseAck((byte) 0x60);
        }
        // The returned data still holds the state byte at index 0.
        byte state = dataByte[0];
        return new BaseAck(state, dataByte);
    }

}
