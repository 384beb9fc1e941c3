/*
 * Keeps the SDK and plugin configuration for the router and fetches it from the cloud API. init
 * registers SimpleConfigWrap with SimpleConfigManager. When that config is requested, doRequest
 * blocks on the SDK manifest call, stores the parsed result in mSDKData and returns it encrypted
 * for storage under CACHE_KEY; config-change events then pass mSDKData to every registered
 * listener. At start-up, initPluginConfigData decrypts the stored copy back into mSDKData.
 * requestSinglePlugin fetches the config of one plugin URL, saves each 200 response in a file
 * cache keyed by the URL's MD5, and replays it when the network call fails. init must run first,
 * since it creates mFileCache, the listener list and mCtx.
 */
package com.aliyun.iot.aep.routerexternal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.aliyun.iot.aep.configmanager.SimpleConfigManager;
import com.aliyun.iot.aep.configmanager.SimpleFileCacheUtils;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginConfigManager {
    private PluginConfigManager() {
    }
    /**
     * The instance is built when SingletonHolder is first loaded, and JVM class initialisation
     * guarantees that happens once.
     */
    public static final PluginConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static class SingletonHolder {
        private static final PluginConfigManager INSTANCE = new PluginConfigManager();

        private SingletonHolder() {
        }
    }
    /**
     * Key under which SimpleConfigManager keeps the encrypted SDK config; initPluginConfigData
     * reads it back under the same key.
     */
    static final String CACHE_KEY = "pluginConfig";
    SimpleConfigManager mSimpleConfigManager;
    Context mCtx;
    /**
     * Set from the stored copy by initPluginConfigData or from the network by doRequest; null
     * until either succeeds, and reset to null on a 431 response.
     */
    private SDKData mSDKData;
    /**
     * getPluginData returns null for any non-empty key that was never put here.
     */
    Map<String, String> mPluginData = new HashMap<>();
    SimpleFileCacheUtils mFileCache;
    AtomicInteger mIsInit = new AtomicInteger(0);
    List<OnSDKConfigChangeListener> mSDKConfigListeners;

    /**
     * Sent as appVer by createRequest; stays at this default if the package lookup fails.
     */
    String mVersionName = "1.0.2";

    /**
     * Calls after the first return at once, so the config and its listener are registered only
     * once.
     */
    public void init(Context ctx) {
        //防止多次init导致注册多次
        if (1 == mIsInit.get()) {
            return;
        }
        mIsInit.set(1);
        // Holds one file per plugin URL, named by getMD5Str(url), with the raw JSON of the last
        // successful response.
        mFileCache = new SimpleFileCacheUtils(ctx, ctx.getCacheDir().getPath() + File.separator + "router_cache");
        mSDKConfigListeners = new ArrayList<>();
        // The application context is kept rather than ctx, so the singleton does not hold a
        // shorter-lived context.
        mCtx = ctx.getApplicationContext();
        try {
            mVersionName = mCtx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mSimpleConfigManager = SimpleConfigManager.getInstance(ctx.getApplicationContext());
        // SimpleConfigWrap produces the content for CACHE_KEY; the listener runs off the UI thread
        // because needUIThread returns false.
        mSimpleConfigManager.registerConfig(CACHE_KEY, 1, new SimpleConfigWrap(),
                new SimpleConfigManager.IOnConfigChangedListener() {
                    @Override
                    public void onConfigChanged(String configKey) {
                        for (OnSDKConfigChangeListener item : mSDKConfigListeners) {
                            item.onChange(mSDKData);
                        }
                    }
                    @Override
                    public boolean needUIThread() {
                        return false;
                    }
                });
        // Loads the stored copy so getSDKData has a value before any network refresh finishes.
        initPluginConfigData();
    }
    /**
     * A null or empty key gives "", while an unknown key gives null.
     */
    public String getPluginData(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return mPluginData.get(key);
    }

    public void updatePluginData(String key, String value) {
        mPluginData.put(key, value);
    }

    public void addSDKConfigChangeListener(OnSDKConfigChangeListener listener) {
        mSDKConfigListeners.add(listener);
    }

    public void removeChangeListener(OnSDKConfigChangeListener listener) {
        mSDKConfigListeners.remove(listener);
    }

    public void cleanConfig() {
        SimpleConfigManager.getInstance(mCtx).clearCache();
    }

    void initPluginConfigData() {
        // The stored string is the encrypted text that doRequest returned.
        String storedConfig = mSimpleConfigManager.getConfig(CACHE_KEY);
        if (!TextUtils.isEmpty(storedConfig)) {
            String decryptStr = decryptData(storedConfig);
            // A failed decryption gives "", which leaves mSDKData unchanged.
            if (TextUtils.isEmpty(decryptStr)) {
                return;
            }
            mSDKData = JSON.parseObject(decryptStr, SDKData.class);
        }
    }

    public SDKData getSDKData() {
        return mSDKData;
    }

    public void addPluginConfigChangeListener(OnPluginConfigChangedListener listener) {
    }

    public PluginConfigData getPluginConfigData() {
        return null;
    }

    /**
     * An empty url sends no request and never calls the listener.
     */
    public void requestSinglePlugin(String url, OnSinglePluginRequestListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("openUrl", url);
        // createRequest adds runtimes, appVer and cdnEnv to the openUrl parameter.
        IoTRequest request = createRequest("/app/manifest/plugin/router", params);
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // fall back to the cached response for this url
                String cachedJson = mFileCache.readFileCache(getMD5Str(url));
                if (!TextUtils.isEmpty(cachedJson) && null != listener) {
                    // When cached data exists the listener gets only onResponse, and the network
                    // error is not reported.
                    listener.onResponse(JSON.parseObject(cachedJson, PluginConfigData.class));
                    return;
                }
                if (null != listener) {
                    listener.onFailure("netwrok error", e);
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Only code 200 is parsed and cached; any other code goes to onFailure with a null
                // exception and does not consult the cache.
                if (200 == response.getCode()) {
                    String responseJson = response.getData().toString();
                    if (null != listener) {
                        listener.onResponse(JSON.parseObject(responseJson, PluginConfigData.class));
                    }
                    // Written after the listener is notified; a null listener still gets the
                    // response cached.
                    mFileCache.saveFileCache(getMD5Str(url), responseJson);
                } else {
                    if (null != listener) {
                        listener.onFailure("code is : " + response.getCode() + " msg is " + response.getMessage(), null);
                    }
                }
            }
        });
    }

    /**
     * Called from doRequest's network callback, replacing mSDKData with null as well as with new
     * data.
     */
    void updatePluginConfigData(SDKData configData) {
        mSDKData = configData;
    }

    void requestSDKConfig(IoTCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("apiLevel", 4);
        params.put("type", "Android");

        IoTRequest request = createRequest("/app/mobile/manifest/apilevel/sdks", params);
        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    IoTRequest createRequest(String path, Map<String, Object> params) {
        // Adds a "runtimes" entry to the caller's own map, then copies every entry into the
        // builder.
        List<Object> runtimes = new ArrayList<>();
        runtimes.add("bone-aep-rn");
        params.put("runtimes", runtimes);
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion("1.4.0")
                .addParam("appVer", mVersionName)
                .addParam("cdnEnv", RouterExternal.getInstance().getEnv() );

        if (null != params) {
            for (Map.Entry<String, Object> item : params.entrySet()) {
                builder.addParam(item.getKey(), item.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Returns "" for empty input, when the manager or component is null, and on SecException.
     */
    String encryptData(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            SecurityGuardManager mgr = SecurityGuardManager.getInstance(mCtx);
            if (null != mgr) {
                IDynamicDataEncryptComponent comp = mgr.getDynamicDataEncryptComp();
                if (null != comp) {
                    return comp.dynamicEncrypt(data);
                }
            }

        } catch (SecException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Has no empty-input check; any failure returns "", which initPluginConfigData treats as no
     * stored config.
     */
    String decryptData(String data) {
        try {
            SecurityGuardManager mgr = SecurityGuardManager.getInstance(mCtx);
            if (null != mgr) {
                IDynamicDataEncryptComponent comp = mgr.getDynamicDataEncryptComp();
                if (null != comp) {
                    return comp.dynamicDecrypt(data);
                }
            }
        } catch (SecException e) {
            e.printStackTrace();
        }
        return "";
    }

    public interface OnSDKConfigChangeListener {
        void onChange(SDKData data);
    }

    public interface OnPluginConfigChangedListener {
        void onChange(PluginConfigData data);
    }

    public interface OnSinglePluginRequestListener {
        void onResponse(PluginConfigData data);
        void onFailure(String msg, Exception e);
    }

    /**
     * Shape of the JSON from the SDK manifest endpoint, filled by fastjson.
     */
    public static class SDKData{
        public List<SDKItem> sdks;
        public Map<String, String> hosts;
    }

    public static class SDKItem {
        public String id;
        public String ver;
        /**
         * The default keeps pkg non-null when the JSON omits it.
         */
        public PackageData pkg = new PackageData();
        public String runtime;
    }
    public static class PackageData {
        public String url;
        public String zipUrl;
        public String md5;
        public String sha256;
        public String urlPrefix;
    }
    /**
     * Shape of the JSON from the plugin router endpoint parsed in requestSinglePlugin; its
     * defaults keep nested objects non-null when fields are absent.
     */
    public static class PluginConfigData {
        public AppConf appConf = new AppConf();
        public Map<String, String> hosts = new HashMap<>();
        public static class AppConf {
            public Plugin plugin = new Plugin();
            public Map<String, RouterItem> router = new HashMap<>();
        }
        public static class Plugin {
            public String id;
            public String ver;
            public int apiLevel;
            public String runtime;
            public String sdkVer;
            public PackageData pkg = new PackageData();
        }
        public static class RouterItem {
            public String type;
            public String configVersionId;
            public String url;
            public int apiLevel;
            public String target;
            public String runtime;
        }
    }

    /**
     * Hex of the digest read as an unsigned number. BigInteger drops leading zero digits, so a
     * digest starting with byte 0x0a gives 31 characters instead of 32. A null origin throws
     * inside the try and returns "". getBytes uses the platform default charset.
     */
    public static String getMD5Str(final String origin) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(origin.getBytes());
            BigInteger b = new BigInteger(1, md5.digest());
            return b.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Turns the asynchronous SDK config request into a synchronous return value for
     * SimpleConfigManager.
     */
    static class SimpleConfigWrap implements SimpleConfigManager.IConfigRequest {
        /**
         * Kept across calls. A 304, a failure, an unlisted code or a timeout leaves the previous
         * body, or "" on the first call, as the returned value.
         */
        String mTmp = "";
        @Override
        public String doRequest() {
            Log.d("--->", "doRequest");
            final SyncLock lock = new SyncLock();
            PluginConfigManager.getInstance().requestSDKConfig(new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    // Released before printing, so the waiting doRequest is freed even on failure.
                    lock.set();
                    e.printStackTrace();
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    int code = ioTResponse.getCode();
                    if (200 == code) {
                        // mSDKData is updated before the lock is released, so it is current by the
                        // time doRequest returns.
                        mTmp = ioTResponse.getData().toString();
                        PluginConfigManager.getInstance().updatePluginConfigData(JSON.parseObject(mTmp, SDKData.class));
                    } else if (304 == code) {
                        // not modified: keep the previous value
                    } else if (431 == code) {
                        // With mTmp cleared, encryptData returns "" and the stored config becomes
                        // empty.
                        mTmp = "";
                        PluginConfigManager.getInstance().updatePluginConfigData(null);
                        Log.e("router request", "code 431 appKey 没资源请配置");
                    }
                    // Released after every response code, including those not handled above.
                    lock.set();
                }
            });
            // Waits at most 20 seconds; on timeout it goes on with whatever mTmp holds then.
            lock.get();
            // Encrypted so the plain JSON is not stored; initPluginConfigData decrypts it.
            return new String(PluginConfigManager.getInstance().encryptData(mTmp));
        }
    }
    /**
     * One-shot latch: extra set calls do nothing, and get cannot tell a release from a timeout.
     */
    static class SyncLock {
        private final CountDownLatch mReadyLatch = new CountDownLatch(1);
        public void set() {
            mReadyLatch.countDown();
        }
        public void get() {
            try {
                //最多等待20s
                mReadyLatch.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt is printed and get returns as if released.
                e.printStackTrace();
            }
        }
    }
}
