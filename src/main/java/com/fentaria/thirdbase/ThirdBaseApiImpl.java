/*
 * Implements ThirdBaseApi as thin pass-throughs to IoTSmart's static methods, so each setting
 * lands in the SDK's own state and nothing is stored here. No call adds ordering or validation of
 * its own.
 */
package com.fentaria.thirdbase;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.veldevan.third_base.model.ILIotCountry;

import java.util.List;

public class ThirdBaseApiImpl implements ThirdBaseApi {
    public static final String TAG = "b";

    @Override
    public void getCountryList(CountryListCallback listCallback) {
        // Wraps the SDK callback to turn its onSucess spelling into CountryListCallback.onSuccess;
        // listCallback is only dereferenced once the SDK calls back.
        IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {
            @Override
            public void onFail(String s, int i, String s1) {
                listCallback.onFail(s, i, s1);
            }

            @Override
            public void onSucess(List<IoTSmart.Country> list) {
                listCallback.onSuccess(list);
            }
        });
    }

    @Override
    public void setLanguage(String language) {
        IoTSmart.setLanguage(language);
    }

    @Override
    public void setCountry(ILIotCountry country, IoTSmart.ICountrySetCallBack callback) {
        IoTSmart.setCountry(country, callback);
    }

    @Override
    public String getLanguage() {
        return IoTSmart.getLanguage();
    }

    @Override
    public void setCountryCode(String code, IoTSmart.ICountrySetCallBack callback) {
        // Uses the String overload of IoTSmart.setCountry, taking a code where setCountry takes an
        // ILIotCountry.
        IoTSmart.setCountry(code, callback);
    }

    @Override
    public void setDebug(Boolean debug) {
        IoTSmart.setDebug(debug);
    }

    @Override
    public void setProductScope(String kProductScope) {
        IoTSmart.setProductScope(kProductScope);
    }

    @Override
    public void fetchShortRegionId() {
        // The SDK's return value is discarded, as the interface's note says no result is returned.
        IoTSmart.getShortRegionId();
    }
}
