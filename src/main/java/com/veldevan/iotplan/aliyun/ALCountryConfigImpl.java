/*
 * Implements IAPPCountry on top of the IoTSmart SDK. Two country lists are kept, each with its own
 * list of allowed codes: countryList, filtered by codes from a bundled file, and
 * mCountryKSYunList, filtered by codes from a queryAreaList request or, failing that, from the
 * same file. Both lists are built from SDK country entries; the codes only decide which entries
 * stay. The current country comes from GlobalConfig, else from the abbreviation given to
 * setDefaultCountry, else from the first entry CountryUtils.isChina accepts. getServerIndex maps
 * that country to a ServerIndex from a bundled JSON file and caches the match, and setCountry
 * passes the choice to the SDK and notifies weakly held listeners.
 */
package com.veldevan.iotplan.aliyun;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.sdk.country.CountryUtils;
import com.veldevan.comm.sdk.country.IAPPCountry;
import com.veldevan.comm.sdk.country.ServerIndex;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.independent.http.retrofit.RxHelper;
import com.veldevan.independent.http.retrofit.RxSubscribe;
import com.veldevan.iot.aep.oa.core.OauthRetrofitApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ALCountryConfigImpl implements IAPPCountry {

    /**
     * Asset name that the no-argument getServerIndex passes to getServerIndex(indexName).
     */
    public static final String MAIN_SERVER_URL_INDEX = "main_server_url_index.json";

    private final String TAG = ALCountryConfigImpl.class.getSimpleName();

    /**
     * SharedPreferences key for the code stored by setCodeCountry; getCodeCountry reads it with a
     * default of "-1" and treats that value as nothing stored.
     */
    private static final String SP_KEY_CODE = "code";
    /**
     * getAppCountryList keeps an SDK country only if its domainAbbreviation is in this list.
     */
    private final List<String> mCountryCodeArrayList = new ArrayList<>();
    /**
     * Seeded from the bundled file and later replaced by getKSYunCountryList; getCodeCountry,
     * getBeanByCode and getBeanByAbbreviation search only this list.
     */
    private List<IAPPCountry.AppCountry> mCountryKSYunList = new ArrayList<>();
    // 存放含有 en的map
    private Map<String, String> mALCountryMap = new HashMap<>();
    /**
     * Filter for the KS list, filled from the bundled file, the server response, or countryList
     * after a request error.
     */
    private List<String> mKSYunCodeArrayList = new ArrayList<>();
    /**
     * Set by setDefaultCountry; while it is empty, the China entry is the fallback in getCountry.
     */
    private String mDomainAbbreviation;

    public ALCountryConfigImpl(){
        // parseJsonConfig appends to countryList, which is declared further down; field
        // initializers run before the constructor body whatever their position, so the list
        // already exists here.
        parseJsonConfig();
    }

    /**
     * If filter_country.json does not parse, the method returns early and the English-name map
     * also stays empty, so every converted country then gets a null en_name.
     */
    private void parseJsonConfig(){
        List<IAPPCountry.AppCountry> appCountries = JSONObject.parseArray(ToolFile.getOriginalFundData
                (BaseApplication.getAppContext(), "filter_country.json"), AppCountry.class);
        if(appCountries == null){
            return;
        }
        // Seeding countryList here lets getCountry find a fallback before any getAppCountryList
        // call has succeeded.
        countryList.addAll(appCountries);
        mCountryKSYunList.addAll(appCountries);
        for (AppCountry appCountry :appCountries){
            mCountryCodeArrayList.add(appCountry.domainAbbreviation);
            mKSYunCodeArrayList.add(appCountry.domainAbbreviation);
        }
        appCountries = JSONObject.parseArray(ToolFile.getOriginalFundData
                (BaseApplication.getAppContext(), "filter_al_countries_en.json"), AppCountry.class);
        if (appCountries != null) {
            for (int i = 0; i < appCountries.size(); i++) {
                // Maps each abbreviation to that file's areaName, which toAppCountry then uses as
                // en_name.
                mALCountryMap.put(appCountries.get(i).getDomainAbbreviation(), appCountries.get(i).getAreaName());
            }

        }
    }

    /**
     * Holds the file entries until getAppCountryList succeeds, which replaces it with the filtered
     * SDK list.
     */
    private List<IAPPCountry.AppCountry> countryList = new ArrayList<>();
    private boolean isInitCountry = false;


    @Override
    public void getAppCountryList(ICountryListCallBack callBack) {

        IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {
            @Override
            public void onSucess(List<IoTSmart.Country> countryList) {
                isInitCountry = true;
                Log.d(TAG, "getAppCountryList onSucess: " + countryList.toString());
                // A new list is assigned instead of clearing the old one, so a list already handed
                // to an earlier caller stays unchanged; the order follows the SDK response, not
                // the file.
                ALCountryConfigImpl.this.countryList = new ArrayList<>();
                for (IoTSmart.Country country : countryList) {
                    if (country == null) {
                        continue;
                    }
                    if(mCountryCodeArrayList.contains(country.domainAbbreviation)){
                        ALCountryConfigImpl.this.countryList.add(toAppCountry(country));
                    }
                }
                callBack.onSuccess(ALCountryConfigImpl.this.countryList);
            }

            @Override
            public void onFail(String s, int s1, String s2) {
                Log.d(TAG, "getAppCountryList onFail: s " + s + " s1  " + s2);
                callBack.onFail(s, s1, s2);
            }
        });
    }

    @Override
    public void getKSYunCountryList(ICountryListCallBack callBack) {
        // Both are cleared so results from an earlier call do not mix in; until a response
        // arrives, getBeanByCode and getBeanByAbbreviation find nothing.
        mCountryKSYunList.clear();
        mKSYunCodeArrayList.clear();
        OauthRetrofitApi.getClient().queryAreaList().compose(RxHelper.handleResult()).subscribe(new RxSubscribe<List<IAPPCountry.AppCountry>>() {
            @Override
            protected void onData(List<IAPPCountry.AppCountry> drainageAreaDTOList) {
               if(drainageAreaDTOList != null){
                   mCountryKSYunList.addAll(drainageAreaDTOList);
                   for (AppCountry appCountry :drainageAreaDTOList){
                       mKSYunCodeArrayList.add(appCountry.getDomainAbbreviation());
                   }
               }else {
                   // A null response falls back to the bundled file, which refills the KS filter;
                   // it also appends the file entries again to countryList and
                   // mCountryCodeArrayList.
                   parseJsonConfig();
               }
                IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {
                    @Override
                    public void onSucess(List<IoTSmart.Country> countryList) {
                        isInitCountry = true;
                        Log.d(TAG, "getAppCountryList onSucess: " + countryList.toString());
                        // The list is rebuilt, so the server entries added above are dropped and
                        // only SDK countries whose code is in mKSYunCodeArrayList remain; the
                        // server or file data act only as a filter.
                        mCountryKSYunList = new ArrayList<>();
                        for (IoTSmart.Country country : countryList) {
                            if (country == null) {
                                continue;
                            }
                            if(mKSYunCodeArrayList.contains(country.domainAbbreviation)){
                                mCountryKSYunList.add(toAppCountry(country));
                            }
                        }
                        callBack.onSuccess(mCountryKSYunList);
                    }

                    @Override
                    public void onFail(String s, int s1, String s2) {
                        Log.d(TAG, "getAppCountryList onFail: s " + s + " s1  " + s2);
                        callBack.onFail(s, s1, s2);
                    }
                });
            }

            @Override
            protected void onRequestError(RxHelper.ReqException e) {
                // A null error reaches neither callback method.
                if (e != null) {
                    // On a request error, the KS list falls back to the app country list, and the
                    // result is passed on to the caller's callback.
                    mCountryKSYunList.addAll(ALCountryConfigImpl.this.countryList);
                    for (AppCountry appCountry : ALCountryConfigImpl.this.countryList) {
                        mKSYunCodeArrayList.add(appCountry.getDomainAbbreviation());
                    }
                    // getAppCountryList replaces countryList, and on success the KS list becomes a
                    // copy of that new list, so the entries added just above only last while the
                    // SDK request runs; mKSYunCodeArrayList keeps the codes from the earlier
                    // countryList.
                    ALCountryConfigImpl.this.getAppCountryList(new ICountryListCallBack() {
                        @Override
                        public void onSuccess(List<AppCountry> countries) {
                            mCountryKSYunList = new ArrayList<>(countries);
                            callBack.onSuccess(mCountryKSYunList);
                        }

                        @Override
                        public void onFail(String s, int i, String s1) {
                            callBack.onFail(s, i, s1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public AppCountry getCountry() {
        // A country set in GlobalConfig takes priority over mDomainAbbreviation and the list.
        IoTSmart.Country country = GlobalConfig.getInstance().getCountry();
        if (country == null) {
            if (countryList != null) {
                // Returns the first match in list order; for example, a default of "ab" matches an
                // entry "AB" because the comparison ignores case. If no entry matches, the result
                // is null.
                for (AppCountry c : countryList) {
                    if (c == null) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(mDomainAbbreviation)) {
                        if (mDomainAbbreviation.equalsIgnoreCase(c.domainAbbreviation)) {
                            return c;
                        }
                    } else {
                        if (CountryUtils.isChina(c)) {
                            return c;
                        }
                    }

                }
            }
            return null;
        } else {
            return toAppCountry(country);
        }
    }

    @Override
    public AppCountry getCodeCountry(Context context) {
        // The stored code is compared with domain_abbreviation, not with the code field.
        String code = SharePreUtil.getString(context, SP_KEY_CODE, "-1");
        // A stored code is used only while the KS list has entries; otherwise the lookup is the
        // same one getCountry does.
        if (mCountryKSYunList != null && !("-1").equals(code) && mCountryKSYunList.size() > 0) {
            AppCountry codeCountry = null;
            // There is no break, so if several entries match, the last one wins; an unmatched code
            // returns null and does not fall back to the GlobalConfig lookup.
            for (AppCountry countryBean : mCountryKSYunList) {
                if (countryBean == null || countryBean.domain_abbreviation == null) {
                    continue;
                }
                if (countryBean.domain_abbreviation.equals(code)) {
                    codeCountry = countryBean;
                }
            }
            return codeCountry;
        }else {
            IoTSmart.Country country = GlobalConfig.getInstance().getCountry();
            if (country == null) {
                if (countryList != null) {
                    for (AppCountry c : countryList) {
                        if (c == null) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(mDomainAbbreviation)) {
                            if (mDomainAbbreviation.equalsIgnoreCase(c.domainAbbreviation)) {
                                return c;
                            }
                        } else {
                            if (CountryUtils.isChina(c)) {
                                return c;
                            }
                        }

                    }
                }
                return null;
            } else {
                return toAppCountry(country);
            }
        }
    }

    @Override
    public void setDefaultCountry(String domainAbbreviation) {
        // Read only while GlobalConfig has no country; a null or empty value switches the fallback
        // to the China entry.
        mDomainAbbreviation = domainAbbreviation;
    }

    /**
     * Parsed list per asset file name, parsed on first use and then kept; a file that fails to
     * parse is not stored, so it is parsed again on the next call.
     */
    private final Map<String, List<ServerIndex>> mServerIndexMap = new HashMap<>();
    /**
     * Chosen entry per country and file, keyed by the abbreviation followed by the file name, for
     * example "XX" + "main_server_url_index.json".
     */
    private final Map<String, ServerIndex> mCurServerIndex = new HashMap<>();

    @Override
    public ServerIndex getServerIndex(String indexName){
        List<ServerIndex> serverIndexList = mServerIndexMap.get(indexName);
        // With no current country no entry can be chosen, so null is returned before any file is
        // read.
        AppCountry country = getCountry();
        if (country == null) {
            return null;
        }
        String curServerKey = country.domainAbbreviation + indexName;
        // On the first call for a file the cache check is skipped and the scan below fills the
        // cache.
        if(serverIndexList == null){
            serverIndexList = JSONObject.parseArray(ToolFile.getOriginalFundData
                    (BaseApplication.getAppContext(), indexName), ServerIndex.class);
            if(serverIndexList != null){
                mServerIndexMap.put(indexName, serverIndexList);
            }
        }else {
            ServerIndex curServerIndex = mCurServerIndex.get(curServerKey);
            // A cached entry is reused only if it still lists the current country's abbreviation.
            if(curServerIndex != null && curServerIndex.getDomainAbbreviationArray().contains(getCountry().domainAbbreviation)){
                return curServerIndex;
            }
        }
        serverIndexList = mServerIndexMap.get(indexName);
        if(serverIndexList != null){
            // The first entry listing the country is cached. If none lists it, the return is
            // whatever the cache already holds for the key, which is null on a first lookup.
            for (ServerIndex serverIndex : serverIndexList){
                if(serverIndex.getDomainAbbreviationArray().contains(getCountry().domainAbbreviation)){
                    mCurServerIndex.put(curServerKey, serverIndex);
                    break;
                }
            }
        }else {
            return null;
        }
        return mCurServerIndex.get(curServerKey);
    }

    @Override
    public ServerIndex getServerIndex(){
        return getServerIndex(MAIN_SERVER_URL_INDEX);
    }


    @Override
    public void setCountry(final AppCountry country) {
        // The SDK gets a converted copy without en_name, and its callback result is only logged.
        IoTSmart.setCountry(transformCountry(country), new IoTSmart.ICountrySetCallBack() {
            @Override
            public void onCountrySet(boolean b) {
                Log.d(TAG, "onCountrySet: needRestart " + b);
            }
        });

        // Listeners are notified at once, without waiting for the SDK callback.
        doNotify(country);
    }

    @Override
    public void setCodeCountry(Context context, AppCountry country) {
        // Stores domain_abbreviation, the field getCodeCountry compares against; a null country
        // throws NullPointerException.
        SharePreUtil.putString(context, SP_KEY_CODE, country.domain_abbreviation);
    }

    @Override
    public void registerUpdateCountryListener(IUpdateCountryListener listener) {
        registerListenerDo(listener);
    }

    @Override
    public AppCountry getBeanByCode(String code) {
        AppCountry appCountry = null;
        // Returns the first KS entry whose code equals the argument; a null code throws
        // NullPointerException once the list has entries.
        if (mCountryKSYunList != null && mCountryKSYunList.size() > 0) {

            for (AppCountry countryBean : mCountryKSYunList) {
                if (code.equals(countryBean.getCode())) {
                    appCountry = countryBean;
                    return appCountry;
                }
            }
        }
        return null;
    }

    @Override
    public AppCountry getBeanByAbbreviation(String abbreviation) {
        AppCountry appCountry = null;
        if (mCountryKSYunList != null && mCountryKSYunList.size() > 0) {

            // Matches on getDomainAbbreviation, is case-sensitive, and like getBeanByCode throws
            // on a null argument when the list has entries.
            for (AppCountry countryBean : mCountryKSYunList) {
                if (abbreviation.equals(countryBean.getDomainAbbreviation())) {
                    appCountry = countryBean;
                    return appCountry;
                }
            }
        }
        return null;
    }


    /**
     * Fills both abbreviation fields because getCountry and getServerIndex read domainAbbreviation
     * while getCodeCountry reads domain_abbreviation.
     */
    protected AppCountry toAppCountry(IoTSmart.Country country) {
        AppCountry ct = new AppCountry();
        ct.areaName = country.areaName;
        ct.code = country.code;
        ct.domainAbbreviation = country.domainAbbreviation;
        ct.domain_abbreviation = country.domainAbbreviation;
        ct.isoCode = country.isoCode;
        ct.pinyin = country.pinyin;
        ct.en_name = (mALCountryMap.get(ct.domainAbbreviation));
        return ct;
    }

    private IoTSmart.Country transformCountry(IAPPCountry.AppCountry country) {
        IoTSmart.Country ct = new IoTSmart.Country();
        ct.areaName = country.areaName;
        ct.code = country.code;
        ct.domainAbbreviation = country.getDomainAbbreviation();
        ct.isoCode = country.isoCode;
        ct.pinyin = country.pinyin;
        return ct;
    }

    /**
     * Listeners whose references have been cleared are skipped but stay in the list.
     */
    private void doNotify(AppCountry country) {
        if (country == null) {
            return;
        }
        if (listenerList != null && listenerList.size() > 0) {
            for (WeakReference<IUpdateCountryListener> weakReference : listenerList) {
                IUpdateCountryListener listener = weakReference.get();
                if (listener != null) {
                    listener.onUpdate(country);
                }
            }
        }
    }

    /**
     * Weak references mean registering does not keep a listener alive; the list is created on the
     * first registration.
     */
    private List<WeakReference<IUpdateCountryListener>> listenerList;

    public void registerListenerDo(IUpdateCountryListener listener) {
        if (listener == null) {
            return;
        }
        if (listenerList == null) {
            listenerList = new LinkedList<>();
        }

        // A listener already registered as the same instance is ignored, so it is notified only
        // once per update.
        for (WeakReference<IUpdateCountryListener> weakReference : listenerList) {
            IUpdateCountryListener registered = weakReference.get();
            if (registered != null) {
                if (registered == listener) {
                    return;
                }
            }
        }
        Log.d(TAG, "registerListenerDo: listener " + listener);
        listenerList.add(new WeakReference<>(listener));
    }

}
