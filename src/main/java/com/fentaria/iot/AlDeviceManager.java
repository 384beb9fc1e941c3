/*
 * Connects the app's device interface to the Aliyun IoT cloud: it binds devices, checks and sets
 * device PINs, reads and starts firmware upgrades, and reads a device's link status. Most of these
 * send an IoTRequest and turn the reply into the app's callback types. Binding starts in
 * addDevice; for WN link types it then goes through the Rx hubBinding chain, which calls the
 * HubBinding service through HubBindingCallback. Every successful bind reports the phone's time
 * zone ID and time zone to the device. One shared instance keeps state across calls: the PINs the
 * cloud accepted, the last firmware info per device, the hub binding subscription and the time
 * zone retry counters. PIN results, the hub binding result and time zone retries are handed to the
 * main thread; the other replies reach their callbacks straight from the client callback.
 */
package com.fentaria.iot;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.DeviceLinkStatus;
import com.veldevan.common.iot.model.PinCodeData;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.iot.model.UpdateInfo.UPGRADE_STATE;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.ICommDeviceManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILAlTimeZone;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.model.AlUpgradeInfoBean;
import com.veldevan.link.telvelia.business.DeviceBindBusinessV2;
import com.veldevan.link.telvelia.callback.OnBindDeviceCompletedListener;
import com.veldevan.link.telvelia.exception.ILBindException;
import com.veldevan.iotplan.aliyun.iot.bean.AlDevServerFailBean;
import com.veldevan.iotplan.aliyun.iot.bean.AlFwInfoBean;
import com.veldevan.link.telvelia.model.Device;
import com.veldevan.iotplan.aliyun.iot.bind.RetryWithDelay;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every IoTRequest built here uses HTTPS and iotAuth and is sent through a client fresh from
 * IoTAPIClientFactory; only the hub binding goes through ILIotKit's thing manager instead.
 */
public class AlDeviceManager implements  ICommDeviceManager{

    /**
     * Holds the subscription of the most recent hubBinding call, and each new call replaces it; it
     * is public, so other code can dispose the chain while retries are still pending.
     */
    public Disposable hubDisposable;

    /**
     * Bind error codes that addDevice passes to its caller as code 3 instead of the raw value,
     * through isConflictCode.
     */
    public static final int CONFLICT_CODE_1 = 2064;
    public static final int CONFLICT_CODE_2 = 28612;

    public final String logTag = "ALDeviceManager";
    /**
     * Retry counters for bindResultTimeZone and bindResultTimeZoneId. They are only ever
     * increased, so each report gets at most three retries over the life of this instance, shared
     * by all devices.
     */
    public int timeZoneRetryCount = 0;
    public int timeZoneIdRetryCount = 0;

    //存取升级信息map，key为deviceId
    public final Map<String, UpdateInfo> updateInfoMap = new HashMap<>();

    public AlDeviceManager() {
    }

    /**
     * Holder for the single shared instance, which is created on first use of this class; the
     * constructor is still public, so other instances with their own maps and counters can exist.
     */
    public static class SingletonHolder {
        public static final AlDeviceManager INSTANCE = new AlDeviceManager();

        public static AlDeviceManager getInstance() {
            return INSTANCE;
        }
    }

    public static AlDeviceManager getInstance() {
        return SingletonHolder.getInstance();
    }

    //设备pin码，key为deviceId，校验或设置成功后记下
    public final Map<String, String> pinCodeMap = new HashMap<>();

    /**
     * Asks the cloud whether the PIN is the device's. The callback gets "0" when it matches and
     * another code when it doesn't; a failed request goes to onFailed.
     */
    @Override
    public void checkPinCode(DeviceInfo deviceInfo, String wifiName, ILCallback<String> callback) {
        // The wifiName argument is sent as the PIN to check, and sendPinRequest stores it when the
        // cloud reports a match.
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", deviceInfo.getDeviceId());
        params.put("pinCode", wifiName);
        sendPinRequest("/thing/pincode/check", params, deviceInfo.getDeviceId(), wifiName, callback);
    }

    @Override
    public PinCodeData getPinCode(String dId) {
        // Reads only the local map and sends no request. The map holds the last PIN that a check
        // or set on this instance confirmed; when there is none for dId, null goes into
        // PinCodeData.
        return new PinCodeData(pinCodeMap.get(dId));
    }

    /**
     * Sets the device's PIN (an empty pinCode clears it); randomNumber is the PIN it has now, empty
     * when none is set. The callback gets "0" when the cloud took it.
     */
    @Override
    public void setPinCode(DeviceInfo deviceInfo, String pinCode, String randomNumber, ILCallback<String> callback) {
        // On success the new pinCode replaces the stored entry, so an empty pinCode is stored as
        // an empty string rather than removed from the map.
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", deviceInfo.getDeviceId());
        params.put("pinCode", pinCode);
        params.put("oldPinCode", randomNumber);
        sendPinRequest("/thing/pincode/set", params, deviceInfo.getDeviceId(), pinCode, callback);
    }

    /**
     * Shared by check and set: sends the request, maps the reply's result field to a string code
     * for the callback, and records pin under deviceId only when the cloud answers "0".
     */
    private void sendPinRequest(String path, Map<String, Object> params, final String deviceId, final String pin, final ILCallback<String> callback) {
        IoTRequest iotRequest = new IoTRequestBuilder()
                .setPath(path)
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(iotRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // Failures are posted to the main thread like successes, so the callback runs
                // there on every path; code -1 marks a transport error.
                ThreadPool.MainThreadHandler.getInstance().post(() -> callback.onFailed(new ILException(e, -1)));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                Object data = response.getData();
                ThreadPool.MainThreadHandler.getInstance().post(() -> {
                    // A non-200 reply, or a body that isn't a JSONObject, fails with the reply
                    // code itself as the ILException code.
                    if (code != 200 || !(data instanceof JSONObject)) {
                        callback.onFailed(new ILException(code, " code != 200  code= " + code + " localizeMsg " + response.getLocalizedMsg()));
                        return;
                    }
                    // A missing result field becomes -1, so the callback gets "-1". For example,
                    // {"result":2} gives "2" and leaves the stored PIN unchanged.
                    String result = String.valueOf(((JSONObject) data).optInt("result", -1));
                    if ("0".equals(result)) {
                        pinCodeMap.put(deviceId, pin);
                    }
                    callback.onSuccess(result);
                });
            }
        });
    }

    @Override
    public void addDevice(DeviceInfo deviceInfo, final ILCallback<String> callback) {
        String productKey = deviceInfo.getModel();
        String deviceName = deviceInfo.getDeviceName();
        String token = deviceInfo.getToken();
        final String homeId = deviceInfo.getHomeId();
        Ilog.i(logTag, "ALDeviceManager addDevice pk-> : " + productKey
                + " dn: " + deviceName
                + " token: " + token
                + " homeId: " + homeId
        );
        final Device device = new Device();
        device.pk = productKey;
        device.dn = deviceName;
        device.token = token;
        device.linkType = ILLinkType.valueOf(deviceInfo.getLinkType());
        device.homeId = homeId;
        DeviceBindBusinessV2 bindService = new DeviceBindBusinessV2();
        // DeviceBindBusinessV2 reports back through one success and two failure callbacks. Each
        // ends in one call to callback here, except the WN path, which leaves that call to
        // hubBinding.
        bindService.bindDevice(device, new OnBindDeviceCompletedListener() {
            @Override
            public void onSuccess(String iotId) {
                //网关绑定消息发送
                if (device.linkType == ILLinkType.WN) {
                    // WN devices need the HubBinding service call before success is reported;
                    // hubBinding then reports the time zones and calls callback itself.
                    hubBinding(iotId, callback);
                } else {
                    // Time zone reporting runs on its own: callback.onSuccess follows at once and
                    // neither waits for nor learns its result.
                    bindTimeZones(iotId);
                    callback.onSuccess(iotId);
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Exceptions that aren't ILBindException keep -1; a conflict code such as 2064 is
                // passed on as 3.
                int curentCode = -1;
                if (e instanceof ILBindException) {
                    ILBindException exception = (ILBindException) e;
                    curentCode = exception.getErrorCode();
                    if (isConflictCode(curentCode)) {
                        curentCode = 3;
                    }
                }
                Ilog.e(logTag, "ALDeviceManager addDevice onFailed " + e.toString());
                callback.onFailed(new ILException(curentCode, "bindDeviceFailed " + e));
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, String localizedMsg) {
                // For example, errorCode 28612 reaches the caller as 3 together with errorMsg; any
                // other code is passed on unchanged.
                int code = errorCode;
                if (isConflictCode(errorCode)) {
                    code = 3;
                }
                Ilog.e(logTag, "ALDeviceManager addDevice onFailed code" + code + " message " + errorMsg + " localizedMsg " + localizedMsg);
                callback.onFailed(new ILException(code, errorMsg));
            }
        });
    }

    /**
     * Sends HubBinding for a newly bound device with delayed retries, then reports time zones and
     * calls callback.onSuccess with iotId on the main thread, or onFailed with -3001 once the
     * retries give up.
     */
    public final void hubBinding(final String iotId, final ILCallback<String> callback) {
        Ilog.d(logTag, "ALDeviceManager hubBinding  enter  iotId " + iotId);
        Map<String, Object> args = new HashMap<>();
        // Service argument with result set to 0; the same map is sent again on every retry.
        args.put("result", 0);

        // flatMap makes the service call, map throws when the reply carries an error code, and
        // delay holds a good result for 1 s. retryWhen sits below all three, so a failure in any
        // of them resubscribes and sends HubBinding again.
        Observable.just(args) // 绑定
                .flatMap(map -> this.createHubBindingObservable(iotId, map))
                .map(this::parseHubBindingResult)
                .delay(1000, TimeUnit.MILLISECONDS)
                .retryWhen(new RetryWithDelay(3, 2000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        hubDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Object bindResult) {
                        Ilog.i(logTag, "ALDeviceManager hubBinding bind onNext data " + bindResult.toString());
                        // HubBindingCallback completes right after its single onNext, so a
                        // successful pass reports the time zones and calls callback once.
                        bindTimeZones(iotId);
                        callback.onSuccess(iotId);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Ilog.e(logTag, "ALDeviceManager hubBinding  onError " + e.toString());
                        // Reached when RetryWithDelay stops retrying; every hub binding failure
                        // shares code -3001, with the error's message.
                        callback.onFailed(new ILException(-3001, e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                        Ilog.i(logTag, "ALDeviceManager hubBinding  onComplete");
                    }
                });
    }

    /**
     * Observable.create runs invokeHubBinding on each subscription, which is what lets retryWhen
     * repeat the service call.
     */
    private ObservableSource<Object> createHubBindingObservable(String iotId, Map<String, Object> args) {
        return Observable.create(emitter -> this.invokeHubBinding(iotId, args, emitter));
    }

    private void invokeHubBinding(String iotId, Map<String, Object> args, ObservableEmitter<Object> emitter) {
        // HubBindingCallback turns the service reply into onNext followed by onComplete, or into
        // onError.
        ILIotKit.getThingManager().invokeService(iotId, "HubBinding", args, new HubBindingCallback(this, emitter));
    }

    /**
     * Checks a successful service reply for an error code inside it; throwing here sends the chain
     * into retryWhen just as a failed call would.
     */
    private Object parseHubBindingResult(Object responseBody) throws Exception {
        // The reply may be any object, so it is parsed from its toString().
        AlDevServerFailBean failBean = JSON.parseObject(responseBody.toString(), AlDevServerFailBean.class);
        Ilog.e(logTag, "ALDeviceManager hubBinding  parse  " + failBean);
        // Only a parsed code above 200 counts as a failure; a null bean or a code of 200 or less
        // passes the raw reply on unchanged, and a parse exception takes the same error path as
        // the throw.
        if (failBean != null && failBean.getCode() > 200) {
            Ilog.e(logTag, "ALDeviceManager hubBinding  " + failBean);
            throw new Exception("hubBinding " + failBean);
        }
        return responseBody;
    }

    //上报时区
    public final void bindTimeZones(String iotId) {
        // The two reports are separate requests with separate retry counters; neither waits for
        // the other.
        bindResultTimeZoneId(iotId);
        bindResultTimeZone(iotId);
    }

    //上报时区Id
    public final void bindResultTimeZoneId(final String iotId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("DeviceTimeZoneID", ILAlTimeZone.getTimeZoneID());

        ILIotKit.getThingManager().buildThing(iotId).setProperties(properties, new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Ilog.i(logTag, "ALDeviceManager bindResultTimeZoneID onSuccess  result " + s);
            }

            @Override
            public void onFailed(ILException e) {
                // Once the counter has reached 3, a failure is only logged. Earlier failures wait
                // 2000 ms on the main thread, increase the counter and send the same property
                // again.
                if (timeZoneIdRetryCount >= 3) {
                    Ilog.reqErrorLogForamt(logTag + "ALDeviceManager bindResultTimeZoneID onFailed", e.getCode(), e.getMessage());
                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> {
                        timeZoneIdRetryCount++;
                        bindResultTimeZoneId(iotId);
                    }, 2000L);
                }
            }
        });
    }

    //上报时区
    public final void bindResultTimeZone(final String iotId) {
        Ilog.i(logTag, "ALDeviceManager bindResultTimeZone  iotId " + iotId);
        Map<String, Object> properties = new HashMap<>();
        properties.put("DeviceTimeZone", ILAlTimeZone.getTimeZoneEnum());

        ILIotKit.getThingManager().buildThing(iotId).setProperties(properties, new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Ilog.i(logTag, "ALDeviceManager bindResultTimeZone onSuccess  result " + s);
            }

            @Override
            public void onFailed(ILException e) {
                // Same retry rule as the time zone ID report, but on timeZoneRetryCount: failures
                // below 3 retry after 2000 ms, and later ones are only logged.
                if (timeZoneRetryCount >= 3) {
                    Ilog.reqErrorLogForamt(logTag + "ALDeviceManager bindResultTimeZone onFailed", e.getCode(), e.getMessage());
                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> {
                        timeZoneRetryCount++;
                        bindResultTimeZone(iotId);
                    }, 2000L);
                }
            }
        });
    }

    @Override
    public void checkFirmwareUpgradeInfo(DeviceInfo deviceInfo, final ILCallback<UpdateInfo> callback) {
        // A null deviceInfo returns without calling callback, so the caller gets no reply at all.
        if (deviceInfo == null) {
            Ilog.e(logTag, "ALDeviceManager checkFirmwareUpgradeInfo deviceInfo is null.");
            return;
        }

        Log.d(logTag, "ALDeviceManager checkFirmwareUpgradeInfo" + deviceInfo.getDeviceId());
        IoTRequest iotRequest = new IoTRequestBuilder()
                .setPath("/thing/ota/info/queryByUser")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", deviceInfo.getDeviceId())
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(iotRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                callback.onFailed(new ILException(-1, e.getMessage()));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                // Codes 9119 and 9132 switch to reading the device's current firmware; that result
                // has the same current and new version and needUpdate false.
                if (code == 9119 || code == 9132) {
                    // 回退为查询设备当前固件版本
                    IoTRequest iotRequest = new IoTRequestBuilder()
                            .setPath("/thing/info/get")
                            .setScheme(Scheme.HTTPS)
                            .setApiVersion("1.0.2")
                            .setAuthType("iotAuth")
                            .addParam("iotId", deviceInfo.getDeviceId())
                            .build();
                    IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
                    ioTAPIClient.send(iotRequest, new IoTCallback() {
                        @Override
                        public void onFailure(IoTRequest request, Exception e) {
                            callback.onFailed(new ILException(-1, e.getMessage()));
                        }

                        @Override
                        public void onResponse(IoTRequest request, IoTResponse response) {
                            int code = response.getCode();
                            String localizeMsg = response.getLocalizedMsg();
                            // A non-200 reply from the fallback read fails with -1, and the reply
                            // code appears only in the message.
                            if (code != 200) {
                                callback.onFailed(new ILException(-1, " code != 200  code= " + code + " localizeMsg " + localizeMsg));
                                return;
                            }

                            Object data = response.getData();
                            // Null or non-JSONObject data ends the call without calling callback.
                            // So does a missing firmwareVersion: getString reports it as a
                            // JSONException, which is only printed.
                            if (data == null) {
                                return;
                            }

                            if (!(data instanceof JSONObject)) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = (JSONObject) data;
                                Log.d(logTag, "onResponse get: " + jsonObject);
                                String firmwareVersion = jsonObject.getString("firmwareVersion");

                                UpdateInfo updateInfo = new UpdateInfo();
                                updateInfo.setCurrentVersion(firmwareVersion);
                                updateInfo.setNewVersion(firmwareVersion);
                                updateInfo.setDeviceInfo(deviceInfo);
                                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_IDLE);
                                updateInfo.setNeedUpdate(false);
                                callback.onSuccess(updateInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Ends here, so the 9119 or 9132 reply is not treated as a normal failure by
                    // the check below.
                    return;
                }
                // -1 is used as the error code, so the reply code appears only in the message.
                if (code != 200) {
                    callback.onFailed(new ILException(-1, " code != 200  code= " + code));
                    return;
                }

                Object data = response.getData();
                if (data == null) {
                    return;
                }

                if (!(data instanceof JSONObject)) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) data;
                Log.d(logTag, "onResponse queryByUser: " + jsonObject);
                // The bean is parsed from the JSON text; its currentVersion and version become the
                // current and new versions compared below.
                AlFwInfoBean fwInfoBean = JSON.parseObject(jsonObject.toString(), AlFwInfoBean.class);
                final UpdateInfo updateInfo = new UpdateInfo();
                updateInfo.setCurrentVersion(fwInfoBean.getCurrentVersion());
                updateInfo.setNewVersion(fwInfoBean.getVersion());
                updateInfo.setDeviceInfo(deviceInfo);
                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_IDLE);
                updateInfo.setUpdateContent(fwInfoBean.getDesc());
                // Only a newer version leads to the progress query, and the callback then waits
                // for it; otherwise the info is returned at once with needUpdate false.
                if (compareVersion(updateInfo.getCurrentVersion(), updateInfo.getNewVersion())) {
                    updateInfo.setNeedUpdate(true);
                    IoTRequest iotRequest = new IoTRequestBuilder()
                            .setPath("/living/ota/progress/get")
                            .setScheme(Scheme.HTTPS)
                            .setApiVersion("1.0.0")
                            .setAuthType("iotAuth")
                            .addParam("firmwareVersion", updateInfo.getNewVersion())
                            .addParam("iotId", deviceInfo.getDeviceId())
                            .build();
                    IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
                    ioTAPIClient.send(iotRequest, new IoTCallback() {
                        @Override
                        public void onFailure(IoTRequest request, Exception e) {
                            callback.onFailed(new ILException(e, -1));
                        }

                        @Override
                        public void onResponse(IoTRequest request, IoTResponse response) {
                            int code = response.getCode();
                            String localizeMsg = response.getLocalizedMsg();
                            if (code != 200) {
                                callback.onFailed(new ILException(-1, " code != 200  code= " + code + " localizeMsg " + localizeMsg));
                                return;
                            }

                            Object data = response.getData();
                            if (data == null) {
                                return;
                            }

                            if (!(data instanceof JSONObject)) {
                                return;
                            }
                            JSONObject jsonObject = (JSONObject) data;
                            Log.d(logTag, "onResponse progress: " + jsonObject);
                            AlUpgradeInfoBean upgradeInfoBean = JSON.parseObject(jsonObject.toString(), AlUpgradeInfoBean.class);
                            // A step of 0 or more is progress and means downloading; -1 to -4 each
                            // name one failure state; any other negative step is a general
                            // failure.
                            int step = upgradeInfoBean.getStep();
                            if (step >= 0) {
                                updateInfo.setUpgradeProgress(step);
                                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_DOWNLOADING);
                            } else if (step == -1) {
                                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_UPGRADE_OPERATION_FAIL);
                            } else if (step == -2) {
                                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_DFU_FILE_DOWNLOAD_FAIL);
                            } else if (step == -3) {
                                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_DFU_FILE_CHECK_FAIL);
                            } else if (step == -4) {
                                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_DFU_FILE_WRITE_FAIL);
                            } else {
                                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_FAILED);
                            }

                            // The status check runs after the step mapping and sets the state
                            // again on every branch, so in the end step only sets the progress
                            // value. For example, step 40 with status OTA_FAILED ends as progress
                            // 40, state FAILED, upgrading false.
                            String status = upgradeInfoBean.getStatus();
                            // A pending or running CONFIRM upgrade that no longer needs confirming
                            // is shown as downloading.
                            if (TextUtils.equals(AlUpgradeInfoBean.OTA_TO_BE_UPGRADED, status)
                                    && TextUtils.equals("CONFIRM", upgradeInfoBean.getOtaType())
                                    && !upgradeInfoBean.isNeedConfirm()) {
                                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_DOWNLOADING);
                                updateInfo.setUpgrading(true);
                            } else if (TextUtils.equals(AlUpgradeInfoBean.OTA_UPGRADING, status)
                                    && TextUtils.equals("CONFIRM", upgradeInfoBean.getOtaType())
                                    && !upgradeInfoBean.isNeedConfirm()) {
                                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_DOWNLOADING);
                                updateInfo.setUpgrading(true);
                            } else if (TextUtils.equals(AlUpgradeInfoBean.OTA_FAILED, status)) {
                                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_FAILED);
                                updateInfo.setUpgrading(false);
                            } else if (TextUtils.equals(AlUpgradeInfoBean.OTA_SUCCEEDED, status)) {
                                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_IDLE);
                                updateInfo.setUpgrading(false);
                            } else {
                                updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_IDLE);
                                updateInfo.setUpgrading(false);
                            }
                            callback.onSuccess(updateInfo);
                        }
                    });
                } else {
                    updateInfo.setNeedUpdate(false);
                    callback.onSuccess(updateInfo);
                }
            }
        });
    }

    @Override
    public void queryFirmwareInfo(DeviceInfo deviceInfo, final CheckFirmwareListener listener) {
        // Reads the device's current firmware version, reports it to the listener as up to date,
        // and caches it for the synchronous overload.
        IoTRequest iotRequest = new IoTRequestBuilder()
                .setPath("/thing/info/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", deviceInfo.getDeviceId())
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(iotRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                listener.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                String localizeMsg = response.getLocalizedMsg();
                // A non-200 reply goes to the listener with -1; null or non-JSON data, or a
                // missing firmwareVersion, returns without calling the listener.
                if (code != 200) {
                    listener.onFailed(-1, " code != 200  code= " + code + " localizeMsg " + localizeMsg);
                    return;
                }

                Object data = response.getData();
                if (data == null) {
                    return;
                }

                if (!(data instanceof JSONObject)) {
                    return;
                }
                try {
                    JSONObject jsonObject = (JSONObject) data;
                    Log.d(logTag, "onResponse: " + jsonObject.toString());
                    String firmwareVersion = jsonObject.getString("firmwareVersion");
                    // Also writes the version into the caller's deviceInfo, so that same object
                    // now carries the new verSw.
                    deviceInfo.setVerSw(firmwareVersion);

                    UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.setCurrentVersion(firmwareVersion);
                    updateInfo.setNewVersion(firmwareVersion);
                    updateInfo.setDeviceInfo(deviceInfo);
                    updateInfo.setIsUpgradeState(UPGRADE_STATE.OTA_STATE_IDLE);
                    updateInfo.setNeedUpdate(false);
                    listener.onInfoSuccess(updateInfo);
                    // The cache is filled only after the listener has run, and only here.
                    updateInfoMap.put(deviceInfo.getDeviceId(), updateInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public UpdateInfo queryFirmwareInfo(DeviceInfo deviceInfo) {
        // Reads only the cache that the listener overload fills; returns null for a device whose
        // query hasn't succeeded on this instance.
        return updateInfoMap.get(deviceInfo.getDeviceId());
    }

    @Override
    public void updateFirmware(DeviceInfo deviceInfo, final ILCallback<Void> callback) {
        List<String> iotIds = new ArrayList<>();
        // The batch endpoint takes a list, here holding one iotId.
        iotIds.add(deviceInfo.getDeviceId());
        IoTRequest iotRequest = new IoTRequestBuilder()
                .setPath("/thing/ota/batchUpgradeByUser")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotIds", iotIds)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(iotRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                callback.onFailed(new ILException(-1, e.getMessage()));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                String localizeMsg = response.getLocalizedMsg();
                if (code != 200) {
                    // Unlike the query methods, this passes the reply code itself on as the
                    // ILException code.
                    callback.onFailed(new ILException(code, " code != 200  code= " + code + ",localizeMsg=" + localizeMsg));
                    return;
                }

                // Success only means the cloud accepted the upgrade request; its progress can be
                // read afterwards through checkFirmwareUpgradeInfo.
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Returns true only when newVersion is newer than curVersion, comparing its parts in order. Empty, equal or
     * badly formed input returns false, and any parse error returns false.
     */
    @Override
    public boolean compareVersion(String curVersion, String newVersion) {
        try {
            Ilog.d(logTag, "ALDeviceManager compareVersion#. [curVersion:" + curVersion + "," +
                    "newVersion:" + newVersion + "]");
            //保险判断一下
            if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(curVersion)) {
                return false;
            }
            //再保险一下,版本号相同就不用更新
            if (newVersion.equals(curVersion)) {
                return false;
            }
            //版本形式为：[..]_[主版本.次版本.小版本]_[数字..]
            String[] curInfo = newVersion.split("_");
            String[] newInfo = curVersion.split("_");
            //版本格式不符
            if (curInfo.length < 3) {
                return false;
            }
            // newVer comes from newVersion's middle part and curVer from curVersion's, so the
            // numbers parsed below match their names.
            String[] newVer = curInfo[1].split("\\.");
            String[] curVer = newInfo[1].split("\\.");
            //版本格式不符
            if ((newVer.length < 1 || curVer.length < 1) || (newVer.length < 3 || curVer.length < 3)) {
                return false;
            }
            int newZ = Integer.parseInt(newVer[0]);
            int newY = Integer.parseInt(newVer[1]);
            int newX = Integer.parseInt(newVer[2]);
            // Keeps the leading digits of the third part: "4beta" becomes "4". A part that starts
            // with a non-digit becomes empty, parseInt throws, and the result is false.
            String newXStr = curInfo[2].replaceAll("\\D+.*", "");
            int newX2 = Integer.parseInt(newXStr);
            // Weights are 1000, 300, 10 and 1. For example, "x_1.2.3_4" gives 1*1000 + 2*300 +
            // 3*10 + 4 = 1634. This number is only logged; the result compares the parts in order.
            int newVerInt = newZ * 1000 + newY * 300 + newX * 10 + newX2;

            int curZ = Integer.parseInt(curVer[0]);
            int curY = Integer.parseInt(curVer[1]);
            int curX = Integer.parseInt(curVer[2]);
            String curXStr = newInfo[2].replaceAll("\\D+.*", "");
            int curX2 = Integer.parseInt(curXStr);
            int curVerInt = curZ * 1000 + curY * 300 + curX * 10 + curX2;
            Ilog.d(logTag, "compareVersion#. [newNum:" + newVerInt + "," +
                    "curNum:" + curVerInt + "]");
            // Parts are compared in order: major, minor, patch, then build. For example, current
            // x_1.2.3_4 and new x_1.3.0_1 stop at 3 > 2 and return true.
            if (newZ != curZ) {
                return newZ > curZ;
            }
            if (newY != curY) {
                return newY > curY;
            }
            if (newX != curX) {
                return newX > curX;
            }
            return newX2 > curX2;
        } catch (Exception e) {
            Ilog.e(logTag, "compareVersion Exception:" + e);
            return false;
        }
    }

    /**
     * True for 2064 and 28612, the two codes addDevice passes on as 3.
     */
    public final boolean isConflictCode(int code) {
        return code == CONFLICT_CODE_1 || code == CONFLICT_CODE_2;
    }

    @Override
    public void updateDeviceLinkStatus(String iotId, ILCallback<DeviceLinkStatus> callback) {
        // Reads the device's online status from the cloud and parses the reply into
        // DeviceLinkStatus.
        IoTRequest iotRequest = new IoTRequestBuilder()
                .setPath("/thing/status/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", iotId)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(iotRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                callback.onFailed(new ILException(e, -1));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                String localizeMsg = response.getLocalizedMsg();
                if (code != 200) {
                    callback.onFailed(new ILException(-1, " code != 200  code= " + code    + " localizeMsg " + localizeMsg));
                    return;
                }

                // Unlike the firmware queries, null or non-JSON data is reported as a failure, so
                // callback gets an answer on every path.
                Object data = response.getData();
                if (data == null) {
                    callback.onFailed(new ILException(-1, " data is null "));
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    callback.onFailed(new ILException(-1, " data is not JSONObject "));
                    return;
                }
                try {
                    JSONObject jsonObject = (JSONObject) data;
                    Log.d(logTag, "onResponse: " + jsonObject.toString());
                    DeviceLinkStatus deviceLinkStatus = JSON.parseObject(jsonObject.toString(), DeviceLinkStatus.class);
                    callback.onSuccess(deviceLinkStatus);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // Anything thrown inside the try, whether by parsing or by callback.onSuccess,
                    // is reported with code -2.
                    callback.onFailed(new ILException(exception, -2));
                }
            }
        });
    }
}
