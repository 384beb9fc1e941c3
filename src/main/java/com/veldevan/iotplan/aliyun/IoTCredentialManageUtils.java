/*
 * Wraps the SDK's asynchronous credential refresh. On success it stores the IoT token, binds push
 * and requests user info before the caller's listener runs. Failures are logged and passed to the
 * caller unchanged.
 */
package com.veldevan.iotplan.aliyun;

import android.util.Log;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.auth.VeldeVanTokenManager;
import com.veldevan.independent.bean.UserInfo;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.sdk.push.PushPlatform;

public class IoTCredentialManageUtils {


    /**
     * The listener is called on both outcomes, so it must not be null. If no credential manager is
     * available, the method returns and neither callback ever fires.
     */
    public static void asyncRefreshIoTCredential(IoTCredentialListener listener) {

        IoTCredentialManage iotCredentialManage = IoTCredentialManageImpl.getInstance(BaseApplication.getInstance());
        if(iotCredentialManage == null) {
            return;
        }
        iotCredentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData iotCredentailData) {
                Log.i("loginImpl", "refresh IoTCredentailData success");
                String iotToken = iotCredentailData.iotToken;

                VeldeVanTokenManager.getInstance().setToken(iotToken);
                // Push is bound only after the new token is stored.
                PushPlatform.getInstance().getPushComponent().bind();
                //获取用户信息
                IndependentHelper.getCommUser().getUserInfo(new ImiCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo obj) {

                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {

                    }
                });
                // The caller is notified last. By then the user-info request has only been started
                // and may not have finished.
                listener.onRefreshIoTCredentialSuccess(iotCredentailData);

            }

            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError e) {
                Log.i("loginImpl", "refresh IoTCredentailData failed ");
                // A null error is still passed to the listener; only the error-code log is
                // skipped.
                if ( e != null) {
                    Log.i("loginImpl", "error code is:" + e.errorCode);
                }
                listener.onRefreshIoTCredentialFailed(e);
            }
        });
    }

}
