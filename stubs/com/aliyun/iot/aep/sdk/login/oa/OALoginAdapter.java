// Stand-in for the Aliyun IoT SDK's OALoginAdapter (com.aliyun.iot.aep.sdk.login.oa): the
// open-account login adapter; it remembers the login page class the app prefers.
package com.aliyun.iot.aep.sdk.login.oa;

import com.aliyun.iot.aep.sdk.login.ILoginAdapter;

public class OALoginAdapter implements ILoginAdapter {
    private Class<?> defaultLoginClass;

    public void setDefaultLoginClass(Class<?> loginClass) {
        this.defaultLoginClass = loginClass;
    }

    public Class<?> getDefaultLoginClass() {
        return defaultLoginClass;
    }
}
