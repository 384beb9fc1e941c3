/*
 * Publishes to JavaScript, as RTCIMIHost, a serverCode constant derived from the current server
 * region's abbreviation, plus a method that returns OEM app info JSON. The constructor loads
 * "oemConfig.json" whenever the module is created, so the config is in place before either member
 * is used.
 */
package com.veldevan.rn.core.localkit.module;

import android.text.TextUtils;

import com.veldevan.common.utils.ILOEMUtils;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.veldevan.third_base.ILCountryManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ILHostModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "RTCIMIHost";

    /**
     * JavaScript receives one of these values as serverCode. SERVER_UNKNOWN means the abbreviation
     * matched none of the cases.
     */
    public static final int SERVER_CN = 0;
    public static final int SERVER_SG = 1;
    public static final int SERVER_US = 3;
    public static final int SERVER_EU = 4;
    public static final int SERVER_UNKNOWN = -1;

    public ILHostModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        ILOEMUtils.getInstance().initOEMConfig("oemConfig.json");
    }


    @ReactMethod
    public void capabilityAppInfoList(Promise promise) {
        String json = ILOEMUtils.getOemUtils().getCommonAppInfo();
        if (!TextUtils.isEmpty(json)) {
            promise.resolve(RnCallbackMapUtil.getCommonSuccessMap(0, json));
        } else {
            // Missing data rejects with code 0, the same code success uses, so JavaScript must
            // tell the two apart by resolve versus reject.
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(0, "data is null"));
        }

    }


    @Override
    @Nullable
    public Map<String, Object> getConstants() {
        // A missing Activity is only logged, and the constants are built either way.
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), " getConstants getCurrentActivity()==null ");
        }
        final Map<String, Object> constants = new HashMap<String, Object>();
        constants.put("serverCode", getServerCode());
        return constants;
    }


    /**
     * Matching is exact and case-sensitive. For example, "DE" gives SERVER_EU (4), while "us" or
     * "GB" gives -1. The abbreviation must not be null, because a switch on a String dereferences
     * it.
     */
    public int getServerCode() {
        String countryCode = ILCountryManager.getInstance().getServerIndex().getAbbreviation();
        switch (countryCode) {

            case "CN": {
                return SERVER_CN;
            }
            case "SG": {
                return SERVER_SG;
            }
            case "US": {
                return SERVER_US;
            }
            case "DE": {
                return SERVER_EU;
            }
            default:
                return SERVER_UNKNOWN;
        }
    }

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }
}
