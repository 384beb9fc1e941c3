/*
 * Declares the JSON POST endpoints used during BLE device setup: token and LMTK retrieval and
 * confirmation, cloud binding, lock ciphers and extra device info. Paths are relative to the base
 * that BleRetrofitApi supplies. Each method returns an RxJava Observable of a ResultData wrapper,
 * and Retrofit sends the request only when that Observable is subscribed.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.req;

import com.veldevan.independent.http.retrofit.ResultData;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.BleBindSuccessResult;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.LMTKResult;
import com.veldevan.wearable.core.bl.impl.telvelia.req.bean.TKResult;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 蓝牙接口
 */
public interface IBleService {

    /**
     * Relative paths with no leading slash, resolved against the client's base URL.
     */
    String URL_BLE_DEVICE_INIT_TK  = "api/device_init/ble/tk";
    String URL_BLE_LMTK = "api/device_init/ble/lmtk";
    String URL_BLE_LMTK_CONFIRM = "api/device_init/ble/lmtk/confirm";
    String URL_BLE_BIND_CLOUD = "api/app_device/bind/v2";
    String URL_BLE_UNBIND = "api/app_device/unbind";
    String URL_BLE_LOCK_CIPHERS = "api/app_device/lock/ciphers";

    String API_APP_DEVICE_EXTRA_GET_INFO =  "api/app_device/extra_info/get";
    String API_APP_DEVICE_EXTRA_INFO =  "api/app_device/extra_info";

    /**
     * Every call takes a prebuilt RequestBody, so the caller serializes the JSON and the header
     * declares its type.
     */
    @Headers({"Content-Type: application/json"})
    @POST(URL_BLE_DEVICE_INIT_TK)
    Observable<ResultData<TKResult>> deviceInitTK(@Body RequestBody requestBody);

    @Headers({"Content-Type: application/json"})
    @POST(URL_BLE_LMTK)
    Observable<ResultData<LMTKResult>> getLMTK(@Body RequestBody requestBody);

    /**
     * The Object result type means the body's data part is not mapped to a specific bean.
     */
    @Headers({"Content-Type: application/json"})
    @POST(URL_BLE_LMTK_CONFIRM)
    Observable<ResultData<Object>> lmtkConfirm(@Body RequestBody requestBody);

    @Headers({"Content-Type: application/json"})
    @POST(URL_BLE_BIND_CLOUD)
    Observable<ResultData<BleBindSuccessResult>> bindAppDevice(@Body RequestBody requestBody);

    @Headers({"Content-Type: application/json"})
    @POST(URL_BLE_LOCK_CIPHERS)
    Observable<ResultData<Object>> getLockCiphers(@Body RequestBody requestBody);

    /**
     * Posts to the extra_info path, not the extra_info/get path, and the result data is read as a
     * string-to-string map.
     */
    @Headers({"Content-Type: application/json"})
    @POST(API_APP_DEVICE_EXTRA_INFO)
    Observable<ResultData<Map<String, String>>> getDeviceExtraInfo(@Body RequestBody requestBody);
}
