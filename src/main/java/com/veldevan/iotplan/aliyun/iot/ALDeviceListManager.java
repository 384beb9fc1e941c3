/*
 * Keeps an in-memory list of the devices bound to the logged-in account on the Aliyun IoT platform
 * and answers lookups from it. queryDeviceList sends an HTTPS request to /uc/listBindingByAccount.
 * It maps each returned bean into a DeviceInfo and splits the results by product key into a main
 * list and a sub-device list. getDev, getDevList, geOWDevList, geOWGateWayDevList and
 * querySubDeviceList then read those two lists. Until a query succeeds, every reader sees the
 * empty lists the fields start with.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.bean.DeviceType;
import com.veldevan.independent.iot.ICommDeviceListManager;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.listener.IControlCallback;
import com.veldevan.independent.iot.listener.IDeviceListListener;
import com.veldevan.iotplan.aliyun.iot.bean.DeviceInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 阿里设备管理类
 *
 */
@Deprecated
public class ALDeviceListManager implements ICommDeviceListManager {

	private final String TAG = "ALDeviceListManager";

	/**
	 * Product key that geOWGateWayDevList compares against each device's model.
	 */
	public static final String IPC031 = "a1B1tBn2SdK";

	/**
	 * Product key that sends a mapped device into the sub-device list instead of the main list.
	 */
	public static final String IPC031_CAMERA_AL = "a1MZkl613tF";

	/**
	 * The list object itself never changes and is refilled in place, so a caller holding the
	 * reference from getDevList sees later refreshes.
	 */
	private final List<DeviceInfo> mDeviceList = new ArrayList();

	private final List<DeviceInfo> mSubDeviceList = new ArrayList();

	@Override
	public DeviceInfo getDev(String deviceId) {
		List<DeviceInfo> deviceInfoList = mDeviceList;
		for (DeviceInfo device : deviceInfoList) {
			if (TextUtils.equals(deviceId, device.getDeviceId())) {
				return device;
			}
		}
		return null;
	}

	@Override
	public List<DeviceInfo> geOWDevList() {
		List<DeviceInfo> list = new ArrayList<>();
		List<DeviceInfo> devices = getDevList();
		for (DeviceInfo device : devices) {
			if (!device.getShare()) {
				list.add(device);
			}

		}
		return list;
	}

	@Override
	public List<DeviceInfo> geOWGateWayDevList(String type) {
		List<DeviceInfo> list = new ArrayList<>();
		List<DeviceInfo> devices = getDevList();
		for (DeviceInfo device : devices) {
			if (!device.getShare() && TextUtils.equals(IPC031, device.getModel())) {
				list.add(device);
			}
		}
		return list;
	}

	@Override
	public List<DeviceInfo> getDevList() {
		return mDeviceList;
	}

	@Override
	public void queryDeviceList(IDeviceListListener<List<DeviceInfo>> listener) {
		HashMap<String, Object> params = new HashMap<>();

		IoTRequest iotRequest = new IoTRequestBuilder()
				.setPath("/uc/listBindingByAccount")
				.setScheme(Scheme.HTTPS)
				.setApiVersion("1.0.2")
				.setAuthType("iotAuth")
				.setParams(params)
				.build();

		// The reply arrives asynchronously. Transport errors reach the listener as onFailed(-1,
		// ...), and non-200 replies pass their own code.
		new IoTAPIClientFactory().getClient().send(iotRequest, new IoTCallback() {
			@Override
			public void onFailure(IoTRequest request, Exception e) {
				ALog.d(TAG, "onFailure");
				listener.onFailed(-1, e.toString());
			}

			@Override
			public void onResponse(IoTRequest request, IoTResponse response) {
				int code = response.getCode();
				String localizeMsg = response.getLocalizedMsg();
				if (code != 200) {
					listener.onFailed(code, " code != 200  localizeMsg = " + localizeMsg);
					return;
				}
				Object data = response.getData();
				// A null payload, or one that is not a JSONObject, ends the callback without
				// calling the listener.
				if (data == null) {
					return;
				}
				if (!(data instanceof JSONObject)) {
					return;
				}

				JSONObject object = (JSONObject) data;
				try {
					JSONArray array = object.getJSONArray("data");
					Log.d(TAG, "onResponse: " + array.toString());
					// fastjson parses the text of the "data" array into beans. If the key is
					// missing, getJSONArray throws and the catch reports the failure.
					List<DeviceInfoBean> deviceInfoBeanList = JSON.parseArray(array.toString(), DeviceInfoBean.class);
					if (deviceInfoBeanList == null) {
						listener.onFailed(-1, " deviceInfoBeanList == null " + code);
						return;
					}

					// The success broadcast goes out before any mapping, so it is sent even if
					// mapping later fails.
					LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(new Intent("action_device_list_success"));

					// The lists are replaced only after every device has been mapped, so any
					// earlier failure keeps the previous contents.
					List<DeviceInfo> newDeviceList = new ArrayList<>();
					List<DeviceInfo> newSubDeviceList = new ArrayList<>();
					for (DeviceInfoBean deviceInfoBean : deviceInfoBeanList) {
						DeviceInfo info = new DeviceInfo();
						// Node type GATEWAY maps to GATEWAY_CAMERA; any other value, null
						// included, maps to CAMERA.
						if (TextUtils.equals(deviceInfoBean.getNodeType(), "GATEWAY")) {
							info.setDeviceType(DeviceType.GATEWAY_CAMERA);
						} else {
							info.setDeviceType(DeviceType.CAMERA);
						}
						info.mModel = deviceInfoBean.getProductKey();
						info.nickName = deviceInfoBean.getNickName();
						info.mDeviceName = deviceInfoBean.getDeviceName();
						info.name = deviceInfoBean.getProductName();
						// If this throws, the catch below ends the loop, keeps the previous lists
						// and reports the failure.
						info.iconUrl = IMIServerConfigApi.getInstance().getIMIModels().getModel(info.mModel).getModelIcon();
						info.mDeviceId = deviceInfoBean.getIotId();
						// Status 1 means online. Any owned value other than 1 marks the device as
						// shared, e.g. owned 0 gives isShare true.
						info.isOnline = deviceInfoBean.getStatus() == 1;
						info.isShare = deviceInfoBean.getOwned() != 1;
						info.time = deviceInfoBean.getGmtModified();
						// A device whose product key equals IPC031_CAMERA_AL goes to the
						// sub-device list; every other device goes to the main list.
						if (TextUtils.equals(deviceInfoBean.getProductKey(), IPC031_CAMERA_AL)) {
							newSubDeviceList.add(info);
						} else {
							newDeviceList.add(info);
						}
					}
					mDeviceList.clear();
					mSubDeviceList.clear();
					mDeviceList.addAll(newDeviceList);
					mSubDeviceList.addAll(newSubDeviceList);
					// The listener receives the live main list, not a copy.
					listener.onSuccess(mDeviceList);
				} catch (Exception e) {
					// Exceptions are printed and reported to the listener as a failure.
					e.printStackTrace();
					listener.onFailed(-1, e.toString());
				}
			}
		});
	}

	@Override
	public void queryDev(String deviceId, IControlCallback callback) {

	}

	@Override
	public void queryDevice(String deviceId) {

	}

	@Override
	public void updateDev(DeviceInfo dev) {
	}

	@Override
	public void querySubDeviceList(String deviceId, IDeviceListListener<List<DeviceInfo>> listener) {
		// Returns the sub-device list from the last successful query, whatever deviceId is passed.
		listener.onSuccess(mSubDeviceList);
	}

	@Override
	public List<DeviceInfo> getSubDevList(String deviceId) {
		return null;
	}

	public static class SubDeviceInfo {
		private String product_key;
		private String device_name;

		public String getProduct_key() {
			return product_key;
		}

		public void setProduct_key(String product_key) {
			this.product_key = product_key;
		}

		public String getDevice_name() {
			return device_name;
		}

		public void setDevice_name(String device_name) {
			this.device_name = device_name;
		}
	}

}
