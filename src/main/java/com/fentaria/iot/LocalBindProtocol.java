/*
 * Frames and parses packets for the local bind protocol. Each packet has a 6-byte header (two
 * magic bytes, a type byte, a two-byte little-endian payload length and a reserved byte) followed
 * by the payload. buildPacket writes this layout. parseAckPacket checks the magic bytes, removes
 * the header and reads the payload as JSON with id and code fields, returning a BaseTcpAck with
 * status 0 on success or a non-zero status otherwise.
 */
package com.fentaria.iot;

import android.text.TextUtils;

import com.veldevan.localdevkit.client.bean.BaseTcpAck;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定协议头
 */
public class LocalBindProtocol {

    public static final String TAG = "ILLocalBindHelper";

    public static final int MAGIC_LENGTH = 2; //魔术字节长度
    public static final int TYPE_LENGTH = 1; //类型字段长度
    public static final int LENGTH_FIELD_LENGTH = 2; //长度字段占用长度
    public static final int RESERVED_LENGTH = 1; //保留字段长度
    /**
     * 2 + 1 + 2 + 1 = 6, so the payload always starts at offset 6.
     */
    public static final int HEADER_LENGTH = MAGIC_LENGTH + TYPE_LENGTH + LENGTH_FIELD_LENGTH + RESERVED_LENGTH; //头部包含所有字段
    public static final byte RESERVED_VALUE = 0;

    public static final String KEY_ID = "id";
    public static final String KEY_CODE = "code";
    public static final String KEY_RESULT = "result";
    public static final String KEY_MESSAGE = "message";

    public static final String KEY_CMD = "cmd";

    /**
     * 发送协议头
     */
    public static final byte[] MAGIC_BYTES = new byte[]{(byte) 0x5A, (byte) 0xA5};

    /**
     * 打包成协议格式
     *
     * @param type        类型
     * @param contentByte 内容
     */
    public static byte[] buildPacket(byte type, byte[] contentByte) {
        byte[] typeByte = new byte[]{(byte) type};
        // The length is written low byte first. A 300-byte payload (0x012C) gives 0x2C, then 0x01.
        // Only 16 bits are kept, so lengths above 65535 wrap.
        byte[] lengthByte = new byte[]{(byte) contentByte.length, (byte) (contentByte.length >>> 8)};
        byte[] reservedByte = new byte[]{RESERVED_VALUE};
        byte[] byteBuffer = new byte[contentByte.length + HEADER_LENGTH];
        byteBuffer[0] = MAGIC_BYTES[0];
        byteBuffer[1] = MAGIC_BYTES[1];
        // Offsets 2, 3 and 5 follow the field order: magic, type, length, reserved.
        System.arraycopy(typeByte, 0, byteBuffer, 2, TYPE_LENGTH);
        System.arraycopy(lengthByte, 0, byteBuffer, 3, LENGTH_FIELD_LENGTH);
        System.arraycopy(reservedByte, 0, byteBuffer, 5, RESERVED_LENGTH);
        System.arraycopy(contentByte, 0, byteBuffer, HEADER_LENGTH, contentByte.length);

        return byteBuffer;
    }

    public static boolean hasValidMagic(byte[] bytes) {
        return bytes != null
                && bytes.length >= MAGIC_LENGTH
                && bytes[0] == MAGIC_BYTES[0]
                && bytes[1] == MAGIC_BYTES[1];
    }

    /**
     * Takes everything after the header and ignores the length field. Input shorter than
     * HEADER_LENGTH gives a negative array size, which throws NegativeArraySizeException.
     */
    public static byte[] extractPayload(byte[] bytes) {
        byte[] contentByte = new byte[bytes.length - HEADER_LENGTH];
        System.arraycopy(bytes, HEADER_LENGTH, contentByte, 0, contentByte.length);
        return contentByte;
    }
    /**
     * 构建错误消息
     *
     * @param error 构建错误JSON
     */
    public static JSONObject buildErrorJson(String error) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("error", error);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put returns null rather than a partial object, so callers must be prepared
            // for null.
            return null;
        }
        return errorJson;
    }

    /**
     * Status byte results: 96 for missing magic or an id that differs from msgId, and 97 for an
     * empty payload. A negative code from the device is returned as its own status. Success gives
     * 0 with the payload and the parsed JSON. Malformed JSON or a missing id/code gives -99
     * carrying the exception text. For example, {"id":5,"code":0} with msgId 5 gives 0, with msgId
     * 6 gives 96, and {"id":5,"code":-3} gives -3.
     */
    public static BaseTcpAck parseAckPacket(byte[] bytes, int msgId) {
        final boolean commonAck = hasValidMagic(bytes);
        System.out.println("commonAck:" + commonAck);
        if (!commonAck) {
            return new BaseTcpAck((byte) 96);
        }
        byte[] contentBytes = extractPayload(bytes);
        // Decoded with the platform default charset, unlike the UTF-8 used for the error text
        // below.
        String jsonString = new String(contentBytes);
        System.out.println("result:" + jsonString);
        if (TextUtils.isEmpty(jsonString)) {
            return new BaseTcpAck((byte) 97);
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            System.out.println("parseAckPackData jsonObject:" + jsonObject.toString());
            int id = jsonObject.getInt(KEY_ID);
            int code = jsonObject.getInt(KEY_CODE);
            if (id != msgId) {
                return new BaseTcpAck((byte) 96);
            } else if (!isSuccessCode(code)) {
                // The cast keeps only the low 8 bits of the code, so codes outside the byte range
                // change value.
                return new BaseTcpAck((byte) code);
            } else {
                BaseTcpAck baseTcpAck = new BaseTcpAck((byte) 0, contentBytes);
                baseTcpAck.setDataJson(jsonObject);
                return baseTcpAck;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new BaseTcpAck((byte) -99, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Zero and positive codes count as success: 0 and 1 pass, -1 fails.
     */
    public static boolean isSuccessCode(int code) {
        return code >= 0;
    }
}
