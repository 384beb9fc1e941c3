/*
 * Implements device sharing and member management against two backends. replyShared, shareDevice,
 * cancelDeice, queryShareDeviceList and queryDeviceShareUserList each build an HTTPS IoTRequest
 * with iotAuth and send it through a client from a new IoTAPIClientFactory, treating response code
 * 200 as success. The V2 queries go through the "imiServer" Retrofit client, where
 * RxHelper.handleResult produces the typed result and request errors arrive as ReqException with
 * an int code. List responses are mapped from server beans into DeviceInfo, ShareInfoBean and
 * ShareUserInfo for the caller, and no mutable state is kept between calls.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.independent.bean.share.IMIShareInfoBean;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.bean.share.ShareInfoBeanV2;
import com.veldevan.independent.bean.share.ShareUserInfo;
import com.veldevan.independent.http.retrofit.CommonRetrofitApi;
import com.veldevan.independent.http.retrofit.IRemoteService;
import com.veldevan.independent.http.retrofit.RxHelper;
import com.veldevan.independent.http.retrofit.RxSubscribe;
import com.veldevan.independent.iot.ICommMemberManger;
import com.veldevan.independent.iot.listener.IMemberCallback;
import com.veldevan.iotplan.telvelia.iot.bean.AlShareInfoBean;
import com.veldevan.iotplan.telvelia.iot.bean.AlShareUserInfoBean;
import com.veldevan.sdk.login.IMIAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ALShareManger implements ICommMemberManger {
    private static final String TAG = "ALShareManger";

    /**
     * Accepts or declines a single share record. The id is wrapped in a one-element list for
     * recordIdList, and agree is "1" only when status is accept, so any other status, including
     * null, sends "0".
     */
    @Override
    public void replyShared(String recordId, IMIShareStatus status, IMemberCallback<Void> callback) {
        List<String> idsList = new ArrayList<>();
        idsList.add(recordId);

        IoTRequest iotTRequest = new IoTRequestBuilder()
                .setPath("/uc/confirmShare")//apiName
                .setScheme(Scheme.HTTPS)// 自定义使用协议，未指定 默认http
                .setApiVersion("1.0.2")//版本
                .setAuthType("iotAuth")//鉴权方式(iotAuth,AKAuth,)
                .addParam("recordIdList", idsList)
                .addParam("agree", status == IMIShareStatus.accept ? "1" : "0") // 1 是同意
                .build();


        // A client is obtained from a freshly created factory on each call, and the outcome
        // reaches callback only through the IoTCallback below.
        new IoTAPIClientFactory().getClient().send(iotTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest iotTRequest, Exception e) {
                ALog.d(TAG ,"onFailure");
                callback.onFailed(-1, "iotTRequest="+iotTRequest.getId()+"error="+e.toString());
            }

            @Override
            public void onResponse(IoTRequest iotTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                String msg = ioTResponse.getLocalizedMsg();

                // Any non-200 code collapses to -1, with the server code only in the message text;
                // success carries no value.
                if (code != 200) {
                    callback.onFailed(-1," code != 200  code= " + code);
                    return;
                }

                callback.onSuccess(null);
            }
        });
    }

    /**
     * Shares one device with the user identified by userIdentityId, and on code 200 that same
     * identity is echoed back through onSuccess.
     */
    @Override
    public void shareDevice(String deviceId, String userIdentityId, IMemberCallback<String> callback) {
        Map<String, Object> map = new HashMap<>();
        List<String> iotIdList = new ArrayList<>();
        iotIdList.add(deviceId);
        IoTRequest iotTRequest = new IoTRequestBuilder()
                .setPath("/uc/shareDevicesAndScenes")//apiName
                .setScheme(Scheme.HTTPS)// 自定义使用协议，未指定 默认http
                .setApiVersion("1.0.7")//版本
                .setAuthType("iotAuth")//鉴权方式(iotAuth,AKAuth,)
                .addParam("iotIdList", iotIdList)
                .addParam("targetIdentityId", userIdentityId)
                .build();

        new IoTAPIClientFactory().getClient().send(iotTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest iotTRequest, Exception e) {
                ALog.d(TAG, "onFailure");
                callback.onFailed(-1, "iotTRequest=" + iotTRequest.getId() + "error=" + e.toString());
            }

            @Override
            public void onResponse(IoTRequest iotTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                String msg = ioTResponse.getLocalizedMsg();

                // Code 200 is the only success; every other code is logged with its localized
                // message before being mapped below.
                if (code == 200) {
                    callback.onSuccess(userIdentityId);
                    return;
                }

                Log.d(TAG, "shareDevice() code=" + code + ",locallizeMsg=" + msg);

                // Server codes are translated into distinct negative codes for the caller: 2087
                // gives -11, 2088 gives -12, 2086 and 2106 both give -13, and anything else gives
                // -1, each with the server's localized message.
                switch (code) {
                    case 2087:
                        callback.onFailed(-11, msg);
                        break;
                    case 2086:
                    case 2106:
                        callback.onFailed(-13, msg);
                        break;
                    case 2088:
                        callback.onFailed(-12, msg);
                        break;
                    default:
                        callback.onFailed(-1, msg);
                        break;
                }
            }
        });
    }


    /**
     * Removes targetIdentityId's binding to one device through the unbindByManager API; results
     * are reported as in replyShared, with -1 for any non-200 code.
     */
    @Override
    public void cancelDeice(String iotId, String targetIdentityId, IMemberCallback callback) {
        Map<String, Object> map = new HashMap<>();
        List<String> iotIdList = new ArrayList<>();
        iotIdList.add(iotId);
        IoTRequest iotTRequest = new IoTRequestBuilder()
                .setPath("/uc/unbindByManager")//apiName
                .setScheme(Scheme.HTTPS)// 自定义使用协议，未指定 默认http
                .setApiVersion("1.0.2")//版本
                .setAuthType("iotAuth")//鉴权方式(iotAuth,AKAuth,)
                .addParam("targetIdentityId", targetIdentityId)
                .addParam("iotIdList", iotIdList)
                .build();

        new IoTAPIClientFactory().getClient().send(iotTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest iotTRequest, Exception e) {
                ALog.d(TAG, "onFailure");
                callback.onFailed(-1, "iotTRequest=" + iotTRequest.getId() + "error=" + e.toString());
            }

            @Override
            public void onResponse(IoTRequest iotTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                String msg = ioTResponse.getLocalizedMsg();

                if (code != 200) {
                    callback.onFailed(-1," code != 200  code= " + code);
                    return;
                }

                callback.onSuccess(null);
            }
        });

    }

    /**
     * Fetches share notices from the first page only, capped at 100 entries, and maps each one
     * into a ShareInfoBean wrapping a DeviceInfo.
     */
    @Override
    public void queryShareDeviceList(IMemberCallback<List<ShareInfoBean>> callback) {
        IoTRequest iotTRequest = new IoTRequestBuilder().setPath("/uc/getShareNoticeList")//apiName
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.7")//版本
                .setAuthType("iotAuth")//鉴权方式(iotAuth,AKAuth,)
                .addParam("pageNo", 1)
                .addParam("pageSize", 100)
                .build();

        new IoTAPIClientFactory().getClient().send(iotTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest iotTRequest, Exception e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest iotTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                String msg = ioTResponse.getLocalizedMsg();

                // A non-200 code reports -1 with the code in the message; the localized message is
                // not included.
                if (code != 200) {
                    callback.onFailed(-1," code != 200  code= " + code);
                    return;
                }

                Object data = ioTResponse.getData();
                if (data == null) return;
                if (!(data instanceof JSONObject)) return;

                try {
                    //解析数据
                    JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                    Log.d(TAG, "onResponse: " + jsonArray.toString());
                    // A null result from fastjson is reported as a failure, with the response code
                    // appended to the message.
                    List<AlShareInfoBean> deviceInfoBeanList = JSON.parseArray(jsonArray.toString(), AlShareInfoBean.class);
                    if (null == deviceInfoBeanList) {
                        callback.onFailed(-1," deviceInfoBeanList == null " + code);
                        return;
                    }

                    List<ShareInfoBean> shareInfoBeans = new ArrayList<>();
                    shareInfoBeans.clear();
                    for (AlShareInfoBean share : deviceInfoBeanList) {
                        DeviceInfo deviceInfo = new DeviceInfo();

                        // The product name fills both the model and the display name, and the
                        // share's target id becomes the device id.
                        deviceInfo.mModel = share.getProductName();
                        deviceInfo.name = share.getProductName();
                        deviceInfo.mDeviceId = share.getTargetId();
                        deviceInfo.iconUrl = share.getProductImage();
                        deviceInfo.time = share.getGmtModified();

                        // Server status is shifted by one before lookup, so status 0 maps to
                        // IMIShareStatus.valueOf(1) and status 1 to valueOf(2); the record id,
                        // both aliases and the receiver flag are carried over.
                        ShareInfoBean shareInfoBean = new ShareInfoBean(share.getRecordId(), null, share.getInitiatorAlias(), share.getReceiverAlias(),
                                IMIShareStatus.valueOf(share.getStatus() + 1), deviceInfo, share.getGmtModified(), share.getIsReceiver());
                        shareInfoBean.setCreateTime(share.getGmtCreate());
                        shareInfoBeans.add(shareInfoBean);
                    }
                    // The callback receives one ShareInfoBean per parsed notice, in the order the
                    // server returned them.
                    callback.onSuccess(shareInfoBeans);


                } catch (Exception e) {
                    // Any exception in parsing or mapping, not only JSONException, is reported as
                    // -1 with its text.
                    e.printStackTrace();
                    callback.onFailed(-1, e.toString());
                }
            }
        });

    }


    @Override
    public void queryAllShareUserList(IMemberCallback<List<ShareUserInfo>> callback) {

    }

    /**
     * Lists the users bound to one device, requesting page 1 of up to 100 entries with owned set
     * to 0, and maps each binding to a ShareUserInfo.
     */
    @Override
    public void queryDeviceShareUserList(String iotId, IMemberCallback<List<ShareUserInfo>> callback) {
        Map<String, Object> map = new HashMap<>();
        IoTRequest iotTRequest = new IoTRequestBuilder()
                .setPath("/uc/listBindingByDev")//apiName
                .setScheme(Scheme.HTTPS)// 自定义使用协议，未指定 默认http
                .setApiVersion("1.0.6")//版本
                .setAuthType("iotAuth")//鉴权方式(iotAuth,AKAuth,)
                .addParam("iotId", iotId)
                .addParam("pageNo", 1)
                .addParam("pageSize", 100)
                .addParam("owned", 0)
                .build();

        new IoTAPIClientFactory().getClient().send(iotTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest iotTRequest, Exception e) {
                ALog.d(TAG, "onFailure");
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest iotTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                String msg = ioTResponse.getLocalizedMsg();

                if (code != 200) {
                    // Unlike the other IoT calls here, this failure text also includes the
                    // localized message.
                    callback.onFailed(-1," code != 200  code= " + code + " message " + msg);
                    return;
                }

                Object data = ioTResponse.getData();
                if (data == null) return;
                if (!(data instanceof JSONObject)) return;
                try {
                    //解析数据
                    JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                    Log.d(TAG, "onResponse: " + jsonArray.toString());
                    // Parsing follows queryShareDeviceList but targets AlShareUserInfoBean.
                    List<AlShareUserInfoBean> deviceInfoBeanList = JSON.parseArray(jsonArray.toString(), AlShareUserInfoBean.class);
                    if (null == deviceInfoBeanList) {
                        callback.onFailed(-1," deviceInfoBeanList == null " + code);
                        return;
                    }

                    List<ShareUserInfo> shareUserInfos = new ArrayList<>();

                    // Each binding becomes an IMIAccount carrying the identity alias as its user
                    // name and the identity id as its user id.
                    for (AlShareUserInfoBean share : deviceInfoBeanList) {
                        IMIAccount usr = new IMIAccount();
                        usr.setUserName(share.getIdentityAlias());
                        usr.setUserID(share.getIdentityId());
                        // Every user gets IMIShareStatus.valueOf(1) whatever the binding, and the
                        // modified time is integer-divided by 1000, so 1234567 becomes 1234.
                        ShareUserInfo userInfo = new ShareUserInfo(usr, IMIShareStatus.valueOf(1), share.getIotId(), share.getProductKey(), (share.getGmtModified()/1000));
                        shareUserInfos.add(userInfo);
                    }

                    callback.onSuccess(shareUserInfos);

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(-1, e.toString());
                }

            }
        });

    }

    /**
     * Queries the imiServer endpoint and passes the list through unchanged; request errors carry
     * the server's int code and error text instead of -1.
     */
    @Override
    public void queryShareDeviceListV2(IMemberCallback<List<ShareInfoBeanV2>> callback) {

        CommonRetrofitApi.getClient("imiServer", IRemoteService.class)
                .getShareDeviceList()
                .compose(RxHelper.<List<ShareInfoBeanV2>>handleResult())
                .subscribe(new RxSubscribe<List<ShareInfoBeanV2>>() {
                    @Override
                    protected void onData(List<ShareInfoBeanV2> response) {
                        callback.onSuccess(response);

                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                });

    }


    /**
     * Posts {"iotId": ...} as a UTF-8 JSON body; org.json drops a null value, so a null iotId
     * sends an empty object.
     */
    @Override
    public void queryShareDeviceUserV2(String iotId, IMemberCallback<List<ShareUserInfo>> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("iotId", iotId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=UTF-8");
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());

        // handleResult yields the List<IMIShareInfoBean> consumed by onData, while request errors
        // skip onData and arrive at onRequestError.
        CommonRetrofitApi.getClient("imiServer", IRemoteService.class)
                .getDeviceShareUser(requestBody)
                .compose(RxHelper.<List<IMIShareInfoBean>>handleResult())
                .subscribe(new RxSubscribe<List<IMIShareInfoBean>>() {
                    @Override
                    protected void onData(List<IMIShareInfoBean> response) {
                        List<ShareUserInfo> shareUserInfos = new ArrayList<>();
                        try {
                            // A null list counts as success with no users rather than as a
                            // failure.
                            if (response == null) {
                                callback.onSuccess(shareUserInfos);
                                return;
                            }
                            for (IMIShareInfoBean share : response) {
                                IMIAccount usr = new IMIAccount();
                                usr.setUserName(share.getReceiverName());
                                usr.setUserID(share.getReceiverIdentityId());
                                // Status is fixed at valueOf(1), the product key is passed as an
                                // empty string, and the time is integer-divided by 1000 as in
                                // queryDeviceShareUserList.
                                ShareUserInfo userInfo = new ShareUserInfo(usr, IMIShareStatus.valueOf(1), share.getIotId(), "", (share.getGmtModified()/1000));
                                shareUserInfos.add(userInfo);
                            }

                            callback.onSuccess(shareUserInfos);

                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailed(-1, e.toString());
                        }

                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                });

    }



    /**
     * Fetches the received-share list from imiServer and maps it the same way as
     * queryShareDeviceList, except that the device id comes from the bean's iotId.
     */
    @Override
    public void queryReceiveShareDeviceListV2(IMemberCallback<List<ShareInfoBean>> callback) {
        CommonRetrofitApi.getClient("imiServer", IRemoteService.class)
                .getReceivedShareDeviceList()
                .compose(RxHelper.<List<IMIShareInfoBean>>handleResult())
                .subscribe(new RxSubscribe<List<IMIShareInfoBean>>() {
                    @Override
                    protected void onData(List<IMIShareInfoBean> response) {
                        try {
                            List<ShareInfoBean> shareInfoBeans = new ArrayList<>();
                            shareInfoBeans.clear();
                            // A null response yields an empty list through onSuccess.
                            if(response == null){
                                callback.onSuccess(shareInfoBeans);
                                return;
                            }
                            for (IMIShareInfoBean share : response) {
                                DeviceInfo deviceInfo = new DeviceInfo();
                                deviceInfo.mModel = share.getProductName();
                                deviceInfo.name = share.getProductName();
                                deviceInfo.mDeviceId = share.getIotId();
                                deviceInfo.iconUrl = share.getProductImage();
                                deviceInfo.time = share.getGmtModified();

                                // Status uses the same +1 shift as queryShareDeviceList, so status
                                // 0 becomes valueOf(1).
                                ShareInfoBean shareInfoBean = new ShareInfoBean(share.getRecordId(), null, share.getInitiatorAlias(), share.getReceiverAlias(),
                                        IMIShareStatus.valueOf(share.getStatus() + 1), deviceInfo, share.getGmtModified(), share.getIsReceiver());
                                shareInfoBean.setCreateTime(share.getGmtCreate());
                                shareInfoBeans.add(shareInfoBean);
                            }
                            callback.onSuccess(shareInfoBeans);
                        }catch (Exception e){
                            e.printStackTrace();
                            // Mapping failures pass getMessage here, so the text may be null,
                            // while the other handlers pass toString.
                            callback.onFailed(-1, e.getMessage());
                        }

                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException e) {
                        callback.onFailed(e.getIntCode(), e.errorInfo);
                    }

                });
    }
}
