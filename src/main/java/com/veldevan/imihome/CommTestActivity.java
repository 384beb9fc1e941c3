/*
 * A test screen that logs in to a Bluetooth peripheral and then configures that peripheral's
 * Wi-Fi, showing a toast at each stage. handleIntent stores the "key_device_did" value and
 * initData sets up the ILWDManager singleton. Tapping the bind_camera_test view runs
 * configBleDevWifi. That method chains three asynchronous steps, each started only from the
 * previous step's success callback: loginDevice, then deviceNeedWifi, then configWifiBleHelper
 * with fixed SSID and password strings. A failure at any step shows its code or exception and ends
 * the chain.
 */
package com.veldevan.imihome;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.auth.crypto.ILBleCrypto;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.NotifyTokenDevACK;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.WifiStateAck;
import com.veldevan.link.telvelia.business.IBleWifiConfigHelper;
import com.veldevan.link.telvelia.business.ILBleWifiConfigHelper;
import com.veldevan.link.telvelia.callback.IAuthStateListener;
import com.veldevan.link.telvelia.exception.ILBleAuthException;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.fentaria.loglib.Ilog;

/**
 * 蓝牙模块测试
 */
public class CommTestActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    /**
     * Value read from the "key_device_did" extra in handleIntent and later passed to getDev so the
     * peripheral carries the matching device record.
     */
    private String did;

    /**
     * The extra key written here must match the key handleIntent reads, or did stays null.
     */
    public static Intent createIntent(Context context, String deviceDid) {
        Intent intent = new Intent(context, CommTestActivity.class);
        intent.putExtra("key_device_did", deviceDid);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        did = intent.getStringExtra("key_device_did");
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initData() {
        // configBleDevWifi gets its auth provider from this same singleton after it is set up with
        // the activity.
        ILWDManager.getInstance().init(activity());
    }

    @Override
    public void setListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_commn_test;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        // Each tap builds a new ILBlePeripheral and runs the whole login and Wi-Fi sequence again
        // from the start.
        findView(R.id.bind_camera_test).setOnClickListener(v -> {
            configBleDevWifi(new ILBlePeripheral());

        });
    }

    @Override
    public void onClick(View v) {

    }

    private void configBleDevWifi(ILBlePeripheral mBlePeripheral) {
        // The looked-up device is attached as extra data. onSuccess checks that it is a DeviceInfo
        // and stops otherwise, so any other result ends the flow right after login.
        mBlePeripheral.setExtData(IndependentHelper.getCommDeviceManager().getDev(did));
        ILWDManager.getInstance().getAuthProvider().loginDevice(activity(), mBlePeripheral, new IAuthStateListener() {

            @Override
            public void onState(int state) {

            }

            @Override
            public void onSuccess(ILBlePeripheral dev, ILBleCrypto devKey) {
                // instanceof is also false for null, so a missing device record takes this branch.
                if (!(dev.getExtData() instanceof DeviceInfo)) {
                    Ilog.e(TAG, "Auth device callback error ,not found DeviceInfo");
                    return;
                }
                ToastUtil.showLongToast(activity(), "登录成功:");

                // A new helper is made on each successful login and set up with the crypto object
                // returned by that login.
                IBleWifiConfigHelper mLiBleWifiConfigHelper = new ILBleWifiConfigHelper();
                mLiBleWifiConfigHelper.init(activity(), devKey);
                //先向首先获取设备WiFi信息
                mLiBleWifiConfigHelper.deviceNeedWifi(message -> {
                    // A nonzero code means the device did not report its Wi-Fi state, so the
                    // configuration step is not attempted.
                    if (message.code != 0) {
                        ToastUtil.showLongToast(activity(), "获取信息失败:" + message.code);
                        return;
                    }
                    // When the code is 0, cbContext is expected to hold a WifiStateAck; any other
                    // type would fail this cast.
                    WifiStateAck mWifiStateAck = (WifiStateAck) message.cbContext;

                    Log.d(TAG, "onSuccess: mWifiStateAck " + mWifiStateAck.toString());
                    ToastUtil.showLongToast(activity(), "获取信息成功:" + message.toString());
                    //测试
                    WifiInfo info = new WifiInfo();
                    info.passWord = "YOUR_WIFI_PASSWORD";
                    info.ssid = "YOUR_WIFI_SSID";
                    // This call is nested in the deviceNeedWifi callback, so credentials are sent
                    // only after the state query has succeeded.
                    mLiBleWifiConfigHelper.configWifiBleHelper(dev, info, new IBleWifiConfigHelper.IBleWifiConfigListener() {
                        @Override
                        public void onSuccess(WDReqMessage reqMessage) {
                            Log.d(TAG, "onSuccess: exception " + dev.toString());
                            // Code 0 is success, and only then is cbContext read as a
                            // NotifyTokenDevACK so its token can be shown.
                            if (reqMessage.code != 0) {
                                ToastUtil.showLongToast(activity(), "配置wifi fail :" + reqMessage.code);
                            } else {
                                ToastUtil.showLongToast(activity(), "配置wifi success  :" + reqMessage.code);
                                NotifyTokenDevACK notifyTokenDevACK = (NotifyTokenDevACK) reqMessage.cbContext;
                                ToastUtil.showLongToast(activity(), notifyTokenDevACK.token);

                            }
                        }

                        @Override
                        public void onFailure(ILBleAuthException exception) {
                            Log.d(TAG, "onFailure: exception " + exception.toString());
                            ToastUtil.showLongToast(activity(), "配置wifi 失敗:" + exception.toString());
                        }
                    });
                });
                // This log follows the deviceNeedWifi call itself, not its callback.
                Log.d(TAG, "loginDevice onSuccess: " + devKey);
            }

            @Override
            public void onFailure(ILBleAuthException exception) {
                // The check compares references with the shared constant, so only that exact
                // instance gets the disconnect message. Any other exception shows its toString.
                if (exception == BleErrorConst.EXC_DISCONNECT) {
                    ToastUtil.showLongToast(activity(), " 蓝牙断开连接.....");
                } else {
                    ToastUtil.showLongToast(activity(), "" + exception.toString());
                }
            }
        });

    }
}
