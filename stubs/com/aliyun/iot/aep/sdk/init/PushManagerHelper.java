// Stand-in for the Aliyun IoT SDK's PushManagerHelper (com.aliyun.iot.aep.sdk.init): binds the
// logged-in user to the push channel. No push channel runs here; it only keeps the state.
package com.aliyun.iot.aep.sdk.init;

public class PushManagerHelper {
    private static final PushManagerHelper INSTANCE = new PushManagerHelper();
    private boolean bound;

    public static PushManagerHelper getInstance() {
        return INSTANCE;
    }

    public void bindUser() {
        bound = true;
    }

    public void unbindUser() {
        bound = false;
    }

    public boolean isBound() {
        return bound;
    }
}
