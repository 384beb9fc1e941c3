package com.veldevan.localdevkit.client;

import android.os.Bundle;

import com.veldevan.localdevkit.client.bean.ILClientInfo;
import com.veldevan.localdevkit.client.bean.ILPwdKey;
import com.veldevan.localdevkit.client.camea.ILCameraClientListener;

/**
 * A client connection to one camera on the LAN: connect with its key, start and stop the stream,
 * send commands, and listeners for what the camera sends.
 */
public interface ILImiClient extends ILCommClient {

    int StatusInitial = 0;
    int StatusConnecting = 1;
    int StatusConnected = 2;

    void initClient();

    void unInitClient(long timeMillis);

    void connect(ILPwdKey pwdKey);

    void reconnect(ILPwdKey pwdKey);

    void disConnected();

    boolean isConnected();

    boolean sessionInvalid();

    int getState();

    ILClientInfo getClientInfo();

    void addClientListener(ILCameraClientListener listener);

    void removeClientListener(ILCameraClientListener listener);

    void putBundle(Bundle bundle);

    void notifyBundle();

    void start();

    void pause();

    void resume();

    void stop();

    int sendCommIOMessage(int commandId, byte[] data);
}
