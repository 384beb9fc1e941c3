// Stand-in for the Aliyun IoT SDK's IoTCredentialListener
// (com.aliyun.iot.aep.sdk.credential.IotCredentialManager).
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public interface IoTCredentialListener {
    void onRefreshIoTCredentialSuccess(IoTCredentialData data);

    void onRefreshIoTCredentialFailed(IoTCredentialManageError error);
}
