package com.veldevan.comm.request;

/**
 * @desc http请求接口
 */
public interface ICommHttpRequest {

    /**
     * Key names for entries in RequestParams; ICommRpcRequest declares the same values.
     */
    String JSON_ARRAY_KEY = "json_array_key";//json param array
    String JSON_OBJ_KEY = "json_obj_key";//json param object

    String DEVICE_MODE_KEY = "device_mode_key";//device model

    String DEVICE_ID_KEY = "device_id_key";//device id

    /**
     * Possible values for REQUEST_METHOD_KEY.
     */
    String REQUEST_HTTP_COM = "smart_home_fds";//request method
    String REQUEST_SMART_HOME = "smart_home_comm";//request method

    String REQUEST_METHOD_KEY = "request_method";//request method
    String REQUEST_TYPE_KEY = "request_type_key";//request Type
    String API_VERSION = "api_version";//request version
    /**
     * Possible values for REQUEST_TYPE_KEY.
     */
    String GET = "get";//get
    String POST = "post";//post

    /**
     * 同步请求
     * @param apiName api接口名字
     * @param params rpc请求参数
     * @param <T>
     */
    <T> String syncRequest(String apiName, RequestParams params);
    /**
     * 同步请求
     * @param params rpc请求参数
     * @param callback
     * @param <T>
     */
    <T> void syncRequest(RequestParams params, ImiCallback<T> callback, ImiResolver<T> resolver);


    /**
     * 异步请求
     * @param params rpc请求参数
     * @param callback
     * @param <T>
     */
    <T> void asyncRequest(RequestParams params, ImiCallback<T> callback);

    /**
     * 异步请求
     * @param params rpc请求参数
     * @param callback
     * @param <T>
     */
    <T> void asyncRequest(RequestParams params, ImiCallback<T> callback, ImiResolver<T> resolver);


}
