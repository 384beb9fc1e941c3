// Stand-in for the Aliyun IoT common app's ComponentInterface
// (com.aliyun.iot.commonapp.componentmanager): a component of the app whose public
// (Context, Component.PageRequest) methods open its pages.
package com.aliyun.iot.commonapp.componentmanager;

import android.content.Context;

public interface ComponentInterface {
    void init(Context context);
}
