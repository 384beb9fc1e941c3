/*
 * Holds one shared API client created with the base name "imiServer". getClient builds an
 * IBleService from that instance each time it is called.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.req;

import com.veldevan.independent.http.retrofit.CommonRetrofitApi;

/**
 * Retrofit2 Api
 *
 */

public class BleRetrofitApi extends CommonRetrofitApi {

    private static final BleRetrofitApi INSTANCE = new BleRetrofitApi("imiServer");

    public BleRetrofitApi(String baseUrl) {
        super(baseUrl);
    }

    public static BleRetrofitApi getInstance() {
        return INSTANCE;
    }

    public static IBleService getClient() {
        return getInstance().create(IBleService.class);
    }

}
