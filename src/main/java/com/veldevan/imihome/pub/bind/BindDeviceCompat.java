/*
 * Sends the user to the next device-binding screen and reports binding results to a parent device.
 * doRouterBindDevice picks a setup screen from the model's link type, starts it on the given
 * activity, and closes the caller for some link types. bindSetupBusiness either succeeds at once
 * for models that are not locks, or runs a region setup step whose result goes back to the
 * caller's listener. sendMsgBindSuccess and sendMsgBindFail reset a shared retry counter and send
 * a "CameraBinding" request to the parent device. For some errors the request is sent again after
 * a delay on the main thread handler.
 */
package com.veldevan.imihome.pub.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.activity.link.BleDeviceListActivity;
import com.veldevan.imihome.activity.link.BleDeviceListActivityV2;
import com.veldevan.imihome.activity.link.CommConfigWifiActivity;
import com.veldevan.imihome.activity.link.EmptyCommonGateWayTipActivity;
import com.veldevan.imihome.activity.link.GateWayChooseActivity;
import com.veldevan.imihome.activity.link.GateWayCommonChooseActivity;
import com.veldevan.imihome.activity.link.WiredNetworkActivity;
import com.veldevan.imihome.activity.link.lowpower.EmptyGateWayTipActivity;
import com.veldevan.imihome.iview.bindsetup.BindSetupBusiness;
import com.veldevan.imihome.iview.bindsetup.LockRegionSetupBusiness;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.scan.AddDeviceScanPlugin;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.link.telvelia.scan.impl.BleDiscoveryDeviceInfo;
import com.veldevan.link.telvelia.scan.impl.BleDiscoveryInfo;
import com.veldevan.sdk.ImiSDKManager;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindDeviceCompat {

    private static final String TAG = "BindDeviceCompat";
    /**
     * These values go in the request's "result" field: sendMsgBindSuccess sends 0 and
     * sendMsgBindFail sends 2.
     */
    private static final int BINDING_RESULT_SUCCESS = 0;
    private static final int BINDING_RESULT_TIMEOUT = 1;
    private static final int BINDING_RESULT_FAILED = 2;
    private static final int BINDING_RESULT_NO_ACCESS = 3;
    /**
     * Counts the retries of the current send. The two public send methods reset it to 0, and so
     * does giving up after a failure. It belongs to the instance, so overlapping sends on one
     * instance share a single count.
     */
    private int mSendToDevCount = 0;

    /**
     * Link types are checked in a fixed order. The child-product branch runs only when the link
     * type matches none of the listed types. A PA model that is not isSubDeviceIPC031, or an
     * unmatched type that is not a child product, starts nothing.
     */
    public static void doRouterBindDevice(Activity activity, ILModels.ModelInfosBean info, DeviceInfo mDeviceInfo) {
        ILLinkType mLinkType = info.getLinkType();
        Ilog.i(TAG, "doNextHandLink:  mLinkType：" + mLinkType
                + "， mDeviceInfo: " + mDeviceInfo.toString());
        final boolean isChildProduct = info.getIsChildProduct();
        if (mLinkType == ILLinkType.PA) {
            if (info.isSubDeviceIPC031()) {
                // The flag is true when the list is empty, so an empty Wi-Fi gateway list leads to
                // the tip screen and a non-empty list leads to gateway selection.
                boolean isListWifiGateway = IndependentHelper.getCommDeviceManager().getOWGateWayWifiList("wifi").isEmpty();
                Intent intent = isListWifiGateway ? EmptyGateWayTipActivity.createIntent(activity, info) :
                        GateWayChooseActivity.createIntent(activity, mDeviceInfo);
                activity.startActivity(intent);
            }
        } else if (mLinkType == ILLinkType.WN_QR) {
            // WN_QR and WN open the same wired-network screen and finish the caller.
            activity.startActivity(WiredNetworkActivity.createIntent(activity, mDeviceInfo));
            activity.finish();
        } else if (mLinkType == ILLinkType.WN) {
            activity.startActivity(WiredNetworkActivity.createIntent(activity, mDeviceInfo));
            activity.finish();
        } else if (mLinkType == ILLinkType.BC || mLinkType == ILLinkType.AP) {
            // Unlike the wired and BLE branches, BC and AP leave the calling activity running.
            activity.startActivity(CommConfigWifiActivity.createIntent(activity, mDeviceInfo, false));
        } else if (mLinkType == ILLinkType.BLE) {
            activity.startActivity(BleDeviceListActivity.createIntent(activity, mDeviceInfo));
            activity.finish();
        } else if (mLinkType == ILLinkType.BLE_1) {
            Intent intent;
            // A device found by a BLE scan passes its scanned device, rssi and address to the next
            // screen. Any other DeviceInfo is passed on its own.
            if (mDeviceInfo instanceof BleDiscoveryDeviceInfo) {
                BleDiscoveryDeviceInfo bleDiscoveryDeviceInfo = (BleDiscoveryDeviceInfo) mDeviceInfo;
                String address = bleDiscoveryDeviceInfo.getAddress();
                intent = BleDeviceListActivityV2.createIntent(activity, mDeviceInfo,
                        new BleDiscoveryInfo(bleDiscoveryDeviceInfo.getDevice(), bleDiscoveryDeviceInfo.rssi, address));
            } else {
                intent = BleDeviceListActivityV2.createIntent(activity, mDeviceInfo);
            }
            activity.startActivity(intent);
            activity.finish();
        } else if (mLinkType == ILLinkType.AP_PAIR_BIND) {
            // This type hands off to the scan plugin with the device name, address and AP SSID and
            // does not call startActivity here.
            AddDeviceScanPlugin.starLink(activity, info, mDeviceInfo.getDeviceName(),
                    mDeviceInfo.getAddress(), mDeviceInfo.getApSsid());
        } else if (isChildProduct) {
            // The flag is true when the list is empty, so an empty gateway list leads to the tip
            // screen.
            boolean isListGateway = IndependentHelper.getCommDeviceManager().getOWGateWayList("wifi").isEmpty();
            Intent intent = isListGateway ? EmptyCommonGateWayTipActivity.createIntent(activity, info) :
                    GateWayCommonChooseActivity.createIntent(activity, info);
            activity.startActivity(intent);
        }
    }

    /**
     * Looks up the model by productKey. The returned list stays empty on both paths, and the
     * outcome reaches the caller only through listener.
     */
    public List<View> bindSetupBusiness(Context context, String devName,
                                        String productKey, final BindSetupBusiness.IBindSetupListener listener) {
        ILModels.ModelInfosBean modelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(productKey);
        List<View> views = new ArrayList<>();
        Ilog.d(TAG, "bindSetupBusiness: getIsLock" + modelInfosBean.getIsLock());
        // For a model that is not a lock (getIsLock is 0), listener.onSuccess runs synchronously
        // before this method returns.
        if (modelInfosBean.getIsLock() == 0) {
            listener.onSuccess();
            return views;
        }

        // Forwards both outcomes to the caller's listener. onFail returns false whatever the
        // caller's onFail returns.
        BindSetupBusiness.IBindSetupListener bindSetupListener = new BindSetupBusiness.IBindSetupListener() {
            @Override
            public boolean onFail(int code, String msg) {
                listener.onFail(code, msg);
                return false;
            }

            @Override
            public void onSuccess() {
                listener.onSuccess();
            }
        };
        new LockRegionSetupBusiness(devName).actionSuccess(bindSetupListener);
        return views;
    }

    /**
     * Builds a request with cmd 1, the sub-device's model as product_key, its device name and the
     * result code, then sends it to parentDevID. A null subDevInfo fails at once and sends
     * nothing.
     */
    private void sendResultToDev(int result, String parentDevID, DeviceInfo subDevInfo, IBindStateCallback callback) {
        if (subDevInfo == null) {
            callback.onBindFail("BindDeviceCompat  sendResultToDev subDevInfo is null.");
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("cmd", 1);
        param.put("product_key", subDevInfo.getModel());
        param.put("device_name", subDevInfo.getDeviceName());
        param.put("result", result);

        Ilog.d(TAG, "sendResultToDev parentDevID " + parentDevID + " param " + param + " mSendToDevCount " + mSendToDevCount);
        ImiSDKManager.getInstance().getHostApi().sendDeviceServerRequest(parentDevID, "CameraBinding",
                param, new ImiCallback<Object>() {
                    @Override
                    public void onFailed(int error, String errorInfo) {
                        Ilog.i(TAG, " sendResultToDev  onFailed errorInfo " + errorInfo + " error " + error);
                        // Error 5094 fails at once and leaves the counter as it is.
                        if (error == 5094) {
                            callback.onBindFail(errorInfo);
                            return;
                        }
                        // A negative error fails at once and resets the counter. A non-negative
                        // error may be retried.
                        if (error < 0) {
                            callback.onBindFail(errorInfo);
                            mSendToDevCount = 0;
                        } else {
                            // Worked case, with every attempt failing on a non-negative error: the
                            // count is 0, 1 and 2 on the first three failures, so each one
                            // schedules another send. The fourth failure sees 3 and gives up. That
                            // makes four requests in total, with 2000 ms between them.
                            if (mSendToDevCount >= 3) {
                                callback.onBindFail(errorInfo);
                                mSendToDevCount = 0;
                            } else {
                                // retry after a delay
                                ThreadPool.MainThreadHandler.getInstance().post(() -> {
                                    // The count goes up only when the delayed retry actually runs,
                                    // not when it is posted.
                                    mSendToDevCount++;
                                    sendResultToDev(result, parentDevID, subDevInfo, callback);
                                }, 2000L);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        Ilog.i(TAG, " sendResultToDev  onSuccess data " + data);
                        // Success does not reset the counter. The public entry points reset it
                        // before the next send.
                        callback.onBindSuccess(data);
                    }
                });
    }

    /**
     * Resets the counter so that this report gets the full set of retries.
     */
    public void sendMsgBindFail(String parentDevID, DeviceInfo subDevInfo, IBindStateCallback callback) {
        mSendToDevCount = 0;
        sendResultToDev(BINDING_RESULT_FAILED, parentDevID, subDevInfo, callback);
    }

    public void sendMsgBindSuccess(String parentDevID, DeviceInfo subDevInfo, IBindStateCallback callback) {
        mSendToDevCount = 0;
        sendResultToDev(BINDING_RESULT_SUCCESS, parentDevID, subDevInfo, callback);
    }

    /**
     * onBindSuccess receives the request's result data. onBindFail receives the error text, or a
     * fixed message when subDevInfo is null.
     */
    public interface IBindStateCallback {
        void onBindSuccess(Object data);

        void onBindFail(String errorInfo);
    }

}
