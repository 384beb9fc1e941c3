package com.veldevan.mp4;

/**
 * Marks what describes the streams of a recording.
 */
public interface IRecordInfo {
}
