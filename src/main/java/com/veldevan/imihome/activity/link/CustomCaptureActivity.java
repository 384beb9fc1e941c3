/*
 * Shows the QR-code scan screen on top of CaptureActivity and adds a custom layout, title bar,
 * torch toggle, a manual-add entry and a dialog for failed scans. onCreate reads an optional
 * model-info extra, and that one value decides whether the manual-bind view is shown and whether
 * tapping add_self does anything. A manual add goes through toWaitConnectActivity, which does one
 * of three things: it shows a toast and stays, it redirects to the empty-gateway tip, or it builds
 * a DeviceInfo, opens the host FastLink page and finishes. A failed scan replaces any open dialog
 * with a new bottom dialog, and onDestroy dismisses whichever dialog is still held.
 */
package com.veldevan.imihome.activity.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.lowpower.EmptyGateWayTipActivity;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.AddDeviceHelper;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.utils.UIUtils;
import com.xiaomi.smarthome.common.ui.dialog.BaseBottomDialog;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import java.util.List;

import zalritec.camera.CameraManager;
import zalritec.ui.CaptureActivity;

public class CustomCaptureActivity extends CaptureActivity implements View.OnClickListener {

    /**
     * Tracks whether the torch is lit; openFlash flips it only after sending the camera command,
     * so it always describes the state just set.
     */
    private boolean isOpen = false;
    private static final String TAG = CustomCaptureActivity.class.getSimpleName();
    private ImageView mIvFlashLight;
    private BaseBottomDialog mScanExceptionDialog;

    /**
     * Uses the fixed ZalriTecTheme; the start overloads let the caller pass the theme and get a
     * result back.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, CustomCaptureActivity.class);
        intent.putExtra("com.xuexiang.zalritec.ui.KEY_CAPTURE_THEME", R.style.ZalriTecTheme);
        return intent;
    }

    /**
     * Toggles the torch through the CameraManager singleton and swaps the icon: turning the light
     * off shows flash_on, turning it on shows flash_off.
     */
    private void openFlash() {
        if (isOpen) {//开着的时候
            CameraManager.get().offLight();
            mIvFlashLight.setImageResource(R.drawable.flash_on);
        } else {//关着的时候
            CameraManager.get().openLight();
            mIvFlashLight.setImageResource(R.drawable.flash_off);
        }
        isOpen = !isOpen;
    }

    /**
     * Both start overloads store the theme under the same extra key as createIntent, and the
     * result returns to the caller under requestCode; neither puts the model-info extra, so
     * modelInfosBean is null on screens launched this way.
     */
    public static void start(Fragment fragment, int requestCode, int theme) {
        Intent intent = new Intent(fragment.getContext(), CustomCaptureActivity.class);
        intent.putExtra("com.xuexiang.zalritec.ui.KEY_CAPTURE_THEME", theme);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, int requestCode, int theme) {
        Intent intent = new Intent(activity, CustomCaptureActivity.class);
        intent.putExtra("com.xuexiang.zalritec.ui.KEY_CAPTURE_THEME", theme);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getCaptureLayoutId() {
        return R.layout.activity_custom_capture;
    }

    @Override
    protected void onCameraInitSuccess() {

    }

    @Override
    protected void onCameraInitFailed() {

    }

    /**
     * Null whenever the launching intent has no key_device_modelInfosBean extra; onCreate and
     * onClick both branch on that.
     */
    private ILModels.ModelInfosBean modelInfosBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modelInfosBean = getIntent().getParcelableExtra("key_device_modelInfosBean");

        View viewTitle = findViewById(R.id.title_bar);
        View ivMore = findViewById(R.id.title_bar_more);
        ivMore.setVisibility(View.GONE);
        TitleBarUtil.immersive(this, viewTitle, false);
        TextView tvTitle = findViewById(R.id.title_bar_title);
        tvTitle.setText(getResources().getString(R.string.scan_qr_code_add_device));
        LinearLayout ll_flash = (LinearLayout)findViewById(R.id.scan_flash_light);

        mIvFlashLight = findViewById(R.id.iv_flash);

        TextView tvFlashLight = findViewById(R.id.tv_flash);
        TextView tvAddSelf = findViewById(R.id.add_self);

        View handBindDevice = findViewById(R.id.hand_bind_device);
        // The manual-bind view is hidden when there is no model info or the link type is WN_QR;
        // onClick uses the inverse test before toWaitConnectActivity.
        if (modelInfosBean == null||
                modelInfosBean.getLinkType()== ILLinkType.WN_QR
        ){
            //wifi二维码
            handBindDevice.setVisibility(View.GONE);
        }
        ll_flash.setOnClickListener(this);
        tvAddSelf.setOnClickListener(this);
    }

    /**
     * The return button listener is attached in this base-class hook rather than in onCreate.
     */
    @Override
    protected void beforeCapture() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the last scan-failure dialog so it does not outlive the activity's window.
        UIUtils.dismissDialogs(mScanExceptionDialog);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.scan_flash_light) {
            openFlash();
        } else if (id == R.id.add_self) {
            // With no model info or a WN_QR link type, a tap on add_self is ignored and the scan
            // screen stays open.
            if (modelInfosBean != null && modelInfosBean.getLinkType() != ILLinkType.WN_QR) {
                toWaitConnectActivity();

            }
        }

    }

    /**
     * 前往待连接页面
     */
    private void toWaitConnectActivity() {
        Log.d(TAG, "toWaitConnectActivity: "+ modelInfosBean.getModel());
        // An empty or null model cannot be linked, so the user gets a toast and the screen stays
        // open.
        if (TextUtils.isEmpty(modelInfosBean.getModel())) {
            ToastUtil.showMessage(CustomCaptureActivity.this,R.string.cont_connect_device);
            return;
        }


        // An IPC031 sub-device needs a gateway; when the "wifi" gateway list is empty, the tip
        // screen opens and this activity stays alive underneath it instead of finishing.
        if (modelInfosBean.isSubDeviceIPC031()) {
            List<DeviceInfo> devices = IndependentHelper.getCommDeviceManager().getOWGateWayWifiList("wifi");
            if (devices.isEmpty()) {
                Intent intent = EmptyGateWayTipActivity.createIntent(CustomCaptureActivity.this, modelInfosBean);
                startActivity(intent);
                return;
            }
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setModel(modelInfosBean.getModel());
        deviceInfo.setName(modelInfosBean.getModelName());
        deviceInfo.setIconUrl(modelInfosBean.getModelIcon());
        // The bean reports local connection as an int, and only the value 1 counts as true.
        deviceInfo.setIsLocalConnect(modelInfosBean.getIsLocalConnect() == 1);
        // Device name and address are explicitly cleared, so the FastLink page receives only
        // model, display name, icon and local flag.
        deviceInfo.setDeviceName(null);
        deviceInfo.setAddress(null);
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, CustomCaptureActivity.this, deviceInfo);
        // Finishes only after FastLink has been launched, so back from that page skips the
        // scanner.
        finish();
    }




    /**
     * Any dialog still showing is dismissed first, so repeated scan failures never stack dialogs
     * and mScanExceptionDialog always refers to the latest one.
     */
    @Override
    protected void performScanFailed() {
        //扫描识别失败，给予适当的提示告知用户。
        if (mScanExceptionDialog != null && mScanExceptionDialog.isShowing()) {
            mScanExceptionDialog.dismiss();
        }
        mScanExceptionDialog = new BaseBottomDialog(this)
                .setBottomTitle(R.string.imi_qr_scan_failed)
                .setMessage(R.string.imi_qr_not_recognized)
                .setPositiveText(R.string.imi_connect_manually)
                .setNegativeText(R.string.imi_rescan)
                .setClickListener(new BaseBottomDialog.IBottomClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Manual connect opens the add-device screen and closes the scanner.
                        AddDeviceHelper.toAddDeviceActivity(CustomCaptureActivity.this);
                        finish();
                    }

                    // Rescan adds no action of its own here.
                    @Override
                    public void onNegativeClick() {

                    }
                });
        mScanExceptionDialog.show();
    }
}
