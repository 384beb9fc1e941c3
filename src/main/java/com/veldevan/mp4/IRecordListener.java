/*
 * Receives the outcome a recorder reports from IRecord.stopRecord.
 */
package com.veldevan.mp4;

/**
 * Result of a recording: the file it was saved to, or why it failed.
 */
public interface IRecordListener {
    void onSuccess(String path);

    void onFailed(int code, String msg);
}
