/*
 * Wraps one Aliyun PanelDevice for a single device id and sends the thing-model operations to it:
 * properties, status, service calls and event subscription. The constructor creates the device and
 * starts its initialization, only logging the init result. Each operation calls checkInitialized
 * and then forwards the caller's IPanelCallback unchanged. Service calls can also be built from an
 * id, identifier and argument map; the request is validated, serialized to JSON with fastjson and
 * sent through invokeService.
 */
package com.fentaria.iot;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.veldevan.iot.model.InvokeServiceRequest;
import com.veldevan.iot.protocol.IThingProtocol;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.Map;

/**
 * 面板类设备物模型
 */
public class PanelThingProtocol implements IThingProtocol {

    public static final String TAG = "q";
    /**
     * The device is final and assigned in the constructor, so checkInitialized's null test passes
     * for any constructed instance. Whether init has actually finished is not tracked.
     */
    public final PanelDevice panelDevice;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param deviceId 设备id
     */
    public PanelThingProtocol(Context context, String deviceId) {
        panelDevice = new PanelDevice(deviceId);
        // init reports its result asynchronously, and the callback only logs it. Operations can
        // therefore be issued before init completes, because nothing here waits for it.
        panelDevice.init(context, (code, result) -> {
            String initInfo = "device init :" + code + ">>>init info :" + result;
            Log.d(TAG, initInfo);
        });
    }

    /**
     * 反初始化
     */
    public void destroy() {
        checkInitialized();
        panelDevice.uninit();
    }

    /**
     * 获取面板设备
     */
    public PanelDevice getPanelDevice() {
        return panelDevice;
    }

    /**
     * 获取设备id
     *
     * @return 设备id
     */
    public String getDeviceId() {
        // Read back from the PanelDevice; the deviceId passed to the constructor is not stored on
        // this object.
        return panelDevice.getIotId();
    }

    /**
     * 获取面板列表
     *
     * @param panelCallback function回调函数
     */
    @Override
    public void getProperties(IPanelCallback panelCallback) {
        checkInitialized();
        panelDevice.getProperties(panelCallback);
    }

    /**
     * 获取面板状态
     *
     * @param panelCallback function回调函数
     */
    @Override
    public void getStatus(final IPanelCallback panelCallback) {
        checkInitialized();
        panelDevice.getStatus(panelCallback);
    }

    /**
     * 调用设备服务
     *
     * @param params        服务调用参数
     * @param panelCallback function回调函数
     */
    @Override
    public void invokeService(String params, IPanelCallback panelCallback) {
        checkInitialized();
        panelDevice.invokeService(params, panelCallback);
    }

    /**
     * 异步设置设备属性信息
     *
     * @param items         要设置的设备属性项
     * @param panelCallback function回调函数
     */
    @Override
    public void setProperties(Map<String, Object> items, IPanelCallback panelCallback) {
        checkInitialized();
        // The items are wrapped with this device's id before serializing. For example, items
        // {"power":1} are sent as {"iotId":<device id>,"items":{"power":1}}.
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", panelDevice.getIotId());
        params.put("items", items);
        panelDevice.setProperties(JSON.toJSONString(params), panelCallback);
    }

    /**
     * 订阅所有的下行事件
     *
     * @param panelCallback1 事件回调函数
     * @param panelCallback2 function回调函数
     */
    @Override
    public void subAllEvent(IPanelEventCallback panelCallback1, IPanelCallback panelCallback2) {
        checkInitialized();
        panelDevice.subAllEvents(panelCallback1, panelCallback2);
    }


    /**
     * 调用设备服务
     * @param request 调用服务请求
     * @param panelCallback 回调接口
     */
    public void invokeServiceRequest(InvokeServiceRequest request,
                                     IPanelCallback panelCallback) {
        // An invalid request is reported through onComplete(false, "request is invalid") instead
        // of an exception, and nothing is sent. With a null callback the method simply returns.
        if (!isRequestValid(request)) {
            if (panelCallback != null) {
                panelCallback.onComplete(false, "request is invalid");
            }
            return;
        }

        checkInitialized();

        // fastjson serializes the whole request object, so its getters decide the JSON field
        // names.
        String paramStr = JSON.toJSONString(request);
        Ilog.i(TAG, " invokeService paramStr - >" + paramStr);
        invokeService(paramStr, panelCallback);
    }

    /**
     * 设置设备服务
     * @param id 设备唯一标识
     * @param identifier 服务标识
     * @param params 调用参数
     * @param panelCallback 回调接口
     */
    public void invokeServiceWithArgs(String id, String identifier, Map<String,  Object> params,
                                      IPanelCallback panelCallback) {
        // params must not be null, because toString is called on it for logging before any
        // validation.
        Log.d(TAG, "openUrlRequest: " + identifier + "  param " + params.toString());
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(id);
        request.setIdentifier(identifier);
        request.setArgs(params);
        invokeServiceRequest(request, panelCallback);
    }

    /**
     * 判断调用服务对象是否有效
     * @param request 调用服务对象
     * @return 是否有效
     */
    public final boolean isRequestValid(InvokeServiceRequest request) {
        // A request is valid only when both iotId and identifier are non-null and non-empty. For
        // example, iotId "x" with identifier "" fails. The args are not checked.
        if (request != null) {
            Log.d(TAG, "invokeServiceRequestIsValid: " +
                    request.getIotId() +
                    " request.getIotId() " +
                    request.getIotId() +
                    " request.getIdentifier() " +
                    request.getIdentifier());
            return request.getIotId() != null && !"".equals(request.getIotId())
                    && request.getIdentifier() != null && !"".equals(request.getIdentifier());
        }
        return false;
    }

    //检查是否已初始化
    public final void checkInitialized() {
        if (panelDevice == null) {
            throw new IllegalArgumentException("IMIThing must be initialized.");
        }
    }
}
