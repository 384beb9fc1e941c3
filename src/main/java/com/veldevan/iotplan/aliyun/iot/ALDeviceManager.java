/*
 * Adapts a cloud IoT API to the app's device-manager interface. It covers binding devices, pushing
 * time-zone properties after a bind, firmware queries and upgrades, and online-status lookups.
 * Removal and renaming are passed unchanged to the manager given to the constructor. A bind runs
 * through DeviceBindBusinessV2: devices linked as WN must also pass a HubBinding server request,
 * retried through RxJava, before the caller hears of success. Other devices go straight to the
 * time-zone step. Firmware info fetched with the listener form of queryFirmwareInfo is cached per
 * device id and read back by the one-argument overload.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.bean.UpdateInfo;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.comm.util.AlTimeZone;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.bean.DeviceLinkStatus;
import com.veldevan.independent.iot.ICommDeviceManager;
import com.veldevan.independent.iot.ICommLinkManger;
import com.veldevan.independent.iot.api.req.bean.PinCodeData;
import com.veldevan.iotplan.aliyun.bind.BindException;
import com.veldevan.iotplan.aliyun.bind.Device;
import com.veldevan.iotplan.aliyun.bind.DeviceBindBusinessV2;
import com.veldevan.iotplan.aliyun.bind.OnBindDeviceCompletedListener;
import com.veldevan.iotplan.aliyun.iot.bean.AlDevServerFailBean;
import com.veldevan.iotplan.aliyun.iot.bean.AlFwInfoBean;
import com.veldevan.iot.model.AlUpgradeInfoBean;
import com.veldevan.iotplan.aliyun.iot.bind.RetryWithDelay;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.statistics.EventLogHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-instance state that every call shares: the firmware cache, the hub-binding
 * subscription and two retry counters for the time-zone updates.
 */
public class ALDeviceManager implements ICommDeviceManager {

    private final String TAG = "ALDeviceManager";
    /**
     * Keyed by device id. It is written only after a successful listener-based queryFirmwareInfo,
     * so the one-argument overload returns null for ids never fetched that way.
     */
    private final Map<String, UpdateInfo> mUpdateInfoMap = new HashMap<>();
    /**
     * isBeenBound maps this code and the V2 one below to the callback code 3.
     */
    public static final int ERROR_CODE_DEVICE_BEEN_BOUND = 2064;
    public static final int ERROR_CODE_DEVICE_BEEN_BOUNDV2 = 28612;

    public static final String IPC031_GATEWAY_AL = "a1B1tBn2SdK";


    /**
     * Receives removeDevice and both renameDevice overloads unchanged; no other method uses it.
     */
    private final ICommDeviceManager mEXTDeviceManager;

    public ALDeviceManager(ICommDeviceManager extDeviceManager) {
        mEXTDeviceManager = extDeviceManager;
    }

    /**
     * Success is reported with the iotId returned by the bind. Failures are reported with -1, with
     * 3 when the device is already bound, or with the server code.
     */
    @Override
    public void addDevice(DeviceInfo deviceInfo, final ImiCallback<String> callback) {
        String pk = deviceInfo.getModel();
        String dn = deviceInfo.getDeviceName();
        String token = deviceInfo.getToken();
        Ilog.i(TAG, "addDevice -> : " + pk + " dn " + dn + " token " + token);
        // 绑定设备
        final Device device = new Device();
        device.pk = pk;
        device.dn = dn;
        device.token = token;
        // Enum.valueOf throws IllegalArgumentException when the stored string names no LinkType
        // constant, and NullPointerException when it is null; either escapes before any bind
        // request is sent.
        device.linkType = ICommLinkManger.LinkType.valueOf(deviceInfo.getLinkType());

        DeviceBindBusinessV2 deviceBindBusiness = new DeviceBindBusinessV2();

        deviceBindBusiness.bindDevice(device, new OnBindDeviceCompletedListener() {
            @Override
            public void onSuccess(String iotId) {
                // WN devices must finish the HubBinding request first; hubBindingSuccess then sets
                // the time zone and calls the callback itself, so nothing more is done here.
                if (device.linkType == ICommLinkManger.LinkType.WN) {
                    hubBindingSuccess(iotId, callback);
                } else {
                    //设置时区到阿里服务器、通知设备更新时区
                    setDeviceTimeZone(iotId);
                    callback.onSuccess(iotId);
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Any exception other than a been-bound BindException keeps -1. For example, a
                // BindException carrying 28612 reaches the caller as code 3.
                int code = -1;
                if (e instanceof BindException) {
                    BindException bindException = (BindException) e;
                    int errorCode = bindException.getErrorCode();
                    boolean beenBound = isBeenBound(errorCode);
                    if (beenBound) {
                        code = 3;
                    }
                }
                Ilog.d(TAG, "addDevice onFailed " + e.toString());
                EventLogHelper.event("BindDev_BindDeviceError", "" + e.toString());
                callback.onFailed(code, "bindDeviceFailed " + e.toString());
            }

            @Override
            public void onFailed(int code, String msg, String localizedMsg) {
                // Only the two been-bound codes are rewritten to 3; for example, 2064 becomes 3,
                // while any other server code passes to the caller unchanged.
                if (isBeenBound(code)) {
                    code = 3;
                }
                Ilog.d(TAG, "addDevice onFailed code" + code + " message " + msg + " localizedMsg " + localizedMsg);
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * Calls back with the same iotId on success, or with -3001 and the exception text once the
     * retries are used up.
     */
    private void hubBindingSuccess(final String iotId, final ImiCallback<String> callback) {
        Ilog.d(TAG, "hubBinding  enter  iotId " + iotId);

        final Map<String, Object> params = new HashMap<>();
        // Just emits this same map on every subscription, so each retry sends identical
        // parameters.
        params.put("result", 0);

        // Each resubscription runs the request, the parse, then a 1000 ms delay. retryWhen sits
        // below the map, so a transport failure and a server code above 200 both lead to another
        // attempt. RetryWithDelay, built with 3 and 2000, decides when to resubscribe and when to
        // give up. The work runs on io threads and results arrive on the main thread.
        Observable.just(params).flatMap(new Function<Map<String, Object>, ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> apply(@NonNull final Map<String, Object> setting) {
                return Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(@NonNull final ObservableEmitter<Object> emitter) {
                        ImiSDKManager.getInstance().getHostApi().sendDeviceServerRequest(iotId, "HubBinding", setting, new ImiCallback<Object>() {
                            @Override
                            public void onSuccess(Object data) {
                                Ilog.i(TAG, "hubBinding  onSuccess data " + data);
                                emitter.onNext(data);
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailed(int code, String localizeMsg) {
                                // A failure is emitted as onError with the message, so retryWhen
                                // sends the request again and exhausted retries reach onError.
                                Ilog.e(TAG, "hubBinding  消息发送失败 errorInfo " + localizeMsg);
                                emitter.onError(new Exception("hubBinding " + code + " " + localizeMsg));
                            }
                        });
                    }
                });
            }
        }).map(new Function<Object, Object>() {
            @Override
            public Object apply(@NonNull Object o) throws Exception {
                // The response text is parsed into AlDevServerFailBean. If it parses with code 200
                // or below, the original response object flows on unchanged.
                AlDevServerFailBean alDevServerFailBean = JSON.parseObject(o.toString(), AlDevServerFailBean.class);
                Ilog.e(TAG, "hubBinding  parse  " + alDevServerFailBean);
                // A server reply whose code is above 200, for example 500, is turned into a thrown
                // exception. The stream then retries it exactly as it would a failed send.
                if (alDevServerFailBean != null && alDevServerFailBean.getCode() > 200) {
                    Ilog.e(TAG, "hubBinding  " + alDevServerFailBean.toString());
                    Exception exception = new Exception("hubBinding " + alDevServerFailBean.toString());
                    throw exception;
                }
                return o;
            }
        }).delay(1000, TimeUnit.MILLISECONDS)
                .retryWhen(new RetryWithDelay(3, 2000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Keeps only the latest subscription. A second hub binding on this
                        // instance replaces the earlier Disposable.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Object s) {
                        Ilog.i(TAG, " hubBinding bind onNext data " + s.toString());
                        // Runs on the main thread after a successful response and the 1 s delay;
                        // only here does a WN bind report success.
                        setDeviceTimeZone(iotId);
                        callback.onSuccess(iotId);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Ilog.i(TAG, "hubBinding     onError " + e.toString());
                        // The exception text is shown to the user as a long toast as well as
                        // passed to the callback.
                        ToastUtil.showLongToast(BaseApplication.getAppContext(), e.toString());
                        callback.onFailed(-3001, e.toString());
                    }

                    @Override
                    public void onComplete() {
                        Ilog.i(TAG, "hubBinding  onComplete");
                    }
                });
    }

    /**
     * Assigned in onSubscribe of each hub-binding stream.
     */
    private Disposable mDisposable;
    /**
     * Retry count for bindResultTimeZone. It is shared by every device bound through this instance
     * and is incremented only inside the delayed retry.
     */
    private int count = 0;
    /**
     * Same counter, kept separately for bindResultTimeZoneID.
     */
    private int countV2 = 0;

    /**
     * 设置时区逻辑
     */
    private void setDeviceTimeZone(String iotId) {
        // The ID update is started first, but both requests run on their own; neither waits for or
        // depends on the other's result.
        bindResultTimeZoneID(iotId);
        bindResultTimeZone(iotId);
    }


    /**
     * 设置失败时每2秒重试，失败次数够3次之后停止。
     *
     * @param iotId
     */
    private void bindResultTimeZone(final String iotId) {
        // Sends the DeviceTimeZone property. Traced from count 0: three failures each post a retry
        // 2000 ms later (count becomes 1, 2, then 3). The fourth failure sees 3 and is only
        // logged, so at most four requests are sent.
        Ilog.i(TAG, "bindResultTimeZone  iotId " + iotId);
        final Map<String, Object> params = new HashMap<>();
        params.put("DeviceTimeZone", AlTimeZone.getTimeZoneEnum());
        ImiSDKManager.getInstance().getHostApi().updateProperty(iotId, params, new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Ilog.i(TAG, "bindResultTimeZone onSuccess  result " + result);
            }

            @Override
            public void onFailed(final int errorCode, final String errorInfo) {
                // The check runs before the increment, and the increment runs inside the delayed
                // Runnable, so a failure arriving within the 2 s wait still sees the old value.
                if (count >= 3) {
                    Ilog.reqErrorLogForamt("ALDeviceManagerbindResultTimeZone onFailed", errorCode, errorInfo);
                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            count++;
                            bindResultTimeZone(iotId);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Sends the DeviceTimeZoneID property, with the same retry rule as bindResultTimeZone but
     * counted in countV2.
     */
    private void bindResultTimeZoneID(final String iotId) {
        final Map<String, Object> params = new HashMap<>();
        params.put("DeviceTimeZoneID", AlTimeZone.getTimeZoneID());
        ImiSDKManager.getInstance().getHostApi().updateProperty(iotId, params, new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Ilog.i(TAG, "bindResultTimeZoneID onSuccess  result " + result);
            }

            @Override
            public void onFailed(final int errorCode, final String errorInfo) {

                // Starting from countV2 at 0, three failures are retried after 2000 ms each; the
                // fourth is only logged.
                if (countV2 >= 3) {
                    Ilog.reqErrorLogForamt("ALDeviceManagerbindResultTimeZoneID onFailed", errorCode, errorInfo);
                } else {
                    ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            countV2++;
                            bindResultTimeZoneID(iotId);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Removal is handled entirely by the wrapped manager.
     */
    @Override
    public void removeDevice(DeviceInfo deviceInfo, ImiCallback<String> callback) {
        mEXTDeviceManager.removeDevice(deviceInfo, callback);
    }


    /**
     * Both rename overloads go to the wrapped manager, with the same arguments.
     */
    @Override
    public void renameDevice(String oldName, String newName, ImiCallback<String> callback) {
        mEXTDeviceManager.renameDevice(oldName, newName, callback);
    }

    @Override
    public void renameDevice(String oldName, String newName, boolean showToast, ImiCallback<String> callback) {
        mEXTDeviceManager.renameDevice(oldName, newName, showToast, callback);
    }

    @Override
    public void checkPinCode(DeviceInfo deviceInfo, String pinCode, ImiCallback<String> callback) {

    }

    @Override
    public void setPinCode(DeviceInfo deviceInfo, String tempPwd, String devPwd, ImiCallback<String> callback) {

    }

    /**
     * Asks the cloud to upgrade a single device by sending a one-element iotIds list. A transport
     * failure gives -1. A non-200 reply passes the server's own code to the caller. Success passes
     * null.
     */
    @Override
    public void updateFirmware(DeviceInfo deviceInfo, final ImiCallback<Void> callback) {
        String iotId = deviceInfo.getDeviceId();
        List<String> iotIds = new ArrayList<>();
        iotIds.add(iotId);
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/thing/ota/batchUpgradeByUser")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotIds", iotIds) // json类型
                .build();
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // 请求失败
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // 请求成功
                int code = ioTResponse.getCode();
                String localizeMsg = ioTResponse.getLocalizedMsg();
                if (code != 200) {
                    callback.onFailed(code, " code != 200  code= " + code + ",localizeMsg=" + localizeMsg);
                    return;
                }
                callback.onSuccess(null);
            }
        });
    }

    /**
     * 查询固件升级信息
     *
     * @param callback
     */
    @Override
    public void checkFirmwareUpgradeInfo(final DeviceInfo deviceInfo, final ImiCallback<UpdateInfo> callback) {
        // Calls queryByUser first. Codes 9119 and 9132 switch to reading the device's current
        // firmware version. Code 200 is compared with compareVersion, and if the new version is
        // newer a third request for upgrade progress follows. Any other code gives -1.
        Log.d(TAG, " checkFirmwareUpgradeInfo" + deviceInfo.getDeviceId());
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/thing/ota/info/queryByUser")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", deviceInfo.getDeviceId())
                .build();
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // 请求失败
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // 请求成功
                int code = ioTResponse.getCode();
                // For these two codes the device's reported firmwareVersion is used instead, and
                // the result says no update is needed.
                if (code == 9119 || code == 9132) {
                    //获取设备固件版本
                    IoTRequest infoRequest = new IoTRequestBuilder()
                            .setPath("/thing/info/get")
                            .setScheme(Scheme.HTTPS)
                            .setApiVersion("1.0.2")
                            .setAuthType("iotAuth")
                            .addParam("iotId", deviceInfo.getDeviceId())
                            .build();


                    new IoTAPIClientFactory().getClient().send(infoRequest, new IoTCallback() {
                        @Override
                        public void onFailure(IoTRequest ioTRequest, Exception e) {
                            // 请求失败
                            callback.onFailed(-1, e.toString());
                        }

                        @Override
                        public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                            // 请求成功
                            int code = ioTResponse.getCode();
                            String localizeMsg = ioTResponse.getLocalizedMsg();
                            // The server code is only in the message; the caller always gets -1
                            // here.
                            if (code != 200) {
                                callback.onFailed(-1, " code != 200  code= " + code + " localizeMsg " + localizeMsg);
                                return;
                            }
                            Object data = ioTResponse.getData();
                            if (data == null) {
                                return;
                            }
                            if (data instanceof JSONObject) {
                                try {
                                    JSONObject jsonObject = (JSONObject) data;
                                    Log.d(TAG, "onResponse: " + jsonObject.toString());
                                    // JSONObject.getString throws JSONException when
                                    // firmwareVersion is absent; that is caught below, only
                                    // printed, and no callback is made.
                                    String version = jsonObject.getString("firmwareVersion");
                                    UpdateInfo updateInfo = new UpdateInfo();
                                    updateInfo.setCurrentVersion(version);
                                    // Current and new are set to the same string, so any later
                                    // compareVersion on them gives false.
                                    updateInfo.setNewVersion(version);
                                    updateInfo.setDeviceInfo(deviceInfo);
                                    updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_IDLE);
                                    updateInfo.setNeedUpdate(false);
                                    callback.onSuccess(updateInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Needed so the general code check below does not also run and report -1 for
                    // these codes.
                    return;
                }

                // Unlike updateFirmware, the server code is not passed through; the caller gets
                // -1.
                if (code != 200) {
                    callback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                Object data = ioTResponse.getData();
                if (data == null) {
                    return;
                }
                if (data instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) data;
                    Log.d(TAG, "onResponse: " + jsonObject.toString());
                    // AlFwInfoBean supplies the installed version, the offered version and the
                    // description used as the update text.
                    AlFwInfoBean alFwInfoBean = JSON.parseObject(jsonObject.toString(), AlFwInfoBean.class);
                    final UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.setCurrentVersion(alFwInfoBean.getCurrentVersion());
                    updateInfo.setNewVersion(alFwInfoBean.getVersion());
                    updateInfo.setDeviceInfo(deviceInfo);
                    updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_IDLE);
                    updateInfo.setUpdateContent(alFwInfoBean.getDesc());
                    // For example, current fw_1.2.3_10 and new fw_1.2.3_11 give true, so the
                    // progress request follows; equal strings give false and go straight to a
                    // no-update result.
                    boolean needUpdate = compareVersion(updateInfo.getCurrentVersion(), updateInfo.getNewVersion());
                    if (needUpdate) {
                        updateInfo.setNeedUpdate(true);
                        // The progress request is keyed by the offered new version as well as the
                        // device id.
                        IoTRequest progressRequest = new IoTRequestBuilder()
                                .setPath("/thing/ota/progress/getByUser")
                                .setScheme(Scheme.HTTPS)
                                .setApiVersion("1.0.2")
                                .setAuthType("iotAuth")
                                .addParam("version", updateInfo.getNewVersion())
                                .addParam("iotId", deviceInfo.getDeviceId())
                                .build();

                        //发送请求
                        new IoTAPIClientFactory().getClient().send(progressRequest, new IoTCallback() {
                            @Override
                            public void onFailure(IoTRequest ioTRequest, Exception e) {
                                // 请求失败
                                callback.onFailed(-1, e.toString());
                            }

                            @Override
                            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                                // 请求成功
                                int code = ioTResponse.getCode();
                                String localizeMsg = ioTResponse.getLocalizedMsg();
                                if (code != 200) {
                                    callback.onFailed(-1, " code != 200  code= " + code + " localizeMsg " + localizeMsg);
                                    return;
                                }
                                Object data = ioTResponse.getData();
                                if (data == null) {
                                    return;
                                }
                                if (data instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) data;
                                    Log.d(TAG, "onResponse: " + jsonObject.toString());
                                    AlUpgradeInfoBean alUpgradeInfoBean = JSON.parseObject(jsonObject.toString(), AlUpgradeInfoBean.class);
                                    // A step of zero or more is stored as progress, with the
                                    // downloading state. Steps -1 to -4 each set their own failure
                                    // reason. Any lower value is a failure with no reason set.
                                    int currentStep = alUpgradeInfoBean.getStep();
                                    if (currentStep >= 0) {
                                        updateInfo.setUpgradeProgress(currentStep);
                                        updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADING);
                                    } else if (currentStep == -1) {
                                        updateInfo.setOta_failed_reason("升级操作失败");
                                        updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED);
                                    } else if (currentStep == -2) {
                                        updateInfo.setOta_failed_reason("固件文件下载失败");
                                        updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED);
                                    } else if (currentStep == -3) {
                                        updateInfo.setOta_failed_reason("固件文件校验失败");
                                        updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED);
                                    } else if (currentStep == -4) {
                                        updateInfo.setOta_failed_reason("固件文件烧写失败");
                                        updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED);
                                    } else {
                                        updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED);
                                    }

                                    // This status overrides the state chosen from the step. For
                                    // example, step 40 with status 4 ends as idle with progress
                                    // still 40. Step -2 with status 3 keeps the failed state but
                                    // replaces the step's reason.
                                    int upgradeStatus = alUpgradeInfoBean.getUpgradeStatus();
                                    // Status 0 counts as downloading only when no confirmation is
                                    // needed; status 0 with a required confirmation falls to the
                                    // idle branch.
                                    if (upgradeStatus == 1 || (upgradeStatus == 0 && !alUpgradeInfoBean.isNeedConfirm())) {
                                        updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADING);
                                        updateInfo.setUpgrading(true);
                                    } else if (upgradeStatus == 2) {
                                        updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED);
                                        updateInfo.setOta_failed_reason("升级异常");
                                        updateInfo.setUpgrading(false);
                                    } else if (upgradeStatus == 3) {
                                        updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED);
                                        updateInfo.setOta_failed_reason("升级失败");
                                        updateInfo.setUpgrading(false);
                                    } else if (upgradeStatus == 4) {
                                        updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_IDLE);
                                        updateInfo.setUpgrading(false);
                                    } else {
                                        updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_IDLE);
                                        updateInfo.setUpgrading(false);
                                    }
                                    callback.onSuccess(updateInfo);
                                }
                            }
                        });
                    } else {
                        // The offered version is not newer, so no progress request is made and the
                        // filled info is returned at once.
                        updateInfo.setNeedUpdate(false);
                        callback.onSuccess(updateInfo);
                    }
                }

            }
        });
    }

    @Override
    public void queryFirmwareInfo(final DeviceInfo deviceInfo, final CheckFirmwareListener listener) {
        // Reads the device's current firmwareVersion and reports it as both current and new, with
        // no update needed.
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/thing/info/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", deviceInfo.getDeviceId())
                .build();
        IoTRequest request = ioTRequest;

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // 请求失败
                listener.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // 请求成功
                int code = ioTResponse.getCode();
                String localizeMsg = ioTResponse.getLocalizedMsg();
                if (code != 200) {
                    listener.onFailed(-1, " code != 200  code= " + code + " localizeMsg " + localizeMsg);
                    return;
                }
                Object data = ioTResponse.getData();
                if (data == null) {
                    return;
                }
                if (data instanceof JSONObject) {
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        Log.d(TAG, "onResponse: " + jsonObject.toString());
                        String version = jsonObject.getString("firmwareVersion");
                        // Writes the version into the caller's own DeviceInfo, so the object
                        // passed in changes as well.
                        deviceInfo.setVerSw(version);
                        UpdateInfo updateInfo = new UpdateInfo();
                        updateInfo.setCurrentVersion(version);
                        updateInfo.setNewVersion(version);
                        updateInfo.setDeviceInfo(deviceInfo);
                        updateInfo.setIsUpgradeState(UpdateInfo.UPGRADE_STATE.OTA_STATE_IDLE);
                        updateInfo.setNeedUpdate(false);
                        // The listener is called before the cache is written, so a read through
                        // the one-argument overload inside onInfoSuccess still sees the earlier
                        // entry, or null.
                        listener.onInfoSuccess(updateInfo);
                        mUpdateInfoMap.put(deviceInfo.getDeviceId(), updateInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public UpdateInfo queryFirmwareInfo(DeviceInfo deviceInfo) {
        // Only a lookup in the cache; no request is made, and the result is null until a fetch for
        // this device has succeeded.
        return mUpdateInfoMap.get(deviceInfo.getDeviceId());
    }

    @Override
    public boolean compareVersion(String currentVersion, String newVersion) {
        // Returns true only when both versions parse and the new version is strictly newer,
        // part by part. Empty, equal or malformed input, and any parse error, give false.
        try {
            if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(currentVersion)) {
                return false;
            }

            // Same strings stop here before any parsing.
            if (newVersion.equals(currentVersion)) {
                return false;
            }

            // The expected form is three or more underscore-separated parts, such as fw_1.4.0_12:
            // part 1 holds the dotted version and part 2 the build number. Only the new version's
            // part count is checked; a short current version fails on indexing and is caught
            // below.
            final String[] newVersions = newVersion.split("_");
            final String[] oldVersions = currentVersion.split("_");

            if (newVersions.length < 3) {
                return false;
            }

            final String[] newVerSw = newVersions[1].split("\\.");
            final String[] oldVerSw = oldVersions[1].split("\\.");
            if (newVerSw.length < 3 || oldVerSw.length < 3) {
                return false;
            }
            // The parts are compared in order: major, minor, patch, then the build number. For
            // example, 2.0.0 ranks above 1.4.0.
            int[] version1 = {Integer.parseInt(newVerSw[0]), Integer.parseInt(newVerSw[1]), Integer.parseInt(newVerSw[2]), Integer.parseInt(newVersions[2])};
            int[] version2 = {Integer.parseInt(oldVerSw[0]), Integer.parseInt(oldVerSw[1]), Integer.parseInt(oldVerSw[2]), Integer.parseInt(oldVersions[2])};
            // The first part that differs decides the result. For example, new fw_1.4.0_12 against
            // current fw_1.4.0_9 matches in the first three parts, then 12 > 9 gives true.
            // Swapping the two gives false.
            for (int i = 0; i < version1.length; i++) {
                if (version1[i] != version2[i]) {
                    return version1[i] > version2[i];
                }
            }
            return false;
        } catch (Exception e) {
            Ilog.e(TAG, "compareVersion e=" + e.toString());
        }
        return false;
    }


    @Override
    public PinCodeData getPinCode(String deviceId) {
        // Returns a new, default PinCodeData whatever the id.
        return new PinCodeData();
    }

    @Override
    public void updateDeviceLinkStatus(String ids, final ImiCallback<DeviceLinkStatus> callback) {
        // The ids string goes as the single iotId parameter. Unlike the firmware queries, every
        // outcome calls the callback: -1 for a failed call, a non-200 reply, null data or data
        // that is not a JSONObject, and -2 when the status cannot be parsed.
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/thing/status/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", ids)
                .build();
        IoTRequest request = ioTRequest;

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // 请求失败
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // 请求成功
                int code = ioTResponse.getCode();
                String localizeMsg = ioTResponse.getLocalizedMsg();
                if (code != 200) {
                    callback.onFailed(-1, " code != 200  code= " + code + " localizeMsg " + localizeMsg);
                    return;
                }
                Object data = ioTResponse.getData();
                if (data == null) {
                    callback.onFailed(-1, " data is null ");
                    return;
                }
                if (data instanceof JSONObject) {
                    try {
                        JSONObject jsonObject = (JSONObject) data;
                        Log.d(TAG, "onResponse: " + jsonObject.toString());
                        // fastjson maps the response fields onto DeviceLinkStatus by name. A parse
                        // exception is reported as -2 instead of being thrown.
                        DeviceLinkStatus deviceLinkStatus = JSON.parseObject(jsonObject.toString(), DeviceLinkStatus.class);
                        callback.onSuccess(deviceLinkStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed(-2, e.toString());
                    }
                } else {
                    callback.onFailed(-1, " data is not JSONObject ");
                }
            }
        });
    }

    /**
     * True only for the two been-bound constants; any other code, including 0 and negatives, gives
     * false.
     */
    private boolean isBeenBound(int code) {
        boolean beenBound = false;
        switch (code) {
            case ERROR_CODE_DEVICE_BEEN_BOUND:
                beenBound = true;
                break;
            case ERROR_CODE_DEVICE_BEEN_BOUNDV2:
                beenBound = true;
                break;
        }
        return beenBound;
    }


}
