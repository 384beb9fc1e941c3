/*
 * Frames and unframes a byte protocol in which each packet holds a two-byte marker, a sequence
 * byte, main and sub command bytes, a two-byte payload length, the payload and a trailing checksum
 * byte. parseIncoming appends chunks to the shared static buffer, with checkHeader aligning it on
 * the marker. drainBuffer then cuts out complete packets by their length field and hands each to
 * WDMsgListener.onLoad. parsePackets is a separate scanner that also checks checksums. buildFrame
 * and buildFrameWithPayload produce the same layout, and isValidFrame checks a received frame
 * against expected commands.
 */
package com.fentaria.link;

import android.util.Log;

import com.veldevan.wearable.core.bl.listener.WDMsgListener;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.loglib.Ilog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 数据包解析处理帮助类
 * 主要处理数据包中的胶水包、拆包、校验包等问题
 */
public class PacketParser {
    public static final String TAG = "DataStack";
    public static final byte[] HEADER_MAGIC = new byte[]{(byte) 0xAA, (byte) 0x01};
    /**
     * Shared frame counter, advanced only by nextSequence for every frame built.
     */
    public static int sequence = 0;
    public static final byte ZERO_BYTE = (byte) 0x00;
    /**
     * Seven header bytes: two marker bytes, sequence, main command, sub command and a two-byte
     * payload length; a full frame is HEADER_SIZE + payload + 1 checksum byte.
     */
    public static final int HEADER_SIZE = 7;
    public static final int KIND_REQUEST = 0x01;   // 设备请求APP
    public static final int KIND_RESPONSE = 0x02;   // APP回复设备
    public static final int KIND_EVENT = 0x01;   // 设备事件上报
    public static final int KIND_NOTIFY = 0x01;   // 设备通知
    public static final int KIND_STATUS = 0x01;   // 上报状态
    public static final int KIND_ERROR = 0x02;   // 错误指令
    /**
     * Accumulates chunks across parseIncoming calls until drainBuffer can cut a whole frame; it is
     * replaced with a new stream after each full delivery or header failure.
     */
    public static ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Incomplete tail kept by parsePackets: a lone marker byte, or the whole current slice when a
     * frame is still too short.
     */
    public static byte[] leftover;
    /**
     * The byte is promoted to int with sign extension, so indexOfByte can compare it directly
     * against byte array elements.
     */
    public static final int MAGIC_FIRST = HEADER_MAGIC[0];
    public static final int MAGIC_SECOND = HEADER_MAGIC[1];
    public static boolean busy = false;
    public static byte[] lastPacket = null;

    /**
     * Pre-increments and wraps: values run 1, 2 ... 0x45, and a call made while the counter
     * exceeds 0x44 yields 0; starting from 0, the first frame gets 1.
     */
    public static int nextSequence() {
        sequence = sequence > 0x44 ? 0 : sequence + 1;
        return sequence;
    }

    /**
     * Entry point for raw chunks. It appends to buffer and requires a marker only when the buffer
     * was empty beforehand, letting checkHeader drop bytes before the marker or discard the chunk.
     * Synchronized because buffer is shared static state; exceptions are printed and swallowed.
     */
    public static synchronized void parseIncoming(byte[] phoneSenseData, WDMsgListener wdMsgListener) {
        if (phoneSenseData == null) {
            return;
        }
        try {
            Ilog.i(TAG, "enter parse data length :" + phoneSenseData.length);
            boolean isStart = buffer.size() == 0;
            buffer.write(phoneSenseData);

            // This snapshot only feeds the header check; drainBuffer reads buffer again, so it
            // sees any trimming done by checkHeader.
            byte[] data = buffer.toByteArray();

            if (isStart && !checkHeader(data)) {
                return;
            }
            drainBuffer(wdMsgListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts frames by the length field alone, waiting for more input while fewer than HEADER_SIZE
     * bytes or fewer than the declared total are buffered. Example: 20 buffered bytes whose length
     * field decodes to 4 give a total of 12. The first 12 bytes are delivered, and the remaining 8
     * are realigned and drained again recursively.
     */
    public static void drainBuffer(WDMsgListener wdMsgListener) throws IOException {
        byte[] data = buffer.toByteArray();
        if (data.length < HEADER_SIZE) {
            Ilog.i(TAG, "当前接收到的包小于包头长度，继续接收数据包...");
            return;
        }
        byte[] totalByteLength = new byte[2];
        // Offsets 5 and 6 hold the payload length; the total adds the 7 header bytes and the
        // checksum byte.
        System.arraycopy(data, 5, totalByteLength, 0, 2);
        int totalDataLength = HexUtil.bytes2int(totalByteLength) + HEADER_SIZE + 1;
        int currentDataLength = data.length;
        Ilog.i(TAG, "总包长度 Total DataLength: " + totalDataLength + "当前长度 current DataLength: " + currentDataLength);
        Ilog.i(TAG, "totalByteLength " + HexUtil.printBytesToHexString(totalByteLength) + "\n byteArray length " + data.length);

        if (totalDataLength > currentDataLength) {
            Ilog.i(TAG, "当前接收到的包小于需要的整包，继续接收数据包...");
        } else if (totalDataLength < currentDataLength) {                        // 当前包 > 总包，证明目前的包可以重组,并且还有多余的包数据需要拆解后再拼接
            Ilog.i(TAG, "当前接收的包超出了需要的总包大小，拼接返回，并重试一次是否完整...");
            byte[] byteReceive = new byte[totalDataLength];                      // 创建接收需要的数组
            InputStream inputStream = new ByteArrayInputStream(buffer.toByteArray());  // 使用辅助类 重组
            // Reading the first totalDataLength bytes leaves the stream positioned at the surplus,
            // which readAll then copies into a fresh buffer.
            int readLength = inputStream.read(byteReceive);
            Ilog.i(TAG, "inputStream  read：" + readLength + "readByte length " + byteReceive.length);

            // 发出回调完整包数据
            WDReqMessage wdReqMessage = new WDReqMessage();
            wdReqMessage.payload = byteReceive;
            wdMsgListener.onLoad(wdReqMessage);

            // 回收buffer
            buffer.close();
            buffer = null;
            buffer = readAll(inputStream);
            if (buffer.size() <= 0) {
                return;
            }
            // The surplus must also start with a marker; if none is found, checkHeader empties the
            // buffer and the surplus is dropped.
            if (!checkHeader(buffer.toByteArray())) {
                return;
            }
            drainBuffer(wdMsgListener);
            Ilog.i(TAG, "当前包接收完毕，还有剩余包需要重新判断...");
        } else {
            Ilog.i(TAG, "全部接收完毕，无待处理包！");
            // Exact fit: the whole buffer is one frame, delivered and followed by a fresh empty
            // buffer.
            WDReqMessage wdReqMessage = new WDReqMessage();
            wdReqMessage.payload = data;
            wdMsgListener.onLoad(wdReqMessage);

            buffer.close();
            buffer = null;
            buffer = new ByteArrayOutputStream();
        }
    }

    /**
     * Only the first occurrence of the first marker byte is tried; if the next byte is not the
     * second marker, the buffer is reset and false is returned. On success, bytes before the
     * marker are cut from buffer, whatever array was passed in.
     */
    public static boolean checkHeader(byte[] data) throws IOException {
        int index = indexOfByte(data, MAGIC_FIRST);
        if (index < 0 || index + 1 >= data.length || data[index] != MAGIC_FIRST || data[index + 1] != MAGIC_SECOND) {
            Ilog.e(TAG, "数据包处理沒有找到包头 ,数据回收接收失败 data length : " + data.length);
            buffer.close();
            buffer = null;
            buffer = new ByteArrayOutputStream();
            return false;
        } else {
            Ilog.i(TAG, "找到数据包包头 说明是首包校验通过");
            if (index > 0) {
                buffer.reset();
                buffer.write(data, index, data.length - index);
            }
            Ilog.e(TAG, " partPositionInData : " + index);
            Ilog.e(TAG, " data[partPositionInData] : " + data[index]);
            Ilog.e(TAG, " data[partPositionInData] : " + data[index + 1]);
        }
        return true;
    }

    /**
     * Copies every byte left in the stream, one read at a time, into a new stream; an exhausted
     * stream gives an empty result.
     */
    public static ByteArrayOutputStream readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        int len = inputStream.read();
        while (len != -1) {
            result.write(len);
            len = inputStream.read();
        }
        return result;
    }

    /**
     * Linear scan returning the first index whose byte equals num after promotion to int, or -1;
     * num must lie in signed byte range to ever match.
     */
    public static int indexOfByte(byte[] array, int num) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == num) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike drainBuffer, this scanner checks each frame's checksum and resyncs when a frame
     * fails. Each loop turn finds the first marker byte in curData and either stops, storing an
     * incomplete tail in leftover, or continues with the bytes after what it consumed. It reads
     * neither leftover nor the shared buffer.
     */
    public static void parsePackets(byte[] incomingData, WDMsgListener wdMsgListener) {
        byte firstByte = HEADER_MAGIC[0];
        byte secondByte = HEADER_MAGIC[1];
        byte[] curData = incomingData;

        while (curData.length > 0) {                                                                                    // 寻找直到数据包为空

            int partLength = curData.length;                                                                           // 判断数据的长度
            int partPositionInData = indexOfByte(curData, firstByte);                                         // 找到包头的位置，开始解析

            if (partPositionInData == -1) {                                                                           // 1. 是否包头
                Ilog.i(TAG, "数据包处理-没有包头");
                leftover = null;                                                                                      // 没有找到，清除缓存
                return;
            }

            // A marker as the very last byte may start a frame split across chunks, so only that
            // byte is kept.
            if (partPositionInData == partLength - 1) {                                                                   // 2.数据包位于末尾，可能是胶水包
                Ilog.i(TAG, "数据包处理-包头是最后一位");
                byte[] remain = new byte[1];                                                                            // 创建剩余包数据
                System.arraycopy(curData, partPositionInData, remain, 0, 1);                               // 复制剩余游标后面的数据内容
                leftover = remain;
                return;
            }
            if (partPositionInData >= 0 && partPositionInData < partLength - 1) {
                // Both marker bytes are present. At least 8 bytes from the marker (7 header bytes
                // plus the checksum) are needed before the length field can be read. With fewer,
                // the whole slice, including bytes before the marker, is parked in leftover.
                if (curData[partPositionInData + 1] == secondByte) {
                    //==================================== 3. 包过短 最短包 8 位 ====================================
                    // 数据包+CRC校验位长度 应大于 包头
                    if (partLength - partPositionInData < HEADER_SIZE + 1) {
                        Ilog.i(TAG, "数据包处理- 还不是完整包：继续等下包数据(1)");
                        leftover = curData;                                                                             // 可能是胶水包，存储缓存
                        return;
                    } else {
                        //==================================== 4. 判断数据包长度是否和数据区长度一致 ====================================
                        byte[] packetConfirmByte = new byte[2];
                        // 2 + 1+ 1 + 1 = 2字节协议头 + 1字节包序号 + 1字节主命令位 + 1字节子命令位
                        System.arraycopy(curData, partPositionInData + 2 + 1 + 1 + 1, packetConfirmByte, 0, 2);
                        // Length is read at marker + 5; for example, a field decoding to 3 means a
                        // 3-byte payload and an 11-byte frame.
                        int packetDataLength = HexUtil.bytes2int(packetConfirmByte);
                        int totalPacketLength = packetDataLength + HEADER_SIZE + 1;

                        Ilog.i(TAG, "数据包处理-数据区长度：" + packetDataLength + ",整包长度：" + totalPacketLength + ",目前数据包长度：" + partLength);
                        // 当前包小于整包时
                        if (partLength - partPositionInData < totalPacketLength) {                                             // 数据包长度小于包数据区，绝对不是完整包（胶水包）
                            Ilog.i(TAG, "数据包处理- 还不是完整包：继续等下包数据(2):" + HexUtil.encodeHexStr(curData));
                            leftover = curData;
                            return;
                        }

                        // 处理成功：完整包
                        lastPacket = new byte[totalPacketLength];
                        try {
                            System.arraycopy(curData, partPositionInData, lastPacket, 0, totalPacketLength);
                        } catch (Exception e) {
                            Ilog.e(TAG, "" + e.toString());
                            return;
                        }
                        // The checksum covers every frame byte except the last; a failing frame is
                        // never delivered.
                        boolean crcResult = verifyCrc(lastPacket);
                        if (crcResult) {                                                      // 协议 CRC 校验判断数据
                            // 发出回调完整包数据
                            WDReqMessage wdReqMessage = new WDReqMessage();
                            wdReqMessage.payload = lastPacket;
                            wdMsgListener.onLoad(wdReqMessage);

                            // 处理分包以后的多余数据包
                            if (partLength > totalPacketLength) {                       // 当前包数据 大于 整包数据 ，说明当前包是多出整包数据的
                                Ilog.i(TAG, "数据包处理-CRC成功：完整包但还有多余数据");
                                Ilog.i(TAG, "数据包处理-CRC成功：前半段完整包数据:" + HexUtil.encodeHexStr(lastPacket));
                                // Bytes after the delivered frame become the next slice: for a
                                // 30-byte slice with the marker at 0 and an 11-byte frame, 19
                                // bytes are scanned next.
                                int redundantDataCount = partLength - partPositionInData - totalPacketLength;                 // 多余数据包位长度
                                byte[] redundantData = new byte[redundantDataCount];
                                System.arraycopy(curData, partPositionInData + totalPacketLength, redundantData, 0, redundantDataCount);
                                curData = redundantData;
                                continue;
                            }
                            Ilog.i(TAG, "数据包处理-CRC成功：完整包");
                            Ilog.i(TAG, "数据包处理-CRC成功：完整包数据:" + HexUtil.encodeHexStr(lastPacket));
                            leftover = null;
                            return;                 // 检验成功 结束解析
                        } else {
                            Ilog.i(TAG, "数据包处理-CRC失败：跳过协议头继续寻找");
                            // On a checksum failure only the two marker bytes are skipped, so a
                            // real frame starting inside the rejected bytes can still be found.
                            int redundantDataCount = partLength - partPositionInData - 2;                                     // 多余数据包位长度
                            byte[] redundantData = new byte[redundantDataCount];
                            System.arraycopy(curData, partPositionInData + 2, redundantData, 0, redundantDataCount);            // 拷贝当前校验通过包头后面的数据
                            Log.i(TAG, "数据包处理-CRC失败：跳过协议头继续寻找,curData" + HexUtil.encodeHexStr(redundantData));
                            curData = redundantData;
                        }
                    }
                } else {
                    // First marker byte not followed by the second: skip just that byte and
                    // rescan.
                    Ilog.i(TAG, "数据包处理- 协议头下一位错误：继续循环去寻找下个协议头");
                    byte[] redundantData = new byte[partLength - partPositionInData - 1];
                    System.arraycopy(curData, partPositionInData + 1, redundantData, 0, redundantData.length);                              // 拷贝包头后半部分数据
                    curData = redundantData;
                }
            }
        }
    }

    /**
     * Debug helper that logs a frame as hex through android.util.Log.
     */
    public static void logCompletePacket(byte[] data) {

        Log.i(TAG, " postMsgForCaller 完整包数据:" + HexUtil.encodeHexStr(data));
    }

    /**
     * Compares the last byte, widened to int, with ChecksumUtil.computeChecksum over all preceding
     * bytes; null or empty input returns false.
     */
    public static boolean verifyCrc(byte[] packetData) {
        if (packetData == null || packetData.length < 1) {
            return false;
        }
        int endPosition = packetData.length;
        int dataCrc = packetData[packetData.length - 1];
        // checkSum 前面所有的包内容做算法得出
        int checkSum = ChecksumUtil.computeChecksum(packetData, 0, endPosition - 1);
        return checkSum == dataCrc;
    }

    /**
     * 构建不带数据区的协议字节
     *
     * @param kind    指令分类
     * @param mainCMD 主命令位
     * @param subCMD  子命令位
     * @return 指定格式的字节域
     */
    public static byte[] buildFrame(byte[] kind, final byte mainCMD, final byte subCMD) {
        // 7个字节的头 + CRC
        ByteBuffer headerProtocol = ByteBuffer.allocate(HEADER_SIZE);
        // 1-2位
        headerProtocol.put(kind, 0, 2);
        // 3位
        headerProtocol.put((byte) nextSequence());  // 包序号
        // 4位
        headerProtocol.put(mainCMD);  // 主指令
        // 5位
        headerProtocol.put(subCMD);  // 子指令
        // 数据区长度
        headerProtocol.put(HexUtil.int2bytes2(0));
        // 附加一位校验位
        ByteBuffer fullPacket = ByteBuffer.allocate(HEADER_SIZE + 1);
        // Checksum over the seven header bytes is cast to a byte and appended, giving an 8-byte
        // frame with a zero length field. kind must hold at least two bytes, and each call
        // consumes one sequence number.
        int checkSumSize = ChecksumUtil.computeChecksum(headerProtocol.array());
        fullPacket.put(headerProtocol.array());
        fullPacket.put((byte) checkSumSize);
        return fullPacket.array();
    }

    /**
     * 构建指定协议字节
     *
     * @param kind      指令分类
     * @param mainCMD   主命令位
     * @param subCMD    子命令位
     * @param bytesData 数据区
     * @return 指定格式的字节域
     */
    public static byte[] buildFrameWithPayload(byte[] kind, final byte mainCMD, final byte subCMD, byte[] bytesData) {
        // Header and payload share one buffer so the checksum below covers both; a 3-byte payload
        // gives a 10-byte body and an 11-byte frame. bytesData must not be null.
        ByteBuffer headerProtocol = ByteBuffer.allocate(HEADER_SIZE + bytesData.length);
        // 1-2位
        headerProtocol.put(kind, 0, 2);
        // 3位
        headerProtocol.put((byte) nextSequence());  // 包序号
        headerProtocol.put(mainCMD);  // 主指令
        // 5位
        headerProtocol.put(subCMD);  // 子指令
        // 数据区长度
        headerProtocol.put(HexUtil.int2bytes2(bytesData.length));
        headerProtocol.put(bytesData);
        // 附加一位校验位
        ByteBuffer fullPacket = ByteBuffer.allocate(HEADER_SIZE + bytesData.length + 1);
        // The cast keeps only the low byte of the checksum, which becomes the frame's final byte.
        int checkSumSize = ChecksumUtil.computeChecksum(headerProtocol.array());
        fullPacket.put(headerProtocol.array());
        fullPacket.put((byte) checkSumSize);
        return fullPacket.array();
    }

    /**
     * 协议 CRC 校验判断数据
     * kind => 2字节协议头 + 1字节包序号 + 1字节主命令位 + 1字节子命令位
     *
     * @see PacketParser#buildFrame(byte[], byte, byte)
     * @see PacketParser#buildFrameWithPayload(byte[], byte, byte, byte[])
     */
    public static boolean isValidFrame(final byte[] packetData, final byte mainCMD, final byte subCMD) {
        // startsWithMagic rejects null first, before the length, the checksum and the command
        // bytes at offsets 3 and 4 are read; any failure returns false.
        return startsWithMagic(packetData) && packetData.length >= HEADER_SIZE + 1 && verifyCrc(packetData) && packetData[3] == mainCMD && packetData[4] == subCMD;
    }

    /**
     * 判断数据封包头，是否以协议开头
     *
     * @param packetData 数据包
     * @return true 为协议起始头一致
     */
    public static boolean startsWithMagic(byte[] packetData) {
        // Null input, or input shorter than two bytes, cannot carry the marker.
        if (packetData == null || packetData.length < 2) {
            return false;
        }
        return packetData[0] == HEADER_MAGIC[0] && packetData[1] == HEADER_MAGIC[1];
    }
}
