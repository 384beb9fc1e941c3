/*
 * Handles a scanned code for a sub-device. It parses the text as a URI, reads the pk, dn, token
 * and mac query parameters, and opens the bind-result page with a DeviceInfo built from them. The
 * gateway id given to setChooseGateWayDevID becomes that device's parent id, so it has to be set
 * before dealCode runs. The display name and link type come from the server model config, looked
 * up by pk.
 */
package com.veldevan.imihome.activity.link.bindsuccess;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;

import zalritec.core.IScanPlugin;

/**
 * 扫描二维码后解析子设备信息并跳转到绑定结果页面
 */

public class ScanPluginSubDev implements IScanPlugin {

    /**
     * Parent gateway device id, null until setChooseGateWayDevID is called.
     */
    private String chooseGateWayDevID;
    /**
     * 标记位；表示绑定成功之后是否 需要关闭当前页面
     */
    private boolean isFinishCurPage = true;
    private Activity activity;
    String logTag = "ScanPluginSubDev";

    public ScanPluginSubDev(Activity activity, boolean isFinishCurPage) {
        this.activity = activity;
        this.isFinishCurPage = isFinishCurPage;
    }

    public ScanPluginSubDev(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void dealCode(Context context, String code) {
        Ilog.d(logTag, "IScanPlugin    dealCode  -->  " + code);
        Uri uri = Uri.parse(code);
        // An opaque URI such as "text:abc" has no query part, so it is rejected with the
        // decode-failure toast before any parameter is read.
        if (uri.isOpaque()) {
            ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
            return;
        }
        // pk serves as the model id, dn as the device name, and mac as the device address.
        String model = uri.getQueryParameter("pk");
        startBindPage(model, uri.getQueryParameter("dn"), uri.getQueryParameter("token"), uri.getQueryParameter("mac"));
    }

    @Override
    public boolean executePlugin(Context context, String code) {
        Ilog.d(logTag, "IScanPlugin    executePlugin  -->  " + code);
        // Returns true for every code and only logs it.
        return true;
    }

    public void setChooseGateWayDevID(String chooseGateWayDevID) {
        this.chooseGateWayDevID = chooseGateWayDevID;
    }


    public void startBindPage(String model, String deviceName, String token, String mac) {
        ILModels.ModelInfosBean curModel = IMIServerConfigApi.getInstance().getIMIModels().getModel(model);
        DeviceInfo mDeviceInfo = new DeviceInfo();
        mDeviceInfo.mModel = model;
        mDeviceInfo.mDeviceName = deviceName;
        mDeviceInfo.token = token;
        mDeviceInfo.setName(curModel.getModelName());
        mDeviceInfo.setPrentDevID(chooseGateWayDevID);
        mDeviceInfo.setAddress(mac);

        Ilog.d(logTag, "IScanPlugin    dealCode   -->   " + mDeviceInfo.toString() + " chooseGateWayDevID " + chooseGateWayDevID);

        // An empty pk ends the flow with the decode-failure toast, and no page is opened.
        if (TextUtils.isEmpty(model)) {
            ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
            return;
        }

        // PA and AP link types also require a non-empty mac. Any other link type opens the bind
        // page even without a mac.
        if (curModel.getLinkType() == ILLinkType.PA) {
            if (TextUtils.isEmpty(model) || TextUtils.isEmpty(mac)) {
                ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
                return;
            }
        } else if (curModel.getLinkType() == ILLinkType.AP) {
            if (TextUtils.isEmpty(model) || TextUtils.isEmpty(mac)) {
                ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
                return;
            }
        }
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.BindResult, activity, mDeviceInfo);

    }
}
