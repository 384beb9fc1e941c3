/*
 * Acts as the process-wide entry point that stores app settings and passes lifecycle calls on to
 * registered SDK modules. Modules added with addSDK are initialized and destroyed together through
 * onInit and onDestroy. Host, device and cloud lookups go through the plugin config, and country
 * lookups go through the ImiConfig's app country object. For that reason setPluginConfig or
 * setDeviceAppHostApi, and setConfig, must come before those getters. Debug flags are held as -1
 * for unset, 0 for off and 1 for on.
 */
package com.veldevan.comm.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.IBaseSdk;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.iot.IDeviceAppHostApi;
import com.veldevan.comm.iot.appcloud.IAPPCloudDeviceData;
import com.veldevan.comm.iot.event.EventChannelManager;
import com.veldevan.comm.iot.properties.PropertiesChannelManager;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.sdk.country.IAPPCountry;
import com.veldevan.comm.util.SharePreUtil;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.Map;

public class ImiSDKManager implements IBaseSdk {

    private final String TAG = "ImiSDKManager";
    /**
     * Stays -1 until setDebug runs, so isDebug reports false before then.
     */
    private int mLocalDebug = -1;

    private ImiConfig mImiConfig;
    private PluginConfig mPluginConfig;

    private static volatile ImiSDKManager sInstance;

    private final Map<String, IBaseSdk> mSDKMap = new HashMap<>();
    private String mAppCHANNEL;

    private ImiSDKManager() {
    }

    public static ImiSDKManager getInstance() {
        if (sInstance == null) {
            synchronized (ImiSDKManager.class) {
                if (sInstance == null) {
                    sInstance = new ImiSDKManager();
                }
            }
        }
        return sInstance;
    }

    public ImiSDKManager addSDK(IBaseSdk instance) {
        // Keyed by simple class name, so adding a second instance of the same class replaces the
        // first.
        mSDKMap.put(instance.getClass().getSimpleName(), instance);
        return this;
    }

    public ImiSDKManager setConfig(ImiConfig config) {
        this.mImiConfig = config;
        return this;
    }

    public String getAppCHANNEL() {
        return mAppCHANNEL;
    }

    public ImiSDKManager setAppCHANNEL(String appCHANNEL) {
        Ilog.d(TAG, " mAppCHANNEL -> " +appCHANNEL );
        this.mAppCHANNEL = appCHANNEL;
        return this;
    }

    public ImiSDKManager setDebug(boolean isDebug) {
        Log.i(TAG, "setRNDebug: "+ BaseApplication.getAppContext());
        mLocalDebug = isDebug ? 1 : 0;
        return this;
    }

    public boolean isDebug() {
        return mLocalDebug == 1;
    }

    /**
     * Uses the same -1/0/1 scheme as mLocalDebug, but is persisted in shared preferences under
     * rn_debug so it survives restarts.
     */
    private int isLocalRNDebug = -1;
    public ImiSDKManager setRNDebug(boolean isRNDebug) {
        Log.i(TAG, "setRNDebug: "+ BaseApplication.getAppContext());
        // Whatever stored value is read here gets overwritten on the next line, and the new flag
        // is then saved.
        if (isLocalRNDebug < 0) {
            isLocalRNDebug = SharePreUtil.getInt(BaseApplication.getAppContext(),"rn_debug",-1);
        }
        isLocalRNDebug = isRNDebug ? 1 : 0;
        SharePreUtil.putInt(ContextProvider.getContext(), "rn_debug", isLocalRNDebug);
        return this;
    }
    private static final String SP_KEY_RN_CONFIG = "rn_debug";

    private static final String SP_KEY_SERVICE_CONFIG = "service_config_debug";

    public boolean isRNDebug() {
        // Loaded lazily from shared preferences on first use. A missing entry yields -1, which
        // counts as off, and the preference is read again on the next call.
        if (isLocalRNDebug < 0) {
            isLocalRNDebug = SharePreUtil.getInt(ContextProvider.getContext(),"rn_debug",-1);
        }
        return isLocalRNDebug == 1;
    }

    public ImiConfig getImiConfig() {
        return mImiConfig;
    }

    public PluginConfig getPluginConfig() {
        return mPluginConfig;
    }

    public ImiSDKManager setPluginConfig(PluginConfig pluginConfig) {
        this.mPluginConfig = pluginConfig;
        return this;
    }

    public ImiSDKManager setDeviceAppHostApi(IDeviceAppHostApi hostApi) {
        // Creates an empty plugin config on demand, so the host API can be set before
        // setPluginConfig or without it.
        if (mPluginConfig == null) {
            mPluginConfig = new PluginConfig();
        }
        mPluginConfig.setHostApi(hostApi);
        return this;
    }

    public IDeviceAppHostApi getHostApi() {
        // Throws a NullPointerException when no plugin config has been set or created.
        return mPluginConfig.getHostApi();
    }

    public PropertiesChannelManager getPropertiesChannelManager(String productId) {
        return getHostApi().getPropertiesChannelManager(productId);
    }

    public EventChannelManager getEventsChannelManager(String productId) {
        return getHostApi().getEventsChannelManager(productId);
    }

    public IAPPCloudDeviceData getAppCloudConfigApi() {
        return mPluginConfig.getAppCloudConfigApi();
    }


    public DeviceInfo getDeviceInfo() {
        return mPluginConfig.getDeviceInfo();
    }

    public IAPPCountry getAppCountryMgr() {
        // Requires setConfig to have been called, and every country method here goes through the
        // same app country object.
        return getImiConfig().getAppCountry();
    }

    public void setAppCountry(IAPPCountry.AppCountry countryEnum) {
        getImiConfig().getAppCountry().setCountry(countryEnum);
    }

    public void setCodeCountry(Context context, IAPPCountry.AppCountry countryEnum) {
        getImiConfig().getAppCountry().setCodeCountry(context, countryEnum);
    }

    public IAPPCountry.AppCountry getCodeCountry(Context context) {
        return getImiConfig().getAppCountry().getCodeCountry(context);
    }
    public IAPPCountry.AppCountry getAppCountry() {
        return getImiConfig().getAppCountry().getCountry();
    }

    public void getKSYunCountryList(IAPPCountry.ICountryListCallBack callBack) {
        getImiConfig().getAppCountry().getKSYunCountryList(callBack);
    }

    public void getAPPCountryList(IAPPCountry.ICountryListCallBack callBack) {
        getImiConfig().getAppCountry().getAppCountryList(callBack);
    }

    @Override
    public void onInit(Context context) {
        // Rejects any context that is not an Application before touching a module, so a failed
        // check initializes none of them.
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("context must be Application instance");
        }

        // HashMap iteration order is unspecified, so modules are not initialized in the order they
        // were added, and an exception from one module stops the rest.
        for (String key : mSDKMap.keySet()) {
            IBaseSdk instance = mSDKMap.get(key);
            if (instance == null) {
                continue;
            }
            instance.onInit(context);
        }
    }


    @Override
    public void onDestroy() {
        // Uses the same unspecified order as onInit, and the modules stay registered after being
        // destroyed.
        for (String key : mSDKMap.keySet()) {
            IBaseSdk instance = mSDKMap.get(key);
            if (instance == null) {
                continue;
            }
            instance.onDestroy();
        }
    }
}
