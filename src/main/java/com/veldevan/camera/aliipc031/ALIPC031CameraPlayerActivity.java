/*
 * Screen for binding a sub-device to the current camera by hand. It enters with an optional name
 * and model passed in through createIntent and read back in handleIntent, and initView uses them
 * to pre-fill two edit fields. Pressing the bind button builds a DeviceInfo from the fields and
 * the current device's id, then runs a link-layer bind. On bind success, addDevice registers the
 * device with the account. sendResultToDev then reports success or failure to the current device
 * through a server request, and on success the bind result page opens.
 */
package com.veldevan.camera.aliipc031;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.veldevan.camera.R;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.sdk.ImiSDKManager;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ALIPC031CameraPlayerActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {


    /**  绑定结果-成功绑定 */
    private static final int BINDING_RESULT_SUCCESS = 0;
    /**  绑定结果-超时 */
    private static final int BINDING_RESULT_TIMEOUT = 1;
    /**  绑定结果-失败 */
    private static final int BINDING_RESULT_FAILED = 2;
    /**  绑定结果-无权限 */
    private static final int BINDING_RESULT_NO_ACCESS = 3;

    /**
     * Edit fields holding the sub-device name and product key; onClick reads them at click time,
     * so user edits override the pre-filled values.
     */
    private EditText mDnEditText;
    private View mBindCamera;
    private EditText mDevPkText;
    /**
     * Values passed in through createIntent; they are used only to pre-fill the edit fields in
     * initView.
     */
    private String mSubDevDn;
    private String mSubDevPk;

    //region  辅助方法
    private void addDevice(final DeviceInfo deviceInfo) {
        IndependentHelper.getCommDeviceManager().addDevice(deviceInfo, new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The request goes to this screen's own device (mDeviceInfo), while the payload's
                // name and model come from the newly added device.
                sendResultToDev(BINDING_RESULT_SUCCESS, mDeviceInfo.getDeviceId(), deviceInfo);
                // The report and the page change start together; opening the result page does not
                // wait for the report's callback.
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.BindResult, activity(), deviceInfo);
            }

            @Override
            public void onFailed(ILException e) {
                // Failure is reported to the device as well as shown in a toast with the error
                // code.
                sendResultToDev(BINDING_RESULT_FAILED, mDeviceInfo.getDeviceId(),deviceInfo);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.comm_network_error_retry) + " code = " + e.getCode(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static Intent createIntent(Context context, String subDeviceDn, String subDevicePk) {
        Intent intent = new Intent(context, ALIPC031CameraPlayerActivity.class);
        intent.putExtra("key_sub_device_name", subDeviceDn);
        intent.putExtra("key_sub_device_model", subDevicePk);
        return intent;
    }

    /**
     * Payload carries a fixed cmd, the bound device's product key and name, and one of the
     * BINDING_RESULT_* codes as result.
     */
    private void sendResultToDev(int result, String deviceId, DeviceInfo deviceInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", 1);
        params.put("product_key", deviceInfo.getModel());
        params.put("device_name", deviceInfo.getDeviceName());
        params.put("result", result);
        // Sent as a CameraBinding request to deviceId; both outcomes end in a toast only, so a
        // failed report is not retried.
        ImiSDKManager.getInstance().getHostApi().sendDeviceServerRequest(deviceId, "CameraBinding", params, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                Ilog.d(TAG, " sendResultToDev  onSuccess data " + o);
                Toast.makeText(getApplicationContext(), R.string.bind_result_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(int i, String s) {
                Ilog.i(TAG, " sendResultToDev  onFailed errorInfo " + s + " error " + i);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.comm_network_error_retry) + " code = " + i, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //endregion

    @Override
    protected void initActivityNeed() {


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_031_test;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Keys must match those written by createIntent; a missing extra leaves the field null and
        // the matching edit box empty.
        mSubDevDn = intent.getStringExtra("key_sub_device_name");
        mSubDevPk = intent.getStringExtra("key_sub_device_model");
    }


    @Override
    public void initData() {


    }

    @Override
    public void initView() {
        mBindCamera = findView(R.id.bind_camera_test);
        mBindCamera.setOnClickListener(this);


        mDnEditText = (EditText) findView(R.id.dev_dn_test);
        mDevPkText = (EditText) findView(R.id.dev_pk_test);
        // Empty or null values leave the edit box untouched, so it keeps its layout default.
        if(!TextUtils.isEmpty(mSubDevDn)) {
            mDnEditText.setText(mSubDevDn);
        }
        if(!TextUtils.isEmpty(mSubDevPk)) {
            mDevPkText.setText(mSubDevPk);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bind_camera_test) {
            DeviceInfo deviceInfo = new DeviceInfo();
            // The typed text is used as is, without trimming.
            String devDn = mDnEditText.getText().toString();
            String devPk = mDevPkText.getText().toString();
            deviceInfo.setDeviceName(devDn);
            deviceInfo.setModel(devPk);
            // The sub-device carries the current camera's device id, which links it to this camera
            // for the bind.
            deviceInfo.setDeviceId(mDeviceInfo.getDeviceId());
            // Only onBindSuccess moves the flow on to addDevice; errors, start and progress just
            // show toasts, and AP selection and bind state callbacks do nothing.
            IndependentHelper.getCommLink().bindDevice(ILLinkType.PA, null, deviceInfo, new IDeviceLinkManager.IBindDeviceCallback() {
                @Override
                public void onBindSuccess(DeviceInfo deviceInfo) {
                    addDevice(deviceInfo);
                }

                @Override
                public void onBindError(ILBindError bindError) {
                    Toast.makeText(getApplicationContext(), "onBindError " + bindError.toString(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onBindApSelect(List<ApDeviceInfo> apDeviceInfos, IApDeviceInfoCallback apCallback) {

                }

                @Override
                public void onBinding() {
                    Toast.makeText(getApplicationContext(), " onBinding -> 正在绑定中 ... ", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onBindStart() {
                    Toast.makeText(getApplicationContext(), " onBindStart -> 开始绑定 ... ", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onBindState(ILBindState bindState) {

                }
            });
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void setListener() {

    }



}
