package com.veldevan.comm.request;

/**
 * rpc请求接口
 */
public interface ICommRpcRequest {

    /**
     * Same values as the matching keys in ICommHttpRequest, so both request types read the same
     * param keys.
     */
    String JSON_ARRAY_KEY = "json_array_key";//json param array
    String JSON_OBJ_KEY = "json_obj_key";//json param object
    String DEVICE_MODE_KEY = "device_mode_key";//device model
    String DEVICE_ID_KEY = "device_id_key";//device id


    /**
     * 调用对应方法名
     * @param params rpc请求参数
     * @param callback
     * @param resolver
     * @param <T>
     */
    <T> void callMethodName(RequestParams params, ImiCallback<T> callback, ImiResolver<T> resolver);


    /**
     * 调用对应方法名
     * @param params rpc请求参数
     * @param callback
     * @param <T>
     */
    <T> void callMethodName(RequestParams params, ImiCallback<T> callback);
}
