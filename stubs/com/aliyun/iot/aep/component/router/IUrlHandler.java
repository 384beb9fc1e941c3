// Stand-in for the Aliyun IoT SDK's IUrlHandler (com.aliyun.iot.aep.component.router): opens the
// page of a routed URL.
package com.aliyun.iot.aep.component.router;

import android.content.Context;
import android.os.Bundle;

public interface IUrlHandler {
    void onUrlHandle(Context context, String url, Bundle bundle, boolean startActForResult, int requestCode);
}
