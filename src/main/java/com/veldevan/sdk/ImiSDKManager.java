/*
 * Holds process-wide SDK state behind a lazily created singleton: the country manager, plugin and
 * app config, debug flag, channel, region type, and an ordered registry of IBaseSdk instances.
 * onInit and onDestroy fan out to the registered SDKs in registration order, and onInit requires
 * an Application context. Most getters delegate to the plugin config, app config or country
 * manager without null checks. So setPluginConfig or setDeviceAppHostApi, setConfig, and
 * setAppCountry with a manager must run before the matching getters. Most setters return the
 * instance so configuration calls can be chained.
 */
package com.veldevan.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.veldevan.comm.IBaseSdk;
import com.veldevan.comm.iot.IDeviceAppHostApi;
import com.veldevan.comm.iot.appcloud.IAPPCloudDeviceData;
import com.veldevan.comm.sdk.ImiConfig;
import com.veldevan.comm.sdk.PluginConfig;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.loglib.Ilog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImiSDKManager implements IBaseSdk {
    private final String TAG = "ImiSDKManager";
    /**
     * LinkedHashMap keeps registration order, which fixes the order of onInit and onDestroy calls;
     * a key registered twice keeps its first position but holds the newer SDK.
     */
    private final Map<String, IBaseSdk> mSDKMap;
    /**
     * Registry key that makes onInit run that SDK only in the main process.
     */
    public final static String INITTYPE_MAIN_PROCESS = "MAIN_PROCESS";
    public static final int REGION_ALL = 0;
    public static final int REGION_CHINA_ONLY = 1;
    private static volatile ImiSDKManager sInstance = null;
    private PluginConfig mPluginConfig;
    private ImiConfig mImiConfig;
    /**
     * Three states: -1 unset, 0 false, 1 true; isDebug is true only for 1, so an unset flag reads
     * as false.
     */
    private int mLocalDebug = -1;//-1未设置 1是true
    private int mRegionType = REGION_ALL;
    private ICountryManager appCountry;
    private String mAppCHANNEL;

    private ImiSDKManager() {
        mSDKMap = new LinkedHashMap<>();
    }

    /**
     * Double-checked locking on the volatile field creates a single instance even when several
     * threads make the first call at once.
     */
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

    /**
     * Keys by simple class name, so two SDKs of the same class replace each other; the
     * two-argument overload lets the caller choose the key, for example MAIN_PROCESS.
     */
    public ImiSDKManager addSDK(IBaseSdk sdk) {
        mSDKMap.put(sdk.getClass().getSimpleName(), sdk);
        return this;
    }

    public void getAPPCountryList(ICountryManager.ICountryListCallBack countryListCallBack) {
        getAppCountryMgr().getAppCountryList(countryListCallBack);
    }

    public String getAppCHANNEL() {
        return mAppCHANNEL;
    }

    public IAPPCloudDeviceData getAppCloudConfigApi() {
        return mPluginConfig.getAppCloudConfigApi();
    }

    @Nullable
    public ILIotCountry getAppCountry() {
        return getAppCountryMgr().getCountry();
    }

    public ICountryManager getAppCountryMgr() {
        return appCountry;
    }

    public String getAppId() {
        return getImiConfig().getAppId();
    }

    @Nullable
    public ILIotCountry getCodeCountry(Context context) {
        return getAppCountryMgr().getCodeCountry(context);
    }

    public DeviceInfo getDeviceInfo() {
        return mPluginConfig.getDeviceInfo();
    }

    public IDeviceAppHostApi getHostApi() {
        return mPluginConfig.getHostApi();
    }

    public void getIMICountryList(ICountryManager.ICountryListCallBack countryListCallBack) {
        getAppCountryMgr().getIMICountryList(countryListCallBack);
    }

    public ImiConfig getImiConfig() {
        return mImiConfig;
    }

    /**
     * Matches the current pid against the running-process list; returns null when the list is
     * empty or no entry matches.
     */
    public String getMyProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (ILCheckUtils.isEmpty(runningAppProcesses)) {
            return processName;
        }
        for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
            if (process.pid == pid) {
                processName = process.processName;
                return processName;
            }
        }
        return processName;
    }

    public PluginConfig getPluginConfig() {
        return mPluginConfig;
    }

    public int getRegionType() {
        return mRegionType;
    }

    public boolean isAllRegion() {
        return mRegionType == REGION_ALL;
    }

    public boolean isDebug() {
        return mLocalDebug == 1;
    }

    /**
     * A null process name never equals the package name, so the result is false when the lookup
     * fails.
     */
    public boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        String processName = getMyProcessName(context);
        return TextUtils.equals(processName, packageName);
    }

    @Override
    public void onDestroy() {
        // Entries whose value is null are skipped.
        Set<String> classNames = mSDKMap.keySet();
        for (String className : classNames) {
            IBaseSdk baseSdk = mSDKMap.get(className);
            if (baseSdk == null) {
                continue;
            }
            baseSdk.onDestroy();
        }
    }

    @Override
    public void onInit(Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("context must be Application instance");
        }
        Set<String> classNames = mSDKMap.keySet();
        for (String className : classNames) {
            IBaseSdk baseSdk = mSDKMap.get(className);
            if (baseSdk == null) {
                continue;
            }
            // Only the MAIN_PROCESS key is gated here; every other SDK is initialized in every
            // process and must check the process itself, as IMIHomeSDK does.
            if (TextUtils.equals(className, INITTYPE_MAIN_PROCESS)) {
                if (isMainProcess(context)) {
                    baseSdk.onInit(context);
                }
            } else {
                baseSdk.onInit(context);
            }
        }
    }

    public ImiSDKManager setAppCHANNEL(String AppCHANNEL) {
        Ilog.d(TAG, " mAppCHANNEL -> " + AppCHANNEL);
        mAppCHANNEL = AppCHANNEL;
        // A null or empty channel means China only; otherwise the region is all regions only when
        // the channel contains the substring checked below, and any other channel gets
        // REGION_CHINA_ONLY.
        if (TextUtils.isEmpty(mAppCHANNEL)) {
            mRegionType = REGION_CHINA_ONLY;
        } else {
            mRegionType = !mAppCHANNEL.contains("google") ? REGION_CHINA_ONLY : REGION_ALL;
        }
        return this;
    }

    public ImiSDKManager setAppCountry(ICountryManager appCountry) {
        this.appCountry = appCountry;
        return this;
    }

    public void setCodeCountry(Context context, ILIotCountry iotCountry) {
        getAppCountryMgr().setCodeCountry(context, iotCountry);
    }

    public ImiSDKManager setConfig(ImiConfig imiConfig) {
        this.mImiConfig = imiConfig;
        return this;
    }

    public ImiSDKManager setDebug(boolean localDebug) {
        Log.i(TAG, "setRNDebug: " + localDebug);
        this.mLocalDebug = localDebug ? 1 : 0;
        return this;
    }

    public ImiSDKManager setDeviceAppHostApi(IDeviceAppHostApi hostApi) {
        // Creates a plugin config on demand so the host API can be set without setPluginConfig; a
        // later setPluginConfig replaces this object, host API included.
        if (mPluginConfig == null) {
            mPluginConfig = new PluginConfig();
        }
        mPluginConfig.setHostApi(hostApi);
        return this;
    }

    public ImiSDKManager setPluginConfig(PluginConfig pluginConfig) {
        this.mPluginConfig = pluginConfig;
        return this;
    }

    /**
     * Overrides the region derived from the channel; a later setAppCHANNEL recomputes it.
     */
    public void setRegionType(int regionType) {
        mRegionType = regionType;
    }

    public ImiSDKManager addSDK(String className, IBaseSdk baseSdk) {
        mSDKMap.put(className, baseSdk);
        return this;
    }

    /**
     * These overloads return void rather than the instance, and need the country manager to be set
     * already.
     */
    public void setAppCountry(ILIotCountry country) {
        getAppCountryMgr().setCountry(country);
    }

    public void setAppCountry(String countryCode) {
        getAppCountryMgr().setCountry(countryCode);
    }
}
