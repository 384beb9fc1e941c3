/*
 * Retrofit client whose setup comes from CommonRetrofitApi under the key "imiServer"; getClient
 * asks the shared instance for a new IVideoService proxy on each call.
 */
package com.veldevan.imicloud.cache.imicloud;

import com.veldevan.independent.http.retrofit.CommonRetrofitApi;

public class VideoRetrofitApi extends CommonRetrofitApi {
    private static final VideoRetrofitApi INSTANCE = new VideoRetrofitApi("imiServer");

    public VideoRetrofitApi(String keyName) {
        super(keyName);
    }

    public static VideoRetrofitApi getInstance(){
        return INSTANCE;
    }

    public static IVideoService getClient() {
        return VideoRetrofitApi.getInstance().create(IVideoService.class);
    }
}
