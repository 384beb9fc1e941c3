/*
 * One instance per device id; checkCurrentLockRegion sends one asynchronous request and, on each
 * path of the shown code, ends in exactly one callback call. The reply is checked in order:
 * offline first, then whether a lock applies, and only when a region must be compared is the
 * phone's location looked up. The result always arrives later through the callback, never as a
 * return value.
 */
package com.veldevan.independent.lockregion;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.utils.APPDebugConfig;
import com.veldevan.independent.weather.LocalityInfo;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.Locale;

/**
 * Checks the region lock of a device: a device locked to a region may only be used there. The
 * server tells the device's region (api/app_device/lock_region: {"lock": true, "countryCode":
 * "CN"}); the phone's country comes from its location. A device outside its region fails with
 * ERROR_OUT_OF_REGION; a device without a lock, or a phone whose country cannot be found, passes.
 */
public class LockRegionManager {

    public static final int ERROR_OUT_OF_REGION = -1003;
    public static final int ERROR_DEVICE_OFFLINE = -2;

    public interface OnLockRegionCallback {
        void onCheckFailure(int errorCode, String errorInfo);

        void onCheckSuccess();
    }

    private final String did;

    public LockRegionManager(String did) {
        this.did = did;
    }

    public void checkCurrentLockRegion(final OnLockRegionCallback callback) {
        JSONObject params = new JSONObject();
        // The device id goes to the server as iotId in a JSON body.
        params.put("iotId", did);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app_device/lock_region")
                .params(params.toJSONString())
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // Passes the ILException's own code and message through unchanged, so callers see
                // server and network codes next to ERROR_OUT_OF_REGION and ERROR_DEVICE_OFFLINE.
                callback.onCheckFailure(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String data) {
                JSONObject result = TextUtils.isEmpty(data) ? null : JSON.parseObject(data);
                // getIntValue also returns 0 for a missing key, so containsKey is what keeps a
                // reply without online from counting as offline; only an explicit online of 0
                // fails here.
                if (result != null && result.getIntValue("online") == 0 && result.containsKey("online")) {
                    callback.onCheckFailure(ERROR_DEVICE_OFFLINE, "device offline");
                    return;
                }
                // An empty or null reply gives lock false and region null, so the next step
                // reports success.
                boolean lock = result != null && result.getBooleanValue("lock");
                final String region = result == null ? null : result.getString("countryCode");
                // Passes without any location lookup when there is no lock and
                // APPDebugConfig.sisTestLocation is false, and always when the region is empty,
                // since there is nothing to compare. Example: lock true with region "CN" goes on
                // to the location step.
                if ((!lock && !APPDebugConfig.sisTestLocation) || TextUtils.isEmpty(region)) {
                    callback.onCheckSuccess();
                    return;
                }
                new LocationManager().locationCheck(new LocationManager.OnLocationCallback() {
                    @Override
                    public void onSuccess(LocalityInfo info) {
                        // Compares in Locale.ROOT upper case, so "cn" matches "CN"; an unknown
                        // phone country also passes. Example: phone "us", region "CN" gives
                        // ERROR_OUT_OF_REGION.
                        if (info == null || TextUtils.isEmpty(info.countryCode)
                                || info.countryCode.toUpperCase(Locale.ROOT).equals(region.toUpperCase(Locale.ROOT))) {
                            callback.onCheckSuccess();
                        } else {
                            callback.onCheckFailure(ERROR_OUT_OF_REGION, "device is locked to " + region);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // the phone's country is unknown: the lock cannot be checked
                        callback.onCheckSuccess();
                    }
                });
            }
        });
    }
}
