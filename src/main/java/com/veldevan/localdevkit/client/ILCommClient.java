package com.veldevan.localdevkit.client;

import com.veldevan.localdevkit.client.bean.ILClientMessage;

/**
 * Channels of a LAN camera connection: the audio-video stream, the command channel and the talk
 * channel to the camera, each started, paused and stopped on its own.
 */
public interface ILCommClient {

    enum Channel {
        AV, VIDEO, AUDIO, ADATA, IOCtrl, RDT, AUDIO_SERVER
    }

    enum SendData {
        AUDIO, VIDEO
    }

    void sendCommandMessage(Channel channel, ILClientMessage message);

    void doReceivedPause(Channel channel);

    void doReceivedResume(Channel channel);

    void doSendAData(SendData sendData, byte[] data, int sequence);

    void doStartChannel(Channel channel);

    void doStopChannel(Channel channel);
}
