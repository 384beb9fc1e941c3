/*
 * Declares how new devices are found and bound: scanning, fetching supported models, QR content,
 * bind keys, bind-state checks, and binding by one of several link types. Results arrive through
 * ImiCallback, or through IBindDeviceCallback for the step-by-step bind flow. The nested
 * BindError, LinkType and BindStatus types describe bind failures, the method used and progress.
 * stopScan and stopBindDevice end the matching long-running operations.
 */
package com.veldevan.independent.iot;

import android.text.TextUtils;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.bean.CheckBindBean;
import com.veldevan.independent.bean.QRCodeBean;
import com.veldevan.independent.bean.WifiInfo;
import com.veldevan.independent.bean.config.IMIModels;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * 添加设备管理，搜索，扫码，蓝牙绑定
 *
 */
public interface ICommLinkManger {

    /**
     * 开始扫描
     *
     * @param callback 设备列表
     */
    void startScan(ImiCallback<List<DeviceInfo>>callback);


    /**
     * Listener delivering the whole list of found devices in one call rather than one device at a
     * time.
     */
    interface IDeviceScanListener{
        void onDeviceFound(List<DeviceInfo> deviceList);
    }

    /**
     * 异步接口，获取设备支持列表
     *
     * @param callback
     */
    void supportDeviceList(ImiCallback<IMIModels>callback);


    /**
     * @param linkType            绑定方式
     * @param deviceInfo          绑定信息
     * @param callback 回调
     */
    void bindDevice(LinkType linkType, DeviceInfo deviceInfo, ImiCallback<String>callback);
    /**
     * Step-reporting bind variant: progress goes to onBindState, onBinding and onBindStart, and
     * the outcome to onBindError or onBindSuccess; wifiInfo may be null.
     */
    void bindDevice(LinkType linkType, @Nullable WifiInfo wifiInfo, DeviceInfo deviceInfo, IBindDeviceCallback callback);



    /**
     * 异步接口，根据deviceId，获取二维码
     *
     * @param deviceId
     * @param callback
     */
    void getQrCodeStr(String deviceId, ImiCallback<QRCodeBean>callback);



    /**
     * 停止设备连接
     *
     */
    void stopBindDevice();


    /**
     * 停止扫描
     */
    void stopScan();

    /**
     * 获得绑定key
     *
     * @param callback 回调
     */
    void getBindKey(ImiCallback<String>callback);

    /**
     * 检查设备是否绑定
     *
     * @param deviceId
     * @param callback 回调
     */
    void checkBindState(String deviceId, ImiCallback<CheckBindBean>callback);

    /**
     * Synchronous access to the devices the link manager currently holds.
     */
    List<DeviceInfo> getDevLinkList();

    /**
     * Bind failure carrying a text and a numeric code; the factories below build a new instance on
     * every call, so callers may change its public fields freely.
     */
    public static class BindError {
        /**
         * Plain text constants kept beside the coded factories; they carry no numeric code of
         * their own.
         */
        public static String ERROR_BIND_WIFI_PWD_FAIL = "error bind wifi pwd fail";
        public static String BLE_ERROR_BIND_COMMON_FAIL = "BLE bind error";
        public static String BLE_ERROR_DEVICE_ACK_FAIL = "BLE device ack fail";
        /**
         * Factory codes run 101600 to 101606 in order, with DEVICE_FAIL set apart at 101616.
         */
        public static BindError SYSTEM_ERROR() {
            return new BindError("SYSTEM_ERROR", 101600);//系统错误
        }

        public static BindError NETWORK_ERROR() {
            return new BindError("NETWORK_ERROR", 101601);//网络错误
        }

        public static BindError PARAMS_ERROR() {
            return new BindError("PARAMS_ERROR", 101602);//参数错误
        }

        /**
         * Keeps the parameter-error code 101602 but replaces the default text with the caller's
         * description.
         */
        public static BindError PARAMS_ERROR(String errorInfo) {
            return new BindError(errorInfo, 101602);//参数错误
        }

        public static BindError UNKNOWN_ERROR() {
            return new BindError("UNKNOWN_ERROR", 101603);//未知错误
        }

        public static BindError SDK_ERROR() {
            return new BindError("SDK_ERROR", 101604);//SDK错误
        }

        public static BindError USER_CANCEL() {
            return new BindError("USER_CANCEL", 101605);//用户取消操作
        }

        public static BindError SERVER_FAIL() {
            return new BindError("SERVER_FAIL", 101606);//服务器返回错误
        }

        public static BindError DEVICE_FAIL() {
            return new BindError("DEVICE_FAIL", 101616);//设备错误
        }

        /**
         * Public constructor, so callers can also build errors with codes outside the factory set.
         */
        public BindError(String errorInfo, int code) {
            this.errorInfo = errorInfo;
            this.code = code;
        }

        public String errorInfo;
        public int code;

        @Override
        public String toString() {
            return "BindError{" +
                    "code=" + code +
                    ", errorInfo='" + errorInfo + '\'' +
                    '}';
        }
    }
    /**
     * Binding methods; in each constant the info string equals the constant's own name.
     */
    public enum LinkType{
        EZ("EZ"),
        AP("AP"),
        QR("QR"),
        BC("BC"),
        WN("WN"),
        PA("PA"),
        BLE("BLE"),
        TB("TB"),
        WN_QR("WN_QR"),
        IMI_BLE_PAIR_BIND("IMI_BLE_PAIR_BIND"),
        ;
        /**
         * Text returned by info(); it matches the constant name, so name() gives the same value
         * today.
         */
        private String info;

        LinkType(String info){
            this.info =  info;
        }

        public String info(){
            return info;
        }
    }

    /**
     * Bind progress and outcome callback used by the four-argument bindDevice.
     */
    interface IBindDeviceCallback {
        void onBindState(BindStatus bindStatus);

        void onBinding();

        void onBindStart();

        void onBindError(BindError bindError);

        void onBindSuccess(DeviceInfo deviceInfo);
    }

    /**
     * Bind progress steps, each with an int code and a message. Codes are grouped by flow: 0 to 5
     * for generic bind steps, 100 to 102 for token and wifi prompts, 116 to 119 for QR and phone
     * AP, 201 to 205 for soft AP, and 300 to 307 for BLE. Because enum constants are single shared
     * instances, the setters below change state that every holder of a constant sees, and that
     * change persists for later uses.
     */
    public enum BindStatus {
        QR_PROVISION_READY(116, "qr code content"),
        PAP_PROVISION_FOUND_CONN_DEV(117, "phone ap found to provision device"),
        PAP_PROVISION_SWITCH_AP_SUCCESS(118, "phone ap switch ap success"),
        PAP_PROVISION_RECOVER_WIFI_FAILED(119, "phone ap close ap failed, recover wifi by yourself."),
        DEVICE_SUPPORT_SERVICE(201, "device support service."),
        SAP_NEED_USER_TO_CONNECT_DEVICE_AP(202, "need user to connect device ap"),
        SAP_NEED_USER_TO_RECOVER_WIFI(203, "need user to recover wifi"),
        SAP_SKIP_CONFIG_WIFI(204, "skip config wifi"),
        SAP_NEED_GET_WIFI_STATE(205, "need get wifi state"),
        BLE_BLE_ENABLED(300, "ble enabled"),
        BLE_NEED_BLE_ENABLED(301, "need ble to be enabled"),
        BLE_NEED_LOCATION_SERVICE_ENABLED(302, "need location service to be enabled"),
        BLE_NEED_LOCATION_PERMISSION(303, "need location ACCESS_COARSE_LOCATION permission"),
        BLE_DEVICE_SCAN_SUCCESS(305, "scan target ble device success."),
        BLE_DEVICE_RECEIVE_SWITCHAP_ACK(306, "receive device switchap ack."),
        BLE_DEVICE_LOGIN_OK(307, "device login ok."),



        /**
         * Codes here are listed out of order; no code value repeats across the enum.
         */
        PROVISION_APP_TOKEN(100, "notify app bind token"),
        SAP_NEED_USER_TO_ENABLE_WIFI(101, "need user to open wifi"),
        SAP_NEED_USER_TO_CANCEL(102, "user cancel connect wifi"),

        /**
         * Generic bind steps numbered 0 to 5 in the order a bind normally moves through.
         */
        BIND_STEP_DEVICE_CONNECT(0, "device connecting"),
        BIND_STEP_GET_SECRET(1, "get ssid IPC031"),
        BIND_STEP_TRANSMIT_NET_MESSAGE(2, "transmit ssid"),
        BIND_STEP_CONNECT_NET(3, "device connecting net"),
        BIND_STEP_DEVICE_BINDING(4, "device binding"),
        BIND_STEP_SECURITY_CHANNEL(5, " security channel")
        ;
        /**
         * Set from the constructor, and changed by no method below, so the code stays fixed for
         * each constant.
         */
        private int code = 0;
        /**
         * Starts as the constructor text, but setMessage replaces it for every user of the
         * constant.
         */
        private String message = null;
        /**
         * Raw map created on first addExtraParams or supplied whole by setExtraParams; it stays
         * null until then.
         */
        private Map extraParams = null;

        BindStatus(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Returns the same constant for chaining; the new message stays in place until it is set
         * again.
         */
        public BindStatus setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Replaces any existing map, including with null, which clears all extras.
         */
        public BindStatus setExtraParams(Map extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        /**
         * A null or empty key is ignored silently. For example, addExtraParams("", x) leaves the
         * map untouched and does not create it.
         */
        public BindStatus addExtraParams(String key, Object value) {
            if (TextUtils.isEmpty(key))
                return this;

            if (extraParams == null) {
                extraParams = new HashMap();
            }
            extraParams.put(key, value);
            return this;
        }

        public Map getExtraParams() {
            return extraParams;
        }

        /**
         * Returns null both when no map exists and when the key is absent, so the two cases cannot
         * be told apart.
         */
        public Object getExtraParams(String key) {
            if (extraParams != null)
                return extraParams.get(key);
            return null;
        }

        public int code() {
            return code;
        }

        public String message() {
            return message;
        }

        @Override
        public String toString() {
            // Label reads ProvisionStatus, not BindStatus, and includes the current extras map.
            return "ProvisionStatus[" + "code=" + code + ",message=" + message + ",extraParams=" + extraParams + "]";
        }


    }


}
