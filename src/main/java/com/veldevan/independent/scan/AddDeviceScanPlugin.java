/*
 * Handles scanned QR codes for adding devices and routes the user to the right pairing screen.
 * executePlugin decides whether a code is handled here: codes with a product key are claimed, one
 * host is rejected unless a query flag allows it, and the rest go to the wrapped plugin. dealCode
 * then sends codes without a product key, or with a token, to the wrapped plugin and starts
 * linking for the others. starLink chooses between gateway screens for child devices and the
 * fast-link page. toScanPage opens the scanner after camera and location permission is granted.
 */
package com.veldevan.independent.scan;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.commonapp.base.router.app.AppRouterKey;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.listener.PermissionRequestCallback;
import com.veldevan.independent.manager.IMIPermissionManager;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.LinkTypeUtils;
import com.fentaria.loglib.Ilog;

import zalritec.core.IScanPlugin;

public class AddDeviceScanPlugin implements IScanPlugin {

    public static final String NAME = "AddDeviceScanPlugin";
    public static final String MAIN_PAGE_SCANNER = "MainPageScannerPlugin";

    public static final String CLIENTID = "clientId";
    public static final String CODE = "code";
    public static final String TOKEN = "token";
    public static final String MAC = "mac";
    public static final String PRODUCT_KEY = "pk";
    public static final String DEVICE_NAME = "dn";

    public static final String IS_GORE_MI_FLAG = "ignoremi";
    public static final String DEVICE_TYPE_MI_HOST = "home.mi.com";

    /**
     * Fallback plugin for every code this class does not claim.
     */
    private final IScanPlugin mScanPlugin;
    /**
     * Passed to the scan page in the bundle as ScanPlugin_Name.
     */
    private String mTag;

    public AddDeviceScanPlugin(IScanPlugin scanPlugin, String tag) {
        this.mScanPlugin = scanPlugin;
        this.mTag = tag;
    }

    /**
     * Variant carrying an AP SSID but no device name or address.
     */
    public static void starLink(Context context, ILModels.ModelInfosBean showDeiceBean, String apSsid) {
        starLink(context, showDeiceBean, null, null, apSsid);
    }

    @Override
    public void dealCode(Context context, String s) {
        Log.d(NAME, "IScanPlugin dealCode  s : " + s);
        Uri uri = Uri.parse(s);
        String productKey = uri.getQueryParameter(PRODUCT_KEY);
        String dn = uri.getQueryParameter(DEVICE_NAME);
        String token = uri.getQueryParameter(TOKEN);
        String mac = uri.getQueryParameter(MAC);
        // Without a product key the code is not a device code for this class.
        if (TextUtils.isEmpty(productKey)) {
            mScanPlugin.dealCode(context, s);
            return;
        }
        // A code that carries a token is left to the wrapped plugin, even when it also has a
        // product key.
        if (!TextUtils.isEmpty(token)) {
            mScanPlugin.dealCode(context, s);
            return;
        }

        // The model is looked up by product key, and the code's dn and mac values become the
        // device name and address.
        starLink(context, IMIServerConfigApi.getInstance().getIMIModels().getModel(productKey), dn, mac);
    }

    @Override
    public boolean executePlugin(Context context, String s) {
        Log.d(NAME, "IScanPlugin executePlugin  s : " + s);
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        Uri uri = Uri.parse(s);
        // Opaque URIs such as abc:123 have no query part, so they cannot carry the parameters; a
        // toast is shown and the code is refused.
        if (uri.isOpaque()) {
            ToastUtil.showMessage(context, R.string.unknown_device_tip);
            return false;
        }

        // The flag defaults to false when absent, and the values "false" and "0" also count as
        // false.
        boolean ignorMi = uri.getBooleanQueryParameter(IS_GORE_MI_FLAG, false);
        // This is a substring check on the whole string, so the host text appearing anywhere in
        // the code triggers it. An open scanning activity is also closed.
        if (s.contains(DEVICE_TYPE_MI_HOST) && !ignorMi) {
            ToastUtil.showMessage(context, R.string.imi_qr_code_mi_type);
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).finish();
            }
            return false;
        } else if (!TextUtils.isEmpty(uri.getQueryParameter(PRODUCT_KEY))) {
            // A product key alone is enough to claim the code; dealCode decides what to do with
            // it.
            return true;
        }
        // Every other code falls through to the wrapped plugin.
        return mScanPlugin.executePlugin(context, s);
    }

    /**
     * 按配网类型选择进入扫码页或直接开始连接
     */
    public void startLinkDelegate(Activity activity, ILModels.ModelInfosBean modelInfosBean, String deviceName, String address) {
        // QR, AP, AP pair-bind and BC link types go through the scanner page with the model
        // attached, and all other types start linking at once. The pair-bind check compares info
        // strings case-insensitively after parseLinkType, rather than comparing enum values.
        Log.d(NAME, "linkType :" + modelInfosBean.getLinkType());
        if (modelInfosBean.getLinkType() == ILLinkType.WN_QR || modelInfosBean.getLinkType() == ILLinkType.AP || LinkTypeUtils.parseLinkType(ILLinkType.AP_PAIR_BIND.info()).equalsIgnoreCase(modelInfosBean.getLinkType().info()) || modelInfosBean.getLinkType() == ILLinkType.BC) {
            toScanPage(activity, modelInfosBean);
        } else {
            AddDeviceScanPlugin.starLink(activity, modelInfosBean, deviceName, address);
        }
    }

    public void toScanPage(Activity activity) {
        toScanPage(activity, null);
    }

    public void toScanPage(Activity activity, ILModels.ModelInfosBean modelInfosBean) {
        // The scanner opens only from the success callback; this code takes no action when
        // permission is denied.
        IMIPermissionManager.requestCameraAndLocationPermission(activity, new PermissionRequestCallback() {
            @Override
            public void permissionRequestSuccess() {
                Bundle bundle = BundlePool.obtain();
                bundle.putString("ScanPlugin_Name", mTag);
                // The model is attached only when one is given, so the no-argument toScanPage
                // opens a plain scanner.
                if (modelInfosBean != null) {
                    bundle.putParcelable("key_device_modelInfosBean", modelInfosBean);
                }
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Scan, activity, bundle);
            }
        });
    }

    public static void starLink(Context context, ILModels.ModelInfosBean showDeiceBean, String deviceName, String address) {
        starLink(context, showDeiceBean, deviceName, address, null);
    }

    public static void starLink(Context context, ILModels.ModelInfosBean showDeiceBean, String deviceName, String address, String apSsid) {

        // An empty model stops with a toast before any routing happens.
        if (TextUtils.isEmpty(showDeiceBean.getModel())) {
            //提示用户连机
            ToastUtil.showMessage(context, R.string.cont_connect_device);
            return;
        }
        Log.d("", "starLink: (showDeiceBean.getIsChildProduct() " + showDeiceBean);

        //子设备
        if (showDeiceBean.isSubDeviceIPC031()) {
            // For this sub-device kind, an empty Wi-Fi gateway list leads to a tip page. When
            // gateways are present, it falls through to the fast-link page below, unlike other
            // child products.
            if (IndependentHelper.getCommDeviceManager().getOWGateWayWifiList("wifi").isEmpty()) {
                AppRouterKey.toEmptyGateWayTipActivity(context, showDeiceBean);
                return;
            }
        } else if (showDeiceBean.getIsChildProduct()) {
            // Other child products always stop here, going to the tip page or the gateway chooser
            // depending on whether any wifi gateway exists.
            if (IndependentHelper.getCommDeviceManager().getOWGateWayList("wifi").isEmpty()) {
                AppRouterKey.toEmptyCommonGateWayTipActivity(context, showDeiceBean);
            } else {
                AppRouterKey.toGateWayCommonChooseActivity(context, showDeiceBean);
            }
            return;
        }
        // For regular devices, the DeviceInfo carries the model and display name plus the optional
        // scanned name, address and AP SSID, any of which may be null.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setModel(showDeiceBean.getModel());
        deviceInfo.setName(showDeiceBean.getModelName());
        deviceInfo.setDeviceName(deviceName);
        deviceInfo.setAddress(address);
        deviceInfo.setApSsid(apSsid);

        // Local connect is true only when the flag equals 1.
        deviceInfo.setIsLocalConnect(showDeiceBean.getIsLocalConnect() == 1);
        Ilog.i("", "starLink mDeviceInfo " + deviceInfo);
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, context, deviceInfo);
    }
}
