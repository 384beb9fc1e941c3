// Stand-in for the GDT union ad SDK's GDTAdSdk (com.qq.e.comm.managers): a plain stand-in that
// shows no ads; start reports failure so the app goes on without ads.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static String sAppId;

    public static void initWithoutStart(Context context, String appId) {
        // Only the id is kept and nothing is set up, unlike the SDK, whose own call initialises
        // it.
        sAppId = appId;
    }

    public static void start(OnStartListener listener) {
        if (listener != null) {
            listener.onStartFailed(new Exception("no ad service"));
        }
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }
}
