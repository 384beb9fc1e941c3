// Stand-in for Pangle's TTAdSdk (com.bytedance.sdk.openadsdk): a plain stand-in that shows no ads.
// init keeps the config; start answers fail (code 4000, "no ad service") so the app goes on
// without ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public static final int NO_AD_SERVICE = 4000;
    private static TTAdConfig sConfig;

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    /**
     * False even after init; Pangle answers true once its init succeeded.
     */
    public static boolean isInitSuccess() {
        return false;
    }

    public static void start(Callback callback) {
        if (callback != null) {
            callback.fail(NO_AD_SERVICE, "no ad service");
        }
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
