// Stand-in for the Aliyun IoT SDK's IBundleManagerTicket (com.aliyun.iot.aep.component.bundlemanager):
// handle of an asynchronous bundle request.
package com.aliyun.iot.aep.component.bundlemanager;

public interface IBundleManagerTicket {
    void cancel();

    boolean isCanceled();
}
