/*
 * Retrofit service interface: Retrofit.create builds a proxy that turns each annotated method into
 * an HTTP request on the paths declared here. Most methods return Observable<ResultData<...>>, so
 * the request is sent when the Observable is subscribed. refreshTokenSync instead returns a Call
 * to run directly. Paths without a leading slash are appended to the builder's base URL. Paths
 * with one, such as the log, advert and weather paths, resolve from the host root. Full URLs
 * replace the base entirely.
 */
package com.veldevan.independent.http.retrofit;

import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.independent.bean.IMIAlarmEvent;
import com.veldevan.independent.bean.share.IMIShareInfoBean;
import com.veldevan.independent.bean.share.ShareInfoBeanV2;
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult;
import com.veldevan.independent.iot.api.req.bean.CloudFreePlan;
import com.veldevan.independent.iot.api.req.bean.CloudFreePlanInfoResult;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfoResult;
import com.veldevan.independent.iot.api.req.bean.ConfigLanguageResult;
import com.veldevan.independent.iot.api.req.bean.FeedbackDialogResult;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;
import com.veldevan.independent.iot.api.req.bean.FeedbackParams;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.iot.api.req.bean.MessageTimeResult;
import com.veldevan.independent.iot.api.req.bean.QueryLayoutPageResult;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.ValidateResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * 请求数据 对外接口
 */
public interface IRemoteService {

    String None_Auth_Base_url = "https://global-api.vendor.example/";

    /**
     * Bound to validateToken, a GET with no parameters and no body.
     */
    String CM_VALIDATE_URL = "auth/validate";

    /**
     * Shared by refreshTokenSync and refreshToken, which both send the token as the refreshToken
     * query parameter. The first returns a Call that can be run with execute() on the calling
     * thread. The second returns an Observable that sends the request on subscription.
     */
    String CM_GET_TOKEN_REFRESH_URL = "oauth/imi/jwt/refresh/token";
    String CM_GET_TOKEN_BACK_URL = "auth/gettoken";

    /**
     * uploadUserIcon posts its RequestBody with no header annotation, so the request uses the
     * body's own content type.
     */
    String CM_GET_APP_UPLOAD_FILE_URL = "ali/file/avatar";
    /**
     * The deprecation marks only the constant. getUploadLogPath is still bound to it and sends its
     * folder argument under the did query name.
     */
    @Deprecated
    String CM_GET_APP_UPLOAD_LOG_URL = "api/app/ali/file/log?";
    String CM_GET_APP_UPLOAD_LOG_URL_V2 = "/api/app/ali/file/log/v2";

    String CM_GET_APP_VERSION_URL = "config/version";        //自己的服务器升级回调
    /**
     * getAppVersionInfo sends its int as versionCode, which is always present, and its platform
     * argument under the imiUid query name.
     */
    String CM_GET_APP_VERSION_WITH_TEL_URL = "api/app/ali/version/v2/android";  //阿里云升级回调
    /**
     * Two PUT methods share this path. setConfigLanguage adds a language query parameter;
     * getConfigLanguageList sends none and expects a ConfigLanguageResult. The two requests differ
     * only in that parameter.
     */
    String CM_GET_APP_CONFIG_LANGUAGE_URL = "config/language";

    /**
     * getCloudStateInfos posts a JSON body here and gets back ResultData<Object>, so callers must
     * read the fields out of the untyped data themselves.
     */
    String CM_GET_DEVICE_CLOUD_STATES_URL = "api/app/storage/states";
    String CM_GET_DEVICE_CLOUD_STATES_URL_V2 = "api/app/storage/states/v2";
    /**
     * getCloudFreePlanInfo sends deviceId and model as query parameters, with its pid argument
     * filling the model key.
     */
    String CM_GET_DEVICE_CLOUD_FREE_PLAN_URL = "api/app/storage/free?";
    /**
     * getCloudStateInfo asks about a single device, given as the deviceId query parameter.
     */
    String CM_GET_DEVICE_CLOUD_STATE_URL = "api/app/storage/state?";
    String CM_GET_DEVICE_CLOUD_PLAN_URL = "api/app/storage/gain?";

    /**
     * sendFeedbackCommit serializes its FeedbackParams through the registered converter. It has no
     * header annotation, so the content type comes from that converter.
     */
    String CM_GET_APP_FEEDBACK_URL = "feedback/commit";
    String CM_GET_APP_FEEDBACK_LIST_URL = "feedback/list";
    /**
     * getFeedbackDialogList takes int id and size, so both keys are always in the query, even at
     * 0.
     */
    String CM_GET_APP_FEEDBACK_DIALOG_URL = "feedback/dialog";
    String CM_GET_APP_FEEDBACK_SEND_URL = "feedback/send";
    /**
     * deleteFeedbackItem passes all of its ids in one ids query string. The caller decides how
     * that string is formatted.
     */
    String CM_GET_APP_FEEDBACK_DEL_URL = "feedback/delete";

    /**
     * getMessageSystemTime reads this path with no parameters and maps the reply into
     * MessageTimeResult.
     */
    String CM_GET_APP_MSG_TIME_URL = "message";                 //消息中心取最新的消息及获取签名
    /**
     * Both getMessageSystemList overloads use this path. Only the second adds beginTime, filled
     * from its int signature argument; size comes from currSize in both.
     */
    String CM_GET_APP_SYSTEM_LIST_URL = "message/system";       //消息中心获取系统消息列表

    /**
     * getAppModels and getAppModelsV2 are POSTs with no body argument, so Retrofit sends an empty
     * body. They differ only in path, and both decode into a map from a String key to lists of
     * model infos.
     */
    String CM_GET_APP_MODELS_URL = "api/app/product";  //PID 分组信息
    String CM_GET_APP_MODELS_URL_V2 = "api/app/product/v2";  //PID 分组信息

    /**
     * 分享设备 v2
     */
    String APP_SHARE_DEVICE = "api/app_share/device";

    /**
     * 接收到的分享设备列表
     */
    String APP_SHARE_RECEIVE = "api/app_share/device/receive";

    /**
     * 设备共享用户信息，共享用户头像，昵称的获取
     */
    String APP_SHARE_DEVICE_USER = "api/app_share/device/user";

    /**
     * 获取设备布局页面
     * v1 APP 端使用的版本
     */
    String QUERY_BIND_LAYOUT = "api/app_page/query/layout";
    /**
     * v2 WIFI 端使用的版本
     */
    String QUERY_BIND_LAYOUT_V2 = "api/app_page/v2/query/layout";


    /**
     * 消息中心获取事件——分页
     */
    String APP_DEVICE_EVENTS_LIST = "api/app_device/events/list";

    /**
     * 事件告警消息推送
     */
    String NOTICE_EVENT_LIST = "api/app/notice/event/list";
    /**
     * setEventPushNotice PUTs a JSON body here. Its counterpart getEventPushList reads
     * NOTICE_EVENT_LIST by GET with iotId and productKey as query parameters.
     */
    String NOTICE_EVENT_SET = "api/app/notice/event/set";

    String APP_IMI_STORAGE_CALENDAR = "api/app/imi_storage/calendar/v2";

    String APP_IMI_STORAGE_DELETE = "api/app/imi_storage/session/delete";

    String APP_DEVICE_STORAGE_EXPIRE_TIME = "api/app/storage/expireTime";
    String APP_ALL_DEVICE_TYPE = "api/app/storage/device/v1/allDevices";

    /**
     * 上报日志到点服务器
     */
    String API_APP_POINT = "api/app/point";

    /**
     * 无Token访问的统计点，如崩溃接口等上报
     */
    String API_APP_PUBLIC_ERROR = "api/telemetry/public/error";
    /**
     * Like API_APP_PUBLIC_ERROR, this is only reached through None_Auth_Base_url, so the request
     * does not use the builder's base URL.
     */
    String API_APP_PUBLIC_TIME = "api/telemetry/public/time";
    /**
     * reportPluginCrash keeps this path relative, so unlike the two public telemetry reports it
     * goes to the builder's base URL.
     */
    String API_APP_PUBLIC_PLUGIN_CRASH = "api/telemetry/internal/rn";

    /**
     * 大图广告接口
     */
    String IMI_ADVERTISE_IMAGE = "/api/app/advertise/v2/image";


    /**
     * 获取天气地区编号
     */
    String IMI_GET_AREACODE_FOR_WEATHRER = "/api/app/weather/ad_code";
    /**
     * 获取天气信息
     */
    String IMI_GET_WEATHRER_WITH_ADCODE = "/api/app/weather/real";

    /**
     * GET 获取平台版本信息
     */
    @GET(CM_GET_APP_VERSION_WITH_TEL_URL)
    Observable<ResultData<APPVersionInfoResult>> getAppVersionInfo(@Query("versionCode") int versionCode,
                                                                   @Query("imiUid") String platform);

    /**
     * GET 获取用户的云存储计划信息
     */
    @GET(CM_GET_DEVICE_CLOUD_FREE_PLAN_URL)
    Observable<ResultData<CloudFreePlanInfoResult>> getCloudFreePlanInfo(@Query("deviceId") String deviceId, @Query("model") String pid);

    /**
     * GET 获取单个设备的云体验等相关的信息
     *
     * @return Observable<ResultData<CloudStateInfoResult>>
     */
    @GET(CM_GET_DEVICE_CLOUD_STATE_URL)
    Observable<ResultData<CloudStateInfoResult>> getCloudStateInfo(@Query("deviceId") String deviceId);


    /**
     * GET 获取用户的云存储计划信息
     */
    @GET(CM_GET_DEVICE_CLOUD_PLAN_URL)
    Observable<ResultData<CloudFreePlan>> drawCloudFreePlan(@Query("model") String pid, @Query("deviceId") String deviceId, @Query("planId") Integer planId);

    /**
     * GET 获取用户的云存储计划信息
     *
     * @param deviceName 设备名称
     */
    @GET(CM_GET_DEVICE_CLOUD_PLAN_URL)
    Observable<ResultData<CloudFreePlan>> drawCloudFreePlan(@Query("model") String pid, @Query("deviceId") String deviceId,
                                                            @Query("planId") Integer planId, @Query("deviceName") String deviceName);

    /**
     * PUT 设置使用的语言配置-变更语言
     */
    @PUT(CM_GET_APP_CONFIG_LANGUAGE_URL)
    Observable<ResultData<Object>> setConfigLanguage(@Query("language") String selectLanguage);

    /**
     * POST 获取产品信息集合且按照品类以及名称排序，同品类同PID根据名称升序排序
     */
    @POST(CM_GET_APP_MODELS_URL)
    Observable<ResultData<Map<String, List<ILModels.ModelInfosBean>>>> getAppModels();

    /**
     * POST 获取产品信息集合且按照品类以及名称排序，同品类同PID根据名称升序排序
     *
     * @return Observable<ResultData<Map<String, List<ModelInfosBean>>>>
     */
    @POST(CM_GET_APP_MODELS_URL_V2)
    Observable<ResultData<Map<String, List<ILModels.ModelInfosBean>>>> getAppModelsV2();

    /**
     * PUT 获取语言列表
     */
    @PUT(CM_GET_APP_CONFIG_LANGUAGE_URL)
    Observable<ResultData<ConfigLanguageResult>> getConfigLanguageList();

    /**
     * POST 获取身份信息
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(CM_GET_TOKEN_BACK_URL)
    Observable<ResultData<ILAuthInfo>> getToken(@Body RequestBody authBean);

    /**
     * GET 用token换取token
     *
     * @param refreshToken 刷新的token(refresh_token)
     */
    @GET(CM_GET_TOKEN_REFRESH_URL)
    Call<ResultData<ILAuthInfo>> refreshTokenSync(@Query("refreshToken") String refreshToken);

    /**
     * GET 用token换取token
     *
     * @param refreshToken 刷新的token(refresh_token)
     * @return Observable<ResultData < ILAuthInfo>>
     */
    @GET(CM_GET_TOKEN_REFRESH_URL)
    Observable<ResultData<ILAuthInfo>> refreshToken(@Query("refreshToken") String refreshToken);

    /**
     * GET 验证身份信息的有效性
     */
    @GET(CM_VALIDATE_URL)
    Observable<ResultData<ValidateResult>> validateToken();

    /**
     * POST 用户上传行为
     */
    @POST(CM_GET_APP_FEEDBACK_URL)
    Observable<ResultData<Object>> sendFeedbackCommit(@Body FeedbackParams params);

    /**
     * GET 应用反馈类型列表
     */
    @GET(CM_GET_APP_FEEDBACK_LIST_URL)
    Observable<ResultData<List<FeedbackModelResult>>> getFeedbackModelList();

    /**
     * GET 用户进行此反馈类型后台创建的客服
     */
    @GET(CM_GET_APP_FEEDBACK_DIALOG_URL)
    Observable<ResultData<List<FeedbackDialogResult>>> getFeedbackDialogList(@Query("id") int id, @Query("size") int size);

    /**
     * POST 用户与客服进行沟通，发送消息
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(CM_GET_APP_FEEDBACK_SEND_URL)
    Observable<ResultData<Object>> sendMessageFeedback(@Body RequestBody data);

    /**
     * DELETE 删除用户所发送的消息反馈
     */
    @DELETE(CM_GET_APP_FEEDBACK_DEL_URL)
    Observable<ResultData<Object>> deleteFeedbackItem(@Query("ids") String ids);

    /**
     * GET 获取最新的消息中心签名时间以及是否有新消息
     */
    @GET(CM_GET_APP_MSG_TIME_URL)
    Observable<ResultData<MessageTimeResult>> getMessageSystemTime();

    /**
     * GET 消息中心获取系统消息列表
     *
     * @param currSize 拉取的消息量
     */
    @GET(CM_GET_APP_SYSTEM_LIST_URL)
    Observable<ResultData<List<MessageSystemResult>>> getMessageSystemList(@Query("size") int currSize);

    /**
     * GET 消息中心获取系统消息列表
     *
     * @param currSize  拉取的消息量
     * @param signature 上次请求的时间
     */
    @GET(CM_GET_APP_SYSTEM_LIST_URL)
    Observable<ResultData<List<MessageSystemResult>>> getMessageSystemList(@Query("size") int currSize, @Query("beginTime") int signature);

    /**
     * POST 查询批量设备的云存储状态
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(CM_GET_DEVICE_CLOUD_STATES_URL)
    Observable<ResultData<Object>> getCloudStateInfos(@Body RequestBody postBody);

    /**
     * GET 上传日志路径
     *
     * @return Observable<ResultData < String>>
     */
    @GET(CM_GET_APP_UPLOAD_LOG_URL)
    Observable<ResultData<String>> getUploadLogPath(@Query("did") String folder);

    /**
     * POST 上传用户图标
     */
    @POST(CM_GET_APP_UPLOAD_FILE_URL)
    Observable<ResultData<Object>> uploadUserIcon(@Body RequestBody koss3Info);


    /**
     * POST 获取设备共享的用户信息
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(APP_SHARE_DEVICE_USER)
    Observable<ResultData<List<IMIShareInfoBean>>> getDeviceShareUser(@Body RequestBody requestBody);

    /**
     * 获取设备布局页面
     */
    @Headers("Content-Type: application/json")
    @POST(QUERY_BIND_LAYOUT_V2)
    Observable<ResultData<Map<String, List<QueryLayoutPageResult>>>> queryBindLayout(@Body RequestBody requestBody);

    /**
     * 获取设备共享列表
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(APP_SHARE_DEVICE)
    Observable<ResultData<List<ShareInfoBeanV2>>> getShareDeviceList();

    /**
     * 获取接收到的设备共享列表
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(APP_SHARE_RECEIVE)
    Observable<ResultData<List<IMIShareInfoBean>>> getReceivedShareDeviceList();

    /**
     * 获取设备对应的事件告警信息
     */
    @GET(NOTICE_EVENT_LIST)
    Observable<ResultData<List<IMIAlarmEvent>>> getEventPushList(@Query("iotId") String iotId, @Query("productKey") String productKey);

    /**
     * 设置设备单独的事件告警信息
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT(NOTICE_EVENT_SET)
    Observable<ResultData<Object>> setEventPushNotice(@Body RequestBody requestBody);

    /**
     * POST 上报统计日志点
     */
    @Headers("Content-Type: application/json")
    @POST(API_APP_POINT)
    Observable<ResultData<Object>> reportLogPoint(@Body RequestBody requestBody);


    /**
     * POST 上报Crash日志到点服务
     */
    @Headers("Content-Type: application/json")
    @POST(API_APP_PUBLIC_PLUGIN_CRASH)
    Observable<ResultData<Object>> reportPluginCrash(@Body RequestBody requestBody);


    /**
     * POST 上报统计日志到点服务
     */
    @Headers("Content-Type: application/json")
    @POST(None_Auth_Base_url + API_APP_PUBLIC_ERROR)
    Observable<ResultData<Object>> reportLogNoneAuthErrorPoint(@Body RequestBody requestBody);


    /**
     * POST 上报统计日志到点服务
     */
    @Headers("Content-Type: application/json")
    @POST(None_Auth_Base_url + API_APP_PUBLIC_TIME)
    Observable<ResultData<Object>> reportLogNoneAuthTimePoint(@Body RequestBody requestBody);


    /**
     * 获取大图广告
     */
    @Headers("Content-Type: application/json")
    @POST(IMI_ADVERTISE_IMAGE)
    Observable<ResultData<Object>> getAdvertiseInfo(@Body RequestBody requestBody);

    /**
     * 获取大图广告
     */
    @Headers("Content-Type: application/json")
    @POST(IMI_ADVERTISE_IMAGE)
    Observable<ResultData<Object>> getAdvertiseInfo();


    /**
     * 获取天气所属地区编号
     */
    @Headers("Content-Type: application/json")
    @POST(IMI_GET_AREACODE_FOR_WEATHRER)
    Observable<ResultData<Object>> getWeatherAreaCode(@Body RequestBody requestBody);


    /**
     * 获取天气信息
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST(IMI_GET_WEATHRER_WITH_ADCODE)
    Observable<ResultData<Object>> getWeatherWithAreaCode(@Body RequestBody requestBody);

}
