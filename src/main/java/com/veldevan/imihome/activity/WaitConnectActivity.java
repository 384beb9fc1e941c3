/*
 * Screen that shows the reset QR image and title for a device model, requires location permission,
 * and starts the QR-code binding step once the user ticks the agreement box. The model comes in
 * through the "key_device_model" extra. Next shows a loading dialog and chains two QrCodeManager
 * calls: fetch a code, then fetch its info. Only when both succeed does it open ScanQrCodeActivity
 * and finish. On either failure it only dismisses the dialog. The dialog field is shared between
 * the click handler and the callbacks, and it is always cleared on the UI thread.
 */
package com.veldevan.imihome.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.callback.Callback2;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.ScanQrCodeActivity;
import com.veldevan.independent.acp.PermissionListener;
import com.veldevan.independent.acp.PermissionManager;
import com.veldevan.independent.acp.PermissionRequest;
import com.veldevan.independent.bean.QRCodeBean;
import com.veldevan.independent.bean.config.IMIModels;
import com.veldevan.independent.iot.api.req.IotRequestManager;
import com.veldevan.independent.utils.QrCodeManager;
import com.veldevan.comm.imagerequest.ImageLoader;
import com.xiaomi.smarthome.common.ui.dialog.LoadingDialog;

import java.util.List;

public class WaitConnectActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {

    private CheckBox agreeCheckBox; // 同意复选框
    private Button nextButton;

    private LoadingDialog waitDialog;

    private String deviceModel;

    /**
     * The extra key must match the one read in handleIntent, or deviceModel stays null and
     * initView cannot look up the model.
     */
    public static Intent createIntent(Context context, String deviceModel) {
        Intent intent = new Intent(context, WaitConnectActivity.class);
        intent.putExtra("key_device_model", deviceModel);
        return intent;
    }

    @Override
    protected void initExtra() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wait_connect;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // Both coarse and fine location are requested. Any denial closes the screen, so the flow
        // never continues without location access.
        PermissionManager.getInstance().request(activity(), new PermissionRequest.Builder()
                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .build(), new PermissionListener() {
            @Override
            public void onGranted() {
                Log.d(TAG, "onGranted: ");
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // initView reads deviceModel, which only handleIntent sets, so handleIntent has to run
        // before initView for the lookup to find the model.
        IMIModels.ModelInfosBean model = IotRequestManager.getInstance().getDeviceManager().getModel(deviceModel);
        final String modelName = model.getModelName();
        TextView centerTitle = (TextView) findView(R.id.title_bar_title);
        // An empty or null model name falls back to the generic camera configuration title.
        centerTitle.setText(TextUtils.isEmpty(modelName) ? getResources().getString(R.string.camera_config_title_text) : modelName);
        ImageView ivQrCodeImage = (ImageView) findView(R.id.ivQrCodeImage);
        ImageLoader.getInstance().display(ivQrCodeImage, model.getQrResetImg());
        findView(R.id.title_bar_more).setVisibility(View.GONE);
        nextButton = (Button) findView(R.id.study_next);

        agreeCheckBox = (CheckBox) findView(R.id.checked_ok);
    }

    @Override
    public void setListener() {
        // setListener uses nextButton and agreeCheckBox, which initView assigns, so initView must
        // run first.
        findView(R.id.title_bar_return).setOnClickListener(this); // 返回
        nextButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The Next button follows the checkbox: ticking enables it and unticking disables
                // it, so the request can only start after agreement.
                if (isChecked) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {
        deviceModel = intent.getStringExtra("key_device_model");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return: // 返回
                finish();
                break;
            case R.id.study_next:
                // The dialog is shown before the asynchronous request, so the user sees progress
                // while both QrCodeManager calls are pending.
                showWaitDialog();
                requestQrCode();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestQrCode() {
        QrCodeManager.getInstance().getQrCode(new Callback2<String>() {
            @Override
            public void onSuccess(String qrCode) {
                // The second call runs only after the first succeeds, because it needs the code
                // string returned by getQrCode.
                QrCodeManager.getInstance().getQrCodeInfo(qrCode, new Callback2<QRCodeBean>() {
                    @Override
                    public void onSuccess(QRCodeBean s) {
                        dismissWaitDialog();
                        // The bind key and QR code from the info response, together with the
                        // model, are all passed on, and this screen then finishes so Back skips
                        // it.
                        Intent intent = ScanQrCodeActivity.createIntent(activity(), s.getBindKey(), s.getQrCode(), deviceModel);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String error) {
                        // A failure in either step only hides the dialog; the user stays here and
                        // can press Next again.
                        dismissWaitDialog();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String error) {
                dismissWaitDialog();
            }
        });
    }

    private void showWaitDialog() {
        // Any dialog still open from an earlier click is cancelled first, so repeated Next presses
        // never stack two dialogs.
        if (waitDialog != null) {
            waitDialog.cancel();
            waitDialog = null;
        }

        waitDialog = new LoadingDialog(activity());
        // Since the dialog is cancelable, the user can close it while the request keeps running,
        // and a later success still navigates away.
        waitDialog.setCancelable(true);
        waitDialog.setMessage(getResources().getString(R.string.wait_text));
        waitDialog.show();
    }

    private void dismissWaitDialog() {
        // Posting to the UI thread means the dialog is cancelled and the field cleared there,
        // whatever thread the callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null) {
                    waitDialog.cancel();
                    waitDialog = null;
                }
            }
        });
    }
}
