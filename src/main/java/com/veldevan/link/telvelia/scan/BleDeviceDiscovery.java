/*
 * Discovers BLE devices whose advertised service data carries a product number from a
 * server-supplied configuration, and reports them as lists of DiscoveryDeviceInfo. startDiscovery
 * resets state and calls handStartDiscovery, which initialises ILWDManager and fetches and caches
 * the key-to-number map through getPidConfig when it is absent; doHandleBleScan then starts a
 * filtered scan. onScanData matches each advertisement and reports when a new device appears.
 * onFinish rebuilds the list from the scan result, reports it, and posts a handler message that
 * starts the next cycle two seconds later. stop sets isStop, which the handler and the config
 * callback check, and cancels the pending cycle and the scan.
 */
package com.veldevan.link.telvelia.scan;

import android.bluetooth.le.ScanFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.wearable.core.bl.impl.telvelia.BleConst;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.scan.impl.BleDiscoveryDeviceInfo;
import com.veldevan.link.telvelia.scan.impl.DiscoveryDeviceInfo;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BleDeviceDiscovery implements IDeviceDiscovery {

    private static final String TAG = "BleDeviceDiscovery";
    /**
     * Fetched again from ILWDManager.getInstance() at the start of every cycle and null until the
     * first one, which is why stop only touches the handler and scanner once it is set.
     */
    private ILWDManager mWDManager;
    private IDeviceDiscoveryListener mIDeviceDiscoveryListener;
    /**
     * Timeout of the current session, kept so that cycles started by the handler reuse the value
     * given to startDiscovery.
     */
    private int oneTimeout;
    /**
     * Set by stop and cleared by startDiscovery; the handler and the config callback check it so a
     * cycle queued or fetched before stop does not start a new scan.
     */
    private boolean isStop;
    /**
     * Bound to the looper of the thread that constructs this object; any message it receives
     * starts a new cycle with the stored timeout and listener, which is how onFinish chains
     * cycles.
     */
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (isStop) {
                return;
            }
            handStartDiscovery(oneTimeout, mIDeviceDiscoveryListener);
        }
    };
    /**
     * Devices collected in the current cycle; cleared on start, on stop and at each onFinish, and
     * compared with the listener's snapshot to decide when to report.
     */
    private final ArrayList<DiscoveryDeviceInfo> mListDevice = new ArrayList<>();
    private ArrayList<DiscoveryDeviceInfo> cloneList = new ArrayList<>();

    /**
     * Maps a model key to a product number written as decimal text; null until getPidConfig
     * succeeds, then kept for later cycles.
     */
    private Map<String, String> pidConfigMap;
    /**
     * Relative API path that getPidConfig sends its POST request to.
     */
    public String BLUETOOTH_CONF_URL = "api/app/product/bluetoothConf";

    /**
     * 发现BLE设备
     */
    @Override
    public void startDiscovery(int timeout, IDeviceDiscoveryListener discoveryListener) {
        Ilog.d(TAG, "BleDeviceDiscovery startDiscovery called. timeout:" + timeout);
        this.oneTimeout = timeout;
        this.mIDeviceDiscoveryListener = discoveryListener;
        isStop = false;
        // Drops devices from an earlier session before the first cycle of this one.
        mListDevice.clear();
        handStartDiscovery(oneTimeout, mIDeviceDiscoveryListener);
    }

    private void handStartDiscovery(int timeout, IDeviceDiscoveryListener discoveryListener) {
        mWDManager = ILWDManager.getInstance();
        // Initialisation runs every cycle; a negative result ends the cycle with code -103, and no
        // further cycle is scheduled because only onFinish posts the next one.
        int ret = mWDManager.init(BaseApp.getContext());
        if (ret < 0 && discoveryListener != null) {
            discoveryListener.onFailed(new ILException(-103, "Ble init failed."));
            return;
        }

        // An empty map also goes through getPidConfig, which returns the cached empty map at once
        // because it only checks for null; the scan then gets no filters and no device can match.
        if (pidConfigMap == null || pidConfigMap.isEmpty()) {
            getPidConfig(new IPidConfigCallback() {
                @Override
                public void onSuccess(Map<String, String> pidConfigMap) {
                    // Guards against stop being called while the request was in flight.
                    if (isStop) {
                        return;
                    }
                    doHandleBleScan(timeout, discoveryListener);
                }

                @Override
                public void onFailed(ILException e) {
                    if (discoveryListener != null) {
                        discoveryListener.onFailed(e);
                    }
                }
            });
        } else {
            doHandleBleScan(timeout, discoveryListener);
        }
    }

    private void doHandleBleScan(int timeout, IDeviceDiscoveryListener discoveryListener) {
        // The first argument supplies the scan filters, one per non-empty map value. Each filter
        // matches service data under BleConst.IMI_SERVICE_UUID whose bytes 2 and 3 equal the two
        // bytes HexUtil.int2bytes2 gives for the parsed number; the mask ignores bytes 0 and 1.
        mWDManager.getBluetoothDevScanner(BaseApp.getContext()).startScan(() -> {
            List<ScanFilter> scanFilterList = new ArrayList<>();
            for (String pK : pidConfigMap.keySet()) {
                String targetPK = pidConfigMap.get(pK);
                if (TextUtils.isEmpty(targetPK)) {
                    continue;
                }
                try {
                    // Values are parsed as decimal; a value such as "ab" throws
                    // NumberFormatException, which is logged, and that value adds no filter.
                    byte[] pks = HexUtil.int2bytes2(Integer.parseInt(targetPK));
                    scanFilterList.add(new ScanFilter.Builder()
                            .setServiceData(BleConst.IMI_SERVICE_UUID, new byte[]{0, 0, pks[0], pks[1]},
                                    new byte[]{0, 0, (byte) 0xFF, (byte) 0xFF})
                            .build());
                } catch (Exception e) {
                    Log.d("pidConfigMap", "Exception :" + e);
                }
            }
            return scanFilterList;
        }, timeout, new IBluetoothDevScanner.IBluetoothDevListener() {
            // Snapshot of the last reported list for this scan session
            private ArrayList<DiscoveryDeviceInfo> cloneList;

            @Override
            public void onFinish(List<ILBlePeripheral> list) {
                Ilog.d(TAG, "startScan onFinish size-> " + list.size());
                // The finished scan's list replaces whatever onScanData gathered, so devices no
                // longer seen drop out each cycle.
                mListDevice.clear();

                for (ILBlePeripheral blePeripheral : list) {
                    Map serviceData = blePeripheral.getScanRecord().getServiceData();
                    if (ILCheckUtils.isEmpty(serviceData)) {
                        continue;
                    }
                    boolean targetGet = false;
                    String targetPK = "";
                    for (Object obj : serviceData.keySet()) {
                        ParcelUuid parcelUuid = (ParcelUuid) obj;
                        byte[] bytes = (byte[]) serviceData.get(parcelUuid);
                        // Matching reads indexes 2 and 3, so shorter payloads are skipped to avoid
                        // out-of-range access.
                        if (bytes == null || bytes.length < 4) {
                            continue;
                        }
                        // Every configured entry is tested without a break, so if two keys yield
                        // the same two bytes, the later one in map iteration order becomes the
                        // model.
                        for (String pK : pidConfigMap.keySet()) {
                            String pKd = pidConfigMap.get(pK);
                            if (TextUtils.isEmpty(pKd)) {
                                continue;
                            }
                            try {
                                byte[] pks = HexUtil.int2bytes2(Integer.parseInt(pKd));

                                if (pks[0] != bytes[2]) {
                                    continue;
                                }
                                if (pks[1] != bytes[3]) {
                                    continue;
                                }
                                Log.d("pidConfigMap", "targetPK :" + pK);
                                targetGet = true;
                                // The map key, not the number, becomes the device model.
                                targetPK = pK;
                            } catch (Exception e) {
                                Log.d("pidConfigMap", "Exception :" + e);
                            }
                        }
                    }
                    if (!targetGet) {
                        continue;
                    }

                    Ilog.d(TAG, "startScan onFinish add-> " + blePeripheral.getDevMac());
                    DiscoveryDeviceInfo deviceInfo = new BleDiscoveryDeviceInfo(getDiscoveryType(), blePeripheral.getDevice());
                    deviceInfo.setModel(targetPK);
                    deviceInfo.rssi = blePeripheral.getRssi();
                    deviceInfo.setAddress(blePeripheral.getDevMac());
                    deviceInfo.setNickName(blePeripheral.getDevName());
                    deviceInfo.setLinkType(ILLinkType.BLE_1.info());
                    mListDevice.add(deviceInfo);
                }

                // The fresh copy becomes this listener's snapshot, so in this cycle onScanData
                // reports only devices absent from it; the listener receives the copy rather than
                // the live list.
                cloneList = new ArrayList<>(mListDevice);
                discoveryListener.onDeviceFound(getDiscoveryType(), cloneList);
                // Schedules the next cycle two seconds after each finished scan; this repeats
                // until stop removes the message or sets isStop.
                mHandler.sendEmptyMessageDelayed(0, 2 * 1000L);
            }

            @Override
            public void onError(int i, String s) {
                // Scan errors are forwarded with the scanner's code and message, and no next cycle
                // is posted.
                discoveryListener.onFailed(new ILException(i, s));
            }

            @Override
            public void onScanData(ILBlePeripheral blePeripheral) {
                // Applies the same service-data match as onFinish to a single advertisement, then
                // updates or adds the device in mListDevice.
                Map serviceData = blePeripheral.getScanRecord().getServiceData();
                if (ILCheckUtils.isEmpty(serviceData)) {
                    return;
                }
                boolean targetGet = false;
                String targetPK = "";
                for (Object obj : serviceData.keySet()) {
                    ParcelUuid parcelUuid = (ParcelUuid) obj;
                    byte[] bytes = (byte[]) serviceData.get(parcelUuid);
                    if (bytes == null) {
                        continue;
                    }
                    if (bytes.length < 4) {//蓝牙广播data小于4byte为其他设备
                        continue;
                    }
                    Log.d(TAG, "onScanning serviceData: " + HexUtil.printBytesToHexString(bytes));
                    for (String pK : pidConfigMap.keySet()) {
                        String pKd = pidConfigMap.get(pK);
                        if (TextUtils.isEmpty(pKd)) {
                            continue;
                        }
                        try {
                            byte[] pks = HexUtil.int2bytes2(Integer.parseInt(pKd));

                            if (pks[0] != bytes[2]) {
                                continue;
                            }
                            if (pks[1] != bytes[3]) {
                                continue;
                            }
                            targetGet = true;
                            targetPK = pK;
                            Log.d("pidConfigMap", "targetPK :" + pK + blePeripheral.getDevMac());
                        } catch (Exception e) {
                            Log.d("pidConfigMap", "Exception :" + e);
                        }
                    }
                }

                if (!targetGet) {
                    return;
                }

                DiscoveryDeviceInfo deviceInfo = new BleDiscoveryDeviceInfo(getDiscoveryType(), blePeripheral.getDevice());
                deviceInfo.setModel(targetPK);
                deviceInfo.rssi = blePeripheral.getRssi();
                deviceInfo.setAddress(blePeripheral.getDevMac());
                deviceInfo.setNickName(blePeripheral.getDevName());
                deviceInfo.setLinkType(ILLinkType.BLE_1.info());
                // indexOf relies on DiscoveryDeviceInfo.equals; a device already listed is
                // replaced in place so its RSSI and name refresh, without notifying the listener.
                int idx = mListDevice.indexOf(deviceInfo);
                Log.d(TAG, "startScan set indexOf" + idx);
                if (idx >= 0) {
                    Log.d(TAG, "startScan set start" + deviceInfo);
                    DiscoveryDeviceInfo old = mListDevice.set(idx, deviceInfo);
                    Log.d(TAG, "startScan set end" + old);
                } else {
                    mListDevice.add(deviceInfo);
                    Log.d(TAG, "startScan onDeviceFound" + String.valueOf(mListDevice));

                    // For the first new device in a cycle the snapshot is still null, so
                    // doListContains returns false for every entry and the whole list is reported;
                    // after that, a report happens only when the list holds entries missing from
                    // the snapshot.
                    List<DiscoveryDeviceInfo> addList = getAddaListThanbList(mListDevice, cloneList);
                    boolean empty = addList.isEmpty();
                    Log.d(TAG, "getAddaListThanbList: empty " + empty);
                    if (!empty) {
                        cloneList = new ArrayList<>(mListDevice);
                        discoveryListener.onDeviceFound(getDiscoveryType(), cloneList);
                    }
                }
            }
        });
    }

    @Override
    public ILDiscoveryType getDiscoveryType() {
        return ILDiscoveryType.BLE_DEVICE;
    }

    @Override
    public void stop() {
        isStop = true;
        if (mWDManager != null) {
            // Removing all messages stops the two-second restart; a message left pending would
            // still be delivered, though isStop would make it return early.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeMessages(0);
            mWDManager.getBluetoothDevScanner(BaseApp.getContext()).stopScan();
        }
        // Clearing the list here means a later start begins from an empty list.
        mListDevice.clear();
    }

    /**
     * Returns, in a's order, the elements of a not found in b by equals; duplicates in a are all
     * kept and a null b yields a copy of a. For a=[x,y,z] and b=[y] the result is [x,z].
     */
    public <E> List<E> getAddaListThanbList(List<E> a, List<E> b) {
        List<E> bbList = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) {
            if (!doListContains(b, a.get(i))) {
                bbList.add(a.get(i));
            }
        }
        return bbList;
    }

    /**
     * 给定一个List和元素，检测List中是否包含某个元素
     */
    private <E> boolean doListContains(List<E> elementList, E element) {
        // A null list or element counts as not contained, so null entries of a always end up in
        // the difference.
        if (elementList == null || element == null) {
            return false;
        }

        if (elementList.isEmpty()) {
            return false;
        }

        for (E e : elementList) {
            if (element.equals(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of getAddaListThanbList: returns the elements of b not in a, in b's order. For
     * a=[x,y] and b=[y,w] it returns [w].
     */
    public <E> List<E> getReduceaListThanbList(List<E> a, List<E> b) {
        List<E> bbList = new ArrayList<>();
        for (int i = 0; i < b.size(); i++) {
            if (!doListContains(a, b.get(i))) {
                bbList.add(b.get(i));
            }
        }
        return bbList;
    }

    /**
     * Answers synchronously from the cache when the map is non-null; otherwise the result arrives
     * through the network callback.
     */
    public void getPidConfig(@NonNull final IPidConfigCallback pidConfigCallback) {
        if (this.pidConfigMap != null) {
            pidConfigCallback.onSuccess(this.pidConfigMap);
            return;
        }
        ILNetItem request = new ILNetItem.Builder()
                .apiUrl(BLUETOOTH_CONF_URL)
                .method(ILHTTPMethod.POST)
                .create();
        ILNetKit.getDefault().request(request, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // Nothing is cached on failure, so a later cycle or startDiscovery requests the
                // configuration again.
                pidConfigCallback.onFailed(e);
                Ilog.e(TAG, "getPidConfig exception: " + e.toString());
            }

            @Override
            public void onSuccess(String data) {
                Ilog.i(TAG, "getPidConfig onResponse: " + data);
                // The parsed map is cached before the callback runs, so the next cycle skips the
                // request.
                pidConfigMap = JSON.parseObject(data, new TypeReference<Map<String, String>>() {
                });
                pidConfigCallback.onSuccess(pidConfigMap);
            }
        });
    }

    /**
     * Result callback for getPidConfig; onSuccess receives the same map that is cached in
     * pidConfigMap.
     */
    public interface IPidConfigCallback {
        void onSuccess(Map<String, String> pidConfig);

        void onFailed(ILException e);
    }
}
