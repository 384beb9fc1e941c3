/*
 * Declares the recorder contract only: stopRecord returns nothing and reports the saved path or
 * the error through the IRecordListener it is given, and setRecordInfo takes the IRecordInfo
 * marker type, which RecordInfo implements.
 */
package com.veldevan.mp4;

import java.io.Closeable;

/**
 * Records a live stream to a file: set the streams, start, write frames, stop.
 */
public interface IRecord {

    void setRecordInfo(IRecordInfo info);

    int startRecord(String fileName);

    void stopRecord(IRecordListener listener);

    boolean mergeFile();

    void writeAudioData(byte[] bytes);

    int writeVideoData(byte[] bytes, boolean isKeyFrame, int timeSpan);

    /** Closes a file the recorder wrote through a stream of its own; no-op where the native writer owns the file. */
    void closeFile(Closeable fout);
}
