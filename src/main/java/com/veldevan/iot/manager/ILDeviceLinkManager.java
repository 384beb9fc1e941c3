/*
 * Routes device binding to a bind action chosen by link type, runs BLE and local-network device
 * scans that merge into one shared device list, and builds the Wi-Fi provisioning QR payload with
 * its hash token. A single instance is reached through getInstance. bindDevice keeps the running
 * action in bindAction so stopBindDevice can stop it, and each start*Discovery method registers
 * its scanners in discoveryList for stopDiscovery. Scanner listeners replace their own source's
 * entries in deviceList and hand the whole list to the caller. QR binding reads qrCodeBean, which
 * getQrCodeStr(WifiInfo, ...) sets, so that call must come first.
 */
package com.veldevan.iot.manager;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.CheckBindBean;
import com.veldevan.independent.bean.QRCodeBean;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.link.telvelia.scan.ALDiscoveryDeviceDiscovery;
import com.veldevan.link.telvelia.scan.BleDeviceDiscovery;
import com.veldevan.link.telvelia.scan.IDeviceDiscovery;
import com.veldevan.link.telvelia.scan.impl.DiscoveryDeviceInfo;
import com.veldevan.link.telvelia.wifimanager.WifiManager;
import com.veldevan.link.protocol.IDevBindAction;
import com.veldevan.link.utils.ArrayUtils;
import com.veldevan.link.utils.SHA256withRSAUtils;
import com.veldevan.iotplan.aliyun.iot.bind.Utils;
import com.fentaria.iot.ApBindMode2;
import com.fentaria.iot.BleWifiBindAction;
import com.fentaria.iot.QRCodeBindAction;
import com.fentaria.iot.LocalBindAction;
import com.fentaria.iot.SubDeviceBinder;
import com.fentaria.iot.LocalDiscoveryBindAction;
import com.fentaria.iot.DirectBindAction;
import com.fentaria.loglib.Ilog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ILDeviceLinkManager implements IDeviceLinkManager {

    /**
     * Holder idiom: INSTANCE is built when the holder class is first initialised, on the first
     * getInstance or InstanceHolder.get call, and JVM class initialisation creates it once. The
     * constructor is still public, so other code can build separate instances that do not share
     * this state.
     */
    public static class InstanceHolder{
        public static final ILDeviceLinkManager INSTANCE = new ILDeviceLinkManager();

        public static ILDeviceLinkManager get(){
            return INSTANCE;
        }
    }

    public final String TAG = ILBindCenter.class.getSimpleName();

    /**
     * Shared generator for the six-digit nonce in getQrCodeStr.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Devices found by the current scan. Each listener removes its own type's entries and appends
     * its new batch. This same object is what callbacks and getDevLinkList hand out.
     */
    public final List<DeviceInfo> deviceList = new ArrayList<>();
    /**
     * Scanners started by the latest start*Discovery call, kept so stopDiscovery can stop them.
     */
    public final List<IDeviceDiscovery> discoveryList = new ArrayList<>();

    public final WifiManager wifiManager;
    /**
     * Action started by the latest matched bindDevice call; stopBindDevice stops it and resets the
     * field to null.
     */
    public IDevBindAction bindAction;
    /**
     * Set by getQrCodeStr(WifiInfo, ...) and passed to QRCodeBindAction when binding with
     * ILLinkType.QR.
     */
    public QRCodeBean qrCodeBean;

    public ILDeviceLinkManager(){
        // Built from the application context; the all-device and wired scans use it to start a
        // Wi-Fi scan.
        wifiManager = (WifiManager) WifiManager.create(BaseApp.getContext());
    }

    public static ILDeviceLinkManager getInstance(){
        return InstanceHolder.get();
    }

    @Override
    public void bindDevice(ILLinkType linkType, WifiInfo wifiInfo, DeviceInfo deviceInfo, IBindDeviceCallback callback) {
        // onBindStart fires before the Wi-Fi check, so a caller rejected for missing Wi-Fi sees
        // onBindStart and then the SAP_NEED_USER_TO_ENABLE_WIFI state.
        if (callback != null) {
            callback.onBindStart();
        }
        // deviceInfo is dereferenced here, so it must not be null. When the device has an AP SSID,
        // the MAC that Utils.getPKMACForSSID parses from it overwrites the address; a null parse
        // result leaves the address unchanged.
        if(!TextUtils.isEmpty(deviceInfo.getApSsid())){
            Utils.DevSsidInfo info = Utils.getPKMACForSSID(deviceInfo.getApSsid());
            if(info != null){
                deviceInfo.setAddress(info.mac);
            }
        }
        Ilog.i(TAG,"bindDevice: "+bindAction + ", linkType:"+ linkType + ", deviceInfo "+deviceInfo);
        // Only AP, WN, PA and BC require the phone to be on Wi-Fi; AP_MANUAL, AP_PAIR_BIND, WN_QR,
        // BLE_1, BLE_2, QR and LOCAL_TCP skip this check.
        if(linkType == ILLinkType.AP || linkType == ILLinkType.WN ||linkType == ILLinkType.PA || linkType == ILLinkType.BC){
            if(!ILNetworkUtils.isWifi(BaseApp.getContext())){
                if(callback != null){
                    callback.onBindState(ILBindState.SAP_NEED_USER_TO_ENABLE_WIFI);
                }
                return;
            }
        }
        // Each branch replaces bindAction with a new action, attaches the callback and starts it
        // with deviceInfo. A link type that matches no branch does nothing after onBindStart and
        // leaves bindAction as it was. The three AP types share ApBindMode2 in soft-AP mode, and
        // the third argument is true only for AP_MANUAL.
        if(linkType == ILLinkType.AP ||  linkType == ILLinkType.AP_MANUAL || linkType == ILLinkType.AP_PAIR_BIND){
            bindAction = new ApBindMode2(LinkType.ALI_SOFT_AP.getName(), wifiInfo, linkType == ILLinkType.AP_MANUAL);
            bindAction.setBindDeviceCallback(callback);
            bindAction.action(deviceInfo);
        }else if(linkType == ILLinkType.WN){
            bindAction = new LocalDiscoveryBindAction();
            bindAction.setBindDeviceCallback(callback);
            bindAction.action(deviceInfo);
        }else if(linkType == ILLinkType.BC) {
            // BC also uses ApBindMode2, but with the broadcast link type and no manual flag.
            bindAction = new ApBindMode2(LinkType.ALI_BROADCAST.getName(), wifiInfo);
            bindAction.setBindDeviceCallback(callback);
            bindAction.action(deviceInfo);
        } else if(linkType == ILLinkType.PA) {
            bindAction = new SubDeviceBinder();
            bindAction.setBindDeviceCallback(callback);
            bindAction.action(deviceInfo);
        } else if(linkType==ILLinkType.WN_QR){
            bindAction = new DirectBindAction();
            bindAction.setBindDeviceCallback(callback);
            bindAction.action(deviceInfo);
        }else if (linkType==ILLinkType.BLE_1 ||
                linkType==ILLinkType.BLE_2){
            bindAction = new BleWifiBindAction(wifiInfo);
            bindAction.setBindDeviceCallback(callback);
            bindAction.action(deviceInfo);
        } else if (linkType == ILLinkType.QR) {
            // Uses qrCodeBean from the last getQrCodeStr(WifiInfo, ...) call. Without that call,
            // it gets whatever the field currently holds, which is null by default.
            bindAction = new QRCodeBindAction(qrCodeBean);
            bindAction.setBindDeviceCallback(callback);
            bindAction.action(deviceInfo);
        }else if (linkType == ILLinkType.LOCAL_TCP) {
            bindAction = new LocalBindAction();
            bindAction.setBindDeviceCallback(callback);
            bindAction.action(deviceInfo);
        }
    }

    @Override
    public void getBindKey(ILCallback<String> callback) {

    }

    @Override
    public void bindDevice(ILLinkType linkType, DeviceInfo deviceInfo, ILCallback<String> callback) {

    }

    @Override
    public List<DeviceInfo> getDevLinkList() {
        // Returns the shared list itself, not a copy, and later scan results clear and refill it
        // in place.
        synchronized (deviceList) {
            return deviceList;
        }
    }

    @Override
    public void getQrCodeStr(String productId, ILCallback<QRCodeBean> callback) {

    }

    @Override
    public void getQrCodeStr(WifiInfo wifiInfo, ILCallback<QRCodeBean> callback) {
        // An empty stored region id gives region 0; a non-numeric one makes Integer.parseInt throw
        // NumberFormatException.
        String storedShortRegionId = RegionManager.getStoredShortRegionId();
        int teaRegion = 0;
        if(!TextUtils.isEmpty(storedShortRegionId)){
            teaRegion = Integer.parseInt(storedShortRegionId);
        }
        // nextInt(900000) returns 0 to 899999, so the nonce runs from 100000 to 999999 and always
        // has six decimal digits.
        int random = 100000 + SECURE_RANDOM.nextInt(900000);
        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; an empty or null
        // bssid becomes "".
        String bssid = TextUtils.isEmpty(wifiInfo.bssid) ? "" : wifiInfo.bssid.replace(":","");
        String ssid = wifiInfo.ssid;
        String password = wifiInfo.passWord;
        // The token hashes bssid, nonce and password and is upper-cased. The same nonce string
        // goes into the payload's "t" field, so the token and the payload share it.
        String token = token(bssid, String.valueOf(random), password).toUpperCase();
        String tokenContent = toPhoneQrGenerateV1_0(ssid, password, bssid, teaRegion, String.valueOf(random));

        // Stores the bean for a later QR bind before reporting it; callback is dereferenced, so it
        // must not be null.
        qrCodeBean = new QRCodeBean(tokenContent, token);
        callback.onSuccess(qrCodeBean);
    }

    @Override
    public void startDiscoveryDevice(ILDiscoveryType discoveryType, int timeout, ILCallback<List<DeviceInfo>> callback) {
        Ilog.i(TAG, "startDiscoveryDevice. ");
        // Each discovery type maps to one start method; any other type starts nothing, and the
        // callback is never invoked.
        switch (discoveryType){
            case ALL_DEVICE:
                startAllDiscovery(timeout, callback);
                break;
            case WIRED_DEVICE:
                startWiredDiscovery(timeout, callback);
                break;
            case BLE_DEVICE:
                startBleDiscovery(timeout, callback);
                break;
            case LOCAL_CONNECT:
                startLocalDiscovery(timeout, callback);
                break;
            default:
                break;
        }
    }

    @Override
    public void checkBindState(String productId, ILCallback<CheckBindBean> callback){

    }

    @Override
    public void stopBindDevice() {
        Ilog.i(TAG, " stopBindDevice()# "+bindAction);
        // When an action exists, it is stopped and cleared, so a second call falls through to the
        // else branch. That branch stops the SDK's local discovery and add-device flow directly.
        if(bindAction != null){
            bindAction.stop();
            bindAction = null;
        }else {
            LocalDeviceMgr.getInstance().stopDiscovery();
            AddDeviceBiz.getInstance().stopAddDevice();
        }
    }

    @Override
    public void stopDiscovery() {
        Ilog.i(TAG, "stopScan()#");
        // Stops each scanner from the last start call and then forgets them all; deviceList keeps
        // its entries.
        for (IDeviceDiscovery discovery : discoveryList) {
            discovery.stop();
        }
        discoveryList.clear();
    }

    public final void startLocalDiscovery(int timeout, ILCallback<List<DeviceInfo>> callback) {


    }

    public final void startAllDiscovery(int timeout, ILCallback<List<DeviceInfo>> callback) {
        // Both lists are emptied first, so results of an earlier scan are dropped and the new
        // scanners replace the old ones in discoveryList.
        deviceList.clear();
        discoveryList.clear();
        // BLE and local-network scanners run side by side, and each feeds deviceList through its
        // own listener.
        IDeviceDiscovery discovery = new BleDeviceDiscovery();
        discovery.startDiscovery(timeout, new IDeviceDiscovery.IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> list) {
                Ilog.d(TAG, "startDiscovery ble onDeviceFound size:" + list.size());
                // Removing this type's old entries before appending means each source's newest
                // batch replaces its previous one while the other source's entries stay. For
                // example, BLE 2 and AL 3 give 5 entries, and a later BLE batch of 1 leaves 4.
                removeDiscoveredDevices(type);
                deliverDiscoveredDevices(callback, list);
            }

            @Override
            public void onFailed(ILException e) {
                // Scanner failures are forwarded to the caller without touching deviceList.
                if(callback != null){
                    callback.onFailed(e);
                }
            }
        });
        discoveryList.add(discovery);

        discovery = new ALDiscoveryDeviceDiscovery("imi_");
        discovery.startDiscovery(timeout, new IDeviceDiscovery.IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> list) {
                Ilog.d(TAG, "startDiscovery al onDeviceFound size:" + list.size());
                removeDiscoveredDevices(type);
                deliverDiscoveredDevices(callback, list);
            }

            @Override
            public void onFailed(ILException e) {
                if(callback != null){
                    callback.onFailed(e);
                }
            }
        });
        discoveryList.add(discovery);
        // Starts a Wi-Fi scan alongside the device scanners; the BLE-only scan does not do this.
        wifiManager.scanWifi();
    }

    public final void startBleDiscovery(int timeout, ILCallback<List<DeviceInfo>> callback) {
        deviceList.clear();
        discoveryList.clear();
        // Same flow as startAllDiscovery, but with only the BLE scanner and no Wi-Fi scan.
        IDeviceDiscovery discovery = new BleDeviceDiscovery();
        discovery.startDiscovery(timeout, new IDeviceDiscovery.IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> list) {
                Ilog.d(TAG, "startDiscovery ble onDeviceFound size:" + list.size());
                removeDiscoveredDevices(type);
                deliverDiscoveredDevices(callback, list);
            }

            @Override
            public void onFailed(ILException e) {
                if(callback != null){
                    callback.onFailed(e);
                }
            }
        });
        discoveryList.add(discovery);
    }

    public final void startWiredDiscovery(int timeout, ILCallback<List<DeviceInfo>> callback) {
        deviceList.clear();
        discoveryList.clear();
        // Uses only the local-network scanner, plus a Wi-Fi scan, with the same
        // replace-then-append handling of results.
        IDeviceDiscovery discovery = new ALDiscoveryDeviceDiscovery("imi_");
        discovery.startDiscovery(timeout, new IDeviceDiscovery.IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> list) {
                Ilog.d(TAG, "startDiscovery al onDeviceFound size:" + list.size());
                removeDiscoveredDevices(type);
                deliverDiscoveredDevices(callback, list);
            }

            @Override
            public void onFailed(ILException e) {
                if(callback != null){
                    callback.onFailed(e);
                }
            }
        });
        discoveryList.add(discovery);
        wifiManager.scanWifi();
    }

    public final void deliverDiscoveredDevices(ILCallback<List<DeviceInfo>> callback, List<DiscoveryDeviceInfo> list) {
        // With a null callback nothing is added, so deviceList misses this batch. Otherwise the
        // batch is appended, and the whole shared list, not just the new entries, is passed to
        // onSuccess.
        if (callback != null) {
            deviceList.addAll(list);
            callback.onSuccess(deviceList);
        }
    }

    public final void removeDiscoveredDevices(ILDiscoveryType discoveryType) {
        synchronized (deviceList){
            // Iterator.remove drops entries during traversal without a
            // ConcurrentModificationException. Entries that are not DiscoveryDeviceInfo, or whose
            // discovery type differs, are kept.
            Iterator<DeviceInfo> iterator = deviceList.iterator();
            while(iterator.hasNext()){
                DeviceInfo next = iterator.next();
                if(next instanceof DiscoveryDeviceInfo){
                    if(((DiscoveryDeviceInfo)next).getDiscoveryType() == discoveryType){
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 生成 token
     * @param bssid    去掉冒号的 BSSID
     * @param random   随机数
     * @param password  Wi-Fi 密码
     * @return SHA-256 摘要前 16 字节的十六进制串
     */
    public String token(String bssid, String random, String password) {
        Ilog.d(TAG, "token: bssidStr "+bssid+"randomStr  " +random);
        String token = "";
        // Both strings go through hexToByteArray; the nonce from getQrCodeStr is a six-digit
        // decimal string passed in unchanged.
        byte[] bssidBytes = SHA256withRSAUtils.hexToByteArray(bssid);
        byte[] randomBytes = SHA256withRSAUtils.hexToByteArray(random);
        try {
            // The hash input is the bssid bytes, then the nonce bytes, then the UTF-8 password, in
            // that order; any change to this order changes every token. password must not be null.
            byte[] byteArray = ArrayUtils.concatAppendByte(
                    ArrayUtils.concatAppendByte(bssidBytes, randomBytes), password.getBytes(StandardCharsets.UTF_8));
            System.out.println("origin length:" + byteArray.length);
            MessageDigest sh  = MessageDigest.getInstance("SHA-256");
            sh.update(byteArray);
            // SHA-256 yields 32 bytes and only the first 16 are hex-encoded, which gives a
            // 32-character token when byte2Hex writes two characters per byte.
            byte[] encode = sh.digest();
            System.out.println("encode length:" + encode.length);
            token = ILStringUtils.byte2Hex(Arrays.copyOfRange(encode, 0, 16));
            System.out.println("token length:" + token.length());
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Ilog.d(TAG, "token: token length:" + token.length());
        return token ;
    }

    /**
     * 生成二维码内容
     * @param ssid  Wi-Fi 名称
     * @param password Wi-Fi 密码
     * @param bssid 去掉冒号的 BSSID
     * @param tea  区域缩写
     * @param token 随机数
     * @return 二维码内容 JSON
     */
    public static String toPhoneQrGenerateV1_0(String ssid, String password, String bssid, int tea, String token) {
        // The keys are "v" for the fixed version "1.0", "s" for ssid, "p" for password, "b" for
        // bssid, "t" for the nonce and "r" for the numeric region. Android's JSONObject.put drops
        // a key whose value is null, so a null ssid or password is left out rather than written as
        // null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("v", "1.0");
            jsonObject.put("s", ssid);
            jsonObject.put("p", password);
            jsonObject.put("b", bssid);
            jsonObject.put("t", token);
            jsonObject.put("r", tea);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
