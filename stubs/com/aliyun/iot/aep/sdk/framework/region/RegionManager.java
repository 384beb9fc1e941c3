// Stand-in for the Aliyun IoT SDK's RegionManager (com.aliyun.iot.aep.sdk.framework.region): the
// short region id of the account's region, stored once the cloud has told it.
package com.aliyun.iot.aep.sdk.framework.region;

import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class RegionManager {
    private static final String SP_NAME = "aep_region";

    public static String getStoredShortRegionId() {
        AApplication app = AApplication.getInstance();
        if (app == null) {
            return null;
        }
        return app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("shortRegionId", null);
    }

    public static void storeShortRegionId(String shortRegionId) {
        AApplication app = AApplication.getInstance();
        if (app != null) {
            app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString("shortRegionId", shortRegionId).apply();
        }
    }
}
