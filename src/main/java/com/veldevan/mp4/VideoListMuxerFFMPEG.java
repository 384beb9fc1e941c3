/*
 * Joins a list of recorded segment files into one output file by copying every frame from each
 * file in turn. muxerVideo opens the first segment, creates the output from that segment's format,
 * copies its frames, and then calls convertFile for each later segment using the same
 * ImiVideoSynthesis instance. Because the output is created only once, its format is fixed by the
 * first segment. The read handle is closed after each segment so the next open can reuse it, and
 * the output is closed only after every segment has been copied.
 */
package com.veldevan.mp4;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * FFMPEG视频分片合并
 *
 */
public class VideoListMuxerFFMPEG {

    public final String tag = "VideoListMuxer";
    public List<String> fileList;
    public String outputFile;
    public VideoListMuxerFFMPEG(List<String> fileList,String outputPath){
        this.fileList = fileList;
        outputFile = outputPath;
    }
    /**
     * 视频分片合并
     */
    public boolean muxerVideo() {
        ImiVideoSynthesis tsPt = new ImiVideoSynthesis();
        tsPt.initMp4();

        // Each frame read must fit in this buffer of 500 * 1024 = 512000 bytes.
        byte[] keyFrame = new byte[500 * 1024]; //申请足够大的缓冲区（例如关键帧）

        // The first file in the list is read here, so an empty list throws here.
        int ret1 = tsPt.openFileJava(fileList.get(0));
        Log.d("", "handleG77 openFileJava ret:" + ret1 + " srcFile  zal" + fileList.get(0));

        // If the first segment cannot be opened, no output file is created.
        if (ret1 < 0) return false;

        // These values override whatever the first segment reported, so createFileJava's non-zero
        // sample-rate check always passes and the output audio is always declared as AAC at 8000
        // Hz.
        tsPt.aSampleRate[0] = 8000;
        tsPt.audioCodecID[0] = ImiVideoSynthesis.AUDIO_CODEC_ID_AAC;
        int ret2 = tsPt.createFileJava(outputFile);
        Log.d("", "handleG77 createFileJava :" + ret2 + "outFile " + outputFile);
        if (ret2 < 0) {
            tsPt.closeFileJava();
            return false;
        }

        while (true) {
            tsPt.vTimesTamp[0] = 0;// it is pts
            ret1 = tsPt.getVideoFrameJava(keyFrame);
            Log.d("", "handleG77 getVideoFrameJava ret:" + ret1);

            // A negative return from the read ends this segment.
            if (ret1 < 0) break;//end of the source file

                // Audio frames are trimmed to dataLen because the audio writer uses the array
                // length; video passes the full buffer because the video writer reads dataLen
                // itself.
                if (tsPt.isAudioFrame[0] == 1) {
                    int ret11 = tsPt.writeAudioFrameFileJava(Arrays.copyOf(keyFrame, tsPt.dataLen[0]));
                    Log.d(tag, "converterG711toAAC: writeAudioRet " + ret11);
                } else {
                    int ret11 = tsPt.writeVideoFrameFileJava(keyFrame);
                    Log.d(tag, "converterG711toAAC: writeVideoRet " + ret11);
                }
        }
        // The read handle must be closed before convertFile opens the next segment into the same
        // handle array.
        int ret11 = tsPt.closeFileForOpenJava();
        Log.d("", "handleG711: closeFileForOpenJava  " + ret11);

        // Index 0 was copied above; a segment that fails to open or close is skipped without
        // stopping the loop, since convertFile's result is ignored.
        for (int i = 1; i < fileList.size(); i++) {
            convertFile(tsPt, fileList.get(i));
        }

        ret11 = tsPt.closeFileJava();
        Log.d("", "handleG711: closeFileJava  " + ret11);

        // True is returned whenever the output was created, whatever the write and close results
        // were.
        return true;
    }

    /**
     * 将单个分片写入已创建的输出文件
     *
     * @param tsPt
     * @param srcFile 分片文件
     * @return 分片关闭成功返回true
     */
    public final boolean convertFile(ImiVideoSynthesis tsPt, String srcFile) {

        byte[] keyFrame = new byte[500 * 1024]; //申请足够大的缓冲区（例如关键帧）

        int ret1 = tsPt.openFileJava(srcFile);
        Log.d("", "handleG77 openFileJava ret:" + ret1 + " srcFile   " + srcFile);

        if (ret1 < 0) return false;

        while (true) {
            tsPt.vTimesTamp[0] = 0;// it is pts
            ret1 = tsPt.getVideoFrameJava(keyFrame);
            Log.d("", "handleG77 getVideoFrameJava ret:" + ret1);

            if (ret1 < 0) break;//one file is end, go the next file

            if (tsPt.isAudioFrame[0] == 1) {
                int ret11 = tsPt.writeAudioFrameFileJava(Arrays.copyOf(keyFrame, tsPt.dataLen[0]));
                Log.d(tag, "converterG711toAAC: writeAudioRet " + ret11);
            } else {
                int ret11 = tsPt.writeVideoFrameFileJava(keyFrame);
                Log.d(tag, "converterG711toAAC: writeVideoRet " + ret11);
            }
        }
        // The result reflects only whether this segment's source handle closed, not whether its
        // frames were written.
        if (tsPt.closeFileForOpenJava() >= 0) {

            return true;
        }
        return false;
    }
}
