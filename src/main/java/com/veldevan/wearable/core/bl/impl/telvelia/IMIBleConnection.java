/*
 * Implements the wearable connection interface on top of the BLE manager returned by
 * BLEManager2.getInstance. startConnect installs a discovery listener that saves the device
 * identifier and the service, write and notify UUIDs once all three are found. It then connects by
 * MAC using the BleConfig timeout and reconnect flag. subscribe, unsubscribe and asyncSendRequest
 * use those saved values, so they depend on a discovery having run first. This object also
 * registers itself as the manager's BLE listener, and most of those callbacks just log or do
 * nothing.
 */
package com.veldevan.wearable.core.bl.impl.telvelia;

import android.content.Context;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.blemanager.BLEManager2;
import com.veldevan.independent.blemanager.OnBLEDiscoveredListener;
import com.veldevan.independent.blemanager.OnBLEListener;
import com.veldevan.independent.blemanager.itemunit.BLEDeviceItem;
import com.veldevan.wearable.core.bl.IWDConnection;
import com.veldevan.wearable.core.bl.bean.UserInfo;
import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.wearable.core.bl.impl.common.BleConfig;
import com.veldevan.wearable.core.bl.listener.WDDeviceStateListener;
import com.veldevan.wearable.core.bl.listener.WDMsgListener;
import com.veldevan.wearable.core.bl.listener.WDNotifyCallback;
import com.veldevan.wearable.core.bl.listener.WDWriteListener;
import com.clj.fastble.crypto.IMsgCrypto;
import com.fentaria.loglib.Ilog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IMIBleConnection implements IWDConnection, OnBLEListener {
    /**
     * Fetched once in the constructor from BLEManager2.getInstance using the stored context.
     */
    private final BLEManager2 mBLEManager;
    /**
     * The device identifier saved at discovery; it, not the MAC, keys the notify and write calls.
     */
    private String mIdentifier;
    /**
     * These stay null until a discovery finds all three UUIDs. They are written from the discovery
     * callback and read by subscribe, unsubscribe and asyncSendRequest.
     */
    private String mServiceID, mWriteServiceID, mNotifyServiceID;
    private WDMsgListener mWDMsgListener;

    private static final String TAG = "IMIBleConnection";

    private final Context applicationContext;

    public IMIBleConnection(Context appContext) {
        this.applicationContext = appContext;
        mBLEManager = BLEManager2.getInstance(applicationContext);
    }

    @Override
    public void release() {

    }

    @Override
    public void startConnect(WDConnectDevInfo connectInfo, final WDConnectListener listener) {
        //此方法是开放给外部调用连接设备，
        //调用连接后需要通知listener是否连接成功，
        //连接成功是指已经扫描到设备和完成对设备服务、特征的发现。

        String deviceMac = connectInfo.getDevMac();
        mBLEManager.setOnBLEDiscoveredListener(new OnBLEDiscoveredListener() {

            @Override
            public void onDiscovered(BLEDeviceItem deviceItem, List<String> serviceUUIDs, List<String> characteristicUuids, List<String> descriptorUuids, boolean isNeedSave) {

                // List.indexOf uses equals, so only the exact lowercase strings from BleConst
                // match.
                int indexOfSID = serviceUUIDs.indexOf(BleConst.IMI_BLE_SERVICE_UUID);
                int indexOfWID = characteristicUuids.indexOf(BleConst.IMI_BLE_WRITE_SERVICE_UUID);
                int indexOfNID = characteristicUuids.indexOf(BleConst.IMI_BLE_NOTIFY_SERVICE_UUID);

                boolean hasSID = indexOfSID >= 0;
                boolean hasWID = indexOfWID >= 0;
                boolean hasNID = indexOfNID >= 0;
                Ilog.i(TAG, "onDiscovered " + "indexOfSID " + indexOfSID + " indexOfWID " + indexOfWID + "indexOfNID " + indexOfNID);
                // The fields are updated only when the service, write and notify UUIDs are all
                // present; otherwise earlier values stay in place.
                if (hasSID && hasWID && hasNID) {
                    mIdentifier = deviceItem.identifier;
                    //初始化服务、特征
                    mServiceID = serviceUUIDs.get(indexOfSID);
                    mWriteServiceID = characteristicUuids.get(indexOfWID);
                    mNotifyServiceID = characteristicUuids.get(indexOfNID);
                } else {
                    Ilog.e(TAG, " 未找到对应服务 ");
                }

                // This is called in both branches, so onConnected does not by itself mean the
                // UUIDs were found.
                listener.onConnected();
            }
        });
        // Registers this object for status callbacks, then connects by MAC with the BleConfig
        // values. The success callback is empty, so the caller learns of progress only through the
        // discovery listener above.
        mBLEManager.setOnBLEListener(this).bleConnect(deviceMac, BleConfig.timeoutInSeconds, BleConfig.forceReconnect, new BLEManager2.IConnectCallback() {
            @Override
            public void connectSuccess(String uuid) {

            }
        });


    }

    @Override
    public void disConnect(WDConnectDevInfo connectInfo) {
        // Disconnects by MAC, not by the identifier saved at discovery.
        String deviceMac = connectInfo.getDevMac();
        mBLEManager.disConnect(deviceMac);
    }

    @Override
    @Deprecated
    public void reConnect() {

    }

    @Override
    public boolean isConnect(WDConnectDevInfo connectInfo) {

        return false;
    }

    @Override
    public void setUserInfo(String userId, UserInfo userInfo) {

    }

    @Override
    public void setLocalSleepDataList(String userId, String[] sleepDataLis) {
        //设置本地的睡眠数据

    }

    @Override
    public void setLocalHeartDataList(String userId, String[] heartDataList) {
        //设置本地的心率数据

    }

    @Override
    public void setLocalMotionDataList(String userId, String[] motionDataList) {
        //设置本地的运动数据

    }

    @Override
    public UserInfo getUserInfo(String userId) {
        //获取本地用户信息
        return null;
    }

    @Override
    public String[] getLocalSleepDataList(String userId) {
        //获取本地睡眠信息

        return new String[0];
    }

    @Override
    public String[] getLocalHeartDataList(String userId) {
        //获取本地心率信息

        return new String[0];
    }

    @Override
    public String[] getLocalMotionDataList(String userId) {
        //获取本地运动信息
        return new String[0];
    }

    @Override
    public boolean subscribe(WDReqMessage reqMsg, WDMsgListener listener, WDNotifyCallback cb) {
        // Turns notifications on for the saved notify characteristic and returns false whatever
        // the outcome.
        mBLEManager.setNotify(mIdentifier, mServiceID, mNotifyServiceID, true);
        return false;
    }

    @Override
    public boolean subscribe(WDReqMessage reqMsg, IMsgCrypto crypto, WDMsgListener listener, WDNotifyCallback cb) {
        return false;
    }

    @Override
    public boolean unsubscribe(WDReqMessage reqMsg, WDMsgListener listener) {
        // Clears the message listener before turning notifications off on the same saved
        // characteristic.
        mWDMsgListener = null;
        mBLEManager.setNotify(mIdentifier, mServiceID, mNotifyServiceID, false);
        return false;
    }

    @Override
    public boolean regDeviceStateListener(WDConnectDevInfo connectInfo, WDDeviceStateListener listener) {
        return false;
    }

    @Override
    public boolean unRegDeviceStateListener(WDConnectDevInfo connectInfo, WDDeviceStateListener listener) {
        return false;
    }

    /**
     * Writes reqMsg.payload to the saved write characteristic and returns true once the write is
     * handed to the manager. The write callbacks are empty, and the listener is not called.
     */
    @Override
    public boolean asyncSendRequest(WDReqMessage reqMsg, WDWriteListener listener) {
        //异步发送数据
        mBLEManager.bleWrite(mIdentifier, mServiceID, mWriteServiceID, reqMsg.payload, new ImiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {

            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
        return true;
    }

    @Override
    public boolean asyncSendRequest(WDReqMessage reqMsg, IMsgCrypto crypto, WDWriteListener listener) {
        return false;
    }

    @Override
    public void requestAllData(WDDataCallBack listener) {

    }

    @Override
    public void syncTime(WDDataCallBack listener) {
    }

    @Override
    public void onError(int code, String msg) {
    }

    @Override
    public void bleStatusChanged(int status) {
    }

    @Override
    public void bleConnectStatusChanged(String identifier, int status, int isReconnect) {
    }

    @Override
    public void bleDevicesDiscovered(BLEDeviceItem connectState, Object[] objects, boolean ActiveDiscover) {

        // Only logs the discovered device and the raw objects.
        Ilog.i(TAG, "bleDevicesDiscovered  " + connectState.toString() + " JSON.toJSONString(bleDevices) " + Arrays.toString(objects));
    }

    @Override
    public void bleServicesDiscovered(String identifier, Object[] objects, boolean ActiveDiscover) {
        Ilog.i(TAG, "bleServicesDiscovered  identifier" + identifier + " serviceUUIDs " + Arrays.toString(objects));
        Collections.singletonList(Arrays.toString(objects));

    }

    @Override
    public void bleCharacteristicDiscovered(String identifier, String serviceUUID, Object[] objects, boolean activeDiscover) {
        Ilog.i(TAG, "bleCharacteristicDiscovered  identifier" + identifier + " serviceUUIDs " + Arrays.toString(objects) + " serviceUUID " + serviceUUID);

    }

    @Override
    public void bleDescriptorsDiscovered(String identifier, String serviceUUID, String characteristicUUID, Object[] objects, boolean ActiveDiscover) {
        Collections.singletonList(Arrays.toString(objects));

    }

    @Override
    public void bleCharacteristicValueChanged(String identifier, String str, String serviceUUID, String characteristicUUID, String descriptorUUID) {
        Ilog.i(TAG, "bleCharacteristicValueChanged  identifier" + identifier + " serviceUUIDs " + descriptorUUID);


    }

    @Override
    public void bleDescriptorValueChanged(String identifier, String serviceUUID, String characteristicUUID, String descriptorUUID, String str, String descriptorValue) {
        Ilog.i(TAG, "bleDescriptorValueChanged  identifier" + identifier + " serviceUUIDs " + descriptorValue);

    }


    @Override
    public void sendClockDialData(byte[] data, DialPanCallBack callBack) {
    }
}
