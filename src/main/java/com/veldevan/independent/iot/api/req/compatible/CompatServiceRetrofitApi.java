/*
 * Holds one shared Retrofit wrapper bound to the "imiServer" server name; getClient asks that
 * instance to create an ICompatService implementation on every call.
 */
package com.veldevan.independent.iot.api.req.compatible;

import com.veldevan.independent.http.retrofit.CommonRetrofitApi;

public class CompatServiceRetrofitApi extends CommonRetrofitApi {

    private final static CompatServiceRetrofitApi INSTANCE = new CompatServiceRetrofitApi("imiServer");

    public CompatServiceRetrofitApi(String server) {
        super(server);
    }

    public static CompatServiceRetrofitApi getInstance() {
        return INSTANCE;
    }

    public static ICompatService getClient() {
        return getInstance().create(ICompatService.class);
    }

}
