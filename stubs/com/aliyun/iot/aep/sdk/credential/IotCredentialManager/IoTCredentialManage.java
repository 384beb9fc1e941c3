// Stand-in for the Aliyun IoT SDK's IoTCredentialManage
// (com.aliyun.iot.aep.sdk.credential.IotCredentialManager).
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public interface IoTCredentialManage {
    IoTCredentialData getIoTCredential();

    String getIoTIdentity();

    void asyncRefreshIoTCredential(IoTCredentialListener listener);

    void setIotTokenInvalidListener(IoTTokenInvalidListener listener);
}
