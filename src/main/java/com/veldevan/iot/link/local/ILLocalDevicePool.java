/*
 * Keeps a per-user list of locally bound devices in MMKV, under DEVICE_LIST_KEY plus "_" plus the
 * user id, and uploads pending entries to the cloud when the network comes back. Each lookup,
 * removal and update rereads the stored list, and each mutation writes the whole list back to that
 * key. The receiver that init registers walks the list and calls bindDeviceToCloud for every entry
 * whose isLocalUpload is false. A successful bind flags that entry and rewrites the list it came
 * from, and release undoes the registration.
 */
package com.veldevan.iot.link.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILMMKVUtils;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.iot.ILIotKit;
import com.veldevan.link.telvelia.model.TelveLiaBindSuccessResult;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;

public class ILLocalDevicePool {
	public static final String TAG = "ILLocalDevicePool";

	public final static String DEVICE_LIST_KEY = "key_local_dev_list";

	public BroadcastReceiver connectivityReceiver;

	public static class SingletonHolder {
		public static final ILLocalDevicePool INSTANCE = new ILLocalDevicePool();

		public static ILLocalDevicePool getInstance() {
			return INSTANCE;
		}
	}

	/**
	 * The single instance is built when SingletonHolder is first initialised, which happens on the
	 * first getInstance call.
	 */
	private ILLocalDevicePool() {
	}

	public static ILLocalDevicePool getInstance() {
		return SingletonHolder.getInstance();
	}

	public static String getTag() {
		return TAG;
	}

	public final String getUserId() {
		UserInfo user = ILIotKit.getUserManager()
				.getUser();
		// With no user the id is empty, yet it still forms a key, so all logged-out sessions share
		// one list.
		return user == null ? "" : user.getUserID();
	}

	public final void registerConnectivityReceiver() {
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (null == intent || null == intent.getAction()) {
					Log.e(getTag(), "广播异常了");
					return;
				}
				if (intent.getAction()
						.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// Runs only on a usable network, and entries already uploaded are skipped, so
					// each reconnect retries just the binds still pending.
					if (ILNetworkUtils.isNetworkAvailable(context)) {
						List<DeviceInfo> deviceInfoList = ILMMKVUtils.getDeviceList(DEVICE_LIST_KEY + "_" + getUserId());
						if (ILCheckUtils.isEmpty(deviceInfoList)) {
							return;
						}
						Log.i(getTag(), "网络连上了 " + deviceInfoList);
						for (DeviceInfo info : deviceInfoList) {
							if (null != info && !info.isLocalUpload) {
								//bind
								String nickName = TextUtils.isEmpty(info.getNickName()) ? "local_device" : info.getNickName();
								JSONObject bindParams = new JSONObject();
								bindParams.put("mac", info.mac);
								bindParams.put("deviceName", info.getDeviceName());
								// The whole list goes along so that the success callback can
								// persist this entry's flag by rewriting it.
								bindDeviceToCloud(info.getDeviceName(), nickName, info.getModel(), info.getCategoryKey(), bindParams, info, deviceInfoList);
							}
						}
					} else {
						Log.i(getTag(), "网络断开了");
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		BaseApp.getApplication().registerReceiver(connectivityReceiver, filter);
	}

	public DeviceInfo getLocalDevice(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			return null;
		}
		for (DeviceInfo deviceInfo : getLocalDeviceList()) {
			// Matches by substring, so the first cached device whose name appears inside deviceId
			// wins; for example, id "ABC000000" finds name "ABC".
			if (deviceId.contains(deviceInfo.getDeviceName())) {
				return deviceInfo;
			}
		}
		return null;
	}

	/**
	 * 获取本地缓存的设备列表
	 */
	public List<DeviceInfo> getLocalDeviceList() {
		List<DeviceInfo> deviceInfoList = ILMMKVUtils.getDeviceList(DEVICE_LIST_KEY + "_" + getUserId());
		if (null != deviceInfoList && deviceInfoList.size() != 0) {
			for (int i = 0; i < deviceInfoList.size(); i++) {
				final DeviceInfo deviceInfo = deviceInfoList.get(i);
				// Fills a missing plugin tag with the model; this change is not saved to MMKV
				// here, only on the returned list.
				if (TextUtils.isEmpty(deviceInfo.getPluginTag())) {
					deviceInfo.setPluginTag(deviceInfo.getModel());
				}
			}
		}
		// Never returns null, so callers can iterate over the result directly.
		return deviceInfoList == null ? new ArrayList<>() : deviceInfoList;
	}

	public void init(Context context) {
		registerConnectivityReceiver();
	}

	public void release() {
		if (null == connectivityReceiver) {
			return;
		}
		BaseApp.getApplication().unregisterReceiver(connectivityReceiver);
		connectivityReceiver = null;
	}

	/**
	 * 从本地设备池删除设备
	 *
	 * @param deviceId
	 */
	public void removeLocalDevice(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			return;
		}
		//先从缓存中拿到列表
		List<DeviceInfo> deviceInfoList = ILMMKVUtils.getDeviceList(DEVICE_LIST_KEY + "_" + getUserId());
		if (ILCheckUtils.isEmpty(deviceInfoList)) {
			return;
		}
		//找出此设备
		int index = -1;
		// Uses the same substring rule as getLocalDevice, and only the first matching entry is
		// removed.
		for (int i = 0; i < deviceInfoList.size(); i++) {
			DeviceInfo inforCache = deviceInfoList.get(i);
			if (deviceId.contains(inforCache.getDeviceName())) {
				index = i;
				Ilog.d(TAG, "removeLocalDevice: " + inforCache.toString());
				break;
			}
		}
		//从缓存中删除
		if (index != -1) {
			deviceInfoList.remove(index);
			//缓存设备列表
			ILMMKVUtils.putDeviceList(DEVICE_LIST_KEY + "_" + getUserId(), deviceInfoList);
		}
	}

	/**
	 * 从本地设备池删除设备
	 *
	 * @param deviceInfo
	 */
	public void removeLocalDevice(DeviceInfo deviceInfo) {
		// Delegates by device id, so matching is by a device name contained in that id.
		removeLocalDevice(deviceInfo.getDeviceId());
	}

	/**
	 * 添加到缓存列表
	 */
	public void updateDeviceToLocal(DeviceInfo deviceInfo) {
		if (null == deviceInfo) {
			Ilog.d(TAG, "updateDeviceToLocal: device is null");
			return;
		}
		// Derives a missing name from an id that ends in six zeros; for example, "XYZ123000000"
		// becomes "XYZ123".
		if (TextUtils.isEmpty(deviceInfo.getDeviceName())
				&& deviceInfo.getDeviceId()
				.endsWith("000000")) {
			deviceInfo.setDeviceName(deviceInfo.getDeviceId()
					.substring(0, deviceInfo.getDeviceId()
							.length() - 6));
		}
		Ilog.d(TAG, "updateDeviceToLocal: " + deviceInfo.toString());
		// Reading through getLocalDeviceList means any plugin tags it filled in are saved by the
		// write below.
		List<DeviceInfo> deviceInfoList = getLocalDeviceList();
		int index = -1;
		for (int i = 0; i < deviceInfoList.size(); i++) {
			DeviceInfo inforCache = deviceInfoList.get(i);
			if (TextUtils.equals(deviceInfo.getDeviceName(), inforCache.getDeviceName())) {
				index = i;
				break;
			}
		}
		// Replaces rather than duplicates: an entry with the same name is dropped, and the new one
		// goes to the end of the list.
		if (index > -1) {
			deviceInfoList.remove(index);
		}
		deviceInfoList.add(deviceInfo);
		//缓存设备列表
		ILMMKVUtils.putDeviceList(DEVICE_LIST_KEY + "_" + getUserId(), deviceInfoList);
	}

	/**
	 * Binds a cached device to the user's cloud account. On failure it only logs, so the entry
	 * stays pending for the next connectivity event.
	 */
	public final void bindDeviceToCloud(String deviceName, String nickname, String productKey, String categoryKey, JSONObject jsonObject, DeviceInfo deviceInfo, List<DeviceInfo> deviceInfoList) {
		ILIotKit.getDeviceApi()
				.bindIMIDevice(deviceName, nickname, productKey, categoryKey, jsonObject, new ILCallback<TelveLiaBindSuccessResult>() {

					@Override
					public void onFailed(ILException error) {
						Ilog.e(TAG, "bindIMIDevice onFailed: " + error.toString());
					}

					@Override
					public void onSuccess(TelveLiaBindSuccessResult bindSuccessResult) {
						Ilog.i(TAG, "bindIMIDevice onSuccess: " + bindSuccessResult);
						if (null == bindSuccessResult) {
							Ilog.e(TAG, "bindStandAloneDevice TelveLiaBindSuccessResult is null !");
							return;
						}
						// Sets the flag on the object held in deviceInfoList, so storing that list
						// saves the flag.
						deviceInfo.isLocalUpload = true;
						ILMMKVUtils.putDeviceList(DEVICE_LIST_KEY + "_" + getUserId(), deviceInfoList);
					}
				});
	}
}
