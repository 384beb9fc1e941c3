/*
 * Shared CommonRetrofitApi instance named "imiServer", created eagerly at class load; the public
 * constructor still allows instances under other names.
 */
package com.veldevan.rn.core;

import com.veldevan.independent.http.retrofit.CommonRetrofitApi;

public class ReactNativeNetHttpApi extends CommonRetrofitApi {

    private static final ReactNativeNetHttpApi INSTANCE = new ReactNativeNetHttpApi("imiServer");

    public static ReactNativeNetHttpApi getInstance() {
        return INSTANCE;
    }

    public ReactNativeNetHttpApi(String name) {
        super(name);
    }
}
