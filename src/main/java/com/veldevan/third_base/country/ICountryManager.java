/*
 * Contract for the component that holds the current country, the country picked by phone code and
 * the server index derived from them. Country lists are fetched asynchronously and answered
 * through ICountryListCallBack, whose onFail carries the request url, a code and a message.
 * Registered IUpdateCountryListener objects receive an ILIotCountry through onUpdate. Single
 * countries are looked up by domain abbreviation or by code.
 */
package com.veldevan.third_base.country;

import android.content.Context;

import com.veldevan.third_base.model.ILIotCountry;

import java.util.List;

/**
 * The user's country/region: the list of regions, the region in use (which decides the server),
 * the region picked by phone code, and the server index of each region.
 */
public interface ICountryManager {

    interface ICountryListCallBack {
        void onSuccess(List<ILIotCountry> countryList);

        void onFail(String url, int code, String msg);
    }

    interface IUpdateCountryListener {
        void onUpdate(ILIotCountry country);
    }

    void getAppCountryList(ICountryListCallBack callBack);

    void getIMICountryList(ICountryListCallBack callBack);

    void registerUpdateCountryListener(IUpdateCountryListener listener);

    ILIotCountry getBeanByAbbreviation(String domainAbbreviation);

    ILIotCountry getBeanByCode(String code);

    ILIotCountry getCodeCountry(Context context);

    void setCodeCountry(Context context, ILIotCountry country);

    ILIotCountry getCountry();

    ServerIndex getServerIndex();

    /**
     * These overloads resolve the server index from a named server-url file, optionally with a
     * fallback abbreviation.
     */
    ServerIndex getServerIndex(String serverUrlFileName);

    ServerIndex getServerIndex(String serverUrlFileName, String defaultAbbreviation);

    ServerIndex getServerWithDefaultAbbreviation();

    void setDefaultCountry(String defaultCountry);

    String getDefaultCountry();

    /**
     * The current country can be set either by abbreviation or by a country object.
     */
    void setCountry(String domainAbbreviation);

    void setCountry(ILIotCountry country);

    void setServerIndex(ServerIndex serverIndex);
}
