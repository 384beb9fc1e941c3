package com.veldevan.localdevkit.client;

import android.os.Bundle;

/**
 * Connection events of a camera client: progress and other events, errors, and the channels
 * opening and closing.
 */
public interface ILClientListener {

    void onClientEvent(int event, Bundle param);

    void onErrorEvent(int event, String msg);

    void onVideoStartedChannel();

    void onVideoStopChannel();

    void onAudioStartedChannel();

    void onAudioStopChannel();
}
