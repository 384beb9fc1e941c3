// Stand-in for Alibaba OpenAccount's LoginCallback (com.alibaba.sdk.android.openaccount.callback).
package com.alibaba.sdk.android.openaccount.callback;

import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

public interface LoginCallback {
    void onSuccess(OpenAccountSession session);

    void onFailure(int code, String msg);
}
