/*
 * Prepares the SDK at app start: loads native libraries, reads the OEM settings, configures the
 * SDK with the bundle ID and SDK type, then sets up the country manager with a default country.
 * onInit delegates to the same static init.
 */
package com.veldevan.imihome.pub;

import android.content.Context;

import com.veldevan.comm.IBaseSdk;
import com.veldevan.comm.sdk.ImiConfig;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.ILCountryManager;
import com.facebook.soloader.SoLoader;

/**
 * ims相关对象初始化
 */
public class IMIInitHelper implements IBaseSdk {


    /**
     * ims初始化
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        SoLoader.init(context, false);

        // The OEM config has to be loaded before the bundle ID and the overseas flag below are
        // read from it.
        OEMUtils.getInstance().initOEMConfig("oemConfig.json");
        String bundleID = OEMUtils.getInstance().getApplicationId("bundleID");

        ImiConfig config = new ImiConfig(bundleID);
        config.setSdkType(SDKType.TYPE_AL_LIVING);
        ImiSDKManager.getInstance().setConfig(config);

        ILCountryManager instance = ILCountryManager.getInstance();
        // The country list is parsed from the context before a default country is chosen from it.
        instance.parseJsonConfig(context);

        // Overseas builds default to DE, all others to CN.
        if (OEMUtils.getInstance().isOverseas()) {
            instance.setDefaultCountry("DE");
        } else {
            instance.setDefaultCountry("CN");
        }

        // The country manager is handed to the SDK only after its default country is set.
        ImiSDKManager.getInstance().setAppCountry(instance);
    }

    @Override
    public void onInit(Context context) {
        init(context);
    }

    @Override
    public void onDestroy() {

    }
}
