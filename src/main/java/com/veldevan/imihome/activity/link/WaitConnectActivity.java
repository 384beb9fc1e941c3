/*
 * Shows the screen where the user waits for a device to enter binding mode. It reads a DeviceInfo
 * from the launching intent, looks up the model's config, and fills the title, hint text, reset
 * image and confirmation checkbox from that config. Ticking the checkbox enables Next, which calls
 * bindDevice; subclasses override bindDevice to change where the flow goes. While open, the screen
 * needs location permission and an enabled GPS provider and closes otherwise; it also closes when
 * a key_finish_ACTION broadcast arrives.
 */
package com.veldevan.imihome.activity.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.GpsUtils;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.pub.bind.BindDeviceCompat;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.listener.PermissionRequestCallback;
import com.veldevan.independent.manager.IMIPermissionManager;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.List;

public class WaitConnectActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {

    /**
     * Intent extra key for optional text that initView puts into the model's top binding hint.
     */
    public static final String KEY_EXTRA = "KEY_EXTRA";

    protected TextView titleNameView;
    protected TextView subTitleView;
    protected ImageView qrCodeImage;
    protected CheckBox checkedOkBox;
    protected Button nextButton;

    protected DeviceInfo deviceInfo;
    protected TextView changeModeView;

    /**
     * Defaults to BC until handleIntent copies the model's link type.
     */
    private ILLinkType mLinkType = ILLinkType.BC;

    /**
     * Config for modelId, looked up in handleIntent and again in initView; onClick passes it to
     * bindDevice and doChangeLikeMode changes its current link type.
     */
    protected ILModels.ModelInfosBean modelInfo;

    protected String modelId;

    /**
     * Held so a shown progress dialog can be cancelled later; null when none is held.
     */
    private XQProgressDialog mXQProgressDialog;

    public static Intent createIntent(Context context) {
        return new Intent(context, WaitConnectActivity.class);
    }

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent aIntent = createIntent(context);
        aIntent.putExtra("key_device_deviceinfo", deviceInfo);
        return aIntent;
    }

    /**
     * Adds a description that initView substitutes into the top binding hint.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, String desc) {
        Intent aIntent = createIntent(context);
        aIntent.putExtra("key_device_deviceinfo", deviceInfo);
        aIntent.putExtra(KEY_EXTRA, desc);
        return aIntent;
    }

    /**
     * Builds a DeviceInfo holding only the name and model.
     */
    public static Intent createIntent(Context context, String name, String model) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setName(name);
        deviceInfo.setModel(model);
        return createIntent(context, deviceInfo);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent aIntent) {
        // The device extra is required: deviceInfo and modelInfo are used right away, so a missing
        // extra or a model unknown to the server config fails here. Copying the model's link type
        // into its current link type resets any AP choice made earlier through doChangeLikeMode.
        deviceInfo = aIntent.getParcelableExtra("key_device_deviceinfo");
        modelId = deviceInfo.getModel();
        modelInfo = IMIServerConfigApi.getInstance().getIMIModels().getModel(modelId);
        mLinkType = modelInfo.getLinkType();
        modelInfo.setCurLinkType(mLinkType);

        Log.d(TAG, "handleIntent  model " + modelId + " deviceName " + deviceInfo.getDeviceName() + " + mDeviceInfo.getName() " + deviceInfo.getName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wait_connect;
    }

    @Override
    public void initData() {
        // Lets other screens of the flow close this one by broadcasting key_finish_ACTION. From
        // Android 14 the receiver is registered as not exported, so broadcasts from other apps are
        // not delivered; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("key_finish_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(finishReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
        // Only denial is handled: if location permission is refused, the screen closes.
        IMIPermissionManager.requestLocationPermission(activity(), new PermissionRequestCallback() {
            @Override
            public void permissionRequestFail(@Nullable String[] requestPermissions, @Nullable String[] deniedPermissions, @Nullable String[] foreverDeniedPermissions) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // Relies on modelId having been set by handleIntent.
        modelInfo = IMIServerConfigApi.getInstance().getIMIModels().getModel(modelId);
        String modelName = modelInfo.getModelName();

        titleNameView = (TextView) findView(R.id.wait_connect_title_name);
        titleNameView.setText(modelName);
        checkedOkBox = (CheckBox) findView(R.id.checked_ok);
        checkedOkBox.setText(modelInfo.getBottomBindingText());
        subTitleView = (TextView) findView(R.id.wait_connect_sub_title_name);

        String topBindingText = modelInfo.getTopBindingText();
        String intentString = getIntent().getExtras().getString(KEY_EXTRA);

        // The binding hint uses "2" as a placeholder for the extra text
        if (!TextUtils.isEmpty(intentString) && !TextUtils.isEmpty(topBindingText)) {
            topBindingText = topBindingText.replace("2", intentString);
        }

        subTitleView.setText(topBindingText);
        qrCodeImage = (ImageView) findView(R.id.ivQrCodeImage);
        ImageUtils.getInstance().display(qrCodeImage, modelInfo.getQrResetImg());
        findView(R.id.title_bar_more).setVisibility(View.GONE);
        nextButton = (Button) findView(R.id.study_next);
        checkedOkBox = (CheckBox) findView(R.id.checked_ok);

        changeModeView = (TextView) findView(R.id.wait_change_mode);
        changeModeView.setVisibility(View.GONE);

        List<String> linkTypes = modelInfo.getConnectMethodArray();
        // With several connect methods including AP, the AP switch link is shown and the method
        // returns, so the PA FAQ tip below is never set up. Example: [BC, AP] shows the switch
        // link and returns; [PA] skips the loop and reaches the PA check. A method name that
        // ILLinkType does not have makes valueOf throw IllegalArgumentException.
        if (linkTypes.size() > 1) {
            for (String type : linkTypes) {
                ILLinkType linkType = ILLinkType.valueOf(type);
                Ilog.d(TAG, "  ICommLinkManger  linkType " + linkType);
                if (linkType == ILLinkType.AP) {
                    changeModeView.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }

        // The list holds strings, so PA is matched against the string its info() returns. The
        // underlined tip opens the common FAQ page through the router, passing the device model,
        // the device name and feedback type 1.
        if (linkTypes.contains(ILLinkType.PA.info())) {
            TextView textView = (TextView) findView(R.id.see_more_tips);
            textView.setVisibility(View.VISIBLE);
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setAntiAlias(true);
            textView.setOnClickListener(v -> {
                Bundle bundle = BundlePool.obtain();
                bundle.putString("key_device_model", deviceInfo.getModel());
                bundle.putString("key_device_name", deviceInfo.getName());
                bundle.putInt("INTENT_KEY_FEEDBACK_TYPE", 1);
                Router.getInstance().toUrl(activity(), "link://feedback/pages/toCommFaq", bundle);
            });
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        changeModeView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Next is usable only while the confirmation box is ticked.
        checkedOkBox.setOnCheckedChangeListener((buttonView, isChecked) -> nextButton.setEnabled(isChecked));
    }

    /**
     * Default step after Next: routes to the binding flow for this model and device.
     */
    protected void bindDevice(ILModels.ModelInfosBean modelInfoBean, DeviceInfo deviceInfo) {
        BindDeviceCompat.doRouterBindDevice(activity(), modelInfoBean, deviceInfo);
    }

    @Deprecated
    private void bindQrCodeMode() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.wait_change_mode) {
            doChangeLikeMode();
        } else if (id == R.id.study_next) {
            bindDevice(modelInfo, deviceInfo);
        }
    }

    /**
     * Marks the model's current link type as AP before opening the Wi-Fi config screen; this
     * screen is not finished.
     */
    private void doChangeLikeMode() {
        modelInfo.setCurLinkType(ILLinkType.AP);
        startActivity(CommConfigWifiActivity.createIntent(activity(), deviceInfo));
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancels any dialog already held before creating a new one, so at most one is kept; the user
     * can dismiss it.
     */
    private void showXqProgressDialog() {

        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }

        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setCancelable(true);
        mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
        mXQProgressDialog.show();
    }

    /**
     * Posts to the UI thread so that it can be called from background callbacks.
     */
    private void cancelXqProgressDialog() {

        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
        });
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the location settings checks GPS again, and the
        // dialog reappears while GPS stays off.
        checkLocationSetting();
    }

    private void checkLocationSetting() {
        boolean result = GpsUtils.checkGpsProviderEnabled(activity());
        Ilog.i(TAG, "checkLocationSetting: checkGpsProviderEnabled :  " + result);
        // Cancel closes the screen; OK opens the system location settings and leaves this screen
        // open for the next resume check.
        if (!result) {
            ImiDialog dialog = ImiDialog.show(activity());
            dialog.setTitleText(R.string.device_link_permission_wifi_location);
            dialog.setPositiveButton(R.string.open_setting);
            dialog.setCancelButtonColor(Color.rgb(73, 110, 224));
            dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {

                @Override
                public void onClickCancel(View view) {
                    finish();
                }

                @Override
                public void onClickOk(View view) {
                    GpsUtils.openLocationSetting(activity());
                }
            });

        }
    }

}
