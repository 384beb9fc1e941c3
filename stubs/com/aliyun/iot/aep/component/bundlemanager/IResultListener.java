// Stand-in for the Aliyun IoT SDK's IResultListener (com.aliyun.iot.aep.component.bundlemanager).
package com.aliyun.iot.aep.component.bundlemanager;

public interface IResultListener {
    void onResult(String result);
}
