/*
 * Declares the Retrofit endpoints for account work (tick, logins, registration, verification
 * codes, password resets, email and mobile binding, area list) and for app devices (list,
 * nickname, bind, unbind, OTA, feedback, watch background, collection records and snapshot
 * upload). Calling a method only builds the request; Retrofit's RxJava adapter sends it when the
 * Observable is subscribed. Most POST and PUT methods take a prebuilt okhttp RequestBody, so
 * callers decide the JSON fields, and the Headers annotations add only Content-Type and Accept.
 * Several paths are declared by more than one method, which differ only in the type the response
 * is parsed into.
 */
package com.veldevan.iot.aep.oa.core.net;

import com.veldevan.comm.sdk.country.IAPPCountry;
import com.veldevan.independent.http.retrofit.ResultData;
import com.veldevan.iot.aep.oa.core.net.bean.BindSmsThirdResult;
import com.veldevan.iot.aep.oa.core.net.bean.BindSuccessResult;
import com.veldevan.iot.aep.oa.core.net.bean.CodeCheckResult;
import com.veldevan.iot.aep.oa.core.net.bean.CollectionBean;
import com.veldevan.iot.aep.oa.core.net.bean.IMIDeviceInfo;
import com.veldevan.iot.aep.oa.core.net.bean.IMIDeviceOTAInfo;
import com.veldevan.iot.aep.oa.core.net.bean.LoginByPwdResult;
import com.veldevan.iot.aep.oa.core.net.bean.TickResult;
import com.veldevan.iot.aep.oa.core.net.bean.UpdatePwdResult;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Paths are relative to the base URL of the Retrofit instance that creates this service (uploadSnap
 * takes its whole url); all calls return RxJava Observables wrapped in ResultData.
 */
public interface IOauthRemoteService {

    @GET("oauth/login/tick")
    Observable<ResultData<TickResult>> getTick();

    /**
     * Shares oauth/authentication/email with updateEmailPassword; here the response is parsed as
     * CodeCheckResult, there as UpdatePwdResult.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/authentication/email")
    Observable<ResultData<CodeCheckResult>> checkEmailCode(@Body RequestBody requestBody);

    /**
     * 登录接口
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/login/pwd")
    Observable<ResultData<LoginByPwdResult>> loginByPassword2(@Body RequestBody requestBody);

    /**
     * 警用于检查短信校验码
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/authentication/mobile")
    Observable<ResultData<CodeCheckResult>> smsCheck(@Body RequestBody requestBody);

    /**
     * 警用于短信登录
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/authentication/mobile")
    Observable<ResultData<BindSmsThirdResult>> smsCodeBind(@Body RequestBody requestBody);

    /**
     * 警用于短信登录
     *
     * @param mobile
     * @param countryCode
     */
    @GET("oauth/enter/v2/send/mobile")
    Observable<ResultData<Object>> sendValidateCode2(@Query("mobile") String mobile, @Query("countryCode") String countryCode);

    /**
     * @param mobileOrEmail
     * @param countryCode
     */
    @GET("oauth/overseas/send_code")
    Observable<ResultData<Object>> sendOverSeasValidateCode(@Query("mobileOrEmail") String mobileOrEmail, @Query("countryCode") String countryCode);

    /**
     * 设置密码
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/set/pwd")
    Observable<ResultData<Object>> setPassword(@Body RequestBody requestBody);

    /**
     * Email registration returns LoginByPwdResult, the same type as the password and code logins.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/register/email")
    Observable<ResultData<LoginByPwdResult>> registerByEmail(@Body RequestBody requestBody);

    /**
     * 绑定邮箱接口
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/bind/email")
    Observable<ResultData<Object>> bindEmail(@Body RequestBody requestBody);

    /**
     * 修改设备昵称接口
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("api/app_device/nickname")
    Observable<ResultData<Object>> nicknameAppDevice(@Body RequestBody requestBody);


    /**
     * 设备解绑接口
     */
    @Headers("Content-Type: application/json")
    @POST("api/app_device/unbind")
    Observable<ResultData<Object>> unbindAppDevice(@Body RequestBody requestBody);

    /**
     * 用户意见反馈
     */
    @Headers("Content-Type: application/json")
    @POST("api/app_device/user/feedback/new")
    Observable<ResultData<Object>> pushAppUserFeedBack(@Body RequestBody requestBody);

    /**
     * 绑定设备
     */
    @Headers("Content-Type: application/json")
    @POST("api/app_device/bind/v2")
    Observable<ResultData<BindSuccessResult>> bindAppDevice(@Body RequestBody requestBody);



    /**
     * Deprecated; loginByPassword2 takes the same kind of body and returns the same result type
     * from oauth/enter/v2/login/pwd.
     */
    @Deprecated
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/overseas/login_by_pwd")
    Observable<ResultData<LoginByPwdResult>> loginByPassword1(@Body RequestBody requestBody);

    /**
     * Deprecated; sendEmailCode2 takes the same email query on the v2 path.
     */
    @GET("oauth/code/email")
    @Deprecated
    Observable<ResultData<Object>> sendEmailCode(@Query("email") String email);

    /**
     * 发送邮箱验证码
     */
    @GET("oauth/enter/v2/send/email")
    Observable<ResultData<Object>> sendEmailCode2(@Query("email") String email);

    /**
     * Deprecated; sendValidateCode2 sends the mobile number together with a countryCode query.
     */
    @Deprecated
    @GET("oauth/code/sms")
    Observable<ResultData<Object>> sendValidateCode(@Query("mobile") String mobile);

    /**
     * No Headers annotation is set, so the Content-Type comes from the media type of the
     * RequestBody the caller builds.
     */
    @POST("api/app_device/collect/edit_collect")
    Observable<ResultData<Object>> editCollection(@Body RequestBody requestBody);

    /**
     * Must be called before uploadSnap, because the full upload URL that uploadSnap needs comes
     * from this response.
     */
    @Headers("Content-Type: application/json")
    @POST("api/app_device/collect/get_upload_url_and_path")
    Observable<ResultData<CollectionBean.ResultBean>> getUploadUrl(@Body RequestBody requestBody);

    /**
     * The upload target is the uploadUri that getUploadUrl returned, passed in whole.
     */
    @PUT
    Observable<ResultData<Object>> uploadSnap(@Url String url, @Body RequestBody requestBody);

    /**
     * Removes several collection records in one body; delSingleCollect removes one.
     */
    @POST("api/app_device/collect/del_collect_batch")
    Observable<ResultData<Object>> delCollectList(@Body RequestBody requestBody);

    @POST("api/app_device/collect/del_collect_one")
    Observable<ResultData<Object>> delSingleCollect(@Body RequestBody requestBody);

    /**
     * The record id travels as the collectId query parameter and no body is sent, unlike the other
     * collection calls.
     */
    @POST("api/app_device/collect/query_one")
    Observable<ResultData<Object>> querySingleCollection(@Query("collectId") String collectId);

    //查询设备采集记录列表
    @POST("api/app_device/collect/query_page_list")
    Observable<ResultData<CollectionBean.ResultBean>> queryCollectionList(@Body RequestBody requestBody);

    @POST("api/app_device/collect/add_collect")
    Observable<ResultData<Object>> addCollection(@Body RequestBody requestBody);

    /**
     * Checks a code for the account's current phone; checkNewPhoneCode3 then posts the new number
     * to the bind path.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/check/mobile")
    Observable<ResultData<Object>> checkOldPhoneCode3(@Body RequestBody requestBody);

    /**
     * Returns a list of IMIDeviceInfo, the record type IMIDeviceListManager receives from
     * getImiAppDevices and converts into DeviceInfo.
     */
    @Headers("Content-Type: application/json")
    @POST("api/app_device/devices")
    Observable<ResultData<List<IMIDeviceInfo>>> getAppDevices(@Body RequestBody requestBody);

    /**
     * Firmware update data comes back as IMIDeviceOTAInfo.
     */
    @Headers("Content-Type: application/json")
    @POST("api/app_device/ota")
    Observable<ResultData<IMIDeviceOTAInfo>> getOTA(@Body RequestBody requestBody);

    @Headers("Content-Type: application/json")
    @POST("api/app_device/watch/background")
    Observable<ResultData<Object>> getAppWatchBg(@Body RequestBody requestBody);

    /**
     * Checks a code for the account's current email; checkNewEmailCode then posts to the bind
     * path.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/check/email")
    Observable<ResultData<Object>> checkOldEmailCode(@Body RequestBody requestBody);

    /**
     * Same path and result type as bindEmail.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/bind/email")
    Observable<ResultData<Object>> checkNewEmailCode(@Body RequestBody requestBody);

    /**
     * Code-based login by email; its mobile counterpart follows, and both return LoginByPwdResult.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/login/email")
    Observable<ResultData<LoginByPwdResult>> loginByEmailCode(@Body RequestBody requestBody);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/login/mobile")
    Observable<ResultData<LoginByPwdResult>> loginByMobileCode(@Body RequestBody requestBody);


    /**
     * Resets a forgotten password through an email code; updateAccountPasswordByMobile does the
     * same through a mobile code on the matching path.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/forget/email/pwd")
    Observable<ResultData<UpdatePwdResult>> updateAccountPasswordByEmail(@Body RequestBody requestBody);

    /**
     * 查询区域列表
     */
    @GET("oauth/overseas/query_area_list")
    Observable<ResultData<List<IAPPCountry.AppCountry>>> queryAreaList();

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/forget/mobile/pwd")
    Observable<ResultData<UpdatePwdResult>> updateAccountPasswordByMobile(@Body RequestBody requestBody);

    /**
     * 绑定手机号接口
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/bind/mobile")
    Observable<ResultData<Object>> bindMobile(@Body RequestBody requestBody);

    /**
     * Same path and result type as bindMobile.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/bind/mobile")
    Observable<ResultData<Object>> checkNewPhoneCode3(@Body RequestBody requestBody);

    /**
     * Deprecated; shares oauth/overseas/login_by_code with updateAccountPassword2, which parses
     * the response as UpdatePwdResult.
     */
    @Deprecated
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/overseas/login_by_code")
    Observable<ResultData<LoginByPwdResult>> loginByCode(@Body RequestBody requestBody);

    @Deprecated
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/overseas/login_by_code")
    Observable<ResultData<UpdatePwdResult>> updateAccountPassword2(@Body RequestBody requestBody);

    /**
     * Deprecated; posts to oauth/authentication/mobile, the same path as smsCheck and smsCodeBind,
     * and parses the response as UpdatePwdResult.
     */
    @Deprecated
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/authentication/mobile")
    Observable<ResultData<UpdatePwdResult>> updateAccountPassword(@Body RequestBody requestBody);

    /**
     * 用密码登录
     */
    @Deprecated
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/authentication/account")
    Observable<ResultData<LoginByPwdResult>> loginByPassword(@Body RequestBody requestBody);

    /**
     * 通过邮箱修改密码
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/authentication/email")
    Observable<ResultData<UpdatePwdResult>> updateEmailPassword(@Body RequestBody requestBody);

    /**
     * Mobile registration, the counterpart of registerByEmail, with the same LoginByPwdResult
     * response.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth/enter/v2/register/mobile")
    Observable<ResultData<LoginByPwdResult>> registerByMobile(@Body RequestBody requestBody);
}
