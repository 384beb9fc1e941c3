/*
 * Click listener base that shows a retry toast and stops when no network is available, and
 * otherwise passes the clicked view to afterCheck.
 */
package com.veldevan.iot.aep.utils;

import android.view.View;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.utils.ILNetwork;
import com.veldevan.iot.login.R;

public abstract class NetworkCheckOnClickListener implements View.OnClickListener{

    public abstract void afterCheck(View view);

    @Override
    public void onClick(View v) {
        if (!ILNetwork.isNetworkAvailable()) {
            ToastUtil.showLongToast(v.getContext(),R.string.comm_network_error_retry);
            return;
        }
        afterCheck(v);
    }
}
