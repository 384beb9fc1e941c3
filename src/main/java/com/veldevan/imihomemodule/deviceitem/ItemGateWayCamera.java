/*
 * Binds a gateway row: an offline badge, a settings button that opens the device's "setting" page,
 * and an add-camera button whose enabled state follows the gateway's online flag. Adding a camera
 * runs toScanPage, which checks the share flag and the sub-device count, then registers one scan
 * plugin per instance and stores the gateway id on it. Once camera permission is granted, it opens
 * the host scan page with that plugin's name, so the plugin handles the scan result. The list
 * playback callbacks do nothing for this row.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodulebase.bind.ScanPluginHomeSubDev;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.listener.PermissionRequestCallback;
import com.veldevan.independent.manager.IMIPermissionManager;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.kt.utils.ToastUtil;
import com.fentaria.loglib.Ilog;
import com.fentaria.utils.UIUtils;

import java.util.Map;

import zalritec.core.ScanManager;

/**
 * 网关设备下的摄像头
 */
public class ItemGateWayCamera extends AbstractDevItemLayout {

    /**
     * Created lazily on the first allowed scan and reused, so registration under TAG happens once
     * per instance.
     */
    private ScanPluginHomeSubDev mScanPluginSubDev;

    private static final String TAG = "ItemGateWayCamera";

    public ItemGateWayCamera(Context context) {
        super(context);
    }

    /**
     * mContext must be an Activity here, because both the plugin and the permission request cast
     * it.
     */
    private void toScanPage(String iotId, boolean shared) {
        if (mContext == null) {
            Ilog.e(TAG, " toScanPage mContext == null ");
            return;
        }
        if (shared) {
            ToastUtil.longToast(R.string.share_user_no_permission);
        } else if (IndependentHelper.getCommDeviceManager().getSubDevList(iotId).size() == 5) {
            ToastUtil.longToast(R.string.gateway_bind_camera_max);
        } else {
            if (null == mScanPluginSubDev) {
                mScanPluginSubDev = new ScanPluginHomeSubDev((Activity) mContext);
                ScanManager.getInstance().registerPlugin(TAG, mScanPluginSubDev);
            }
            Ilog.i(TAG, "toScanPage: iotId " + iotId);
            // Set before every scan, so the reused plugin works for the gateway whose button was
            // tapped.
            mScanPluginSubDev.setChooseGateWayDevID(iotId);
            IMIPermissionManager.requestCameraPermission((Activity) mContext, new PermissionRequestCallback() {
                @Override
                public void permissionRequestSuccess() {
                    // Checked again because the permission result arrives later.
                    if (mContext != null) {

                        Bundle bundle = BundlePool.obtain();
                        //指定扫码插件,在扫码结束后会有插件对结果进行处理
                        bundle.putString("ScanPlugin_Name", TAG);
                        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Scan, mContext, bundle);
                    }
                }
            });
        }
    }

    @Override
    public void convert(final BaseRecyclerHolder holder, final DeviceInfo dev, int position, boolean isEditMode) {
        //设置、添加
        View popMoreBtn = holder.getView(R.id.gateway_icon_more);
        holder.getView(R.id.item_device_online).setVisibility(dev.isOnline ? View.GONE : View.VISIBLE);
        popMoreBtn.setOnClickListener(v -> {
            Ilog.d(TAG, " mGateWaySetting  getDeviceId() " + dev);
            Bundle obtain = BundlePool.obtain();
            obtain.putBoolean("key_start_core_rn", dev.isUseRn());
            IndependentHelper.getImiHostApi().startDevicePage(mContext, dev.getDeviceId(), "setting", obtain);
        });

        View addDeviceBtn = holder.getView(R.id.item_device_add_device);
        addDeviceBtn.setOnClickListener(v -> {

            Ilog.d(TAG, "  addDeviceBtn getDeviceId() " + dev);
            toScanPage(dev.getDeviceId(), dev.getShare());
        });
        UIUtils.setEnableView(dev.getOnline(), addDeviceBtn);
    }


    @Override
    public int getLayout() {
        return R.layout.list_item_device_gateway;
    }

    @Override
    public void setActive(View item, int position) {

    }

    @Override
    public void deactivate(View view, int newActiveViewPosition) {

    }

    @Override
    public void updateOption(Map<String, Object> option) {

    }
}
