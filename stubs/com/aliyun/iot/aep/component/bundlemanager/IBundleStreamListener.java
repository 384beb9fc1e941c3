// Stand-in for the Aliyun IoT SDK's IBundleStreamListener (com.aliyun.iot.aep.component.bundlemanager):
// gets a bundle file as a stream (null when the file is absent).
package com.aliyun.iot.aep.component.bundlemanager;

import java.io.InputStream;

public interface IBundleStreamListener {
    void onResult(InputStream stream);
}
