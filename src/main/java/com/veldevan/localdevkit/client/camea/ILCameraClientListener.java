package com.veldevan.localdevkit.client.camea;

import com.veldevan.localdevkit.client.ILClientListener;
import com.veldevan.localdevkit.client.camea.bean.ILAVFrame;

/**
 * What a camera sends: audio and video frames, messages and command replies.
 */
public interface ILCameraClientListener extends ILClientListener {

    void onReceivedAudioData(byte[] data, long timestamp, int codecId);

    void onReceivedVideoData(ILAVFrame frame);

    void onReceivedMessageData(int event, byte[] param);

    void onReceivedCommandMessage(int cmdCode, byte[] respBuf);
}
