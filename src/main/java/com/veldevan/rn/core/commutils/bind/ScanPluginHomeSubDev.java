/*
 * Handles a scanned code for binding a sub-device under a chosen gateway. dealCode reads the "pk",
 * "dn", "token" and "mac" query parameters from the scanned string and passes them to
 * startBindPage. startBindPage requires "pk", "dn" and "mac", looks up the model by "pk" and
 * accepts only models whose link type is PA. It then fills a DeviceInfo with the model name and
 * the gateway ID set earlier through setChooseGateWayDevID, and opens the FastLink home page.
 * Every rejection shows the same decode-failed toast.
 */
package com.veldevan.rn.core.commutils.bind;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.ICommLinkManger;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.rn.core.R;
import com.fentaria.loglib.Ilog;

import zalritec.core.IScanPlugin;

public class ScanPluginHomeSubDev implements IScanPlugin {
    public static final String PRODUCT_KEY = "pk";
    public static final String DEVICE_NAME = "dn";
    public static final String MAC = "mac";
    public static final String TOKEN = "token";
    private static final String TAG = "ScanPluginHomeSubDev";
    private final Activity activity;

    /**
     * Parent gateway ID copied into each DeviceInfo; it stays null unless setChooseGateWayDevID
     * runs before a code is handled.
     */
    private String chooseGateWayDevID;

    public ScanPluginHomeSubDev(Activity activity) {
        this.activity = activity;
    }


    public void setChooseGateWayDevID(String devID) {
        this.chooseGateWayDevID = devID;
    }

    @Override
    public boolean executePlugin(Context context, String s) {
        Ilog.d(TAG, "IScanPlugin    executePlugin  -->  " + s);
        return true;
    }

    @Override
    public void dealCode(Context context, String s) {
        Ilog.d(TAG, "IScanPlugin    dealCode  -->  " + s);

        Uri uri = Uri.parse(s);
        // An opaque URI such as "x:y" has no query to read, so all four values are null and
        // startBindPage shows the failure toast.
        if (!uri.isHierarchical()) {
            startBindPage(null, null, null, null);
            return;
        }

        String pk = uri.getQueryParameter(PRODUCT_KEY);
        String dn = uri.getQueryParameter(DEVICE_NAME);
        String token = uri.getQueryParameter(TOKEN);
        String mac = uri.getQueryParameter(MAC);

        startBindPage(pk, dn, token, mac);
    }

    public void startBindPage(String pk, String dn, String token, String mac) {
        Ilog.d(TAG, "IScanPlugin startBindPage    pk  -->  " + pk);

        // The token is not checked and may be null; a missing "pk", "mac" or "dn" stops here.
        if (TextUtils.isEmpty(pk) || TextUtils.isEmpty(mac) || TextUtils.isEmpty(dn)) {
            ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);

            return;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.mModel = pk;
        deviceInfo.mDeviceName = dn;
        deviceInfo.token = token;
        deviceInfo.setAddress(mac);

        ILModels.ModelInfosBean model = IMIServerConfigApi.getInstance().getIMIModels().getModel(deviceInfo.mModel);

        // A model whose link type is not PA is rejected with the same toast as an unreadable code.
        if (model.getLinkType() != com.veldevan.common.iot.model.enums.ILLinkType.PA) {
            ToastUtil.showLongToast(activity, R.string.scan_decode_failed_tips);
            return;
        }
        deviceInfo.setName(model.getModelName());

        deviceInfo.setPrentDevID(chooseGateWayDevID);

        Ilog.d(TAG, "IScanPlugin    dealCode   -->   " + deviceInfo.toString() + " chooseGateWayDevID " + chooseGateWayDevID + " model " + model.toString());

        //先默认走pa通信
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, activity, deviceInfo);
    }
}
