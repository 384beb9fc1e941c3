/*
 * Works out which regional servers the SDK should use and applies that choice to process-wide
 * state. Region codes come from load and loadNoDefault. These send the SIM and network operator
 * and country ISO values to IMIServerConfigApi, keep the answer in static fields and in AppMMKV,
 * and can reuse a cached answer while the SIM data match. The host lookups (loadHost,
 * loadRegisterHost, loadThirdHost) turn a RegionHostInfo into a new ServerIndex and set the app
 * country, then refresh the statistics server region and the ILNetKit base URL before calling the
 * listener. When isAllRegion is false, every entry point skips the network and uses the fixed CN_
 * records instead, and init fills those from the default server index, so init must run first.
 */
package com.veldevan.independent.iot.api.req.compatible;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.network.utils.SimCardUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.data.mmkv.AppMMKV;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.independent.bean.RegionCodeInfo;
import com.veldevan.independent.bean.RegionHostInfo;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.ServerUtils;
import com.veldevan.independent.iot.api.req.bean.SimInfo;
import com.veldevan.kt.utils.GlobalServerUrl;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.sdk.IMIHomeSDK;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ServerIndex;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.StatisticsSDK;

/**
 * Holds only static members and state, so every caller shares the same region fields and fixed
 * records.
 */
public class CentralHelper {

    private static final String TAG = "CentralHelper";

    /**
     * Listener for the lookups. onFailed gets the server's code and message, or -1 with a fixed
     * message when a lookup succeeds with a null body. On the isAllRegion-false path, onResult
     * runs synchronously on the caller's thread before the method returns.
     */
    public interface IPLMNLoadCallback<T> {

        void onResult(T result);

        void onFailed(int errorCode, String errorInfo);

    }

    /**
     * AppMMKV keys used by load. The SIM key holds the SimInfo JSON that the cached region answer
     * was fetched for.
     */
    private static final String KEY_SIM_INFO = "SIM_INFO";
    private static final String KEY_REGION_CODE_INFO = "REGION_CODE_INFO";

    /**
     * A separate key pair for loadNoDefault, so the two lookups cache independently and never
     * overwrite each other.
     */
    private static final String KEY_SIM_INFO_NO_DEFAULT = "SIM_INFO_NO_DEFAULT";
    private static final String KEY_REGION_CODE_INFO_NO_DEFAULT = "REGION_CODE_INFO_NO_DEFAULT";

    /**
     * Last region stored by load, written on the response callback thread and read through
     * getRegionInfo. It is volatile so readers see the newest reference, and it stays null until a
     * load stores one.
     */
    public static volatile RegionCodeInfo mRegionCodeInfo;

    /**
     * Last region from loadNoDefault. It is set back to null when the server's answer is
     * incomplete or has area code "86".
     */
    public static volatile RegionCodeInfo mNoDefaultRegionCodeInfo;


    /**
     * Fixed region for the isAllRegion-false case, empty until init copies the code and
     * abbreviation into it. The reference is final but its contents are changed in place, and load
     * hands out this same object.
     */
    private static final RegionCodeInfo CN_REGIONCODEINFO = new RegionCodeInfo();

    /**
     * Fixed host set for the isAllRegion-false case, filled by init from the default ServerIndex.
     */
    private static final RegionHostInfo CN_REGIONHOSTINFO = new RegionHostInfo();

    /**
     * Applies a host record to the SDK. The record's country abbreviation becomes the app country,
     * and its gateway and cloud URLs are wrapped into a new ServerIndex that replaces the current
     * one. Statistics and the network base URL are not touched here; loadHost refreshes them
     * afterwards.
     */
    private static void callback(RegionHostInfo regionHostInfo) {
        Ilog.d(TAG, "  callback: abbreviation setAppCountry" + regionHostInfo.toString());
        String abbreviation = regionHostInfo.getCountryAbbreviation();
        ImiSDKManager.getInstance().setAppCountry(abbreviation);

        // The gateway bean gets only a release URL, while the cloud bean below gets both release
        // and debug URLs.
        String baseUrl = regionHostInfo.getGatewayUrl();
        ServerIndex.ILServerBean iLServerBean = new ServerIndex.ILServerBean();
        iLServerBean.setReleaseUrl(baseUrl);

        ServerIndex.CloudServerBean cloudServerBean = new ServerIndex.CloudServerBean();
        cloudServerBean.setReleaseUrl(regionHostInfo.getCloudReleaseUrl());
        cloudServerBean.setDebugUrl(regionHostInfo.getCloudDebugUrl());

        ServerIndex serverIndex = new ServerIndex(iLServerBean, cloudServerBean);
        // The ServerIndex takes getAbbreviation, a different field from the getCountryAbbreviation
        // used for the app country above.
        serverIndex.setAbbreviation(regionHostInfo.getAbbreviation());
        ImiSDKManager.getInstance().getAppCountryMgr().setServerIndex(serverIndex);
    }

    /**
     * Returns whatever loadNoDefault last stored, which may be null even after a successful
     * response that was filtered out.
     */
    public static RegionCodeInfo getNoDefaultRegionInfo() {
        return mNoDefaultRegionCodeInfo;
    }

    /**
     * Copies the SDK's default-abbreviation server index into the two CN_ records. Calling it
     * again overwrites those same objects in place, so anyone already holding them sees the new
     * values.
     */
    public static void init() {
        ServerIndex serverIndex = ImiSDKManager.getInstance().getAppCountryMgr()
                .getServerWithDefaultAbbreviation();
        String abbreviation = serverIndex.getAbbreviation();
        Ilog.d(TAG, "instanceinitializer : serverIndex " + serverIndex);
        CN_REGIONCODEINFO.setSimAreaCode(serverIndex.getCode());
        CN_REGIONCODEINFO.setNetWorkDomainAbbreviation(abbreviation);
        Log.d(TAG, "instanceinitializer : CN_REGIONCODEINFO " + CN_REGIONCODEINFO);

        // All three abbreviation fields get one value, so country, domain and ServerIndex
        // abbreviation agree in the default setup.
        CN_REGIONHOSTINFO.setAbbreviation(abbreviation);
        CN_REGIONHOSTINFO.setCountryAbbreviation(abbreviation);
        CN_REGIONHOSTINFO.setDomainAbbreviation(abbreviation);
        CN_REGIONHOSTINFO.setCloudDebugUrl(serverIndex.getCloudServer().getDebugUrl());
        CN_REGIONHOSTINFO.setCloudReleaseUrl(serverIndex.getCloudServer().getReleaseUrl());
        // The gateway URL is the default index's release URL; its debug URL is not carried over.
        CN_REGIONHOSTINFO.setGatewayUrl(serverIndex.getImiServer().getReleaseUrl());
        Ilog.d(TAG, "instanceinitializer : CN_REGIONHOSTINFO " + CN_REGIONHOSTINFO + " (" +
                "serverIndex.getImiServer().getReleaseUrl() " +
                serverIndex.getImiServer().getReleaseUrl());
    }

    /**
     * True only when the area code equals the string "86" exactly. A null code, or a prefixed
     * value such as "+86", yields false.
     */
    private static boolean isChinaSIM(RegionCodeInfo regionCodeInfo) {
        return TextUtils.equals(regionCodeInfo.getSimAreaCode(), "86");
    }

    /**
     * Returns the last region stored by load, or null if none has been stored yet.
     */
    public static RegionCodeInfo getRegionInfo() {
        return mRegionCodeInfo;
    }

    /**
     * Runs load with no listener; see load for which steps depend on a listener being present.
     */
    public static void load() {
        load(null);
    }

    /**
     * Looks up hosts for a country and applies them. On the default path it applies
     * CN_REGIONHOSTINFO at once and calls the listener synchronously. Otherwise it sends the
     * country plus the SIM and network identifiers to getRegionHost and applies a non-null answer.
     * Every path here calls the listener without a null check.
     */
    public static void loadHost(String countryAbbreviation,
                                IPLMNLoadCallback<RegionHostInfo> listener) {
        if (!ImiSDKManager.getInstance().isAllRegion()) {
            RegionHostInfo info = CN_REGIONHOSTINFO;
            callback(info);
            // These run only after callback has replaced the server index. The base URL is taken
            // from IMIHomeSDK, not from the host record.
            int serverCode = ServerUtils.getStatisticsServerCode();
            StatisticsSDK.setServerRegion(BaseApp.getContext(), serverCode);
            ILNetKit.getDefault().setBaseUrl(IMIHomeSDK.getBaseUrl());
            listener.onResult(info);
            return;
        }
        // The identifiers are read fresh on every call; this lookup caches nothing.
        String networkOperator = SimCardUtils.getNetworkOperator();
        String networkIso = SimCardUtils.getNetworkCountryIso();
        String simOperator = SimCardUtils.getSimOperator();
        String simIso = SimCardUtils.getSimCountryIso();
        // The API takes both ISO values first, SIM before network, then the SIM and network
        // operators.
        IMIServerConfigApi.getInstance().getRegionHost(countryAbbreviation,simIso,
                networkIso,
                simOperator,
                networkOperator,
                new ImiCallback<RegionHostInfo>() {
                    @Override
                    public void onFailed(int errorCode, String errorInfo) {
                        Ilog.e(TAG, "onFailed : " + errorCode + " errorInfo " + errorInfo);
                        listener.onFailed(errorCode, errorInfo);
                    }

                    @Override
                    public void onSuccess(RegionHostInfo regionHostInfo) {
                        // A success with no body is reported as failure code -1, and the current
                        // server index is left as it was.
                        if (regionHostInfo == null) {
                            listener.onFailed(-1, "regionHostInfo null error ");
                            return;
                        }
                        // Same mapping as callback, written out inline; keep the two in step when
                        // changing either.
                        String abbreviation = regionHostInfo.getCountryAbbreviation();
                        ImiSDKManager.getInstance().setAppCountry(abbreviation);
                        String baseUrl = regionHostInfo.getGatewayUrl();
                        ServerIndex.ILServerBean iLServerBean = new ServerIndex.ILServerBean();
                        iLServerBean.setReleaseUrl(baseUrl);
                        ServerIndex.CloudServerBean cloudServerBean =
                                new ServerIndex.CloudServerBean();
                        cloudServerBean.setReleaseUrl(regionHostInfo.getCloudReleaseUrl());
                        cloudServerBean.setDebugUrl(regionHostInfo.getCloudDebugUrl());
                        ServerIndex serverIndex = new ServerIndex(iLServerBean, cloudServerBean);
                        serverIndex.setAbbreviation(regionHostInfo.getAbbreviation());
                        ImiSDKManager.getInstance().getAppCountryMgr().setServerIndex(serverIndex);
                        int serverCode = ServerUtils.getStatisticsServerCode();
                        StatisticsSDK.setServerRegion(BaseApp.getContext(), serverCode);
                        ILNetKit.getDefault().setBaseUrl(IMIHomeSDK.getBaseUrl());
                        listener.onResult(regionHostInfo);
                    }
                });
    }

    /**
     * Like callback, but the app country comes from the argument instead of the record, while the
     * ServerIndex abbreviation still comes from the record. loadRegisterHost and loadThirdHost
     * pass their countryCode in as that argument.
     */
    private static void loadHostCallback(String countryAbbreviation, RegionHostInfo regionHostInfo) {
        Ilog.d(TAG, "  loadHostCallback: " + regionHostInfo.toString());
        Log.d(TAG, "loadHostCallback: setAppCountry");
        ImiSDKManager.getInstance().setAppCountry(countryAbbreviation);

        String baseUrl = regionHostInfo.getGatewayUrl();
        ServerIndex.ILServerBean iLServerBean = new ServerIndex.ILServerBean();
        iLServerBean.setReleaseUrl(baseUrl);
        ServerIndex.CloudServerBean cloudServerBean = new ServerIndex.CloudServerBean();
        cloudServerBean.setReleaseUrl(regionHostInfo.getCloudReleaseUrl());
        cloudServerBean.setDebugUrl(regionHostInfo.getCloudDebugUrl());
        ServerIndex serverIndex = new ServerIndex(iLServerBean, cloudServerBean);
        serverIndex.setAbbreviation(regionHostInfo.getAbbreviation());
        ImiSDKManager.getInstance().getAppCountryMgr().setServerIndex(serverIndex);
    }

    /**
     * Runs loadNoDefault without a listener; a network answer still updates
     * mNoDefaultRegionCodeInfo and its cache.
     */
    public static void loadNoDefault() {
        loadNoDefault(null);
    }

    /**
     * Host lookup used for registration, keyed by country abbreviation and code. The default path
     * applies CN_REGIONHOSTINFO with countryCode as the app country and accepts a null listener.
     * The remote path calls the listener without a null check.
     */
    public static void loadRegisterHost(String countryAbbreviation, String countryCode,
                                        IPLMNLoadCallback<RegionHostInfo> listener) {
        if (!ImiSDKManager.getInstance().isAllRegion()) {
            RegionHostInfo info = CN_REGIONHOSTINFO;
            loadHostCallback(countryCode, info);
            int serverCode = ServerUtils.getStatisticsServerCode();
            StatisticsSDK.setServerRegion(BaseApp.getContext(), serverCode);
            ILNetKit.getDefault().setBaseUrl(IMIHomeSDK.getBaseUrl());
            if (listener != null) {
                listener.onResult(info);
            }
            return;
        }
        IMIServerConfigApi.getInstance().getRegisterRegionHost(countryAbbreviation, countryCode,
                new ILCallback<RegionHostInfo>() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "onFailed : " + e);
                        listener.onFailed(e.getCode(), e.getMessage());
                    }

                    @Override
                    public void onSuccess(RegionHostInfo regionHostInfo) {
                        if (regionHostInfo == null) {
                            listener.onFailed(-1, "regionHostInfo null error ");
                            return;
                        }
                        Log.d(TAG, "onSuccess: getRegisterRegionHost setAppCountry");
                        // The app country is set from the caller's countryCode, not from the
                        // response as in loadHost.
                        ImiSDKManager.getInstance().setAppCountry(countryCode);

                        String baseUrl = regionHostInfo.getGatewayUrl();
                        ServerIndex.ILServerBean iLServerBean = new ServerIndex.ILServerBean();
                        iLServerBean.setReleaseUrl(baseUrl);

                        ServerIndex.CloudServerBean cloudServerBean =
                                new ServerIndex.CloudServerBean();
                        cloudServerBean.setReleaseUrl(regionHostInfo.getCloudReleaseUrl());
                        cloudServerBean.setDebugUrl(regionHostInfo.getCloudDebugUrl());
                        ServerIndex serverIndex = new ServerIndex(iLServerBean, cloudServerBean);
                        serverIndex.setAbbreviation(regionHostInfo.getAbbreviation());
                        ImiSDKManager.getInstance().getAppCountryMgr().setServerIndex(serverIndex);
                        int serverCode = ServerUtils.getStatisticsServerCode();
                        StatisticsSDK.setServerRegion(BaseApp.getContext(), serverCode);
                        ILNetKit.getDefault().setBaseUrl(IMIHomeSDK.getBaseUrl());
                        listener.onResult(regionHostInfo);
                    }
                });
    }

    /**
     * Host lookup for a third-party SDK type. The default path works like loadRegisterHost.
     * Otherwise the request goes to a server chosen by type, and the answer is applied like
     * loadHost, using the record's country abbreviation.
     */
    public static void loadThirdHost(String countryAbbreviation, String countryCode,
                                     SDKType sdkType,
                                     IPLMNLoadCallback<RegionHostInfo> listener){
        if (!ImiSDKManager.getInstance().isAllRegion()) {
            RegionHostInfo info = CN_REGIONHOSTINFO;
            loadHostCallback(countryCode, info);
            int serverCode = ServerUtils.getStatisticsServerCode();
            StatisticsSDK.setServerRegion(BaseApp.getContext(), serverCode);
            ILNetKit.getDefault().setBaseUrl(IMIHomeSDK.getBaseUrl());
            if (listener != null) {
                listener.onResult(info);
            }
            return;
        }
        String centralServer = IMIServerConfigApi.getCentralHost();
        String url;
        // TYPE_GOOGLE requests go to the URL from GlobalServerUrl.getDEServerUrl; every other
        // type, including null, uses the central host.
        if (SDKType.TYPE_GOOGLE == sdkType){
            url = GlobalServerUrl.getDEServerUrl();
        }else{
            url = centralServer;
        }
        IMIServerConfigApi.getInstance().loadThirdHost(countryAbbreviation, sdkType, countryCode,
                url,
                new ImiCallback<RegionHostInfo>() {
            @Override
            public void onFailed(int errorCode, String errorInfo) {
                Ilog.e(TAG, "onFailed : " + errorCode + " errorInfo " + errorInfo);
                listener.onFailed(errorCode, errorInfo);
            }

            @Override
            public void onSuccess(RegionHostInfo regionHostInfo) {
                if (regionHostInfo == null) {
                    listener.onFailed(-1, "regionHostInfo null error ");
                    return;
                }
                Log.d(TAG, "  loadThirdHost: abbreviation setAppCountry" + regionHostInfo);
                String abbreviation = regionHostInfo.getCountryAbbreviation();
                ImiSDKManager.getInstance().setAppCountry(abbreviation);
                String baseUrl = regionHostInfo.getGatewayUrl();
                ServerIndex.ILServerBean iLServerBean = new ServerIndex.ILServerBean();
                iLServerBean.setReleaseUrl(baseUrl);

                ServerIndex.CloudServerBean cloudServerBean =
                        new ServerIndex.CloudServerBean();
                cloudServerBean.setReleaseUrl(regionHostInfo.getCloudReleaseUrl());
                cloudServerBean.setDebugUrl(regionHostInfo.getCloudDebugUrl());
                ServerIndex serverIndex = new ServerIndex(iLServerBean, cloudServerBean);
                serverIndex.setAbbreviation(regionHostInfo.getAbbreviation());
                ImiSDKManager.getInstance().getAppCountryMgr().setServerIndex(serverIndex);
                int serverCode =
                        ServerUtils.getStatisticsServerCode();
                StatisticsSDK.setServerRegion(BaseApp.getContext(), serverCode);
                ILNetKit.getDefault().setBaseUrl(IMIHomeSDK.getBaseUrl());
                listener.onResult(regionHostInfo);
            }
        });
    }
    /**
     * Resolves the device's region from its SIM and network identifiers. The default path stores
     * CN_REGIONCODEINFO in mRegionCodeInfo and returns it synchronously. Otherwise the current
     * identifiers are compared with the SimInfo cached under KEY_SIM_INFO. The cached region is
     * returned without a network call only when the two match, the cached region decodes, and a
     * listener is present.
     */
    public static void load(IPLMNLoadCallback<RegionCodeInfo> listener) {

        if (!ImiSDKManager.getInstance().isAllRegion()) {
            mRegionCodeInfo = CN_REGIONCODEINFO;
            if (listener != null) {
                listener.onResult(mRegionCodeInfo);
            }
            return;
        }

        // The decoded value is null-checked below, so an entry that decodes to null counts as no
        // match.
        SimInfo cacheSimInfo = ILJsonUtils.fromJson(AppMMKV.getInstance().getString(KEY_SIM_INFO),
                SimInfo.class);
        final String networkOperator = SimCardUtils.getNetworkOperator();
        final String networkIso = SimCardUtils.getNetworkCountryIso();
        final String simOperator = SimCardUtils.getSimOperator();
        final String simIso = SimCardUtils.getSimCountryIso();
        final SimInfo simInfo = new SimInfo(networkOperator, networkIso, simOperator, simIso);
        // Whether the cache is reused rests on SimInfo.equals against the freshly built value.
        if (cacheSimInfo != null && cacheSimInfo.equals(simInfo)) {
            RegionCodeInfo cacheRegionCodeInfo =
                    ILJsonUtils.fromJson(AppMMKV.getInstance().getString(KEY_REGION_CODE_INFO),
                            RegionCodeInfo.class);
            if (cacheRegionCodeInfo != null && listener != null) {
                listener.onResult(cacheRegionCodeInfo);
                return;
            }
        }
        // The current identifiers are saved before the request goes out. If the request then
        // fails, the SIM key already names this SIM while the region key still holds the earlier
        // answer.
        AppMMKV.getInstance().put(KEY_SIM_INFO, ILJsonUtils.toJson(simInfo));

        IMIServerConfigApi.getInstance().getDeviceRegion(simIso, networkIso, simOperator,
                networkOperator,
                new ILCallback<RegionCodeInfo>() {
                    @Override
                    public void onSuccess(RegionCodeInfo result) {
                        Log.d(TAG, "onSuccess RegionCodeInfo: " + result);
                        if (listener == null) {
                            return;
                        }
                        if (result == null) {
                            Ilog.d(TAG, "load  RegionCodeInfo ==null ");
                            listener.onFailed(-1, "RegionCodeInfo ==null ");
                            return;
                        }
                        // Kept in memory and under KEY_REGION_CODE_INFO, where it pairs with the
                        // SimInfo saved above for the next cache check.
                        mRegionCodeInfo = result;
                        AppMMKV.getInstance().put(KEY_REGION_CODE_INFO,
                                ILJsonUtils.toJson(mRegionCodeInfo));
                        listener.onResult(mRegionCodeInfo);
                    }

                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "onFailed : " + e);
                        if (listener != null) {
                            listener.onFailed(e.getCode(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * Works like load but for a region that excludes the default. It uses a separate cache key
     * pair, and an answer with an empty abbreviation or area code, or with area code "86", leaves
     * mNoDefaultRegionCodeInfo null. The answer is stored whether or not a listener is given.
     */
    public static void loadNoDefault(IPLMNLoadCallback<RegionCodeInfo> listener) {

        if (!ImiSDKManager.getInstance().isAllRegion()) {
            mNoDefaultRegionCodeInfo = CN_REGIONCODEINFO;
            if (listener != null)
                listener.onResult(mNoDefaultRegionCodeInfo);
            return;
        }

        SimInfo cacheSimInfo =
                ILJsonUtils.fromJson(AppMMKV.getInstance().getString(KEY_SIM_INFO_NO_DEFAULT)
                        , SimInfo.class);
        String networkOperator = SimCardUtils.getNetworkOperator();
        String networkIso = SimCardUtils.getNetworkCountryIso();
        String simOperator = SimCardUtils.getSimOperator();
        String simIso = SimCardUtils.getSimCountryIso();
        SimInfo simInfo = new SimInfo(networkOperator, networkIso, simOperator, simIso);
        if (cacheSimInfo != null && cacheSimInfo.equals(simInfo)) {
            RegionCodeInfo cacheRegionCodeInfo =
                    ILJsonUtils.fromJson(AppMMKV.getInstance().getString(KEY_REGION_CODE_INFO_NO_DEFAULT),
                            RegionCodeInfo.class);
            if (cacheRegionCodeInfo != null && listener != null) {
                listener.onResult(cacheRegionCodeInfo);
                return;
            }
        }
        // As in load, the identifiers are recorded before the request, whatever its outcome.
        AppMMKV.getInstance().put(KEY_SIM_INFO_NO_DEFAULT, ILJsonUtils.toJson(simInfo));

        IMIServerConfigApi.getInstance().getDeviceRegionNoDefault(
                simIso, networkIso,
                simOperator, networkOperator,
                new ImiCallback<RegionCodeInfo>() {
                    @Override
                    public void onSuccess(RegionCodeInfo result) {
                        if (result == null) {
                            if (listener != null)
                                listener.onFailed(-1, "RegionCodeInfo ==null ");
                            return;
                        }
                        // An empty field, whether null or "", marks the whole result as
                        // incomplete.
                        boolean isNull = TextUtils.isEmpty(result.getNetWorkDomainAbbreviation()) ||
                                TextUtils.isEmpty(result.getSimAreaCode());
                        Log.d(TAG, "loadNoDefault onSuccess: isNull " + isNull + " result " + result);
                        // Incomplete results and China SIM cards leave no non-default region
                        if (isNull || CentralHelper.isChinaSIM(result)) {
                            // The filtered case also skips the cache write, so the region key
                            // keeps its previous value. The listener then gets null through
                            // onResult rather than a call to onFailed.
                            mNoDefaultRegionCodeInfo = null;
                        } else {
                            mNoDefaultRegionCodeInfo = result;
                            AppMMKV.getInstance().put(KEY_REGION_CODE_INFO_NO_DEFAULT,
                                    ILJsonUtils.toJson(mNoDefaultRegionCodeInfo));
                        }
                        if (listener != null)
                            listener.onResult(mNoDefaultRegionCodeInfo);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorInfo) {
                        // Failures leave both the stored region and its cache unchanged.
                        Ilog.e(TAG, "onFailed : " + errorCode + " errorInfo " + errorInfo);
                        if (listener != null) {
                            listener.onFailed(errorCode, errorInfo);
                        }
                    }
                });
    }
}
