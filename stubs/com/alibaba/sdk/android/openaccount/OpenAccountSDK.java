// Stand-in for Alibaba OpenAccount's OpenAccountSDK (com.alibaba.sdk.android.openaccount): hands
// out the account services; only the UI service (profile update) exists here.
package com.alibaba.sdk.android.openaccount;

import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;

public class OpenAccountSDK {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == OpenAccountUIService.class) {
            return (T) OpenAccountUIService.INSTANCE;
        }
        return null;
    }
}
