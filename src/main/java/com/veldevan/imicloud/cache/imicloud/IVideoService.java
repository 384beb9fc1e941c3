/*
 * Retrofit service in which each method POSTs a JSON body to a path relative to the client's base
 * URL and yields an Observable of ResultData wrapping the parsed result.
 */
package com.veldevan.imicloud.cache.imicloud;

import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean;
import com.veldevan.imicloud.cache.imicloud.bean.VideoSessionInfo;
import com.veldevan.independent.http.retrofit.ResultData;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 描述：云端视频接口服务
 */

public interface IVideoService {
    /**
     * No method here binds this plural path.
     */
    String URL_CLOUD_STORAGE_SESSIONS="api/app/imi_storage/sessions";
    String URL_CLOUD_STORAGE_SESSION="api/app/imi_storage/session";
    String URL_CLOUD_DOWNLOAD_FILE = "api/app/imi_storage/download";

    @Headers("Content-Type: application/json")
    @POST(URL_CLOUD_STORAGE_SESSION)
    Observable<ResultData<VideoSessionInfo>> eventStorageSessionInfo(@Body RequestBody requestBody);

    @Headers("Content-Type: application/json")
    @POST(URL_CLOUD_DOWNLOAD_FILE)
    Observable<ResultData<DownloadUrlBean>> downloadCloudFile(@Body RequestBody requestBody);

}
