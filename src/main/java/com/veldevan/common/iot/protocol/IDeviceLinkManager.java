/*
 * Entry points for discovery and binding, each of which starts work and reports through a
 * callback. The WifiInfo form of bindDevice drives IBindDeviceCallback through start, progress,
 * state, a possible access-point pick and a final success or error, while the shorter form reports
 * one String result. stopBindDevice and stopDiscovery end what bindDevice and startDiscoveryDevice
 * began.
 */
package com.veldevan.common.iot.protocol;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.model.CheckBindBean;
import com.veldevan.independent.bean.QRCodeBean;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;

import java.util.List;

/**
 * Finding devices and binding them to the account (network configuration, QR code, direct bind).
 */
public interface IDeviceLinkManager {

    void bindDevice(ILLinkType linkType, WifiInfo wifiInfo, DeviceInfo deviceInfo, IBindDeviceCallback callback);

    void bindDevice(ILLinkType linkType, DeviceInfo deviceInfo, ILCallback<String> callback);

    void getBindKey(ILCallback<String> callback);

    List<DeviceInfo> getDevLinkList();

    void getQrCodeStr(String productId, ILCallback<QRCodeBean> callback);

    void getQrCodeStr(WifiInfo wifiInfo, ILCallback<QRCodeBean> callback);

    /**
     * Implementations set the unit of timeout; found devices arrive as a list through the
     * callback.
     */
    void startDiscoveryDevice(ILDiscoveryType discoveryType, int timeout, ILCallback<List<DeviceInfo>> callback);

    void checkBindState(String productId, ILCallback<CheckBindBean> callback);

    void stopBindDevice();

    void stopDiscovery();

    /**
     * Progress and outcome of one binding.
     */
    interface IBindDeviceCallback {

        void onBindStart();

        void onBinding();

        void onBindState(ILBindState state);

        /**
         * The candidates go out together with an IApDeviceInfoCallback, and the user's pick or
         * cancel comes back through it.
         */
        void onBindApSelect(List<ApDeviceInfo> list, IApDeviceInfoCallback callback);

        void onBindSuccess(DeviceInfo deviceInfo);

        void onBindError(ILBindError bindError);
    }

    /**
     * Devices found by a scan; a null list means the scan timed out.
     */
    interface IDeviceScanListener {

        void onDeviceFound(List<DeviceInfo> deviceInfoList);
    }
}
