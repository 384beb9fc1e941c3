/*
 * Watches connectivity broadcasts and drives the local camera link from them. When Wi-Fi drops, it
 * releases the native local camera. When the current SSID equals the one handed to init, it starts
 * a connection on a pool thread. init stores the SSID before it registers the receiver, so every
 * broadcast compares against that value. release unregisters the receiver and clears it, so a
 * second call returns early.
 */
package com.veldevan.iot.link.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.link.telvelia.wifimanager.NetworkChange;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;

import java.util.regex.Pattern;

public class ILLocalClientAutoLifeCycle {
	public BroadcastReceiver connectivityReceiver;
	public static final String TAG = ILLocalClientAutoLifeCycle.class.getSimpleName();
	public String localSsid;

	public static String getTag() {
		return TAG;
	}

	public void init(String localSsid) {
		this.localSsid = localSsid;
		registerConnectivityReceiver();
	}

	public void release() {
		// Skips the call when there is nothing to unregister, because Android throws if asked to
		// unregister a receiver that is not registered.
		if (null == connectivityReceiver) {
			return;
		}
		BaseApp.getApplication().unregisterReceiver(connectivityReceiver);
		connectivityReceiver = null;
	}

	public final void registerConnectivityReceiver() {
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (null == intent || null == intent.getAction()) {
					return;
				}
				if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
					String ssid = NetworkChange.getSSID(BaseApp.getContext());

					boolean wifiConnected = isWifiConnected(BaseApp.getContext());
					boolean alreadyConnect = ILLocalAVAPIs.isAlreadyConnect();


					// This pattern check only feeds the log line; the connect decision below uses
					// exact equality with localSsid instead.
					boolean isMatch = checkLocalSSID(ssid);
					Log.d(getTag(), "onReceive: " +
							" wifiConnected" + wifiConnected +
							" alreadyConnect " + alreadyConnect +
							"isMatch :" + isMatch +
							"curSssid " + ssid +
							"mSsid " + localSsid);
					// Any network that is not Wi-Fi or not available counts as disconnected, so
					// the camera is released before the SSID is checked.
					if (!wifiConnected) {
						Log.d(getTag(), "onReceive: 监听进行断开");
						ILJniLocalCamera.getInstance().release();
						return;
					}
					if (TextUtils.equals(ssid, localSsid)) {
						Log.d(getTag(), "onReceive:监听进行连接");
						// onReceive runs on the main thread, so the blocking connect is handed to
						// the shared pool.
						ILThreadPool.DefaultThreadPool.getInstance().submit(() -> ILLocalAVAPIs.connect("192.168.14.1", "11111111"));
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		BaseApp.getApplication().registerReceiver(connectivityReceiver, filter);
	}

	/**
	 * Example: "imi_ABCDEFGHIJK_x" matches, with 11 letters or digits, an underscore and at least
	 * one more character, while "imi_ABC_x" does not.
	 */
	public static boolean checkLocalSSID(String ssid) {
		Pattern pattern = Pattern.compile("imi_[a-zA-Z0-9]{11}_.+");
		return pattern.matcher(ssid).matches();
	}

	/**
	 * Returns true only when the context is non-null, the active network is Wi-Fi and it reports
	 * itself available; every other case gives false.
	 */
	public static boolean isWifiConnected(Context ctx) {
		if (ctx != null) {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}
}
