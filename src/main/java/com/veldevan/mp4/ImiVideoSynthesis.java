/*
 * Wraps a native MP4 library so frames can be read from one file and written into another. The
 * public arrays are out-parameters: openFileJava fills the format fields and getVideoFrameJava
 * fills the per-frame fields, always at index 0. The write helpers read back some of those values,
 * so the expected order is initMp4, openFileJava, createFileJava, then repeated getVideoFrameJava
 * and write calls, then closeFileForOpenJava and closeFileJava. Reading uses mHandleRead and
 * writing uses mHandleWrite, so one source file and one output file can be open together.
 */
package com.veldevan.mp4;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressWarnings("all")
public class ImiVideoSynthesis {
    public static final int CONTAINER_FORMAT_MP4 = 0, VIDEO_CODEC_ID_H264 = 0, VIDEO_CODEC_ID_H265 = 1,
            AUDIO_CODEC_ID_AAC = 0, AUDIO_CODEC_ID_G711 = 1;

    static { //ImiVideoSynthesis
        // Both libraries load when the class is first initialized; if either cannot be found, an
        // UnsatisfiedLinkError is thrown before any native method can be used.
        System.loadLibrary("ImiVideoSynthesis");
        System.loadLibrary("imiffmpeg");
    }

    public native int initMp4();

    public native int createFile(String filePath, int container, int videoCodecID, int audioCodecID, int vFps, int vWidth, int vHeight, int aChannel, int aSampleRate, int[] handle);

    /**
     * Handles are passed as arrays so the native side can write the opened file's handle back;
     * each wrapper always passes the same read or write array.
     */
    public int[] mHandleRead = new int[2];
    public int[] mHandleWrite = new int[2];
    // for openFileJava / createFileJava
    public int[] container = new int[2];
    public int[] videoCodecID = new int[2];
    public int[] audioCodecID = new int[2];
    public int[] vFps = new int[2];
    public int[] vWidth = new int[2];
    public int[] vHeight = new int[2];
    public int[] aChannel = new int[2];
    public int[] aSampleRate = new int[2];
    public int[] aBitrate = new int[2];
    // for getVideoFrameJava / writeVideoFrameFileJava
    public int[] dataLen = new int[2];
    public int[] vTimesTamp = new int[2];
    public int[] isKeyFrame = new int[2];
    public int[] isAudioFrame = new int[2];
    public int[] reaLen = new int[2];

    public int createFileJava(String outPath) {
        // The output format is taken from the fields that openFileJava filled or that the caller
        // set; aBitrate is never passed on, and a zero sample rate is rejected before the native
        // call.
        if (aSampleRate[0] == 0) throw new RuntimeException("  aSampleRate cant be null");
        return createFile(outPath, container[0], videoCodecID[0], audioCodecID[0], vFps[0], vWidth[0], vHeight[0], aChannel[0], aSampleRate[0], mHandleWrite);
    }

    //只是打开文件
    public native int openFile(String filePath, int[] container, int[] videoCodecID, int[] audioCodecID, int[] vFps, int[] vWidth, int[] vHeight, int[] aChannel, int[] aSampleRate, int[] aBitrate, int[] file);

    public int openFileJava(String filePath) {
        return openFile(filePath, container, videoCodecID, audioCodecID, vFps, vWidth, vHeight, aChannel, aSampleRate, aBitrate, mHandleRead);
    }

    public native int closeFile(int[] handle);

    public int closeFileJava() {
        return closeFile(mHandleWrite);
    }

    public native int getVideoFrame(int[] handle, byte[] data, int[] dataLen, int[] vTimesTamp, int[] isKeyFrame, int[] isAudioFrame);

    public int getVideoFrameJava(byte[] data) {
        // These flags are cleared before each read so that a value from the previous frame cannot
        // carry over; dataLen is not cleared.
        vTimesTamp[0] = 0;
        isKeyFrame[0] = 0;
        isAudioFrame[0] = 0;
        return getVideoFrame(mHandleRead, data, dataLen, vTimesTamp, isKeyFrame, isAudioFrame);
    }

    public native int closeFileForOpen(int[] handle);

    public int closeFileForOpenJava() {
        return closeFileForOpen(mHandleRead);
    }

    public native int writeVideoFrameFile(int[] handle, ByteBuffer data, int dataLen, int vTimesTamp, boolean isKeyFrame, int[] writtenLength);

    public int writeVideoFrameFileJava(byte[] data) {
        // The length comes from dataLen[0], which the last getVideoFrameJava call set, not from
        // data.length, so this must follow a read and data must hold at least that many bytes or
        // put throws.
        ByteBuffer videoBuffer = ByteBuffer.allocateDirect(dataLen[0]);
        // put moves the position to the end of the frame; the next line rewinds it to 0 so
        // remaining() below equals the frame length.
        videoBuffer.put(data, 0, dataLen[0]);
        ((Buffer) videoBuffer).position(0);
        return writeVideoFrameFile(mHandleWrite, videoBuffer, videoBuffer.remaining(), 0, false, reaLen);
    }

    public native int writeAudioFrameFile(int[] handle, ByteBuffer data, int dataLen, int vTimesTamp);

    public int writeAudioFrameFileJava(byte[] data) {
        // Unlike the video path, the whole array is written, so callers must pass an array trimmed
        // to the frame length.
        ByteBuffer audioBuffer = ByteBuffer.allocateDirect(data.length);
        audioBuffer.put(data, 0, data.length);
        ((Buffer) audioBuffer).position(0);
        return writeAudioFrameFile(mHandleWrite, audioBuffer, audioBuffer.remaining(), 0);
    }
}
