/*
 * Shows devices found nearby and lets the user start binding one of them. Once location permission
 * is granted (a refusal closes the host activity), getScanDeviceList builds item views from the
 * link module's list and starts discovery. Each discovery result rebuilds the shared
 * address-to-view map and hands it to the radar view. Tapping an item sends CAMERA devices through
 * a bind key and QR code flow into ScanQrCodeActivity, and binds every other type over the AP link
 * type. Discovery restarts in onResume and stops in onPause.
 */
package com.veldevan.imihome.fragment.link;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.bean.QRCodeBean;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.AddDeviceHelpActivity;
import com.veldevan.imihome.activity.link.ScanQrCodeActivity;
import com.veldevan.imihome.widget.view.RadarView;
import com.veldevan.imihome.widget.view.RippleBackground;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.listener.PermissionRequestCallback;
import com.veldevan.independent.manager.IMIPermissionManager;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.ILIotKit;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配网页 - 发现附近设备
 */
public class AddDeviceNearbyFragment extends BaseImiFragment implements View.OnClickListener {

    private static final String TAG = "AddDeviceManualFragment";
    private RadarView mRadarView;
    /**
     * Maps each device's full address to its inflated item view. getScanViewList rebuilds it from
     * scratch on every call, so when an address repeats in a list only its last view is kept.
     */
    private final Map<String, View> mScanDeviceMap = new HashMap<>();
    /**
     * The one progress dialog shown while a bind key is requested; null when no dialog is up.
     */
    private XQProgressDialog mXQProgressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_nearby;
    }

    @Override
    protected void handleBundle(Bundle bundle) {

    }

    @Override
    protected void initFragmentNeed() {

    }

    @Override
    protected void initData() {
        // Discovery starts only after location permission is granted; on refusal the host activity
        // is finished instead of showing an empty scan.
        IMIPermissionManager.requestLocationPermission(activity(), new PermissionRequestCallback() {

            @Override
            public void permissionRequestFail(@Nullable String[] allPermissions, @Nullable String[] grantedPermissions, @Nullable String[] deniedPermissions) {
                if (activity() != null) {
                    activity().finish();
                }
            }

            @Override
            public void permissionRequestSuccess() {
                getScanDeviceList();
            }
        });
    }

    @Override
    protected void initView() {

        mRadarView = findView(R.id.radar_view);
        RippleBackground rippleBackground = findView(R.id.rippleBackground_view);
        rippleBackground.startRippleAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取发现的设备列表
     */
    private void getScanDeviceList() {
        // Fills the map from the link module's device list first; this pass does not touch the
        // radar view, which is only updated from the discovery callback below.
        getScanViewList(IndependentHelper.getCommLink().getDevLinkList());
        ILIotKit.getBindCenter().startDiscoveryDevice(new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onFailed(ILException exception) {
                // A discovery failure is only logged; the radar view is left as it was.
                Log.d(TAG, "onFailed: ");
            }

            @Override
            public void onSuccess(List<DeviceInfo> result) {
                // The result is applied on the UI thread because it inflates views and updates the
                // radar view.
                runOnUiThread(() -> {
                    getScanViewList(result);
                    mRadarView.addPointViewList(mScanDeviceMap);
                });
            }
        });
    }

    /**
     * 根据发现的设备表转成view
     *
     * @param devList 设备列表
     */
    private void getScanViewList(List<DeviceInfo> devList) {
        // Clearing first keeps the map in step with only the latest list passed in.
        mScanDeviceMap.clear();
        for (DeviceInfo info : devList) {
            View view = LayoutInflater.from(activity()).inflate(R.layout.item_device_foud_view, null);
            view.setOnClickListener(v -> {
                // CAMERA devices need a bind key and QR code, so they go to gotoBindQRCoDevice;
                // every other device type is bound directly by gotoBindAPDevice.
                switch (info.getDeviceType()) {
                    case CAMERA:
                        gotoBindQRCoDevice(info);
                        break;
                    default:
                        gotoBindAPDevice(info);
                        break;
                }
            });
            // Shows only the last four hex digits of the address after the name, e.g.
            // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" (length 12), macTail = 8, leaving "EEFF",
            // so a device named "Cam" is labelled "CamEEFF"; an address of four characters or
            // fewer is kept whole.
            String mac = info.getAddress().replace(":", "");
            int macTail = 0;
            if (mac.length() > 4) {
                macTail = mac.length() - 4;
                mac = mac.substring(macTail);
            }
            TextView tvDeviceName = view.findViewById(R.id.item_tv_device_name);
            tvDeviceName.setText(info.getName().concat(mac));

            ImageView imageView = view.findViewById(R.id.item_iv_device_icon);
            // The icon URL comes from the server model config for this device's model; the default
            // drawable is used as the placeholder and on load failure.
            String modelIcon = IMIServerConfigApi.getInstance().getIMIModels().getModel(info.getModel()).getModelIcon();
            ImageUtils.getInstance().display(imageView, modelIcon, R.drawable.device_bg_default, R.drawable.device_bg_default);
            mScanDeviceMap.put(info.getAddress(), view);
        }
    }

    /**
     * Binds the device with the AP link type. On success the host activity is finished; on failure
     * the error info is shown as a toast and logged with its code.
     */
    private void gotoBindAPDevice(DeviceInfo info) {
        Log.d(TAG, "gotoBindAPDevice: ");
        IndependentHelper.getCommLink().bindDevice(ILLinkType.AP, info, new ILCallback<String>() {
            @Override
            public void onFailed(ILException exception) {
                ToastUtil.showMessage(activity(), exception.getInfo());
                Log.d(TAG, "onFailed: " + exception.getCode() + "errorInfo" + exception.getInfo());
            }

            @Override
            public void onSuccess(String did) {
                activity().finish();
            }
        });
    }

    /**
     * Two chained requests: a bind key first, then the QR code data for that key, whose bind key
     * and QR code string open ScanQrCodeActivity together with the device.
     */
    private void gotoBindQRCoDevice(DeviceInfo info) {
        showXqProgressDialog();
        IndependentHelper.getCommLink().getBindKey(new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), R.string.loading_failed);
            }

            @Override
            public void onSuccess(String bindKey) {
                // The dialog is dismissed as soon as the key arrives, so no dialog is shown while
                // the QR code data is fetched.
                cancelXqProgressDialog();
                IndependentHelper.getCommLink().getQrCodeStr(bindKey, new ILCallback<QRCodeBean>() {
                    @Override
                    public void onFailed(ILException e) {

                        ToastUtil.showMessage(activity(), R.string.loading_failed);
                    }

                    @Override
                    public void onSuccess(QRCodeBean bindedDevice) {
                        Intent intent = ScanQrCodeActivity.createIntent(activity(), bindedDevice.getBindKey(), bindedDevice.getQrCode(), info);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Posts to the UI thread so request callbacks can call it; nulling the field is how
     * showXqProgressDialog knows no dialog is up.
     */
    private void cancelXqProgressDialog() {
        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
        });
    }

    private void showXqProgressDialog() {
        // A dialog still showing is cancelled first so the field never loses track of an open
        // dialog.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        // Not cancelable, so the user cannot dismiss it while the bind key request is pending.
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(getString(R.string.wait_text));
        mXQProgressDialog.show();
    }

    @Override
    protected void setListener() {
        findView(R.id.add_device_help).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.add_device_help) {

            Intent intent = AddDeviceHelpActivity.createIntent(activity());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Discovery is stopped while the fragment is paused; onResume starts it again.
        ILIotKit.getBindCenter().stopDiscovery();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the device views and restarts discovery each time the fragment resumes.
        getScanDeviceList();
    }

}
