/*
 * Handles scanned text meant to add a sub-device under a gateway: it parses the text as a URI,
 * validates the query parameters and opens the fast-link binding page. The parent gateway ID is
 * whatever setChooseGateWayDevID last stored, and stays null if it was never called. Each failed
 * check shows the same decode-failed toast and stops.
 */
package com.veldevan.imihomemodulebase.bind;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihomemodulebase.R;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.ICommLinkManger;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;

import zalritec.core.IScanPlugin;

public class ScanPluginHomeSubDev implements IScanPlugin {

    private final String TAG = "ScanPluginHomeSubDev";
    private String chooseGateWayDevID;
    private Activity activity;

    public ScanPluginHomeSubDev(Activity activity) {
        this.activity = activity;
    }

    public void setChooseGateWayDevID(String chooseGateWayDevID) {
        this.chooseGateWayDevID = chooseGateWayDevID;
    }

    @Override
    public boolean executePlugin(Context context, String content) {
        Ilog.d(TAG, "IScanPlugin    executePlugin  -->  " + content);
        return true;
    }

    @Override
    public void dealCode(Context context, String content) {
        Ilog.d(TAG, "IScanPlugin    dealCode  -->  " + content);
        Uri uri = Uri.parse(content);
        // Query parameters can be read only from hierarchical URIs, and Android throws on an
        // opaque one, so such text is rejected here. Plain text without a scheme is not opaque;
        // its parameters come back null and startBindPage rejects it.
        if (uri.isOpaque()) {
            ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
            return;
        }
        String pk = uri.getQueryParameter("pk");
        String deviceName = uri.getQueryParameter("dn");
        String token = uri.getQueryParameter("token");
        String mac = uri.getQueryParameter("mac");
        startBindPage(pk, deviceName, token, mac);
    }

    /**
     * 校验扫码得到的子设备信息，并打开快速配网页面
     */
    public void startBindPage(String mModel, String mDeviceName, String token, String mac) {
        Ilog.d(TAG, "IScanPlugin startBindPage    pk  -->  " + mModel);
        // Model, device name and MAC are required; the token may be empty or null and is passed on
        // as is.
        if (TextUtils.isEmpty(mModel) || TextUtils.isEmpty(mac) || TextUtils.isEmpty(mDeviceName)) {
            ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
            return;
        }
        DeviceInfo info = new DeviceInfo();
        info.mModel = mModel;
        info.mDeviceName = mDeviceName;
        info.token = token;
        info.setAddress(mac);

        // The model is looked up in the server model config; only models whose link type is PA are
        // accepted for this flow.
        ILModels.ModelInfosBean model = IMIServerConfigApi.getInstance().getIMIModels().getModel(info.mModel);
        if (model.getLinkType() != com.veldevan.common.iot.model.enums.ILLinkType.PA) {
            ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
            return;
        }

        // The display name comes from the model config, not from the scanned text.
        info.setName(model.getModelName());

        info.setPrentDevID(this.chooseGateWayDevID);
        Ilog.d(TAG, "IScanPlugin    dealCode   -->   " + info.toString() + " chooseGateWayDevID " + this.chooseGateWayDevID + " model " + model.toString());
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, activity, info);
    }

}
