/*
 * Records live audio and video frames into an MP4 file through ImiVideoSynthesis. setRecordInfo
 * must be called first; startRecord then creates the file into the shared handle, writeVideoData
 * and writeAudioData append frames, and stopRecord closes the file. stopRecord deletes recordings
 * that are too short. Length is judged from recordTimes, the sum of the writtenLength values the
 * native writer reports for video frames. Every method that touches the handle is synchronized, so
 * writes cannot interleave with start or stop. Video frames that arrive before the first key frame
 * are dropped, and a non-null videoBuffer marks that a key frame has already been written.
 */
package com.veldevan.mp4;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoRecord implements IRecord {

    public static final String TAG = "VideoRecord";

    public volatile boolean hasVideoFrame = false;
    /**
     * 视频边界合理判定(小于5s直接丢弃)
     */
    public static final int MIN_S = 1000 * 5;
    /**
     * 估算时长
     */
    public int recordTimes = 0;

    public int mAudioCount = 0;
    public int mVideoCount = 0;
    public ImiVideoSynthesis synthesis;
    public volatile RecordInfo recordInfo;
    public int[] handle;
    public String filePath;
    public volatile ByteBuffer videoBuffer;
    public int[] writtenLength;

    public VideoRecord() {
        init();
    }

    /**
     * The native object and handle are created only once per instance, but the counters are reset
     * on every call.
     */
    public final void init() {
        writtenLength = new int[2];
        if (synthesis == null) {
            synthesis = new ImiVideoSynthesis();
            int ret = synthesis.initMp4();
            handle = new int[]{0, 0};
            Log.d(TAG, "init: ret " + ret);
        }
        mAudioCount = 0;
        mVideoCount = 0;
        recordTimes = 0;
        Log.d(TAG, "init:   ");
    }


    @Override
    public synchronized void setRecordInfo(IRecordInfo info) {
        // Any implementation other than RecordInfo fails here with a ClassCastException.
        recordInfo = (RecordInfo) info;
    }

    /**
     * 开始录制，调用该方法前必须先调用setRecordInfo
     *
     * @param fileName 文件名称
     */
    @Override
    public synchronized int startRecord(String fileName) {
        filePath = fileName;
        recordTimes = 0;
        if (recordInfo == null) throw new RuntimeException("recordInfo cant be null ");
        // This changes the caller's RecordInfo object itself, so audio is always written as AAC.
        recordInfo.audioCodecID = ImiVideoSynthesis.AUDIO_CODEC_ID_AAC;//force aac
        Log.d(TAG, "startRecord recordInfo :" + recordInfo.toString());
        int callback = synthesis.createFile(fileName, recordInfo.container,
                recordInfo.videoCodecID, recordInfo.audioCodecID,
                recordInfo.vFps, recordInfo.vWidth, recordInfo.vHeight,
                recordInfo.aChannel, recordInfo.aSampleRate, handle);
        Log.d(TAG, "startRecord: callback " + callback);
        return callback;
    }

    /**
     * 停止录制，录制时长过短时删除文件
     */
    @Override
    public synchronized void stopRecord(IRecordListener listener) {
        int closeFileJava = synthesis.closeFile(handle);
        Log.d(TAG, "stopRecord: callback " + closeFileJava
                + "  recordTimes:" + recordTimes * 5);
        // Only video writes add to recordTimes, and the threshold is recordTimes * 5 >= 5000, so
        // recordTimes must reach 1000. For example, 999 gives 4995, which is below 5000, so the
        // file is deleted and the listener gets -2 whatever closeFile returned.
        if ((recordTimes * 5 < MIN_S)) {
            File failMp4 = new File(filePath);
            boolean isDel = failMp4.delete();
            Log.d(TAG, "stopRecord: delete :" + isDel);
            if (listener != null) listener.onFailed(-2, "");
            return;
        }
        if (listener != null) {
            if (closeFileJava == 0) {
                listener.onSuccess(filePath);
            } else {
                listener.onFailed(-101, "save failed ");
            }
        }
    }

    /**
     * Always returns false; merging is done by VideoListMuxerFFMPEG.
     */
    @Deprecated
    @Override
    public synchronized boolean mergeFile() {
        return false;
    }

    /**
     * 写入音频帧
     *
     * @param bytes 音频帧
     */
    @Override
    public synchronized void writeAudioData(byte[] bytes) {
        mAudioCount++;
        int ret;
        ByteBuffer audioBuffer = ByteBuffer.allocateDirect(bytes.length);
        audioBuffer.put(bytes);
        ((Buffer) audioBuffer).position(0);
        // Audio is written as soon as it arrives, without waiting for a key frame, and the native
        // result is only logged.
        ret = synthesis.writeAudioFrameFile(this.handle, audioBuffer,
                audioBuffer.remaining(), 0);
        Log.d(TAG, "writeAudioData: ret " + ret + "mAudioCount " + mAudioCount + " data .length" + bytes.length);
    }

    /**
     * 写入视频帧
     *
     * @param bytes      视频帧
     * @param isKeyFrame 关键帧标记
     * @param timeSpan   时间戳
     */
    @Override
    public synchronized int writeVideoData(byte[] bytes, boolean isKeyFrame, int timeSpan) {
        //如果没有关键帧，舍弃后面的B帧和P帧（因为没有关键帧无法解码）
        if (isKeyFrame || videoBuffer != null) {
            // This branch runs for the first key frame and for every frame after it, because
            // videoBuffer stays non-null from then on; a fresh direct buffer is allocated for each
            // frame.
            mVideoCount++;
            hasVideoFrame = true;
            videoBuffer = ByteBuffer.allocateDirect(bytes.length);
            videoBuffer.put(bytes);
            ((Buffer) videoBuffer).position(0);
            int ret1 = synthesis.writeVideoFrameFile(this.handle, videoBuffer,
                    videoBuffer.remaining(), timeSpan, false, writtenLength);
            // writtenLength[0] is set by the native call and is both summed for the length check
            // in stopRecord and returned to the caller.
            recordTimes += writtenLength[0];
            Log.d(TAG, "out recordTimes "
                    + recordTimes
                    + " ret "
                    + ret1 + "   in  recordTimes :"
                    + timeSpan + " this.mVideoCount " + mVideoCount);
            return writtenLength[0];
        } else {
            // Frames dropped before any key frame return 0 and leave recordTimes unchanged.
            hasVideoFrame = false;
            return 0;
        }
    }

    /**
     * Does nothing; the native library closes the file in stopRecord.
     */
    @Override
    public void closeFile(Closeable fout) {
        //不需要，内部通过底部库调用
    }

}
