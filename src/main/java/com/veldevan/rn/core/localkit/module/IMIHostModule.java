/*
 * Gives React Native a single constant, serverCode, that tells JS which server region the app's
 * country setting points to. getConstants builds the map and fills it from getServerCode, which
 * matches the region abbreviation from ImiSDKManager's country manager against fixed codes.
 */
package com.veldevan.rn.core.localkit.module;

import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.comm.sdk.country.ServerIndex;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * rn 封装原生Api
 */
public class IMIHostModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "RTCIMIHost";
    public static final int SERVER_UNKNOWN = -1;
    public static final int SERVER_CN = 0;
    public static final int SERVER_SG = 1;
    public static final int SERVER_US = 3;
    public static final int SERVER_EU = 4;

    public IMIHostModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // A missing activity is only logged; the constants are still built and returned.
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), " getConstants getCurrentActivity()==null ");
        }
        Map<String, Object> constants = new HashMap<>();
        constants.put("serverCode", getServerCode());
        return constants;
    }

    /**
     * Compares the abbreviation by exact, case-sensitive equals: "US" gives 3 and "EU" gives 4,
     * while "us" or any unlisted value gives SERVER_UNKNOWN (-1). The initial SERVER_CN is always
     * replaced by one of the branches.
     */
    public int getServerCode() {
        ServerIndex defaultIndex = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex();
        int serverCode = SERVER_CN;
        if (defaultIndex.getAbbreviation().equals("CN")) {
            serverCode = SERVER_CN;
        } else if (defaultIndex.getAbbreviation().equals("SG")) {
            serverCode = SERVER_SG;
        } else if (defaultIndex.getAbbreviation().equals("US")) {
            serverCode = SERVER_US;
        } else if (defaultIndex.getAbbreviation().equals("EU")) {
            serverCode = SERVER_EU;
        } else {
            serverCode = SERVER_UNKNOWN;
        }
        return serverCode;
    }


    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }


}
