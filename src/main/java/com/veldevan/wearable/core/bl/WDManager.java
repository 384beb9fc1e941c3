/*
 * Configures the BLE library and hands out shared scanner, connection and auth provider objects
 * from a static singleton. Each object is created on first request and reused after that. Call
 * init before using the scanner or connection. release tears both down, so the next getter builds
 * new ones.
 */
package com.veldevan.wearable.core.bl;

import android.content.Context;

import com.veldevan.wearable.core.bl.auth.IAuthProvider;
import com.veldevan.wearable.core.bl.impl.telvelia.IMIBleConnection_Fast;
import com.veldevan.wearable.core.bl.impl.telvelia.IMIBluetoothScanner_Fast;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.IMIWDAuthRegister;
import com.clj.fastble.BleManager;

public class WDManager {
    private IBluetoothDevScanner mBluetoothDevScanner;
    private IBluetoothFilter mBluetoothFilter;
    private IWDConnection mWDConnection;
    private static WDManager mWDManager;
    private IAuthProvider mIAuthProvider;

    public static WDManager getInstance() {
        if (mWDManager == null) {
            mWDManager = new WDManager();
        }
        return mWDManager;
    }

    /**
     * Passes the application context rather than the caller's context; the chained calls set
     * logging, reconnect attempts with their interval, connect timeout and operation timeout, all
     * in milliseconds.
     */
    public void init(Context context) {
        BleManager.getInstance().init(context.getApplicationContext());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(3, 5000L)
                .setConnectOverTime(20000L)
                .setOperateTimeout(5000);
    }

    /**
     * Only the first caller's context is used; later calls return the existing scanner whatever
     * context they pass.
     */
    public IBluetoothDevScanner getBluetoothDevScanner(Context context) {
        if (mBluetoothDevScanner == null) {
            mBluetoothDevScanner = new IMIBluetoothScanner_Fast(context);
        }
        return mBluetoothDevScanner;
    }

    public IAuthProvider getAuthProvider() {
        if (mIAuthProvider == null) {
            mIAuthProvider = new IMIWDAuthRegister().getProvider();
        }
        return mIAuthProvider;
    }

    public IWDConnection getWDConnection(Context context) {
        if (mWDConnection == null) {
            mWDConnection = new IMIBleConnection_Fast(context);
        }
        return mWDConnection;
    }


    /**
     * Leaves the auth provider in place.
     */
    public void release() {
        if (mBluetoothDevScanner != null) {
            mBluetoothDevScanner.releaseScanner();
            mBluetoothDevScanner = null;
        }
        if (mWDConnection != null) {
            mWDConnection.release();
            mWDConnection = null;
        }
    }
}
