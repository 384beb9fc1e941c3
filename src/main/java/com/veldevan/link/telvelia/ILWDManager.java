/*
 * Process-wide holder that lazily creates and caches the BLE scanner, connection and auth
 * provider, and configures the shared FastBle BleManager. The single instance comes from
 * InstanceHolder, whose static field is built when that nested class is first loaded. init sets up
 * BleManager with the application context. release tears down each cached object and nulls it, so
 * the next getter call builds a fresh one.
 */
package com.veldevan.link.telvelia;

import android.content.Context;

import com.veldevan.link.telvelia.auth.IAuthProvider;
import com.veldevan.link.telvelia.auth.ILWDAuthRegister;
import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.veldevan.wearable.core.bl.IBluetoothFilter;
import com.clj.fastble.BleManager;
import com.fentaria.link.FastBleConnection;
import com.fentaria.link.LegacyBleDeviceScanner;
import com.fentaria.loglib.Ilog;

public class ILWDManager {

    /**
     * Public and mutable, so callers may replace it; the getter only builds a default while it is
     * null.
     */
    public IBluetoothDevScanner bluetoothDevScanner;

    public IWDConnection wdConnection;

    public IBluetoothFilter bluetoothFilter;

    public IAuthProvider authProvider;

    private ILWDManager() {

    }

    public static ILWDManager getInstance() {
        return ILWDManager.InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final ILWDManager instance = new ILWDManager();

        public static ILWDManager getInstance() {
            return instance;
        }
    }

    public IAuthProvider getAuthProvider() {
        if (authProvider == null)
            authProvider = new ILWDAuthRegister().getProvider();
        return authProvider;
    }

    public IBluetoothDevScanner getBluetoothDevScanner(Context context) {

        // Once a scanner exists, the context passed on later calls is ignored.
        if (bluetoothDevScanner == null) {
            bluetoothDevScanner = new LegacyBleDeviceScanner(context);
        }
        return bluetoothDevScanner;
    }

    public IWDConnection getWDConnection(Context context) {
        if (null == wdConnection)
            wdConnection = new FastBleConnection(context);
        return wdConnection;
    }

    /**
     * 初始化
     * @param context context
     * @return BleManager init result
     */
    public int init(Context context) {
        // Passes the application context, so the singleton BleManager is not bound to the lifetime
        // of the caller's component.
        int init = BleManager.getInstance().init(context.getApplicationContext());
        // Runs after init and routes FastBle logs to Ilog. It allows 3 reconnects 5000 ms apart, a
        // 20000 ms connect timeout and a 5000 ms operation timeout.
        BleManager.getInstance()
                .enableLog(true)
                .setLogger((level, tag, msg) -> Ilog.i(tag, msg))
                .setReConnectCount(3, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);
        return init;
    }

    /**
     * Each object is released and then nulled, so a second release call does nothing and the
     * getters rebuild afterwards.
     */
    public void release() {
        if (bluetoothDevScanner != null) {
            bluetoothDevScanner.releaseScanner();
            bluetoothDevScanner = null;
        }

        if (wdConnection != null) {
            wdConnection.release();
            wdConnection = null;
        }

        if (authProvider != null) {
            authProvider.release();
            authProvider = null;
        }
    }
}
