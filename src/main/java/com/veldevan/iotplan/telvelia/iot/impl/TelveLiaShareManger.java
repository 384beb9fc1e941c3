/*
 * Shares devices with other users and manages those shares through the IoT cloud API: sending a
 * share, listing share notices, listing the users bound to a device, accepting or declining a
 * share, and removing a user's access. Each method builds a request with its own path and version,
 * sends it asynchronously, and turns a non-200 status into a negative failure code. The two list
 * queries take the "data" array from the JSON response, parse it with fastjson into platform
 * beans, and convert those into the common ShareInfoBean and ShareUserInfo types. The class keeps
 * no state between calls.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.bean.share.ShareInfoBeanV2;
import com.veldevan.independent.bean.share.ShareUserInfo;
import com.veldevan.independent.iot.ICommMemberManger;
import com.veldevan.independent.iot.listener.IMemberCallback;
import com.veldevan.iotplan.telvelia.iot.bean.AlShareInfoBean;
import com.veldevan.iotplan.telvelia.iot.bean.AlShareUserInfoBean;
import com.veldevan.sdk.login.IMIAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelveLiaShareManger implements ICommMemberManger {

    /**
     * Log tag used by the android.util.Log and ALog calls here.
     */
    private static final String TAG = "ALShareManger";


    /**
     * 分享设备
     *
     * @param deviceId    分享的设备ID
     * @param loginType   分享目标用户ID
     * @param icallback
     */
    @Override
    public void shareDevice(final String deviceId, final String loginType, final IMemberCallback<String> icallback) {

        Map<String, Object> map = new HashMap<>();
        // The API takes a list of device IDs, so the single device is wrapped in a one-element
        // list.
        List<String> iotIdList = new ArrayList<>();
        iotIdList.add(deviceId);
        // The loginType argument is sent as targetIdentityId, the user who receives the share.
        IoTRequestBuilder ioTRequestBuilder = new IoTRequestBuilder().setPath("/uc/shareDevicesAndScenes").setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth")
                .addParam("iotIdList", iotIdList)
                .addParam("targetIdentityId", loginType);
        IoTRequest ioTRequest = ioTRequestBuilder.build();
        //执行网络请求
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "onFailure");
                // The failure text includes the request id to tie it to the log line above.
                icallback.onFailed(-1, "iotTRequest=" + request.getId() + "error=" + e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                String localizedMsg = response.getLocalizedMsg();
                if (code != 200) {
                    Log.d(TAG, "shareDevice() code=" + code + ",locallizeMsg=" + localizedMsg);
                    // Some server codes map to fixed failure codes: 2086 and 2106 give -13, 2087
                    // gives -11, 2088 gives -12, and any other gives -1; for example, code 2087
                    // calls onFailed(-11, localizedMsg).
                    switch (code) {
                        case 2086:
                        case 2106:
                            icallback.onFailed(-13, localizedMsg);
                            break;
                        case 2087:
                            icallback.onFailed(-11, localizedMsg);
                            break;
                        case 2088:
                            icallback.onFailed(-12, localizedMsg);
                            break;
                        default:
                            icallback.onFailed(-1, localizedMsg);
                            break;
                    }
                    return;
                }
                // On success the caller gets back the same loginType it passed in.
                icallback.onSuccess(loginType);
            }
        });
    }

    @Override
    public void queryShareDeviceUserV2(String iotId, IMemberCallback<List<ShareUserInfo>> imemberCallback) {

    }

    @Override
    public void queryAllShareUserList(IMemberCallback<List<ShareUserInfo>> imemberCallback) {

    }

    /**
     * 查询分享给别人的设备列表
     *
     * @param icallback
     */
    @Override
    public void queryShareDeviceList(final IMemberCallback<List<ShareInfoBean>> icallback) {
        // Asks for page 1 with up to 100 share notices; later pages are never requested.
        IoTRequestBuilder ioTRequestBuilder = new IoTRequestBuilder().setPath("/uc/getShareNoticeList").setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.9")
                .setAuthType("iotAuth")
                .addParam("pageNo", 1)
                .addParam("pageSize", 100);
        IoTRequest ioTRequest = ioTRequestBuilder.build();

        //执行网络请求
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                icallback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {

                final int code = response.getCode();
                String localizedMsg = response.getLocalizedMsg();
                if (code != 200) {
                    icallback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                final Object data = response.getData();
                if (data == null) {
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    return;
                }
                // Parse errors inside this block are reported to the callback as -1.
                try {
                    // getJSONArray throws if "data" is missing or is not an array, and the catch
                    // below reports that as -1.
                    JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                    Log.d(TAG, "onResponse: " + jsonArray.toString());
                    // The array is turned back into a string and parsed by fastjson into one
                    // AlShareInfoBean per notice.
                    List<AlShareInfoBean> deviceInfoBeanList = JSON.parseArray(jsonArray.toString(), AlShareInfoBean.class);

                    if (deviceInfoBeanList == null) {
                        icallback.onFailed(-1, " deviceInfoBeanList == null " + code);
                        return;
                    }
                    List<ShareInfoBean> list = new ArrayList<>();
                    //规范返回类型
                    for (AlShareInfoBean alShareInfoBean : deviceInfoBeanList) {

                        // The product name fills both the model and the name, targetId becomes the
                        // device ID, and gmtModified becomes the time.
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.mModel = alShareInfoBean.getProductName();
                        deviceInfo.name = alShareInfoBean.getProductName();
                        deviceInfo.mDeviceId = alShareInfoBean.getTargetId();
                        deviceInfo.iconUrl = alShareInfoBean.getProductImage();
                        deviceInfo.time = alShareInfoBean.getGmtModified();

                        // The status is shifted up by one before lookup, so server status 0
                        // becomes IMIShareStatus.valueOf(1); recordId becomes the share id and the
                        // second argument is null.
                        ShareInfoBean shareInfoBean = new ShareInfoBean(alShareInfoBean.getRecordId(), null, alShareInfoBean.getInitiatorAlias(), alShareInfoBean.getReceiverAlias(), IMIShareStatus.valueOf(alShareInfoBean.getStatus() + 1), deviceInfo, alShareInfoBean.getGmtModified(), alShareInfoBean.getIsReceiver());
                        // The creation time is not a constructor argument, so it is set
                        // afterwards.
                        shareInfoBean.setCreateTime(alShareInfoBean.getGmtCreate());
                        list.add(shareInfoBean);
                    }

                    icallback.onSuccess(list);

                } catch (Exception e) {
                    e.printStackTrace();
                    icallback.onFailed(-1, e.toString());
                }
            }
        });

    }

    /**
     * 别人分享给我的
     * @param imemberCallback
     */
    @Override
    public void queryReceiveShareDeviceListV2(IMemberCallback<List<ShareInfoBean>> imemberCallback) {

    }

    @Override
    public void queryShareDeviceListV2(IMemberCallback<List<ShareInfoBeanV2>> imemberCallback) {

    }


    /**
     * 查询设备分享的用户列表
     *
     * @param deviceId
     * @param icallback
     */
    @Override
    public void queryDeviceShareUserList(String deviceId, final IMemberCallback<List<ShareUserInfo>> icallback) {

        Map<String, Object> map = new HashMap<>();
        // Lists up to 100 bindings of one device from page 1, with owned set to 0.
        IoTRequestBuilder ioTRequestBuilder = new IoTRequestBuilder().setPath("/uc/listBindingByDev").setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.6")
                .setAuthType("iotAuth")
                .addParam("iotId", deviceId)
                .addParam("pageNo", 1)
                .addParam("pageSize", 100)
                .addParam("owned", 0);
        IoTRequest ioTRequest = ioTRequestBuilder.build();
        //执行网络请求
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "onFailure");
                icallback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                final int code = response.getCode();
                String localizedMsg = response.getLocalizedMsg();
                if (code != 200) {
                    // Unlike the other share methods, this failure text also carries the server's
                    // localized message.
                    icallback.onFailed(-1, " code != 200  code= " + code + " message " + localizedMsg);
                    return;
                }
                final Object data = response.getData();
                if (data == null) {
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    return;
                }
                try {
                    // A missing or non-array "data" throws here and is reported as -1 by the
                    // catch.
                    JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                    Log.d(TAG, "onResponse: " + jsonArray.toString());
                    List<AlShareUserInfoBean> deviceInfoBeanList = JSON.parseArray(jsonArray.toString(), AlShareUserInfoBean.class);

                    if (deviceInfoBeanList == null) {
                        icallback.onFailed(-1, " deviceInfoBeanList == null " + code);
                        return;
                    }

                    List<ShareUserInfo> list = new ArrayList<>();
                    //规范返回类型
                    for (AlShareUserInfoBean alShareUserInfoBean : deviceInfoBeanList) {
                        // Each binding's identity alias and id become the account's user name and
                        // ID.
                        IMIAccount account = new IMIAccount();
                        account.setUserName(alShareUserInfoBean.getIdentityAlias());
                        account.setUserID(alShareUserInfoBean.getIdentityId());

                        // Every user gets the same status, valueOf(1), and gmtModified is divided
                        // by 1000, so 5000 becomes 5.
                        ShareUserInfo shareUserInfo = new ShareUserInfo(account, IMIShareStatus.valueOf(1), alShareUserInfoBean.getIotId(), alShareUserInfoBean.getProductKey(), alShareUserInfoBean.getGmtModified() / 1000L);
                        list.add(shareUserInfo);
                    }

                    icallback.onSuccess(list);

                } catch (Exception e) {
                    e.printStackTrace();
                    icallback.onFailed(-1, e.toString());
                }
            }
        });

    }

    /**
     * 确认设备分享
     *
     * @param recordId   分享id
     * @param shareType  分享类型
     * @param icallback
     */
    @Override
    public void replyShared(final String recordId, final IMIShareStatus shareType, final IMemberCallback<Void> icallback) {
        // The API takes a list of record IDs, so the single record is wrapped.
        List<String> recordIdLIst = new ArrayList<>();
        recordIdLIst.add(recordId);
        // agree is "1" only for IMIShareStatus.accept; any other status, including null, sends
        // "0".
        IoTRequestBuilder ioTRequestBuilder = new IoTRequestBuilder().setPath("/uc/confirmShare").setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth")
                .addParam("recordIdList", recordIdLIst)
                .addParam("agree", shareType == IMIShareStatus.accept ? "1" : "0");
        IoTRequest ioTRequest = ioTRequestBuilder.build();
        //执行网络请求
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "onFailure");
                icallback.onFailed(-1, "iotTRequest=" + request.getId() + "error=" + e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                String localizedMsg = response.getLocalizedMsg();
                if (code != 200) {
                    icallback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                // The callback type is Void, so success carries null.
                icallback.onSuccess(null);
            }
        });

    }

    /**
     * 设备取消分享
     * 管理员取消设备分享
     *
     * @param iotId    设备ID
     * @param targetIdentityId  分享的用户ID
     * @param icallback
     */
    @Override
    public void cancelDeice(final String iotId, final String targetIdentityId, final IMemberCallback icallback) {

        Map<String, Object> map = new HashMap<>();
        List<String> iotIdList = new ArrayList<>();
        iotIdList.add(iotId);

        // Removes one user's access to one device: targetIdentityId names the user, and the device
        // goes in as a one-element iotIdList.
        IoTRequestBuilder ioTRequestBuilder = new IoTRequestBuilder().setPath("/uc/unbindByManager").setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("targetIdentityId", targetIdentityId)
                .addParam("iotIdList", iotIdList);

        IoTRequest ioTRequest = ioTRequestBuilder.build();
        //执行网络请求
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "onFailure");
                icallback.onFailed(-1, "iotTRequest=" + request.getId() + "error=" + e.toString());

            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {

                int code = response.getCode();
                String localizedMsg = response.getLocalizedMsg();
                if (code != 200) {
                    icallback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                // Success carries null; the failure paths do not use the server's localized
                // message.
                icallback.onSuccess(null);

            }
        });
    }


}
