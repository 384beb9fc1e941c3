/*
 * Keeps the app's region state on top of the IoTSmart SDK: a cached country list fetched from the
 * SDK, the user's chosen region in shared preferences, and server address tables parsed from
 * bundled JSON files. parseJsonConfig is the setup step: it restores a saved server index, loads
 * an English and pinyin name table keyed by region abbreviation that convertCountry later reads,
 * and starts loading the country list, so running it first lets converted countries carry those
 * names. Server lookups pick the table entry whose abbreviation array contains the SDK's current
 * region and cache that pick per region and file. setCountry(ILIotCountry) also notifies weakly
 * held listeners, and all maps and lists are plain unsynchronised collections shared through one
 * singleton.
 */
package com.veldevan.third_base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.data.SPUtil;
import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.country.ServerIndex;
import com.veldevan.third_base.model.ILIotCountry;
import com.fentaria.loglib.Ilog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ILCountryManager implements ICountryManager {

    public final String tag = ILCountryManager.class.getSimpleName();

    /**
     * Asset file holding the main server table, read by getServerIndex() and
     * getServerWithDefaultAbbreviation.
     */
    public static final String MAIN_SERVER_URL_INDEX = "main_server_url_index.json";

    /**
     * Name table from filter_al_countries_en.json keyed by domain abbreviation; filled by
     * parseJsonConfig and read by convertCountry to supply pinyin and English name.
     */
    public final Map<String, ILIotCountry> abbreviationCountries = new HashMap<>();
    /**
     * Parsed server tables keyed by asset file name, so each file is parsed once and then reused.
     */
    public final Map<String, List<ServerIndex>> serverIndices = new HashMap<>();
    /**
     * Chosen entry per region plus file key; region CN with main_server_url_index.json gives the
     * key CNmain_server_url_index.json.
     */
    public final Map<String, ServerIndex> curServerIndices = new HashMap<>();

    /**
     * The holder class creates the shared instance when first used; the public constructor still
     * allows other instances.
     */
    public static class CountryManagerHolder {
        public static final ILCountryManager INSTANCE = new ILCountryManager();

        public static ILCountryManager get() {
            return INSTANCE;
        }
    }

    public static ILCountryManager getInstance() {
        return CountryManagerHolder.get();
    }

    /**
     * 构造方法
     */
    public ILCountryManager() {
    }

    /**
     * 从阿里云获取公共地区表
     *
     * @param callBack 返回结果
     */
    @Override
    public void getAppCountryList(final ICountryListCallBack callBack) {
        // The cache is used only after a successful load that produced at least one country; an
        // empty successful result makes the next call ask the SDK again.
        if (countryLoaded && !mCountryList.isEmpty()) {
            if (callBack != null) {
                callBack.onSuccess(mCountryList);
            }
            return;
        }
        IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {
            @Override
            public void onFail(String s, int i, String s1) {
                Ilog.e(tag, "getAppCountryList onFail: s " + s + " s1  " + s1);
                if (callBack != null) {
                    callBack.onFail(s, i, s1);
                }
            }

            @Override
            public void onSucess(List<IoTSmart.Country> list) {
                // The list is cleared and refilled in place, so callers holding the list from an
                // earlier callback see the new contents; null entries from the SDK are skipped.
                countryLoaded = true;
                mCountryList.clear();
                for (IoTSmart.Country country : list) {
                    if (country == null) {
                        continue;
                    }
                    mCountryList.add(convertCountry(country));
                }

                if (callBack != null) {
                    callBack.onSuccess(mCountryList);
                }
            }
        });
    }

    /**
     * 国际服务器上的地区列表，当前为空实现
     */
    @Override
    public void getIMICountryList(ICountryListCallBack call) {
    }

    @Override
    public void registerUpdateCountryListener(IUpdateCountryListener listener) {
        registerListenerDo(listener);
    }

    /**
     * 从地区表中根据缩写获取Bean
     *
     * @param domainAbbreviation 查询字段值
     */
    @Override
    public ILIotCountry getBeanByAbbreviation(String domainAbbreviation) {
        Log.d(tag, "getBeanByAbbreviation: mCountryList " + mCountryList + " domainAbbreviation " + domainAbbreviation);
        // Returns the first non-null entry whose abbreviation matches; a null argument matches
        // only an entry whose abbreviation is also null, since TextUtils.equals treats two nulls
        // as equal.
        if (mCountryList.size() > 0) {
            ILIotCountry ret = null;
            for (ILIotCountry bean : mCountryList) {
                if (bean == null) {
                    continue;
                }
                if (TextUtils.equals(domainAbbreviation, bean.getDomainAbbreviation())) {
                    ret = bean;
                    break;
                }
            }
            return ret;
        }
        return null;
    }

    @Override
    public ILIotCountry getBeanByCode(String code) {
        if (mCountryList.size() > 0) {
            for (ILIotCountry bean : mCountryList) {

                // Unlike the abbreviation lookup there is no null check, so a null code or a null
                // list entry throws NullPointerException.
                if (code.equals(bean.getCode())) {
                    return bean;
                }
            }
        }
        return null;
    }

    @Override
    public ILIotCountry getCodeCountry(Context context) {
        // The stored value is the domain abbreviation written by setCodeCountry and is matched
        // against domain_abbreviation in the loaded list, so this returns null until the country
        // list has loaded.
        String countryCode = SPUtil.getString(context, CODE_KEY, "");
        ILIotCountry countryCodeBean = null;
        if (!TextUtils.isEmpty(countryCode)) {
            for (ILIotCountry iotCountry : mCountryList) {
                if (iotCountry == null) {
                    continue;
                }
                if (TextUtils.equals(countryCode, iotCountry.domain_abbreviation)) {
                    countryCodeBean = iotCountry;
                    break;
                }
            }
        }
        if (countryCodeBean == null) {
            Ilog.i(tag, "countryCode: " + countryCode + " ,mCountryList: " + mCountryList);
        }
        Ilog.i(tag, "getCodeCountry code = " + countryCode);
        return countryCodeBean;
    }

    public static final String CODE_KEY = "code";

    @Override
    public void setCodeCountry(Context context, ILIotCountry country) {
        // A null country is ignored, leaving the previous choice in preferences.
        if (country != null)
            SPUtil.putString(context, CODE_KEY, country.domain_abbreviation);
    }

    @Override
    public ILIotCountry getCountry() {
        // Converts the SDK's current country on each call, so the result is a new object rather
        // than an entry of mCountryList.
        IoTSmart.Country cm = IoTSmart.getCountry();
        if (cm == null) {
            return null;
        }
        return convertCountry(cm);
    }

    @Override
    public ServerIndex getServerIndex() {
        ServerIndex mainServerIndex = getServerIndex(MAIN_SERVER_URL_INDEX);
        // When a saved index and a table entry both exist, the four URLs of the saved index are
        // copied onto the table entry; that entry is the object cached in curServerIndices, so the
        // override stays in the cache. With only a saved index it is returned as is, and with
        // neither the result is null.
        if (mServerIndex != null && mainServerIndex != null) {
            mainServerIndex.getImiServer().setReleaseUrl(mServerIndex.getImiServer().getReleaseUrl());
            mainServerIndex.getImiServer().setDebugUrl(mServerIndex.getImiServer().getDebugUrl());
            mainServerIndex.getCloudServer().setReleaseUrl(mServerIndex.getCloudServer().getReleaseUrl());
            mainServerIndex.getCloudServer().setDebugUrl(mServerIndex.getCloudServer().getDebugUrl());
        } else if (mServerIndex != null) {
            Log.d(tag, "getServerIndex:mServerIndex-" + mServerIndex.toString());
            return mServerIndex;
        }
        Log.d(tag, "getServerIndex:" + (mainServerIndex == null ? "null" : mainServerIndex.toString()));
        return mainServerIndex;
    }

    /* SDK 自己带的地址表 */
    @Override
    public ServerIndex getServerIndex(String serverUrlFileName) {
        return getServerIndex(serverUrlFileName, mDefaultCountry);
    }

    /* 获取地址  需要被覆盖轮询的地址文件 */
    @Override
    public ServerIndex getServerIndex(String serverUrlFileName, String defaultAbbreviation) {
        List<ServerIndex> mServerIndices = serverIndices.get(serverUrlFileName);
        // The region is mDefaultCountry unless the SDK reports a current country, which then takes
        // its place.
        String abbreviation = mDefaultCountry;
        IoTSmart.Country country = getCountry();
        if (country != null) {
            abbreviation = country.domainAbbreviation;
        }
        String KEY = abbreviation + serverUrlFileName;
        // The first call for a file parses the asset, stores it and falls through to the search;
        // later calls reuse the cached pick while its abbreviation array still contains the
        // region.
        if (mServerIndices == null) {
            String fundData = ILFileUtils.getOriginalFundData(BaseApp.getContext(), serverUrlFileName);
            Log.d(tag, "getServerIndex: mServerIndices == null " + fundData);
            List<ServerIndex> parsedIndices = JSON.parseArray(fundData, ServerIndex.class);
            if (parsedIndices != null) {
                Log.d(tag, "getServerIndex: mServers != null " + parsedIndices.size());
                serverIndices.put(serverUrlFileName, parsedIndices);
            }
        } else {
            ServerIndex curIndex = curServerIndices.get(KEY);
            if (curIndex != null && curIndex.getDomainAbbreviationArray().contains(abbreviation)) {
                Log.d(tag, "getServerIndex:KEY-" + KEY + " abbreviation " + abbreviation + " curIndex-" + curIndex.toString());
                return curIndex;
            }
        }
        mServerIndices = serverIndices.get(serverUrlFileName);
        // Null here means the asset did not parse into a list; nothing is stored, so the next call
        // reads the file again.
        if (mServerIndices == null) {
            Log.d(tag, "getServerIndex:mServerIndices == null");
            return null;
        }

        // Takes the first entry listing the region; if none does, nothing is cached and null is
        // returned.
        for (ServerIndex serverBean : mServerIndices) {
            if (serverBean.getDomainAbbreviationArray().contains(abbreviation)) {
                Log.d(tag, "getServerIndex:mCurServerIndex - put " + KEY + " serverIndex " + serverBean.toString());
                curServerIndices.put(KEY, serverBean);
                break;
            }
        }
        Log.d(tag, "getServerIndex:KEY-" + KEY + " " + (curServerIndices.get(KEY) == null ? "null" : curServerIndices.get(KEY).toString()));
        return curServerIndices.get(KEY);
    }

    @Override
    public ServerIndex getServerWithDefaultAbbreviation() {
        // Re-reads and re-parses the asset on every call without touching the caches, and matches
        // only mDefaultCountry, not the SDK's current country.
        String fundData = ILFileUtils.getOriginalFundData(BaseApp.getContext(), MAIN_SERVER_URL_INDEX);
        List<ServerIndex> mServers = JSON.parseArray(fundData, ServerIndex.class);
        if (mServers == null) {
            return null;
        }
        for (ServerIndex serverBean : mServers) {
            if (serverBean.getDomainAbbreviationArray().contains(mDefaultCountry)) {
                return serverBean;
            }
        }
        return null;
    }

    @Override
    public void setDefaultCountry(String mDefaultCountry) {
        this.mDefaultCountry = mDefaultCountry;
        Log.d(tag, "setDefaultCountry:" + this.mDefaultCountry);
    }

    @Override
    public String getDefaultCountry() {
        return mDefaultCountry;
    }

    @Override
    public void setCountry(String domainAbbreviation) {
        // Only changes the SDK region; unlike setCountry(ILIotCountry) it notifies no listeners,
        // and its callback only logs.
        IoTSmart.setCountry(domainAbbreviation, needRestart -> onCountrySetRestart(needRestart));
    }

    private void onCountrySetRestart(boolean needRestart) {
        Log.i(tag, "setCountry onCountrySet: needRestart " + needRestart);
    }

    private void onCountrySet(boolean needRestart) {
        Log.i(tag, "onCountrySet: needRestart " + needRestart);
    }

    @Override
    public void setCountry(ILIotCountry country) {
        if (country == null) {
            return;
        }
        // Listeners are notified right after the SDK call is issued, without waiting for its
        // callback.
        IoTSmart.setCountry(country.domainAbbreviation, needRestart -> onCountrySet(needRestart));
        notifyCountryUpdated(country);
    }

    /**
     * 服务器地址表
     */
    public ServerIndex mServerIndex;

    public String mDefaultCountry = "CN"; // 默认地区代码

    @Override
    public void setServerIndex(ServerIndex serverIndex) {
        // The index is also stored as JSON in preferences so parseJsonConfig can restore it; a
        // null argument is assigned, then the toString in the log call throws before anything is
        // saved.
        mServerIndex = serverIndex;
        Log.d(tag, "setServerIndex: mServerIndex " + mServerIndex.toString());
        String serverIndexJson = JSON.toJSONString(mServerIndex);
        SPUtil.putString(BaseApp.getContext(), SP_CACHE_SERVER_INDEX_KEY, serverIndexJson);
    }

    public static final String SP_CACHE_SERVER_INDEX_KEY = "sp_cache_server_index";

    /**
     * 解析本地的配置表以及服务器列表
     */
    public void parseJsonConfig(Context context) {
        // 解析服务器地址表
        String serverIndexJson = SPUtil.getString(context, SP_CACHE_SERVER_INDEX_KEY, "");
        // An empty preference means no index was saved, so mServerIndex keeps its current value.
        if (!TextUtils.isEmpty(serverIndexJson)) {
            Log.d(tag, "parseJsonConfig:" + serverIndexJson);
            mServerIndex = JSON.parseObject(serverIndexJson, ServerIndex.class);
        }
        // 解析精简版地区表，用来获取地区的拼音和英文名字
        List<ILIotCountry> CountryBeans = JSON.parseArray(ILFileUtils.getOriginalFundData(BaseApp.getContext(), "filter_al_countries_en.json"), ILIotCountry.class);
        if (CountryBeans != null) {
            for (int idx = 0; idx < CountryBeans.size(); idx++) {
                // A later entry with the same abbreviation replaces an earlier one.
                abbreviationCountries.put(CountryBeans.get(idx).getDomainAbbreviation(), CountryBeans.get(idx));
            }
        }
        // The callbacks do nothing; the call only fills mCountryList and sets countryLoaded.
        getAppCountryList(new ICountryListCallBack() {
            @Override
            public void onSuccess(List<ILIotCountry> countries) {

            }

            @Override
            public void onFail(String s, int i, String s1) {

            }
        });
    }


    /*=========setCountry and server listener===========*/
    public List<WeakReference<IUpdateCountryListener>> updateListeners;

    /**
     * Listeners are held weakly, so a caller must keep its own strong reference to stay notified,
     * and cleared references are never removed from the list. Registering an instance already
     * present, compared by identity, is ignored.
     */
    public void registerListenerDo(IUpdateCountryListener l) {
        if (l == null) {
            return;
        }
        if (updateListeners == null) {
            updateListeners = new LinkedList<>();
        }
        for (WeakReference<IUpdateCountryListener> wref : updateListeners) {
            IUpdateCountryListener registered = wref.get();
            if (registered != null && registered == l) {
                return;
            }
        }
        Log.d(tag, "registerListenerDo: listener " + l);
        updateListeners.add(new WeakReference<>(l));
    }

    /**
     * Listeners are called in registration order, skipping any that have been collected.
     */
    public final void notifyCountryUpdated(ILIotCountry country) {
        if (country == null) {
            return;
        }
        if (updateListeners != null && updateListeners.size() > 0) {
            for (WeakReference<IUpdateCountryListener> wref : updateListeners) {
                IUpdateCountryListener l = wref.get();
                if (l != null) {
                    l.onUpdate(country);
                }
            }
        }
    }
    /*=========setCountry and server listener===========*/

    public final List<ILIotCountry> mCountryList = new ArrayList<>();

    /**
     * Set true by the first successful SDK load and never reset.
     */
    public boolean countryLoaded;

    /**
     * Fills both domainAbbreviation and domain_abbreviation with the SDK value, since lookups here
     * use both. pinyin and en_name come from the name table when it has the abbreviation,
     * otherwise from the SDK's pinyin and areaName.
     */
    public ILIotCountry convertCountry(IoTSmart.Country country) {
        ILIotCountry newCountry = new ILIotCountry();
        newCountry.areaName = country.areaName;
        newCountry.code = country.code;
        newCountry.domainAbbreviation = country.domainAbbreviation;
        newCountry.domain_abbreviation = country.domainAbbreviation;
        newCountry.isoCode = country.isoCode;
        ILIotCountry areaBean = abbreviationCountries.get(newCountry.domainAbbreviation);
        if (areaBean != null) {
            newCountry.pinyin = areaBean.getPinyin();
            newCountry.en_name = areaBean.getAreaName();
        } else {
            newCountry.pinyin = country.pinyin;
            newCountry.en_name = country.areaName;
        }
        return newCountry;
    }
}
