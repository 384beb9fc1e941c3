/*
 * Builds and parses the frames of a BLE command set in group 0x0C, with one command byte per
 * operation such as bind, login, Wi-Fi setup, token and device state. Outgoing packs assemble a
 * body of segments, each prefixed with a one-byte length, and hand it to PacketParser with
 * HEADER_MAGIC, the group and the command. Incoming replies are checked by isCompleteFrame, then
 * stripHeader drops the 7-byte header and the last byte, leaving the state byte first; state 0
 * means success. Frames that fail the check or whose segments run past the end yield an ack with
 * state 96.
 */
package com.fentaria.link;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.link.telvelia.auth.message.bean.BaseAck;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.BindDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.LoginDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.NotifyTokenDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.wearable.core.bl.utils.StringToAscii;
import com.clj.fastble.utils.HexUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class BleMessageCodec {
    public static final String TAG = "BleMessage";
    public static final byte CMD_GROUP = 0x0C;

    // 命令字
    public static final byte CMD_BIND = 0x01;
    public static final byte CMD_DEVICE_INFO = 0x02;
    public static final byte CMD_LOGIN = 0x03;
    public static final byte CMD_CONFIG_TOKEN = 0x04;
    public static final byte CMD_WIFI_STATE = 0x05;
    public static final byte CMD_WIFI_CONFIG = 0x06;
    public static final byte CMD_NOTIFY_TOKEN = 0x07;
    public static final byte CMD_RESET = 0x0D;
    public static final byte CMD_DEVICE_STATE = 0x0E;

    public static BaseAck parseAck(byte[] data, byte group, byte cmd) {
        if (!isCompleteFrame(data, group, cmd)) {
            return new BaseAck((byte) 96);
        }

        // stripData keeps the state byte at index 0, and the whole array, state included, becomes
        // the ack's data.
        byte[] stripData = stripHeader(data);
        byte state = stripData[0];
        return new BaseAck(state, stripData);
    }

    private static boolean isCompleteFrame(byte[] data, byte group, byte cmd) {
        // Needs more than 8 bytes, so at least one byte beyond the 7-byte header and the trailing
        // byte remains for the state; this keeps stripHeader from building a negative-size array
        // and stripData[0] in range.
        return PacketParser.isValidFrame(data, group, cmd) && data != null && data.length > 7 + 1;
    }

    /**
     * 创建登录指令
     */
    public static byte[] createLoginPack() {
        return PacketParser.buildFrame(PacketParser.HEADER_MAGIC, CMD_GROUP, CMD_LOGIN);
    }

    /**
     * 解析登录指令返回结果
     */
    public static LoginDevACK parseLoginAck(byte[] data) {
        if (!isCompleteFrame(data, CMD_GROUP, CMD_LOGIN)) {
            return new LoginDevACK((byte) 96);
        }
        byte[] stripData = stripHeader(data);
        byte state = stripData[0];
        if(!isSuccessCode(stripData)) {
           return new LoginDevACK(state);
        }
        byte[] dn;
        byte[] pda;
        byte[] dsign;
        try {
            // Segments start at index 1, right after the state byte, and each next start is the
            // previous start plus one plus its length; for stripData 00 02 41 42 01 FF ..., dn is
            // 41 42, pda starts at 1+1+2 = 4 and is FF, and dsign starts at 4+1+1 = 6.
            dn = readLengthPrefixed(0x01, stripData);
            pda = readLengthPrefixed(nextSegmentOffset(0x01, dn), stripData);
            dsign = readLengthPrefixed(nextSegmentOffset(nextSegmentOffset(0x01, dn), pda), stripData);
        } catch (IllegalArgumentException e) {
            return new LoginDevACK((byte) 96);
        }
        // dn is decoded as text with the platform default charset, while pda and dsign are passed
        // on as hex strings.
        String deviceName = new String(dn);
        String pdaini = HexUtil.encodeHexStr(pda);
        String dsignini = HexUtil.encodeHexStr(dsign);
        System.out.println("dn:" + deviceName + " pda: " + pdaini + "\n dsign: " + dsignini);
        return new LoginDevACK(state, deviceName, pdaini, dsignini);
    }

    /**
     * 创建配网包
     */
    public static byte[] createConfigWifiPack(WifiInfo wifiInfo) {
        byte[] ssid;
        // A null info or empty SSID becomes the single byte 0, which after length prefixing is the
        // segment 01 00; the password is handled the same way.
        if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.ssid)) {
            ssid = new byte[]{0};
        } else {
            ssid = HexUtil.hexStringToBytes(StringToAscii.str2HexStr(wifiInfo.ssid));
        }

        byte[] password;
        if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.passWord)) {
            password = new byte[]{0};
        } else {
            password = HexUtil.hexStringToBytes(StringToAscii.str2HexStr(wifiInfo.passWord));
        }

        byte[] solt = new byte[]{0};
        byte[] body;
        // The {0} fallbacks have length 1, so only a conversion that yields zero bytes leads to
        // the body holding just the solt segment.
        if (ssid.length == 0 || password.length == 0) {//直接置空ssid
            body = concatWithLengthPrefix(solt);
        } else {
            body = concatWithLengthPrefix(ssid, password, solt);
        }
        System.out.println(" createConfigWifiPackData length " + body.length);
        return PacketParser.buildFrameWithPayload(PacketParser.HEADER_MAGIC, CMD_GROUP, CMD_WIFI_CONFIG, body);
    }

    /**
     * 解析配网返回指令
     * data的第一个字节状态码
     */
    public static BaseAck parseConfigWifiAck(byte[] data) {
        return parseAck(data, CMD_GROUP, CMD_WIFI_CONFIG);
    }

    // 每段数据前加一字节长度后合并
    public static byte[] concatWithLengthPrefix(byte[]... bytes) {
        // Each segment adds its length plus one for the prefix byte; for {41 42} and {00} the size
        // is 3 + 2 = 5 and the result is 02 41 42 01 00.
        int size = 0;
        for (int i = 0; i < bytes.length; i++) {
            size = size + bytes[i].length + 1;
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps only the low 8 bits, so a 300-byte segment gets the length byte 44
            // (300 - 256) while all 300 bytes are still written.
            buffer.put((byte) (bytes[i].length));
            buffer.put(bytes[i]);
        }
        System.out.println("concatAppendLen: " + buffer.array().length);
        return buffer.array();
    }

    public static byte[] buildStatePayload(boolean isOnline, byte[] bytes) {
        int size = bytes.length;
        // The state byte is 1 when offline and 0 when online; isOnline true with {01 AB} gives 00
        // 01 AB.
        byte state[] = {(byte) (!isOnline ? 1 : 0)};
        ByteBuffer buffer = ByteBuffer.allocate(size + 1);
        buffer.put(state);
        buffer.put(bytes);
        System.out.println("concatState: " + HexUtil.encodeHexStr(buffer.array()));
        return buffer.array();
    }


    /**
     * 取出读取的数据
     */
    public static byte[] stripHeader(byte[] data) {
        // 剥离包头 7 字节和末尾 1 字节，data的首位是state值，保留不剥离
        byte[] clearData = new byte[data.length - 7 - 1];
        // data must hold at least 8 bytes, otherwise the array size is negative and an exception
        // is thrown; the parse methods ensure more than 8 through isCompleteFrame.
        System.arraycopy(data, 7, clearData, 0, clearData.length);
        return clearData;
    }


    /**
     * 首字节状态码为0表示成功
     */
    public static boolean isSuccessCode(byte[] data) {
        return data[0] == 0;
    }

    /**
     * 创建查询wifi指令
     * 指令格式：空
     */
    public static byte[] createWifiStateRequest() {
        return PacketParser.buildFrame(PacketParser.HEADER_MAGIC, CMD_GROUP, CMD_WIFI_STATE);
    }
    /**
     * 查询wifi连接返回指令
     * data的第一个字节状态码，第二字节是有无wifi连接
     */
    public static WifiStateAck parseWifiStateAck(byte[] data) {
        BaseAck baseAck = parseAck(data, CMD_GROUP, CMD_WIFI_STATE);
        // A failed or incomplete reply keeps its state and carries no Wi-Fi or MQTT flags.
        if(!baseAck.isSuccess()){
            return new WifiStateAck(baseAck.getState());
        }
        byte[] body = baseAck.getData();
        // The data begins with the state byte, so reading indexes 1 and 2 needs at least 3 bytes;
        // a shorter body gives the state-96 ack.
        if (body == null || body.length < 3) {
            return new WifiStateAck((byte) 96);
        }
        //根据需要获取状态码存在的数据体
        byte wifiOnline = body[1];
        byte mqttOnline = body[2];
        // Java bytes are signed, so only 0x01 to 0x7F count as true; 0x80 to 0xFF are negative and
        // count as false, like 0x00.
        boolean wifi = wifiOnline > 0 ? true : false;
        boolean mqtt = mqttOnline > 0 ? true : false;
        return new WifiStateAck(baseAck.getState(), wifi, mqtt);
    }

    /**
     * 创建设备配置指令
     * 指令格式：五段数据，每段为 长度<1> + 数据
     */
    public static byte[] createDeviceInfoPack(String did, String dir, String ak, String azdc, String pdc) {
        // Each argument is hex text decoded by HexUtil before framing, and the segments follow the
        // argument order.
        byte[] didBytes = HexUtil.decodeHex(did.toCharArray());
        byte[] dirBytes = HexUtil.decodeHex(dir.toCharArray());
        byte[] akBytes = HexUtil.decodeHex(ak.toCharArray());
        byte[] azdcBytes = HexUtil.decodeHex(azdc.toCharArray());
        byte[] pdcBytes = HexUtil.decodeHex(pdc.toCharArray());
        byte[] body = concatWithLengthPrefix(didBytes,dirBytes,akBytes,azdcBytes,pdcBytes);
        return PacketParser.buildFrameWithPayload(PacketParser.HEADER_MAGIC, CMD_GROUP, CMD_DEVICE_INFO, body);
    }

    /**
     * 解析设备配置返回指令
     * data的第一个字节状态码
     */
    public static BaseAck parseDeviceInfoAck(byte[] data) {
        return parseAck(data, CMD_GROUP, CMD_DEVICE_INFO);
    }

    /**
     * 创建设置认证信息指令
     * 指令格式：认证信息1长度<1> + 认证信息1(da) + 认证信息2长度<1> + 认证信息2(ti) +认证信息3长度<1> + 认证信息3(aTk)
     */
    public static byte[] createConfigTokenPack(String da, String ti, String aTk) {
        byte[] daBytes = HexUtil.decodeHex(da.toCharArray());
        byte[] tiBytes = HexUtil.decodeHex(ti.toCharArray());
        byte[] aTkBytes = HexUtil.decodeHex(aTk.toCharArray());
        byte[] body = concatWithLengthPrefix(daBytes,tiBytes,aTkBytes);
        return PacketParser.buildFrameWithPayload(PacketParser.HEADER_MAGIC, CMD_GROUP, CMD_CONFIG_TOKEN, body);
    }

    /**
     * 解析Config Token返回指令
     * data的第一个字节状态码
     */
    public static BaseAck parseConfigTokenAck(byte[] data) {
        return parseAck(data, CMD_GROUP, CMD_CONFIG_TOKEN);
    }

    /**
     * 读取Length开头的数据字节,并以byte数组返回数据
     */
    public static byte[] readLengthPrefixed(int start, byte[] allData) {
        // start is an index into stripped data; both checks throw IllegalArgumentException, which
        // the parse methods catch to return a state-96 ack.
        if (start < 0 || start >= allData.length) {
            throw new IllegalArgumentException("segment start out of range: " + start);
        }
        // The length byte is read unsigned, so 0xFF means 255, and it must fit in what follows
        // start: at start 1 in a 4-byte array at most 2 bytes can be read.
        int length = allData[start] & 0xFF;
        if (length > allData.length - start - 1) {
            throw new IllegalArgumentException("segment length out of range: " + length);
        }
        byte[] data = new byte[length];
        System.arraycopy(allData, start + 1, data, 0, length);
        return data;
    }

    /**
     * 快速计算下一个长度区域开始位置
     */
    public static int nextSegmentOffset(int current, byte[] segment) {
        // For current 1 and a 3-byte segment the next length byte is at 1 + 1 + 3 = 5.
        return current + 1 + segment.length;
    }

    /**
     * 复制指定开始位置start后所有数据
     */
    public static byte[] copyFrom(int start, byte[] allData) {
        // A start equal to the length gives an empty array; a larger start makes the array size
        // negative and throws.
        byte[] content = new byte[allData.length - start];
        System.arraycopy(allData, start, content, 0, content.length);
        return content;
    }

    /**
     * 解析Notify token返回指令
     * data的第一个字节状态码
     */
    public static NotifyTokenDevACK parseNotifyTokenAck(byte[] data) {
        if (!isCompleteFrame(data, CMD_GROUP, CMD_NOTIFY_TOKEN)) {
            return new NotifyTokenDevACK((byte) 96);
        }
        byte[] stripData = stripHeader(data);
        byte state = stripData[0];
        if(!isSuccessCode(stripData)) {
            return new NotifyTokenDevACK(state);
        }
        // The token is every byte after the state byte, decoded as text with the platform default
        // charset; a reply holding only the state byte gives an empty token.
        String tokenData = new String(copyFrom(1, stripData));
        System.out.println(" tokenData length :" + tokenData.length());
        return new NotifyTokenDevACK(state, tokenData);
    }

    /**
     * 创建绑定指令
     */
    public static byte[] createBindHeader() {
        // The bind request has no body; Arrays.toString logs the frame bytes as signed decimals.
        byte[] dataPack = PacketParser.buildFrame(PacketParser.HEADER_MAGIC, CMD_GROUP, CMD_BIND);
        Log.d(TAG, "createBindPackData: headBytes " + Arrays.toString(dataPack));
        return dataPack;
    }

    /**
     * 解析绑定返回指令
     * 指令格式：状态<1> +
     * 型号名长度<1> + 型号名(dn) +
     * pda长度<1> + pda +
     * pdc长度<1> + pdc +
     * dsign长度<1> + dsign
     */
    public static BindDevACK parseBindDevAck(byte[] data) {
        if (!isCompleteFrame(data, CMD_GROUP, CMD_BIND)) {
            return new BindDevACK((byte) 96);
        }
        byte[] stripData = stripHeader(data);
        byte state = stripData[0];
        if(!isSuccessCode(stripData)) {
            return  new BindDevACK(state);
        }
        byte[] dn;
        byte[] pda;
        byte[] pdc;
        byte[] dsign;
        try {
            // Same segment walk as login, with pdc read between pda and dsign, each start being
            // the previous start plus one plus the previous length.
            dn = readLengthPrefixed(0x01, stripData);
            pda = readLengthPrefixed(nextSegmentOffset(0x01, dn), stripData);
            pdc = readLengthPrefixed(nextSegmentOffset(nextSegmentOffset(0x01, dn), pda), stripData);
            dsign = readLengthPrefixed(nextSegmentOffset(nextSegmentOffset(nextSegmentOffset(0x01, dn), pda), pdc), stripData);
        } catch (IllegalArgumentException e) {
            return new BindDevACK((byte) 96);
        }
        String dnData = new String(dn);
        String pdaData = HexUtil.encodeHexStr(pda);
        String pdcData = HexUtil.encodeHexStr(pdc);
        String dsignData = HexUtil.encodeHexStr(dsign);
        System.out.println("dn:" + dnData + " pda: " + pdaData + "\n pdc :" + pdcData + " dsign: " + dsignData);
        return new BindDevACK(state, dnData, pdaData, pdcData, dsignData);
    }

    //接收设备硬回答解绑数据
    public static BaseAck parseResetAck(byte[] data) {
        return parseAck(data, CMD_GROUP, CMD_RESET);
    }

    /**
     * 解析设备上下线状态应答
     */
    public static BaseAck parseDeviceStateAck(byte[] data) {
        return parseAck(data, CMD_GROUP, CMD_DEVICE_STATE);
    }

    public static byte[] createDeviceStatePack(boolean isOnline, String did) {
        byte[] didByte = HexUtil.decodeHex(did.toCharArray());
        // The did is hex-decoded and length-prefixed, then the online state byte is put in front,
        // giving state, length, then the did bytes.
        byte[] body = buildStatePayload(isOnline, concatWithLengthPrefix(didByte));
        return PacketParser.buildFrameWithPayload(PacketParser.HEADER_MAGIC, CMD_GROUP, CMD_DEVICE_STATE, body);
    }
    /**
     * 创建解绑指令
     */
    public static byte[] createResetPack() {
        return PacketParser.buildFrame(PacketParser.HEADER_MAGIC, CMD_GROUP, CMD_RESET);
    }

}
