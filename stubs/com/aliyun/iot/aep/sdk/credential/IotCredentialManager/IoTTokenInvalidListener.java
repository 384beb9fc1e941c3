// Stand-in for the Aliyun IoT SDK's IoTTokenInvalidListener
// (com.aliyun.iot.aep.sdk.credential.IotCredentialManager): told when the cloud rejects the token.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

public interface IoTTokenInvalidListener {
    void onIoTTokenInvalid();
}
