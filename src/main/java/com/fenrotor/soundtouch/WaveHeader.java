/*
 * Builds the 44-byte header of a PCM WAVE file from a data length and format values. The
 * constructors fill the RIFF, fmt and data fields. getHeader serializes them in file order, using
 * little-endian helpers for the integers and one byte per tag character.
 */
package com.fenrotor.soundtouch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WaveHeader {

    public char[] riffId;  //riff文件头 4byte
    public int chunkSize; //文件总长度 4byte-8byte
    public char[] waveId; //文件格式 4byte-12byte
    public char[] fmtId; //格式块 4byte-16byte
    public int fmtChunkSize; //格式块长度 4byte-20byte
    public short audioFormat; //音频格式 2byte-22byte
    public short channels; //声道数 2byte-24byte
    /**
     * Stored as a short, so rates above 32767 become negative. The second constructor and
     * getHeader mask with 0xFFFF to recover the unsigned value.
     */
    public short sampleRate; //采样频率 4byte-28byte
    public int byteRate; //数据传输率 通道数×采样频率×采样位数 / 8 4byte-32byte
    public short blockAlign; //块对齐 通道数×采样位数 / 8 2byte-34byte
    public short bitsPerSample; //采样位数 2byte-36byte
    public char[] dataId; //数据描述区标志 4byte-40byte
    public int dataSize; //数据总长度 除这里以外的 4byte 总长度-44byte


    public WaveHeader(int dataSize) {

        riffId = new char[]{'R', 'I', 'F', 'F'};
        waveId = new char[]{'W', 'A', 'V', 'E'};
        fmtId = new char[]{'f', 'm', 't', ' '};
        fmtChunkSize = 16;
        audioFormat = (short) 0x0001; //PCM
        channels = 1;
        sampleRate = 8000;
        bitsPerSample = (short) 0x0010; //16位
        blockAlign = (short) (bitsPerSample / 8);
        // With these defaults, blockAlign is 2 bytes and byteRate is 8000 × 2 = 16000 bytes per
        // second.
        byteRate = sampleRate * blockAlign;
        dataId = new char[]{'d', 'a', 't', 'a'};
        // 36 is the header length after the first 8 bytes, so chunkSize equals the file length
        // minus 8.
        chunkSize = dataSize + 36;
        this.dataSize = dataSize;
    }

    public WaveHeader(int dataSize, short channels, short sampleRate, short bitsPerSample) {
        this.riffId = new char[]{'R', 'I', 'F', 'F'};
        this.waveId = new char[]{'W', 'A', 'V', 'E'};
        this.fmtId = new char[]{'f', 'm', 't', ' '};
        this.fmtChunkSize = 16;
        this.audioFormat = (short) 0x0001; //PCM
        this.blockAlign = (short) (bitsPerSample / 8);
        this.byteRate = sampleRate * blockAlign;
        this.dataId = new char[]{'d', 'a', 't', 'a'};
        this.chunkSize = dataSize + 36;
        this.dataSize = dataSize;

        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        // These later assignments replace the values set above and include channels. For example,
        // 2 channels at 16 bits give blockAlign 4, and 44100 Hz gives byteRate 176400.
        this.blockAlign = (short) (channels * bitsPerSample / 8);
        this.byteRate = (sampleRate & 0xFFFF) * blockAlign;
    }

    public final void writeInt(ByteArrayOutputStream output, int n) throws IOException {
        byte[] buf = new byte[4];
        buf[3] = (byte) (n >> 24);
        // Shifting left and then arithmetic-right by 24 isolates one byte. Bytes go out least
        // significant first, so 0x12345678 is written as 78 56 34 12.
        buf[2] = (byte) ((n << 8) >> 24);
        buf[1] = (byte) ((n << 16) >> 24);
        buf[0] = (byte) ((n << 24) >> 24);
        output.write(buf);
    }


    public final void writeChars(ByteArrayOutputStream output, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // ByteArrayOutputStream.write keeps only the low 8 bits, so each char becomes exactly
            // one byte.
            output.write(chars[i]);
        }
    }

    public final void writeShort(ByteArrayOutputStream output, int n) throws IOException {
        byte[] buf = new byte[2];
        buf[1] = (byte) ((n << 16) >> 24);
        buf[0] = (byte) ((n << 24) >> 24);
        output.write(buf);
    }

    public byte[] getHeader() throws IOException {
        ByteArrayOutputStream headerBaos = new ByteArrayOutputStream();

        writeChars(headerBaos, riffId);
        writeInt(headerBaos, chunkSize);
        writeChars(headerBaos, waveId);
        writeChars(headerBaos, fmtId);
        writeInt(headerBaos, fmtChunkSize);
        writeShort(headerBaos, audioFormat);
        writeShort(headerBaos, channels);
        // Masking removes the sign of the short field before it is written as four bytes.
        writeInt(headerBaos, sampleRate & 0xFFFF);
        writeInt(headerBaos, byteRate);
        writeShort(headerBaos, blockAlign);
        writeShort(headerBaos, bitsPerSample);
        writeChars(headerBaos, dataId);
        writeInt(headerBaos, dataSize);
        headerBaos.flush();
        byte[] result = headerBaos.toByteArray();
        headerBaos.close();
        return result;
    }

}
