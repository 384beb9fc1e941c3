/*
 * Shows the bind-success screen for one device and registers that device with the common device
 * manager when the user taps the use button. handleIntent reads the device from a parcelable extra
 * and keeps it in mDeviceInfo for the later calls. When OEM settings enable rooms, queryHomeId
 * first fetches a home id, stores it on the device and then calls addDevice. Otherwise addDevice
 * runs directly. The page closes after a successful add or a failed home-id query, and stays open
 * after a failed add.
 */
package com.veldevan.imihome.activity.link.bindsuccess;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.commonapp.base.router.account.AccountService;
import com.aliyun.iot.commonapp.base.router.homecn.CnHomeService;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IntentConstant;

/**
 * 绑定成功之后的界面
 */
public class BindAndUseActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {

    private String TAG = BindAndUseActivity.class.getSimpleName();

    private DeviceInfo mDeviceInfo;

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, BindAndUseActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * Sends mDeviceInfo, carrying a home id if queryHomeId set one, to the device manager. The
     * callbacks only show toasts, and only success closes the page, so a failed add leaves the
     * button usable again.
     */
    public void addDevice() {
        IndependentHelper.getCommDeviceManager().addDevice(mDeviceInfo, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {

                // Error code 3 gets the localized already-bound message. Any other code shows the
                // raw code and display message, for example "code = 5 msg =timeout".
                if(e.getCode() == 3){
                    Toast.makeText(getApplicationContext(), R.string.the_device_has_been_bound, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplicationContext(), "code = " + e.getCode() + " msg =" + e.getDisplayMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(String s) {
                Toast.makeText(getApplicationContext(), R.string.bind_result_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra(IntentConstant.INTENT_KEY_DEVICE_INFO);
    }

    @Override
    protected void initActivityNeed() {
        // DO NOTHING
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findView(R.id.title_bar_title);
        titleTextView.setText(R.string.bind_result_state_success);

        // 设置 不显示更多
        findView(R.id.title_bar_more).setVisibility(View.GONE);
        findView(R.id.title_bar_return).setVisibility(View.GONE);

        // The use button is the only path to binding here. The branch decides whether a home id
        // has to be fetched before the add.
        findView(R.id.bind_success_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OEMUtils.getInstance().isOpenRoom()) {
                    queryHomeId();
                } else {
                    addDevice();
                }
            }
        });
    }

    @Override
    public void initData() {
        // DO nothing
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bind_and_use_activity;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        // 空实现
        return null;
    }

    /**
     * 查询 homeId
     */
    public void queryHomeId() {
        CnHomeService.queryHomeId(new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                // Shows the account error tip for the failure code, then closes the page only
                // while activity() still returns an instance.
                AccountService.showOACodeTips(activity(), e.getCode(), e.getMessage());
                // 页面仍存在时关闭
                if (null != activity()) {
                    finish();
                }
            }

            @Override
            public void onSuccess(String homeId) {
                // The home id is set before addDevice so the device is added under that home.
                if (null != mDeviceInfo) {
                    mDeviceInfo.setHomeId(homeId);
                }
                addDevice();
            }
        });
    }

}
