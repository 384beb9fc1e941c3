/*
 * Ends the decoder test chain by reporting the software decoder. It is judged on the rate the
 * previous link stored, not on a measurement of its own.
 */
package com.veldevan.decoder.performance.duty;

import com.veldevan.decoder.bean.DecoderType;

/**
 * Last link of the decoder test: the software decoder, which every device has. It does not chain
 * on; it answers with itself, with code 0 when the previous link measured at least
 * {@link #getLowFps()} and -3 otherwise.
 */
public class PerformanceSoft extends Performance {

    public PerformanceSoft() {
        // It is not chainable, so the request stops here.
        chainable = false;
    }

    @Override
    public int getLowFps() {
        return 10;
    }

    @Override
    public int handleRequest(PerformanceListener listener) {
        this.listener = listener;
        // the software decoder's speed follows the CPU; the hardware link's measure is the
        // only figure there is, so it decides the code
        onRequest(0, getLastOneAverageFps());
        return errorCode;
    }

    @Override
    public String onAllow() {
        return DecoderType.Type.DECODER_SOFT.name();
    }
}
