/*
 * Forwards home and room calls by reflection to a room manager class looked up by name, with no
 * compile-time reference to it. The query methods fetch the manager's instance through getInstance
 * and pass the caller's callback to the same-named method. saveNewBind calls its method on the
 * class itself. Lookup and invocation exceptions are logged under TAG. The queries also report
 * them to the callback as an ILException with code 40000.
 */
package com.aliyun.iot.commonapp.base.router.homecn;

import android.util.Log;

import com.aliyun.iot.commonapp.base.router.BaseModuleService;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.link.telvelia.model.RoomBean;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 国内房间管理及分享功能服务
 */
public class CnHomeService extends BaseModuleService {
    public final static String TAG = "CnHomeService";

    /**
     * 获取家庭ID
     *
     * @param callback
     */
    public static void queryHomeId(ILCallback<String> callback) {
        try {
            Class<?> manageClazz = getClazz("com.veldevan.imihomemodule.service.IMIUserRoomManager");
            Method manageInstance = getMethod(manageClazz, "getInstance");
            // Passing the Class as the receiver works only if getInstance is static, because
            // Method.invoke ignores the receiver for static methods.
            Object instance = manageInstance.invoke(manageClazz);

            Method manageQueryHomeList = getMethod(manageClazz, "queryHomeId", ILCallback.class);
            manageQueryHomeList.invoke(instance, callback);

        } catch (Exception e) {
            Log.e(TAG, "queryHomeId:" + e.getMessage());
            // An exception thrown by the target arrives wrapped in InvocationTargetException,
            // whose message may be null.
            callback.onFailed(new ILException(40000, e.getMessage()));
        }

    }

    /**
     * 获取房间列表
     *
     * @param refreshHome
     * @param callback
     */
    public static void queryRoomList(boolean refreshHome, ILCallback<List<RoomBean>> callback) {
        try {
            Class<?> manageClazz = getClazz("com.veldevan.imihomemodule.service.IMIUserRoomManager");
            Method manageInstance = getMethod(manageClazz, "getInstance");
            Object instance = manageInstance.invoke(manageClazz);

            Method manageQueryList = getMethod(manageClazz, "queryRoomList", boolean.class, ILCallback.class);
            // invoke boxes refreshHome and unboxes it again to match the boolean.class parameter.
            manageQueryList.invoke(instance, refreshHome, callback);

        } catch (Exception e) {
            Log.e(TAG, "queryRoomList:" + e.getMessage());
            callback.onFailed(new ILException(40000, e.getMessage()));
        }

    }

    /**
     * 存储新绑定的设备
     *
     * @param deviceId
     */
    public static void saveNewBind(String deviceId) {
        try {
            Class<?> manageClazz = getClazz("com.veldevan.imihomemodule.service.IMIUserRoomManager");

            Method manageSave = getMethod(manageClazz, "saveNewBind", String.class);
            // This call succeeds only if saveNewBind is static, and failures are only logged
            // because there is no callback.
            manageSave.invoke(manageClazz, deviceId);

        } catch (Exception e) {
            Log.e(TAG, "saveNewBind:" + e.getMessage());
        }
    }

}
