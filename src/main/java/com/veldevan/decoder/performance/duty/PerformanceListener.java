/*
 * Callback for a decoder test: success carries the video string, failure an error text, and both
 * carry a code.
 */
package com.veldevan.decoder.performance.duty;

/**
 * Result of a decoder performance test: the video it used, or why it failed, with a code.
 */
public interface PerformanceListener {
    void onSuccess(String video, int code);

    void onFailure(String error, int code);
}
