package com.veldevan.iot.model;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILStringUtils;
import com.fentaria.iot.PanelThingProtocol;
import com.fentaria.loglib.Ilog;

import java.util.Map;

/**
 * 物模型
 *
 * <pre>
 * 示例代码：
 * ILThing thing = new ILThing(context, iotId);
 *
 * thing.subAllEvent(new IPanelEventCallback() {
 *     @Override
 *     public void onNotify(String s, String s1, AMessage aMessage) {
 *
 *     }
 * }, new ILCallback<String>() {
 *      @Override
 *      public void onSuccess(String s) {
 *
 *      }
 *
 *      @Override
 *      public void onFailed(ILException e) {
 *
 *      }
 * });
 *
 * thing.invokeService("power_off", new ILCallback<String>() {
 *     @Override
 *     public void onSuccess(String s) {
 *
 *     }
 *
 *     @Override
 *     public void onFailed(ILException e) {
 *
 *     }
 * });
 *
 * Map<String,Object> params = new HashMap<>();
 * params.put("a", 500);
 * params.put("b", 888);
 * thing.setProperties(params, new ILCallback<String>() {
 *     @Override
 *     public void onSuccess(String s) {
 *
 *     }
 *
 *     @Override
 *     public void onFailed(ILException e) {
 *
 *     }
 * });
 *
 * thing.getProperties(new ILCallback<String>() {
 *     @Override
 *     public void onSuccess(String s) {
 *
 *     }
 *
 *     @Override
 *     public void onFailed(ILException e) {
 *
 *     }
 * });
 *
 * thing.getStatus(new ILCallback<String>() {
 *     @Override
 *     public void onSuccess(String s) {
 *
 *     }
 *
 *     @Override
 *     public void onFailed(ILException e) {
 *
 *     }
 * });
 *
 * thing.destroy();
 * thing = null;
 * </pre>
 *
 */

@SuppressWarnings("unused")
public class ILThing {

    private static final String TAG = ILThing.class.getSimpleName();

    /**
     * Every call on this class is forwarded to this one protocol object, which is bound to a
     * single thing id for its whole life.
     */
    private final PanelThingProtocol thingImpl;

    /**
     * The id given here is what getIotId later returns.
     */
    public ILThing(Context context, String thingId) {
        thingImpl = new PanelThingProtocol(context, thingId);
    }

    /**
     * Unwraps the response of getProperties. On success the payload must be JSON with an integer
     * "code". Only 200 counts as success, and then only its "data" member is passed on. Any other
     * code becomes a failure with code -10000. Does nothing but log when the callback is null.
     */
    private void handleGetPropertyResult(boolean success, @Nullable Object data, final ILCallback<String> imiCallback) {
        if (imiCallback == null) {
            Ilog.e(TAG, "IMICallback is null.");
            return;
        }
        try {
            if (success) {
                JSONObject jstr = JSON.parseObject(String.valueOf(data));
                final int code = jstr.getIntValue("code");
                if (code == 200) {
                    // String.valueOf turns a missing "data" member into the text "null", so the
                    // callback never receives a null string.
                    String rs = String.valueOf(jstr.getString("data"));
                    imiCallback.onSuccess(rs);
                } else {
                    imiCallback.onFailed(new ILException(-10000, "获取物模型参数解析异常！"));
                }
            } else {
                // On failure the error object is re-serialized and read back for its "code" and
                // "msg". This works whatever type the error arrives as.
                JSONObject params = JSON.parseObject(ILJsonUtils.toJson(data));
                final int code = ILStringUtils.toInt(ILJsonUtils.parseJsonValue(params, "code"));
                String message = ILJsonUtils.parseJsonValue(params, "msg");
                imiCallback.onFailed(new ILException(code, message));
            }
        } catch (Exception e) {
            e.printStackTrace();
            imiCallback.onFailed(new ILException(e));
        }
    }

    /**
     * Shared handler for status, service, property-set and subscription results. Unlike
     * handleGetPropertyResult, it does not check any "code" field. Any payload that parses as a
     * JSON object is passed on whole, re-serialized as text.
     */
    private void handlePanelCallback(boolean success, @Nullable Object data, final ILCallback<String> imiCallback) {
        if (imiCallback == null) {
            Ilog.e(TAG, "IMICallback is null.");
            return;
        }
        try {
            if (success) {
                // A payload that is not a JSON object throws here and ends in onFailed.
                Object rs = JSON.parseObject(String.valueOf(data));
                imiCallback.onSuccess(String.valueOf(rs));
            } else {
                JSONObject params = JSON.parseObject(ILJsonUtils.toJson(data));
                final int code = ILStringUtils.toInt(ILJsonUtils.parseJsonValue(params, "code"));
                String message = ILJsonUtils.parseJsonValue(params, "msg");
                imiCallback.onFailed(new ILException(code, message));
            }
        } catch (Exception e) {
            e.printStackTrace();
            imiCallback.onFailed(new ILException(e));
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Releases the underlying protocol object. The example above drops the reference after
        // calling this, and nothing here guards against later calls.
        thingImpl.destroy();
    }


    public String getIotId() {
        return thingImpl.getDeviceId();
    }

    /**
     * 获取物模型参数
     *
     * @param invokeCallback 回调，用于接受交互指令下发的结果
     */
    public void getProperties(ILCallback<String> invokeCallback) {
        // The only request that goes through the code-200 check in handleGetPropertyResult.
        thingImpl.getProperties((success, data) -> handleGetPropertyResult(success, data, invokeCallback));
    }

    /**
     * 获取设备状态
     *
     * @param callback 回调，用于接受交互指令下发的结果
     */
    public void getStatus(ILCallback<String> callback) {
        thingImpl.getStatus((success, data) -> handlePanelCallback(success, data, callback));
    }

    /**
     * 执行服务
     *
     * @param identifier     交互标识符
     * @param invokeCallback 回调，用于接受交互指令下发的结果
     */
    public void invokeService(String identifier, ILCallback<String> invokeCallback) {
        thingImpl.invokeService(identifier, (success, data) -> handlePanelCallback(success, data, invokeCallback));
    }

    /**
     * 打开地址请求
     *
     * @param identifier 服务标识
     * @param order      执行命令
     * @param params     参数列表
     * @param callback   回调
     */
    public void openUrlRequest(String identifier, String order, Map<String, Object> params, IPanelCallback callback) {
        // The raw panel callback is passed straight through, so results here skip the JSON
        // handling and error mapping used by the other methods.
        thingImpl.invokeServiceWithArgs(identifier, order, params, callback);
    }

    /**
     * 设置物模型参数
     *
     * @param properties     设置数据
     * @param invokeCallback 回调，用于接受交互指令下发的结果
     */
    public void setProperties(Map<String, Object> properties, final ILCallback<String> invokeCallback) {
        thingImpl.setProperties(properties, (success, data) -> handlePanelCallback(success, data, invokeCallback));
    }


    /**
     * 监听所有的上报消息
     *
     * @param callback 上报消息回调
     * @param result   订阅结果回调
     */
    public void subAllEvent(IPanelEventCallback callback, final ILCallback<String> result) {
        // Two callbacks are involved. callback receives each reported message. result only reports
        // whether the subscription itself succeeded.
        thingImpl.getPanelDevice().subAllEvents(callback, (success, data) -> handlePanelCallback(success, data, result));
    }
}
