/*
 * Holds an eagerly created singleton Retrofit wrapper bound to the server name "imiServer".
 * getClient builds a new IRNUpdateService proxy from it on every call.
 */
package com.veldevan.rn.core.updatekit;

import com.veldevan.independent.http.retrofit.CommonRetrofitApi;

public class RNUpdateRetrofitApi extends CommonRetrofitApi {
    private static final RNUpdateRetrofitApi INSTANCE = new RNUpdateRetrofitApi("imiServer");

    public RNUpdateRetrofitApi(String serverName) {
        super(serverName);
    }

    public static RNUpdateRetrofitApi getInstance() {
        return INSTANCE;
    }

    public static IRNUpdateService getClient() {
        return getInstance().create(IRNUpdateService.class);
    }
}
