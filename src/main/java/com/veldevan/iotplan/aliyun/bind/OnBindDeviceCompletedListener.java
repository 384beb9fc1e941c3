/*
 * Receives the outcome of a bind: the new device's iotId, or failure details.
 */
package com.veldevan.iotplan.aliyun.bind;

public interface OnBindDeviceCompletedListener {


    void onSuccess(String iotId);

    void onFailed(int code, String message, String data);

    void onFailed(Exception ex);

}
