/*
 * Wraps a set of app-level server calls behind one lazily created shared instance. Each call
 * builds an ILNetItem, sends it through ILNetKit's default client, parses the JSON reply with
 * fastjson or ILJsonUtils, and passes the result or error to a caller-supplied callback. Region
 * and login-host calls prefix their path with a central host, and the others pass only a path.
 * Version info, device compatibility, product models and FAQ layouts are kept in instance fields
 * after a successful call, so their getters return data only once the matching request has
 * succeeded. initAllConfigGet starts the models and version requests and tells the UI through
 * local broadcasts.
 */
package com.veldevan.independent.iot.api.req;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.independent.bean.RegionCodeInfo;
import com.veldevan.independent.bean.RegionHostInfo;
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult;
import com.veldevan.independent.iot.api.req.bean.QueryLayoutPageResult;
import com.veldevan.independent.iot.api.req.compatible.bean.CheckDeviceCompatResult;
import com.veldevan.independent.iot.api.req.compatible.bean.CheckVersionCompatResult;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.kt.utils.GlobalServerUrl;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.rn.ILRnKit;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.utils.ApkUtil;
import com.google.gson.reflect.TypeToken;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds one process-wide instance whose fields act as a cache of server results. The fields are
 * plain, non-volatile and unsynchronized, so they are shared by whatever threads deliver the
 * network callbacks.
 */
public class IMIServerConfigApi {
    /**
     * Monitor guarding lazy creation in getInstance.
     */
    private static final Object sLock = new Object();
    /**
     * Volatile so the double-checked read in getInstance sees a fully constructed object once it
     * becomes non-null.
     */
    private static volatile IMIServerConfigApi sInstance = null;
    /**
     * Null until getAppVersionInfo succeeds, and clear() does not reset it, so initAllConfigGet
     * skips the version request after the first success.
     */
    private APPVersionInfoResult mAPPVersionInfo;
    /**
     * Set by getAppModels after the whole structure is built, and nulled by clear().
     */
    private ILModels mIMIModels;//app全量的商品信息
    /**
     * Written by disabledDevices on success and read back through getDeviceCompat; stays null
     * until then.
     */
    private CheckDeviceCompatResult checkDeviceCompatResult;
    /**
     * Once set through setTipsUpdate(true), isNeedUpdate reports false whatever the server version
     * is.
     */
    private boolean isTipsUpdate = false;
    /**
     * Sent by initAllConfigGet after device icons have been refreshed from new model data.
     */
    public final static String ACTION_APP_CONFIG_UPDATE = "ACTION_app_config_update";

    /**
     * Sent by initAllConfigGet after version info has been fetched and cached.
     */
    public final static String ACTION_APP_VERSION_INFO_UPDATE = "ACTION_app_version_info_update";

    /**
     * Maps the serialized request JSON to its layout result, so two calls with equal productKey
     * and workType share one entry. Only queryBindLayout fills it, nothing removes entries, and
     * clear() leaves it intact.
     */
    private final Map<String, Map<String, List<QueryLayoutPageResult>>> reqFAQLayoutInfoMap = new HashMap<>();

    public final static String HOST_URL_CENTRAL_CN = "https://global-api.cloud.example/";
    public final static String HOST_URL_CENTRAL_WEB_CN_releaseUrl = "https://cdn.web.app.cloud.example/";
    public final static String HOST_URL_CENTRAL_WEB_CN_debug_Url = "https://cdn.web.app.staging.cloud.example/";


    /**
     * Private so instances come only from getInstance.
     */
    private IMIServerConfigApi() {

    }

    /**
     * 获取中心服务器URL（海外或国内）
     */
    public static String getCentralHost() {
        // The overseas flag alone picks which GlobalServerUrl host is used. All region calls,
        // including getRegisterRegionHost, build their URL from this.
        if (OEMUtils.getInstance().isOverseas()) {
            return GlobalServerUrl.getCurrentServerUrl();
        } else {
            return GlobalServerUrl.getChinaServerUrl();
        }
    }


    public static IMIServerConfigApi getInstance() {
        // First check skips locking once created; the second, inside the lock, stops two racing
        // threads from both constructing.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new IMIServerConfigApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * 清空业务缓存数据
     */
    public void clear() {
        // Drops only RN info and cached models; version info, compatibility result and FAQ layouts
        // survive a clear().
        ILRnKit.clearRNInfos();
        mIMIModels = null;
    }

    /**
     * APP接口账号 黑名单 查询
     */
    public void disabledDevices(@NonNull final ILCallback<CheckDeviceCompatResult> callback) {
        // The installed version name, not the numeric code, is what this endpoint receives.
        String appVersion = ApkUtil.getVersionName(BaseApp.getContext());

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("appVersion", appVersion);
        ILNetItem reqItem = new ILNetItem.Builder()
                .apiUrl("api/app/version/disabled_list")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(reqItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                // Parsed with fastjson and stored before the callback runs, so a caller can read
                // getDeviceCompat from inside onSuccess.
                CheckDeviceCompatResult result = JSON.parseObject(data, CheckDeviceCompatResult.class);
                checkDeviceCompatResult = result;
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 获取缓存更新信息，可能为 null
     */
    public APPVersionInfoResult getAPPVersionInfo() {
        return mAPPVersionInfo;
    }

    /**
     * 获取APP模型配置。
     */
    public void getAppModels(@NonNull final ImiCallback<ILModels> callback) {
        // No method is set, so the builder's default method applies.
        ILNetItem reqItem = new ILNetItem.Builder()
                .apiUrl("api/app/product/v2")
                .create();
        ILNetKit.getDefault().request(reqItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-1, e.getMessage());
            }

            @Override
            public void onSuccess(String data) {
                // The reply is read as a map from model name to the list of model entries under
                // that name.
                Map<String, List<ILModels.ModelInfosBean>> mapInfos = ILJsonUtils.fromJson(data, new TypeToken<HashMap<String, List<ILModels.ModelInfosBean>>>() {
                }.getType());

                // An empty or unparseable reply is reported as code -35 and leaves the previous
                // cache untouched.
                if (ILCheckUtils.isEmpty(mapInfos)) {
                    callback.onFailed(-35, "getAppModels result parse fail.");
                    return;
                }

                // Rebuilds the data keyed by the first entry's groupingId as a string. For
                // example, a key "camA" whose first entry has groupingId 12 gives mapTypes["12"]
                // with modelName "camA" and mapInfosConvert["12"] holding the whole list. If two
                // names share a groupingId, whichever the HashMap iterates later replaces the
                // other in both maps.
                Map<String, List<ILModels.ModelInfosBean>> mapInfosConvert = new HashMap<>();
                Map<String, ILModels.ModelTypesBean> mapTypes = new HashMap<>();
                Iterator<String> iMapInfos = mapInfos.keySet().iterator();
                while (iMapInfos.hasNext()) {
                    String key = iMapInfos.next();
                    List<ILModels.ModelInfosBean> models = mapInfos.get(key);
                    // Names with a null or empty list are dropped, so they appear in neither the
                    // types nor the infos.
                    if (models != null && !models.isEmpty()) {
                        // Category and grouping of the first entry stand for the whole list.
                        ILModels.ModelInfosBean modelInfo = models.get(0);
                        ILModels.ModelTypesBean modelType = new ILModels.ModelTypesBean();
                        modelType.setCategoryId(modelInfo.getCategoryId());
                        modelType.setGroupingId(modelInfo.getGroupingId());
                        modelType.setModelName(key);
                        mapTypes.put(String.valueOf(modelInfo.getGroupingId()), modelType);
                        mapInfosConvert.put(String.valueOf(modelInfo.getGroupingId()), models);
                    }
                }


                // The list follows HashMap key order, not the server's order.
                List<ILModels.ModelTypesBean> typesBeanList = new ArrayList<>();
                Iterator<String> iMapTypes = mapTypes.keySet().iterator();
                while (iMapTypes.hasNext()) {
                    String key = iMapTypes.next();
                    ILModels.ModelTypesBean type = mapTypes.get(key);
                    typesBeanList.add(type);
                }

                ILModels models = new ILModels();
                models.setModelInfos(mapInfosConvert);
                models.setModelTypes(typesBeanList);
                models.initAllList();
                // Assigned only after the object is fully built, so readers see either the old
                // models or the complete new set.
                mIMIModels = models;

                callback.onSuccess(mIMIModels);
            }
        });
    }


    public void getAppVersionInfo(final ILCallback<APPVersionInfoResult> callback) {
        // On the google channel the method returns without calling the callback and without
        // caching, so mAPPVersionInfo stays null and isNeedUpdate stays false.
        String CHANNEL = ImiSDKManager.getInstance().getAppCHANNEL();
        boolean isGoogle = "google".equals(CHANNEL);
        Ilog.d("getAppVersionInfo ", " isGoogle " + isGoogle);
        if (isGoogle) {
            return;
        }
        LoginPlatform loginPlatform = LoginPlatform.getInstance();
        LoginComponent component = loginPlatform.getLoginComponent();

        // Falls back to an empty string when no login component, person or account is available;
        // each level is null-checked before the next is read.
        String userID = "";
        if (component != null) {
            if (component.getIMIPeople() != null) {
                if (component.getIMIPeople().getImiAccount() != null) {
                    userID = component.getIMIPeople().getImiAccount().getUserID();
                }
            }
        }

        // The numeric version code is sent so the server can compare versions.
        int appVerCode = ApkUtil.getVersionCode(BaseApp.getContext());

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("versionCode", appVerCode);
        params.put("imiUid", userID);
        ILNetItem reqItem = new ILNetItem.Builder()
                .apiUrl("api/app/ali/version/v2/android")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(reqItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                // String.valueOf turns a null reply into the text "null" before it is parsed.
                APPVersionInfoResult result = ILJsonUtils.fromJson(String.valueOf(data), APPVersionInfoResult.class);
                // Cached before the callback so listeners can read getAPPVersionInfo immediately.
                mAPPVersionInfo = result;
                callback.onSuccess(result);
            }
        });
    }


    /**
     * 获取APP禁止接入设备配置
     *
     * @return CheckDeviceCompatResult
     */
    public CheckDeviceCompatResult getDeviceCompat() {
        return checkDeviceCompatResult;
    }


    /**
     * 获取设备所在国家 code
     */
    public void getDeviceRegion(String simDomainAbbreviation, String netWorkDomainAbbreviation
            , String simPlmn, String netWorkPlmn, @NonNull final ILCallback<RegionCodeInfo> callback) {
        // The four SIM and network hints are sent as a JSON body; null arguments are passed
        // through as given.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("simDomainAbbreviation", simDomainAbbreviation);
        jsonObject.put("netWorkDomainAbbreviation", netWorkDomainAbbreviation);
        jsonObject.put("simPlmn", simPlmn);
        jsonObject.put("netWorkPlmn", netWorkPlmn);

        // The full central host is prepended here instead of relying on the client's own base.
        ILNetItem reqItem = new ILNetItem.Builder()
                .apiUrl(getCentralHost() + "api/app_init/region")
                .params(String.valueOf(jsonObject))
                .create();
        ILNetKit.getDefault().request(reqItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                RegionCodeInfo result = JSON.parseObject(data, RegionCodeInfo.class);
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 获取设备所在国家 code
     */
    public void getDeviceRegionNoDefault(String simDomainAbbreviation, String netWorkDomainAbbreviation
            , String simPlmn, String netWorkPlmn, @NonNull final ImiCallback<RegionCodeInfo> callback) {
        // Same body as getDeviceRegion but a different path, and failures are reported as code and
        // message through ImiCallback.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("simDomainAbbreviation", simDomainAbbreviation);
        jsonObject.put("netWorkDomainAbbreviation", netWorkDomainAbbreviation);
        jsonObject.put("simPlmn", simPlmn);
        jsonObject.put("netWorkPlmn", netWorkPlmn);

        ILNetItem reqItem = new ILNetItem.Builder()
                .apiUrl(getCentralHost() + "api/app_init/region/no-default")
                .params(String.valueOf(jsonObject))
                .create();
        ILNetKit.getDefault().request(reqItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String data) {
                RegionCodeInfo result = JSON.parseObject(data, RegionCodeInfo.class);
                callback.onSuccess(result);
            }
        });
    }


    public ILModels getIMIModels() {
        // Before models load, or after clear(), each call returns a new empty ILModels that is not
        // cached, so callers never get null.
        if (mIMIModels == null) {
            return new ILModels();
        }
        return mIMIModels;
    }


    /**
     * Adds the account to the region hints; the result is not cached.
     */
    public void getRegionHost(String appAccount, String simDomainAbbreviation, String netWorkDomainAbbreviation
            , String simPlmn, String netWorkPlmn, @NonNull final ImiCallback<RegionHostInfo> callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("account", appAccount);
        jsonObject.put("simDomainAbbreviation", simDomainAbbreviation);
        jsonObject.put("netWorkDomainAbbreviation", netWorkDomainAbbreviation);
        jsonObject.put("simPlmn", simPlmn);
        jsonObject.put("netWorkPlmn", netWorkPlmn);
        ILNetItem reqItem = new ILNetItem.Builder()
                .apiUrl(getCentralHost() + "api/app_init/region/new")
                .params(String.valueOf(jsonObject))
                .create();
        ILNetKit.getDefault().request(reqItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String data) {
                RegionHostInfo result = JSON.parseObject(data, RegionHostInfo.class);
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 获取注册的需要同步到哪些区域主机
     */
    public void getRegisterRegionHost(String appAccount, String simDomainAbbreviation, @NonNull final ILCallback<RegionHostInfo> callback) {
        // isAllRegion picks between the global and the China judge path, and the same flag is sent
        // as "overseas".
        String url = "api/app_init/region/registry/judge";
        if (!ImiSDKManager.getInstance().isAllRegion()) {
            url = "api/app_init/region/china/registry/judge";
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("account", appAccount);
        jsonObject.put("abbreviation", simDomainAbbreviation);
        jsonObject.put("overseas", ImiSDKManager.getInstance().isAllRegion());
        ILNetItem reqItem = new ILNetItem.Builder()
                .apiUrl(getCentralHost() + url)
                .params(String.valueOf(jsonObject))
                .create();
        ILNetKit.getDefault().request(reqItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                RegionHostInfo result = JSON.parseObject(data, RegionHostInfo.class);
                callback.onSuccess(result);
            }
        });
    }


    /**
     * 服务器接口相关的初始化配置
     * <p>
     * 设备信息字段需要主动发送广播进行通知UI
     *
     * @param context
     */
    public void initAllConfigGet(Context context) {
        // On success every device in the shared device list gets its icon URL from the freshly
        // cached models before the UI is notified.
        getAppModels(new ImiCallback<ILModels>() {
            @Override
            public void onSuccess(ILModels data) {
                List<DeviceInfo> mDeviceList = IndependentHelper.getCommDeviceManager().getDevList();
                for (int i = 0, size = mDeviceList.size(); i < size; i++) {
                    DeviceInfo deviceInfo = mDeviceList.get(i);
                    deviceInfo.setIconUrl(getInstance().getIMIModels().getModel(deviceInfo.getModel()).getModelIcon());
                }
                // Broadcast only after the loop, so receivers see updated icons.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_APP_CONFIG_UPDATE));
            }

            @Override
            public void onFailed(int code, String message) {
                // 这里如果代码模型信息失败，不发送任何广播通知到页面
            }
        });

        // Fetched only while nothing is cached; if the request fails, or the channel is google, no
        // version broadcast is sent.
        if (getAPPVersionInfo() == null) {
            getAppVersionInfo(new ILCallback<APPVersionInfoResult>() {
                @Override
                public void onSuccess(APPVersionInfoResult data) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_APP_VERSION_INFO_UPDATE));
                }

                @Override
                public void onFailed(ILException e) {
                }
            });
        }

    }

    public boolean isNeedUpdate(Context context) {
        // Reads through the singleton, which is this same instance; null info means no update is
        // offered.
        APPVersionInfoResult info = IMIServerConfigApi.getInstance().getAPPVersionInfo();
        if (info == null) {
            return false;
        }
        int nowVersionCode = ApkUtil.getVersionCode(context);
        // For example, a server code of 120 against an installed code of 118 gives true, unless
        // isTipsUpdate is already set.
        boolean updateVersionCode = IMIServerConfigApi.getInstance().getAPPVersionInfo().getAppVersionCode() > nowVersionCode;
        // The tips flag is checked after the comparison and overrides it.
        if (isTipsUpdate) {
            return false;
        }
        if (updateVersionCode) {
            return true;
        } else {
            return false;
        }
    }

    public void setTipsUpdate(boolean tipsUpdate) {
        isTipsUpdate = tipsUpdate;
    }


    /**
     * Unlike the other region calls, the host is supplied by the caller rather than taken from
     * getCentralHost.
     */
    public void loadThirdHost(String loginCode, SDKType sdkType, String domainAbbreviation, final String centralHost, final @NonNull ImiCallback<RegionHostInfo> callback) {
        JSONObject requestData = new JSONObject();
        // A Google login sends its token under "googleIdToken"; every other SDK type uses "code".
        // sdkType must not be null, because value() is called on it below.
        String codeKey = "code";
        if (SDKType.TYPE_GOOGLE == sdkType) {
            codeKey = "googleIdToken";
        }

        requestData.put(codeKey, loginCode);
        requestData.put("phoneSystem", "android");
        requestData.put("loginMethod", sdkType.value());
        requestData.put("domainAbbreviation", domainAbbreviation);

        ILNetItem reqItem = new ILNetItem.Builder()
                .apiUrl(centralHost + "api/app/oauth/accredit/check")
                .params(String.valueOf(requestData))
                .create();
        ILNetKit.getDefault().request(reqItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String data) {
                RegionHostInfo result = JSON.parseObject(data, RegionHostInfo.class);
                callback.onSuccess(result);
            }
        });
    }


    /**
     * 获取FAQ（常见问题）Layout，结果按请求参数缓存
     *
     * @param productKey 商品key 可为 null
     * @param workType   配网方式 可为 null
     * @param callback
     */
    public void queryBindLayout(String productKey, List<String> workType, @NonNull final ImiCallback<Map<String, List<QueryLayoutPageResult>>> callback) {
        JSONObject params = new JSONObject();
        params.put("productKey", productKey);
        params.put("workType", workType);
        // The request item is built before the cache check, so on a cache hit it is simply not
        // sent.
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app_page/v2/query/layout")
                .params(params.toString())
                .create();
        // The key is the same serialized params string used when storing; a hit answers
        // synchronously on the caller's thread.
        Map<String, List<QueryLayoutPageResult>> cached = reqFAQLayoutInfoMap.get(params.toString());
        if (cached != null) {
            callback.onSuccess(cached);
            return;
        }

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String data) {
                // An empty body is reported as -33 and is not cached.
                if (TextUtils.isEmpty(data)) {
                    callback.onFailed(-33, "queryBindLayout result null .");
                    return;
                }

                Map<String, List<QueryLayoutPageResult>> map = ILJsonUtils.fromJson(data, new TypeToken<HashMap<String, List<QueryLayoutPageResult>>>() {
                }.getType());
                // An empty or unparseable map gives -10000, so a later call asks the server again.
                if (ILCheckUtils.isEmpty(map)) {
                    callback.onFailed(-10000, "json parse exception.");
                    return;
                }

                // Only non-empty successful results are stored, under the same key the lookup
                // uses.
                reqFAQLayoutInfoMap.put(params.toString(), map);
                callback.onSuccess(map);
            }
        });
    }

    /**
     * Adds connectMethod to the same endpoint but neither reads nor fills the layout cache, so
     * every call goes to the server.
     */
    public void queryBindLayoutV2(String productKey, List<String> workType, String connectMethod, @NonNull final ImiCallback<Map<String, List<QueryLayoutPageResult>>> callback) {
        JSONObject params = new JSONObject();
        params.put("productKey", productKey);
        params.put("workType", workType);
        params.put("connectMethod", connectMethod);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app_page/v2/query/layout")
                .params(params.toString())
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String data) {
                // The same empty-body and parse checks as queryBindLayout, with matching error
                // codes.
                if (TextUtils.isEmpty(data)) {
                    callback.onFailed(-33, "queryBindLayoutV2 result null .");
                    return;
                }

                Map<String, List<QueryLayoutPageResult>> map = ILJsonUtils.fromJson(data, new TypeToken<HashMap<String, List<QueryLayoutPageResult>>>() {
                }.getType());
                if (ILCheckUtils.isEmpty(map)) {
                    callback.onFailed(-10000, "json parse exception.");
                    return;
                }
                callback.onSuccess(map);
            }
        });
    }

    /**
     * 版本检测接口(是否可以连接)
     *
     * @param productKey
     * @param firmware
     * @param callback
     */
    public void versionCheck(String productKey, String firmware, @NonNull final ILCallback<CheckVersionCompatResult> callback) {
        // Sends the installed version name with the product key and firmware; the result is passed
        // on without being cached.
        String appVersion = ApkUtil.getVersionName(BaseApp.getContext());
        JSONObject params = new JSONObject();
        params.put("appVersion", appVersion);
        params.put("productKey", productKey);
        params.put("firmware", firmware);
        ILNetItem reqItem = new ILNetItem.Builder()
                .apiUrl("api/app/version/check")
                .params(String.valueOf(params))
                .create();
        ILNetKit.getDefault().request(reqItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String data) {
                CheckVersionCompatResult result = JSON.parseObject(data, CheckVersionCompatResult.class);
                callback.onSuccess(result);
            }
        });
    }
}
