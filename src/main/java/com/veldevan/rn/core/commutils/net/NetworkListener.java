/*
 * Receives connection state events, such as those NetworkCallbackImpl forwards from Android.
 */
package com.veldevan.rn.core.commutils.net;

/**
 * 网络监听回调接口
 */
public interface NetworkListener {
    void onMobileConnected();

    void onWifiConnected();

    /**
     * 网络可用
     */
    void onAvailable();

    void onUnConnected();

    void onNetworkType();
}
