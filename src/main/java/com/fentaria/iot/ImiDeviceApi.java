/*
 * Wraps the device REST endpoints: bind, list, list by room, unbind and rename. Each method puts
 * its arguments into a JSON body, builds an ILNetItem with the endpoint path, sends it
 * asynchronously through the default ILNetKit and passes the outcome to the given ILCallback. The
 * two list methods narrow the reply with ILJsonUtils.parseResultString under the key result and
 * map it into ILDeviceInfo objects. Rename also updates the locally held DeviceInfo and fires a
 * nickName change before reporting success. Results arrive only through the callbacks; no method
 * returns a value.
 */
package com.fentaria.iot;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;
import com.veldevan.iot.model.RoomDeviceData;
import com.veldevan.iot.protocol.IDeviceApi;
import com.veldevan.link.telvelia.model.ILDeviceInfo;
import com.veldevan.link.telvelia.model.TelveLiaBindSuccessResult;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ImiDeviceApi implements IDeviceApi {
    public static final String TAG = "k";


    /**
     * Sends all five fields to api/app_device/bind/v2, with extraInfo nested as an object. The
     * reply text is mapped into TelveLiaBindSuccessResult, and whatever fromJson returns is passed
     * to onSuccess.
     */
    @Override
    public void bindIMIDevice(String deviceName,
                              String nickName,
                              String productKey,
                              String categoryKey,
                              JSONObject extraInfo,
                              @NonNull ILCallback<TelveLiaBindSuccessResult> callback) {
        JSONObject params = new JSONObject();
        params.put("deviceName", deviceName);
        params.put("nickName", nickName);
        params.put("productKey", productKey);
        params.put("categoryKey", categoryKey);
        params.put("extraInfo", extraInfo);
        Ilog.i(TAG, "bindImiAppDevice params:" + params);
        final ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app_device/bind/v2")
                .params(String.valueOf(params))
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                TelveLiaBindSuccessResult success = ILJsonUtils.fromJson(result, TelveLiaBindSuccessResult.class);
                callback.onSuccess(success);
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
        });
    }

    @Override
    public void getIMIDevices(ILCallback<List<ILDeviceInfo>> callback, String groupId, int pageNo, int pageSize) {
        // A null callback is rejected before any request is built.
        ILCheckUtils.checkNotNull(callback, "IMICallback is null.");
        // Only negative paging values are replaced: pageNo -3 becomes 1 and pageSize -1 becomes
        // 100, while 0 is sent unchanged.
        if (pageNo < 0) {
            pageNo = 1;
        }
        if (pageSize < 0) {
            pageSize = 100;
        }
        JSONObject param = new JSONObject();
        param.put("pageNo", pageNo);
        param.put("pageSize", pageSize);
        // A null groupId is left out of the body entirely rather than sent as null.
        if (groupId != null) {
            param.put("groupId", groupId);
        }
        final ILNetItem netItem = new ILNetItem.Builder()
                .params(String.valueOf(param))
                .apiUrl("api/app_device/devices")
                .create();

        ILNetKit.getDefault()
                .request(netItem, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException ex) {
                        Ilog.e(getTag(), "getIMIRoomDevice exception: " + ex.getMessage());
                        callback.onFailed(ex);
                    }

                    @Override
                    public void onResponse(String response) {
                        Ilog.d(getTag(), "getIMIDevices response: " + response);
                        // The body is reduced to the string under result, which is parsed as a
                        // JSON array. Each element is written back to text and mapped to
                        // ILDeviceInfo in order; an empty array yields an empty list.
                        response = ILJsonUtils.parseResultString(response, "result");
                        List<ILDeviceInfo> deviceInfoList = new ArrayList<>();
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ILDeviceInfo deviceInfo = ILJsonUtils.fromJson(String.valueOf(jsonObject), ILDeviceInfo.class);
                                    deviceInfoList.add(deviceInfo);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error at any element fails the whole call with code -10000
                            // and returns, so a partly filled list is never delivered.
                            callback.onFailed(new ILException(-10000, e.getMessage()));
                            return;
                        }
                        callback.onSuccess(deviceInfoList);
                    }
                });
    }

    /**
     * Unlike getIMIDevices, paging values and roomId are sent exactly as given, with no defaults
     * or null check.
     */
    @Override
    public void getIMIRoomDevice(@NonNull ILCallback<List<ILDeviceInfo>> callback, String roomId, int pageNo, int pageSize) {
        JSONObject param = new JSONObject();
        param.put("pageNo", pageNo);
        param.put("pageSize", pageSize);
        param.put("roomId", roomId);
        final ILNetItem netItem = new ILNetItem.Builder()
                .params(String.valueOf(param))
                .apiUrl("api/app/home/room/device")
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(getTag(), "getIMIRoomDevice exception: " + e.getMessage());
                callback.onFailed(e);
            }

            @Override
            public void onResponse(String response) {
                Ilog.d(getTag(), "getIMIRoomDevice response: " + response);
                response = ILJsonUtils.parseResultString(response, "result");
                // The result string is mapped to RoomDeviceData, and its getAllDevices list is
                // delivered; a null mapping fails with code -10000 instead.
                RoomDeviceData data = ILJsonUtils.fromJson(response, RoomDeviceData.class);
                if (data != null) {
                    List<ILDeviceInfo> deviceInfoList = data.getAllDevices();
                    callback.onSuccess(deviceInfoList);
                } else {
                    callback.onFailed(new ILException(-10000, "roomDevice is null ."));
                }
            }
        });
    }

    @Override
    public void removeIMIDevice(@NonNull ILCallback<String> callback, String iotId, boolean isAli) {
        // The unbind body is a JSON array holding one object with iotId and isAli, not a plain
        // object like the other requests.
        JSONArray snList = null;
        try {
            org.json.JSONObject snItem = new org.json.JSONObject();
            snItem.put("iotId", iotId);
            snItem.put("isAli", isAli);
            snList = new JSONArray();
            snList.put(snItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app_device/unbind")
                .params(String.valueOf(snList))
                .create();
        ILNetKit.getDefault()
                .request(netItem, new ILRequestCallback() {
                    @Override
                    public void onResponse(String result) {
                        Ilog.d(getTag(), "removeIMIDevice result: " + result);
                        // The raw reply text is handed to the caller without parsing.
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(getTag(), "removeIMIDevice exception: " + e.toString());
                        callback.onFailed(e);
                    }
                });
    }

    /**
     * Rename is the only request that sets a method, PUT; the others use the builder's default.
     */
    @Override
    public void renameIMIDevice(@NonNull ILCallback<String> callback, String iotId, String nickName, boolean isAli) {
        JSONObject params = new JSONObject();
        params.put("iotId", iotId);
        params.put("nickName", nickName);
        params.put("isAli", isAli);
        final ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app_device/nickname")
                .params(params.toString())
                .method(ILHTTPMethod.PUT)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onResponse(String result) {
                Ilog.i(getTag(), "renameIMIDevice result: " + result);
                // After the server replies, the cached DeviceInfo for iotId is updated. The change
                // is fired while dev still holds the old nickname, so listeners get both old and
                // new values; then the name is set and written back through updateDev.
                DeviceInfo dev = ILIotKit.getDeviceManager().getDev(iotId);
                if (dev != null) {
                    DeviceInfoChangeManager.getInstance(iotId).firePropertyChange("nickName", dev.getNickName(), nickName);
                    dev.setNickName(nickName);
                    ILIotKit.getDeviceManager().updateDev(dev);
                } else {
                    Ilog.e(getTag(), " renameDevice dev == nul " + result + " did " + iotId);
                }
                // The caller gets success whenever the server replies, even when no local device
                // matched iotId.
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(getTag(), "renameIMIDevice exception: " + e.toString());
                callback.onFailed(e);
            }
        });
    }

    public static String getTag() {
        return TAG;
    }
}
