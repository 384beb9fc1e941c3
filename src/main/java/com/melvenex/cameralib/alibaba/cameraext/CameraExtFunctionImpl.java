/*
 * Requests a panoramic capture from the device found by its id, and reports the result through the
 * supplied callback. A transport failure is reported with code -101. A success reply is parsed as
 * JSON and its pictureId string is passed on. A reply that is not JSON, or that lacks pictureId,
 * is reported with code -10000 instead.
 */
package com.melvenex.cameralib.alibaba.cameraext;

import com.veldevan.common.exception.ILException;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.core.ICameraExtFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraExtFunctionImpl implements ICameraExtFunction {

    private String TAG = CameraExtFunctionImpl.class.getSimpleName();

    @Override
    public void picPanoramaCapture(String did, CameraExtFunctionCallback callback) {
        IPCManager.getInstance().getDevice(did).capture(new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-101, e.toString());
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String pictureId = jsonObject.getString("pictureId");
                    callback.onSuccess(pictureId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(-10000, e.toString());
                }
            }
        });
    }
}
