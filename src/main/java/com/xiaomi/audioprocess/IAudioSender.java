package com.xiaomi.audioprocess;

/**
 * Receives the encoded microphone audio of a talk session, to send it to the device. The second
 * argument is the codec of the data: 1027 G.711, 1030 AAC.
 */
public interface IAudioSender {
    void onSendAudio(byte[] data, int codec);
}
