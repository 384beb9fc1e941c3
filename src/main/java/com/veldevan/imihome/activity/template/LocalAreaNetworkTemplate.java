/*
 * Asks the user to confirm that the phone's Wi‑Fi is correct before a device is bound over the
 * local network. createIntent packs the model info and device info. handleIntent reads them back
 * and closes the screen if either is missing. initView hides every template view and then shows
 * only the title, subtitle, picture, confirm checkbox and first button. Ticking the box enables
 * the button. Tapping the button checks that Wi‑Fi is on: if it is off, a dialog appears; if it is
 * on, BaseWaitBindTemplate opens with the same two objects.
 */
package com.veldevan.imihome.activity.template;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.activity.ActivityManager;
import com.veldevan.imihome.R;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.WifiManager;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示局域网配网的界面
 *
 */
public class LocalAreaNetworkTemplate extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    /**
     * Holds the template views so that they can all be hidden in one loop before the ones this
     * screen needs are shown again.
     */
    private final List<View> mTemplateViewList = new ArrayList<>();
    private TextView mTitleBar;// 标题
    private TextView mBindTitle;
    private TextView mBindSubTitle;
    private ImageView mBindDevIcon; // 模板图片
    private TextView mBindLink;
    private CheckBox mBindCheckBok1;  // check box
    private Button mBindButton1;
    private Button mBindButton2;
    private ILModels.ModelInfosBean modelInfosBean;
    private DeviceInfo mDeviceInfo;
    /**
     * Created in initView and used only to check whether Wi‑Fi is open when the first button is
     * tapped.
     */
    private BaseWifiManager mIWifiManager;

    /**
     * The extra keys must match those that handleIntent reads. Both objects travel as Parcelable
     * extras.
     */
    public static Intent createIntent(Context context, ILModels.ModelInfosBean productInfo, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, LocalAreaNetworkTemplate.class);
        intent.putExtra("key_device_modelInfosBean", productInfo);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * Shows a Wi‑Fi hint dialog. Cancel closes this screen, and the OK handler runs nothing here.
     */
    private void showDialog() {
        ImiDialog show = ImiDialog.show(activity());
        show.setTitleText(R.string.sdcard_hint);
        show.setCancelButtonColor(getResources().getColor(R.color.gray_color));
        show.setSubTitleText(R.string.imi_app_connect_wifi_tips);
        show.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View v) {
                finish();
            }

            @Override
            public void onClickOk(View v) {

            }
        });
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

        // Reads the extras under the same keys that createIntent writes.
        modelInfosBean = intent.getParcelableExtra("key_device_modelInfosBean");
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");

        // If either object is missing, the screen closes and returns early, so the log line below
        // never sees a null mDeviceInfo.
        if (modelInfosBean == null || mDeviceInfo == null) {
            finish();
            return;
        }

        Ilog.i(TAG, " mDeviceInfo " + mDeviceInfo.toString());
    }

    @Override
    public void initView() {
        // The created manager is cast to BaseWifiManager so that isOpened can be called on it.
        mIWifiManager= (BaseWifiManager) WifiManager.create(this);
        mTitleBar = findView(R.id.title_bar_title);
        mBindTitle = findView(R.id.tv_wait_bind_title);
        mBindSubTitle = findView(R.id.tv_wait_bind_subTitle);
        mBindDevIcon = findView(R.id.iv_wait_bind_dev_icon); // 通过这个模板的图片来显示模板
        mBindLink = findView(R.id.iv_wait_bind_link_1);
        mBindCheckBok1 = findView(R.id.cb_wait_bind_bottom_1); // CheckBok 内容
        mBindButton1 = findView(R.id.btn_wait_bind_bottom_1); //  底部按钮 1
        mBindButton2 = findView(R.id.btn_wait_bind_bottom_2); // 底部按钮 2

        // 添加到集合中
        mTemplateViewList.add(mBindTitle);
        // mTitleBar is left out of this list, so the loop below does not hide it.
        mTemplateViewList.add(mBindSubTitle);
        mTemplateViewList.add(mBindDevIcon);
        mTemplateViewList.add(mBindLink);
        mTemplateViewList.add(mBindCheckBok1);
        mTemplateViewList.add(mBindButton1);
        mTemplateViewList.add(mBindButton2);

        // 全部隐藏
        for (int i = 0; i < mTemplateViewList.size(); i++) {
            // Hides everything first. mBindLink and mBindButton2 are never made visible again, so
            // they stay hidden on this screen.
            mTemplateViewList.get(i).setVisibility(View.GONE);
        }

        mBindTitle.setText(R.string.imi_check_wifi);
        mBindTitle.setVisibility(View.VISIBLE);

        mBindSubTitle.setText(R.string.imi_check_wifi_tip);
        mBindSubTitle.setVisibility(View.VISIBLE);

        mBindDevIcon.setImageResource(R.drawable.local_area_network_tip_pic);
        mBindDevIcon.setVisibility(View.VISIBLE);

        mBindCheckBok1.setText(R.string.imi_confirm_wifi_correct);
        mBindCheckBok1.setVisibility(View.VISIBLE);
        mBindCheckBok1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The button's enabled state follows the checkbox. Its state before the first toggle
            // comes from the layout, not from this code.
            mBindButton1.setEnabled(isChecked);
        });

        mBindButton1.setText(R.string.common_next_text);
        mBindButton1.setVisibility(View.VISIBLE);
        mBindButton1.setOnClickListener(v -> {
            // When Wi‑Fi is off, the dialog is shown and the next screen is not opened.
            boolean opened=mIWifiManager.isOpened();
            if(!opened){
                showDialog();
                return;
            }
            // Opens the waiting screen with the same model and device objects. This screen is
            // pushed onto the "activity_stack_bind" stack, not finished, so other code can close
            // it later.
            startActivity(BaseWaitBindTemplate.createIntent(activity(), modelInfosBean, mDeviceInfo));
            ActivityManager.getInstance().addStack("activity_stack_bind", this);
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wait_bind_template;
    }

    @Override
    public void onClick(View v) {
        // Only the title bar return button is handled. setListener is what routes its clicks here.
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen uses no presenter and returns null.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
    }
}
