/*
 * Builds the intent that opens a browser screen on the cloud-server purchase page for one device,
 * and passes that device on to the JavaScript bridge. Both factories pick the release or debug
 * cloud server address from a stored setting, attach the device as an extra and put the full page
 * address under "url". On creation the device is read back from the intent and handed to each
 * CloudByJsMapping the activity builds.
 */
package com.melvenex.cameralib.cloudbuy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.veldevan.base.browser.BaseBrowserActivity;
import com.veldevan.base.browser.BaseJsMapping;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.http.URlConstants;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ServerIndex;

public class CloudBuyBrowserActivity extends BaseBrowserActivity {

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {

        Intent intent = new Intent(context, CloudBuyBrowserActivity.class);
        intent.putExtra(IntentConstant.INTENT_KEY_DEVICE_INFO, deviceInfo);

        ServerIndex serverIndex = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex();
        String service_config = SharePreUtil.getString(context, "service_config", "release");
        // Only the exact value "release" picks the release server, and "release" is also the
        // default when nothing is stored; any other stored value, such as "debug" or "", picks the
        // debug address.
        boolean isRelease = "release".equals(service_config);
        String baseUrl = isRelease ? serverIndex.getCloudServer().getReleaseUrl() : serverIndex.getCloudServer().getDebugUrl();
        intent.putExtra("url", baseUrl + URlConstants.CLOUD_BUY_BUY_PAGE);
        // Brings an existing instance of this activity to the front instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }


    /**
     * Works like the other factory, but appends the caller's serverPath to the server address in
     * place of the fixed purchase path, so serverPath must be written to follow that address
     * directly.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, String serverPath) {

        Intent intent = new Intent(context, CloudBuyBrowserActivity.class);
        intent.putExtra(IntentConstant.INTENT_KEY_DEVICE_INFO, deviceInfo);

        ServerIndex serverIndex = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex();
        String service_config = SharePreUtil.getString(context, "service_config", "release");
        boolean isRelease = "release".equals(service_config);
        String baseUrl = isRelease ? serverIndex.getCloudServer().getReleaseUrl() : serverIndex.getCloudServer().getDebugUrl();
        intent.putExtra("url", baseUrl + serverPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    private DeviceInfo mDeviceInfo;

    private CloudByJsMapping mCloudByJsMapping;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public BaseJsMapping getBaseJsMapping() {
        // Each call builds a fresh mapping and replaces the field, so the mapping gets whatever
        // mDeviceInfo holds at that moment.
        mCloudByJsMapping = new CloudByJsMapping(mDeviceInfo);
        return mCloudByJsMapping;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate, so the device is already set if the base class asks for the
        // JS mapping during its own creation; it is null when the intent carries no device.
        mDeviceInfo = getIntent().getParcelableExtra(IntentConstant.INTENT_KEY_DEVICE_INFO);
        super.onCreate(savedInstanceState);
    }
}
