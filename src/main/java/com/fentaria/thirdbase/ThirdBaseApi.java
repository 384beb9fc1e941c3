/*
 * Declares region, language, debug and product-scope settings built on IoTSmart types, plus an
 * asynchronous country-list lookup. The country list comes back through the nested
 * CountryListCallback rather than a return value, so callers handle both success and failure
 * there.
 */
package com.fentaria.thirdbase;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.veldevan.third_base.model.ILIotCountry;

import java.util.List;

public interface ThirdBaseApi {
    // 获取短区域ID，结果不返回
    void fetchShortRegionId();

    void getCountryList(CountryListCallback listCallback);

    /**
     * 配置当前国家或者地区
     */
    void setCountry(ILIotCountry country, IoTSmart.ICountrySetCallBack callback);

    /**
     * 配置当前国家或者地区
     */
    void setCountryCode(String countryId, IoTSmart.ICountrySetCallBack callback);

    /**
     * 进行debug日志log开关的
     *
     * @param debug true  开
     *              false 关
     */
    void setDebug(Boolean debug);


    /**
     * 商品的品牌
     */
    void setProductScope(String kProductScope);

    /**
     * 配置语言
     */
    void setLanguage(String language);

    /**
     * @return 当前语言
     */
    String getLanguage();

    /**
     * Receives getCountryList outcomes: onFail carries a country code, status and message, and
     * onSuccess carries the list.
     */
    interface CountryListCallback {
        void onFail(String countryCode, int status, String message);
        void onSuccess(List<IoTSmart.Country> countryList);
    }
}
