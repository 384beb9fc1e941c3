/*
 * Holds per-app SDK settings built from an app id, with chainable setters for the platform SDK
 * type and the country service.
 */
package com.veldevan.comm.sdk;

import com.veldevan.comm.sdk.country.IAPPCountry;
import com.veldevan.common.model.enums.SDKType;

/**
 * The app's SDK configuration: its app id (bundle id from the OEM config), which IoT platform
 * SDK it uses, and the country service of the older modules.
 */
public class ImiConfig {

    private final String appId;
    /**
     * TYPE_MY is used until setSdkType is called; appCountry stays null until it is set.
     */
    private SDKType sdkType = SDKType.TYPE_MY;
    private IAPPCountry appCountry;

    public ImiConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public SDKType getSdkType() {
        return sdkType;
    }

    /**
     * Setters return this so a config can be built in one expression.
     */
    public ImiConfig setSdkType(SDKType sdkType) {
        this.sdkType = sdkType;
        return this;
    }

    public IAPPCountry getAppCountry() {
        return appCountry;
    }

    public ImiConfig setAppCountry(IAPPCountry appCountry) {
        this.appCountry = appCountry;
        return this;
    }
}
