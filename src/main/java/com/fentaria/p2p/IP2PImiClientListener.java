/*
 * Implemented by player code and by the base client's internal fan-out, which forwards each call
 * to every added listener; control calls arrive on the main thread, and frame and IOCtrl calls
 * arrive on receive threads.
 */
package com.fentaria.p2p;

import com.tutk.IOTC.AVFrame;

/**
 * Told what a P2P camera session receives and how it goes: connection progress and events,
 * errors, IOCtrl messages, audio and video frames, and channel starts and stops.
 */
public interface IP2PImiClientListener {

    /** Connection progress in percent. */
    void onProgress(int position);

    /** A session event (101 connecting, 102 connected, 103 disconnected, ...). */
    void onClientEvent(int event);

    void onErrorEvent(int error, String msg);

    /** An IOCtrl message from the device. */
    void onReceivedCommandMessage(int type, byte[] data);

    /** A message of another kind (e.g. RDT data) from the device. */
    void onReceivedMessageData(int type, byte[] data);

    void onReceivedAudioData(byte[] data, long timeStamp, int codecId);

    void onReceivedVideoData(AVFrame frame);

    /**
     * The base client sends this together with its audio counterpart whenever it starts or stops
     * the streams.
     */
    void onVideoStartedChannel();

    void onVideoStopChannel();

    void onAudioStartedChannel();

    void onAudioStopChannel();
}
