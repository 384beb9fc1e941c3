/*
 * Logs the current network type at warning level for every broadcast it receives; the intent's
 * action and extras are not read.
 */
package com.veldevan.rn.core.commutils.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentaria.loglib.Ilog;
import com.veldevan.media.player.imicloud.net.NetworkUtils;

public class MediaSDKReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Ilog.w("Current Network:", NetworkUtils.getNetworkType(context));
    }
}
