/*
 * Declares the Retrofit service for React Native bundle updates. It has three JSON POST endpoints,
 * resolved against the base URL of whichever Retrofit instance creates it, and each returns an
 * RxJava Observable of the server's ResultData wrapper.
 */
package com.veldevan.rn.core.updatekit;

import com.veldevan.independent.http.retrofit.ResultData;
import com.veldevan.rn.core.updatekit.bean.RNUpdateBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IRNUpdateService {

    String QUERY_RN_VERSION = "api/app/rn/queryVersionInfo";
    String QUERY_RN_VERSION_V2 = "api/app/rn/v2/queryVersionInfo";
    String GET_DOWNLOAD_URL = "api/app/rn/getDownLoadUrl";

    @Headers({
            "Content-Type: application/json"
    })
    @POST(QUERY_RN_VERSION)
    Observable<ResultData<RNUpdateBean>> queryRNVersion(@Body RequestBody body);

    @Headers({
            "Content-Type: application/json"
    })
    @POST(QUERY_RN_VERSION_V2)
    Observable<ResultData<RNUpdateBean>> queryRNVersionV2(@Body RequestBody body);

    /**
     * The payload is typed Object, so callers must interpret the download URL response themselves.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST(GET_DOWNLOAD_URL)
    Observable<ResultData<Object>> getDownloadUrl(@Body RequestBody body);
}
