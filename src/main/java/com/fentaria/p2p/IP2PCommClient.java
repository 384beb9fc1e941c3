/*
 * Declares the channel operations that IP2PImiClient builds on: implementations pause, resume,
 * start and stop each Channel, and send frames or queued commands over them.
 */
package com.fentaria.p2p;

import com.fentaria.p2p.bean.P2PMessage;

/**
 * Channels of a P2P camera session and the commands that move data over them: IOCtrl commands,
 * RDT file requests, the received audio/video streams and the talk (audio server) channel.
 */
public interface IP2PCommClient {

    enum Channel {
        AUDIO, VIDEO, RDT, IOCtrl, AUDIO_SERVER
    }

    enum SendData {
        AUDIO, VIDEO
    }

    /** Queues a command on the IOCtrl or RDT channel; its answer goes to the message's response. */
    void sendCommandMessage(Channel channel, P2PMessage message);

    /**
     * Pausing receipt is separate from stopping a channel: the base client calls doStopChannel and
     * then doReceivedPause when it halts the streams.
     */
    void doReceivedPause(Channel channel);

    void doReceivedResume(Channel channel);

    /** Sends talk audio (or video) to the device; the last argument is the frame length. */
    void doSendAData(SendData sendData, byte[] data, int length);

    void doStartChannel(Channel channel);

    void doStopChannel(Channel channel);
}
