/*
 * Implements IWDConnection on top of the BLEManager2 singleton and registers itself as that
 * manager's OnBLEListener. startConnect connects by MAC address; when discovery reports services
 * and characteristics, handleDiscovered stores the device identifier and the UUIDs of one known
 * service and its write and notify characteristics. subscribe, unsubscribe and the plain
 * asyncSendRequest all use those stored fields, so they depend on that discovery having run.
 * Incoming characteristic values reach bleCharacteristicValueChanged, where they are only logged.
 * The crypto variants of subscribe and asyncSendRequest and the data and user-info methods do
 * nothing beyond returning a default.
 */
package com.fentaria.link;

import android.content.Context;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.link.telvelia.blemanager.BLEManager2;
import com.veldevan.independent.blemanager.OnBLEListener;
import com.veldevan.independent.blemanager.itemunit.BLEDeviceItem;
import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.wearable.core.bl.listener.WDDeviceStateListener;
import com.veldevan.wearable.core.bl.listener.WDMsgListener;
import com.veldevan.wearable.core.bl.listener.WDNotifyCallback;
import com.veldevan.wearable.core.bl.listener.WDWriteListener;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.wearable.core.bl.bean.UserInfo;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.clj.fastble.crypto.IMsgCrypto;
import com.clj.fastble.exception.BleException;
import com.fentaria.loglib.Ilog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * SDK 和蓝牙的连接
 */
public class LinkBleConnection implements IWDConnection, OnBLEListener {
    public static final String TAG = "IMIBleConnection";

    public final Context context;
    public final BLEManager2 bleManager;

    public WDMsgListener msgListener;

    /**
     * These four fields stay null until a discovery finds all three UUIDs; once set, they are
     * reused by every later subscribe, unsubscribe and write.
     */
    public String deviceIdentifier;
    public String serviceUuid;
    public String writeUuid;
    public String notifyUuid;


    /**
     * Only fetches the manager; listeners are attached in startConnect, not here.
     */
    public LinkBleConnection(Context context) {
        this.context = context;
        bleManager = BLEManager2.getInstance(context);


    }

    @Override
    public boolean regDeviceStateListener(ILBlePeripheral iLBlePeripheral, WDDeviceStateListener wdDeviceStateListener) {
        return false;
    }

    @Override
    public boolean unRegDeviceStateListener(ILBlePeripheral iLBlePeripheral, WDDeviceStateListener wdDeviceStateListener) {
        return false;
    }

    /**
     * The discovery listener closes over this call's wdConnectListener, so onConnected for this
     * connect is reported to it. The MAC taken here is the same key disConnect uses later.
     */
    @Override
    public void startConnect(final ILBlePeripheral iLBlePeripheral, final IWDConnection.WDConnectListener wdConnectListener) {
        String devMac = iLBlePeripheral.getDevMac();

        bleManager.setOnBLEDiscoveredListener(
                (identifier, serviceUUIDs, characteristicUUIDs, descriptorUUIDs, complete) ->
                        handleDiscovered(wdConnectListener, identifier, serviceUUIDs, characteristicUUIDs, descriptorUUIDs, complete)
        );
        // The connect call passes 8 and true to BLEManager2 unchanged. A failed connect reaches the
        // caller's onFailed; a success is reported through handleDiscovered.
        bleManager.setOnBLEListener(this).bleConnect(devMac, 8, true, (isConnected) -> {
            if (!isConnected) wdConnectListener.onFailed();
        });

    }

    /**
     * 监听获得的服务，记录关键的服务和特征，然后告诉外界已经连上了。
     */
    private void handleDiscovered(WDConnectListener wdConnectListener, BLEDeviceItem identifier, List<String> serviceUUIDs, List<String> characteristicUUIDs, List<String> descriptorUUIDs, boolean complete) {
        // The fixed strings are matched exactly through List.indexOf, so the lists must hold UUIDs
        // in this same lowercase hyphenated form; for example, an uppercase entry would count as
        // missing and give -1.
        int serviceIndex = serviceUUIDs.indexOf("4a6e4000-5e16-459a-9e5b-86f23a314181");
        int writeIndex = characteristicUUIDs.indexOf("4a6e4008-5e16-459a-9e5b-86f23a314181");
        int notifyIndex = characteristicUUIDs.indexOf("4a6e4007-5e16-459a-9e5b-86f23a314181");
        // Each flag is true when indexOf returned 0 or more; -1 means that UUID was not in the
        // list.
        boolean hasService = serviceIndex >= 0 ? true : false;//主服务
        boolean hasWrite = writeIndex >= 0 ? true : false;//主写特征
        boolean hasNotify = notifyIndex < 0 ? false : true;//主通知特征
        Ilog.i(TAG, "onDiscovered indexOfSID " + serviceIndex + " indexOfWID " + writeIndex + "indexOfNID " + notifyIndex);

        // All four fields are written together, and only when all three indexes are non-negative;
        // otherwise the error is logged and the fields keep their earlier values, which are null
        // on a first connect.
        if (hasService && hasWrite && hasNotify) {
            this.deviceIdentifier = identifier.identifier;
            // The stored strings come back out of the discovered lists and equal the constants
            // that were searched for.
            this.serviceUuid = serviceUUIDs.get(serviceIndex);
            this.writeUuid = characteristicUUIDs.get(writeIndex);
            this.notifyUuid = characteristicUUIDs.get(notifyIndex);
        } else {
            Ilog.e(TAG, " 未找到对应服务 ");
        }

        wdConnectListener.onConnected();
    }


    @Override
    @Deprecated
    public void reConnect() {

    }

    /**
     * Disconnects by the peripheral's MAC address, not by the stored deviceIdentifier.
     */
    @Override
    public void disConnect(ILBlePeripheral iLBlePeripheral) {
        String devMac = iLBlePeripheral.getDevMac();
        bleManager.disConnect(devMac);
    }

    /**
     * Always answers false; connection state is not tracked here.
     */
    @Override
    public boolean isConnect(ILBlePeripheral iLBlePeripheral) {

        return false;
    }

    @Override
    public void syncTime(WDDataCallBack wdDataCallBack) {

    }

    @Override
    public void requestAllData(WDDataCallBack wdDataCallBack) {

    }

    @Override
    public void sendClockDialData(byte[] bytes, DialPanCallBack dialPanCallBack) {

    }

    /**
     * Turns notification on for the stored device, service and notify characteristic; the
     * listeners passed in are not stored, and the call returns false. Values then arrive in
     * bleCharacteristicValueChanged.
     */
    @Override
    public boolean subscribe(WDReqMessage wdReqMessage, WDMsgListener wdMsgListener, WDNotifyCallback wdNotifyCallback) {

        bleManager.setNotify(deviceIdentifier,serviceUuid,notifyUuid,true);
        return false;
    }

    /**
     * The crypto variant does nothing and returns false.
     */
    @Override
    public boolean subscribe(WDReqMessage wdReqMessage, IMsgCrypto iMsgCrypto, WDMsgListener wdMsgListener, WDNotifyCallback wdNotifyCallback) {
        return false;
    }

    /**
     * Clears msgListener and turns off the same notification using the stored identifiers; returns
     * false.
     */
    @Override
    public boolean unsubscribe(WDReqMessage wdReqMessage, WDMsgListener wdMsgListener) {
        msgListener = null;
        bleManager.setNotify(deviceIdentifier,serviceUuid,notifyUuid,false);
        return false;
    }

    @Override
    public boolean asyncSendRequest(WDReqMessage wdReqMessage, WDWriteListener wdWriteListener) {
        // The payload goes out as is, with no crypto, in one write. The returned true only means
        // the write was handed to the manager; its result reaches wdWriteListener.
        bleManager.bleWrite(deviceIdentifier, this.serviceUuid, writeUuid, wdReqMessage.payload, new ILCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The manager reports one whole write, so progress is given as 1 of 1 together
                // with the full payload.
                wdWriteListener.onWriteSuccess(1, 1, wdReqMessage.payload);
            }

            @Override
            public void onFailed(ILException e) {
                // The manager's ILException code and message are rewrapped in a BleException, the
                // same failure type the FastBle connection reports.
                wdWriteListener.onWriteFailure(new BleException(e.getCode(), e.getMessage()));
            }
        });
        return true;
    }

    /**
     * The crypto variant does nothing and returns false.
     */
    @Override
    public boolean asyncSendRequest(WDReqMessage wdReqMessage, IMsgCrypto iMsgCrypto, WDWriteListener wdWriteListener) {
        return false;
    }

    /**
     * Local heart, sleep and motion lists and user info are not kept here: getters return an empty
     * array or null, and setters discard their input.
     */
    @Override
    public String[] getLocalHeartDataList(String s) {
        return new String[0];
    }

    @Override
    public String[] getLocalSleepDataList(String s) {
        return new String[0];
    }

    @Override
    public String[] getLocalMotionDataList(String s) {
        return new String[0];
    }

    @Override
    public void setLocalHeartDataList(String s, String[] strings) {

    }

    @Override
    public void setLocalSleepDataList(String s, String[] strings) {

    }

    @Override
    public void setLocalMotionDataList(String s, String[] strings) {

    }

    @Override
    public void setUserInfo(String s, UserInfo userInfo) {

    }

    @Override
    public UserInfo getUserInfo(String s) {
        return null;
    }

    /**
     * Does nothing, including no disconnect; disConnect is the only call here that closes the
     * link.
     */
    @Override
    public void release() {

    }

    /**
     * Discovered UUIDs are only logged here; the fields this class uses come from handleDiscovered
     * instead.
     */
    @Override
    public void bleServicesDiscovered(String identifier, Object[] serviceUUIDs, boolean complete) {
        Ilog.i(TAG, "bleServicesDiscovered  identifier" + identifier + " serviceUUIDs " + Arrays.toString(serviceUUIDs));

        List<String> discoveredService = Collections.singletonList(Arrays.toString(serviceUUIDs));
    }

    @Override
    public void bleCharacteristicDiscovered(String identifier, String serviceUUID, Object[] characteristicUUIDs, boolean complete) {
        Ilog.i(TAG, "bleCharacteristicDiscovered  identifier" + identifier + " serviceUUIDs " + Arrays.toString(characteristicUUIDs) + " serviceUUID " + serviceUUID);
    }

    @Override
    public void bleDescriptorsDiscovered(String identifier, String serviceUUID, String characteristicUUID, Object[] descriptorUUIDs, boolean complete) {
        List<String> discoveredService = Collections.singletonList(Arrays.toString(descriptorUUIDs));
    }

    @Override
    public void bleStatusChanged(int status) {

    }

    @Override
    public void bleDevicesDiscovered(BLEDeviceItem item, Object[] serviceUUIDs, boolean complete) {
        Ilog.i(TAG, "bleDevicesDiscovered  " + item.toString() + " JSON.toJSONString(bleDevices) " + Arrays.toString(serviceUUIDs));

    }

    /**
     * Notification values arrive here as strings and are only logged; they are not passed to any
     * WDMsgListener.
     */
    @Override
    public void bleCharacteristicValueChanged(String identifier, String serviceUUID, String characteristicUUID, String error, String value) {
        Ilog.i(TAG, "bleCharacteristicValueChanged  identifier" + identifier + " serviceUUIDs " + value);

    }

    @Override
    public void bleDescriptorValueChanged(String identifier, String serviceUUID, String characteristicUUID, String descriptorUUID, String error, String value) {
        Ilog.i(TAG, "bleDescriptorValueChanged  identifier" + identifier + " serviceUUIDs " + value);
    }

    /**
     * Status changes and errors from the manager are ignored; a failed connect reaches the caller
     * only through the bleConnect callback.
     */
    @Override
    public void bleConnectStatusChanged(String identifier, int status, int errorCode) {

    }

    @Override
    public void onError(int i, String s) {

    }
}
