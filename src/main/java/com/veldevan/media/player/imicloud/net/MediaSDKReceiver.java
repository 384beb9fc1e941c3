/*
 * Broadcast receiver that keeps no state and, on every broadcast it receives, logs the network
 * type reported by NetworkUtils.getNetworkType.
 */
package com.veldevan.media.player.imicloud.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentaria.loglib.Ilog;

public class MediaSDKReceiver extends BroadcastReceiver {
    
    public MediaSDKReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Ilog.i("Current Network:", NetworkUtils.getNetworkType(context));
    }
}
