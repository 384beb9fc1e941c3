/*
 * Binds a gateway row. The more button opens the device's settings page, and the add button starts
 * adding a sub-device through the scan page, enabled only while the gateway is online. The add
 * flow checks the context, sharing and the sub-device count, then registers one
 * ScanPluginHomeSubDev with ScanManager under TAG the first time and points it at the chosen
 * gateway. It then requests location, Wi-Fi and camera permissions before opening the scan page.
 * The visibility and option callbacks do nothing for this row type.
 */
package com.veldevan.imihome.adapter.deviceitem;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihome.R;
import com.veldevan.imihomemodulebase.bind.ScanPluginHomeSubDev;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;
import com.fentaria.utils.UIUtils;

import java.util.Map;

import zalritec.core.ScanManager;

public class ItemGateWayCamera extends AbstractDevItemLayout {
    private static final String TAG = "ItemGateWayCamera";
    public ItemGateWayCamera(Context context) {
        super(context);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position, boolean needAnimation) {
        holder.getView(R.id.gateway_icon_more).setOnClickListener(v -> {
            Ilog.d(TAG," mGateWaySetting  getDeviceId() "+deviceInfo.toString());
            Bundle payload = BundlePool.obtain();
            // The settings page gets a pooled Bundle carrying whether the device uses RN.
            payload.putBoolean("key_start_core_rn", deviceInfo.isUseRn());
            IndependentHelper.getImiHostApi().startDevicePage(mContext, deviceInfo.getDeviceId(), ICommApi.PlugPage.SETTING, payload);
        });
        View add = holder.getView(R.id.item_device_add_device);
        add.setOnClickListener(v -> {
            Ilog.d(TAG,"  addDeviceBtn getDeviceId() "+deviceInfo.toString());
            toScanPage(deviceInfo.getDeviceId(), deviceInfo.getShare());
        });
        // Enabled state is set from the online flag on every bind, because a recycled view keeps
        // its previous state.
        UIUtils.setEnableView(deviceInfo.getOnline(), add);

    }

    @Override
    public void updateOption(Map<String, Object> saveSparseArrayOfCurrentList) {

    }

    @Override
    public int getLayout() {
        return R.layout.list_item_device_gateway;
    }

    @Override
    public void setActive(View view, int position) {

    }

    @Override
    public void deactivate(View view, int position) {

    }
    /**
     * Created on the first add and then reused; it holds the gateway id from the latest toScanPage
     * call.
     */
    private ScanPluginHomeSubDev mScanPluginSubDev;

    private void toScanPage(String iotId, boolean isShare) {
        if (mContext == null) {
            Ilog.e(TAG, " toScanPage mContext == null ");
            return;
        }

        // Users the device is shared with are refused before the count check.
        if (isShare) {
            ToastUtil.showLongToast(mContext, R.string.share_user_no_permission);
            return;
        }

        // Exactly five sub-devices counts as full: five shows the limit toast, and four proceeds.
        if (IndependentHelper.getCommDeviceList().getSubDevList(iotId).size() == 5) {
            ToastUtil.showLongToast(mContext.getApplicationContext(),R.string.gateway_bind_camera_max);
            return;
        }
        if (mScanPluginSubDev == null) {
            // The cast requires mContext to be an Activity, and registration happens only once per
            // instance.
            mScanPluginSubDev = new ScanPluginHomeSubDev((Activity) mContext);
            ScanManager.getInstance().registerPlugin(TAG, mScanPluginSubDev);
        }
        Ilog.i(TAG, "toScanPage: iotId " + iotId);
        // Set on every call, so the plugin targets whichever gateway was tapped last.
        mScanPluginSubDev.setChooseGateWayDevID(iotId);
        FanPermissionUtils.with((Activity) mContext)
                .addPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .addPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                .addPermissions(android.Manifest.permission.CHANGE_WIFI_STATE)
                .addPermissions(android.Manifest.permission.ACCESS_WIFI_STATE)
                .addPermissions(android.Manifest.permission.CAMERA)
                .setPermissionsCheckListener(new FanPermissionListener() {
                    @Override
                    public void permissionRequestSuccess() {
                        // Context is checked again because the permission result comes back after
                        // the request.
                        if (mContext == null) {
                            return;
                        }
                        Bundle bundle = BundlePool.obtain();
                        // The name is the same TAG the plugin was registered under.
                        bundle.putString("ScanPlugin_Name", TAG);
                        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Scan,mContext, bundle);
                    }

                    @Override
                    public void permissionRequestFail(String[] permissions, String[] granted, String[] mDenied) {
                        if (mContext == null) {
                            return;
                        }
                        ToastUtil.showMessage(mContext, R.string.scan_camera_permission_denied);
                    }
                }).createConfig().setForceAllPermissionsGranted(true)
                .setAskDialogTips(mContext.getResources().getString(R.string.location_permission_tips))
                .buildConfig().startCheckPermission();
    }

}
