/*
 * Collects the Wi-Fi name and password a device should join, then starts the binding screen for
 * the device's link type. handleIntent works out the model, its 5 GHz support and the link type.
 * initData creates the Wi-Fi manager, whose change callback passes the scan list through
 * filterWifi into updateSSIDUi, which fills the name box from the connected network. Pressing next
 * either warns about a 5 GHz network the model cannot use or goes straight to doLinkDevice, which
 * saves the credentials and hands them on. The optional skip link bypasses Wi-Fi setup, either
 * through a room picker that returns with request code 1010 or directly to the BLE bind result.
 */
package com.veldevan.imihome.activity.link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.PasswordHelp;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.apscan.ApScanActivity;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.kt.utils.ActivityStackUtil;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.IWifi;
import com.veldevan.link.telvelia.wifimanager.WifiManager;
import com.fentaria.utils.UIUtils;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.ImiNextStepButtonWatcher;
import com.fentaria.view.base.MessageInputBoxWithHistory;
import com.fentaria.view.base.MessageInputBoxWithHistory.KeyValueBean;
import com.fentaria.view.base.PasswordInputBox;

import java.util.List;

public class CommConfigWifiActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    private static final int MSG_UPDATE_CURRENT_WIFI = 1003;
    /**
     * Linked in initView to the next button and to both input fields, so the button follows what
     * the fields hold.
     */
    private final ImiNextStepButtonWatcher mNextStepButtonWatcher = new ImiNextStepButtonWatcher();

    private Button mNext;
    private MessageInputBoxWithHistory mMessageInputBoxWithHistory;
    private PasswordInputBox mPasswordInputBox;
    private TextView mChooseTips;
    private TextView mChangeWifiBtn;

    private ILLinkType mLinkType = null;
    private ILModels.ModelInfosBean mModelInfosBean;
    /**
     * Taken from the model in handleIntent, where a value of 1 means supported. It decides the tip
     * text and whether the 5 GHz warning can appear.
     */
    private boolean isSupport5G = true;
    private boolean isShowSkip = false;
    private DeviceInfo mDeviceInfo;
    private boolean isFromRN;
    /**
     * Band of the connected network last written into the boxes; cleared when the user picks a
     * saved entry from the history list.
     */
    private boolean isCurrentWifi5G = false;
    /**
     * BSSID of the connected network last written by updateSSIDUi; passed on with the credentials
     * in doLinkDevice.
     */
    private String mBssid;
    /**
     * Created in initData and destroyed in onDestroy. The change-network button and the 5 GHz
     * dialog also use it to open Wi-Fi settings.
     */
    private BaseWifiManager mWifiManager;

    public static Intent createIntent(Context context, DeviceInfo deviceInfo, boolean isShowSkip) {
        Intent intent = new Intent(context, CommConfigWifiActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra("is_show_skip", isShowSkip);
        return intent;
    }

    /**
     * The name and password are saved to the history before leaving. The QR link type goes to the
     * QR-code bind screen. Every other type goes to the bind result screen with the RN flag, and
     * the manual AP type also closes any ApScanActivity on the stack. This screen finishes after
     * starting the next one.
     */
    private void doLinkDevice() {
        WifiInfo wifiInfo = new WifiInfo();
        wifiInfo.ssid = mMessageInputBoxWithHistory.getEditText().getText().toString();
        wifiInfo.passWord = mPasswordInputBox.getEditText().getText().toString();
        wifiInfo.bssid = mBssid;
        saveWIFIInfo(wifiInfo.ssid, wifiInfo.passWord);
        Log.i(TAG, " doLinkDevice -----> wifiInfo : " + wifiInfo + " isFromRN " + isFromRN + " LinkType:" + mLinkType);
        Intent intent = null;
        if (ILLinkType.QR == mLinkType) {
            intent = QRCodeBindActivity.createIntent(activity(), wifiInfo, mDeviceInfo);
        } else {
            intent = BindResultActivity.createIntent(activity(), wifiInfo, mLinkType, mDeviceInfo);
            intent.putExtra(IntentConstant.INTENT_KEY_FROM_RN, isFromRN);
            if (ILLinkType.AP_MANUAL == mLinkType) {
                ActivityStackUtil.finishActivity(ApScanActivity.class);
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * Only connected entries touch the boxes. Once one has been shown, a later connected 5 GHz
     * entry ends the loop, so for [2.4 GHz, 5 GHz] the 2.4 GHz one stays. A later entry that is
     * not 5 GHz still overwrites, so [5 GHz, 2.4 GHz] also ends on 2.4 GHz, and two connected 2.4
     * GHz entries leave the last one shown.
     */
    private void filterWifi(List<IWifi> wifis) {
        boolean isUpdated = false;
        for (int i = 0; i < wifis.size(); i++) {
            IWifi wifi = wifis.get(i);
            Log.d(TAG, "filterWifi: " + wifi.toString());
            if (wifi.isConnected()) {
                if (isUpdated && wifi.is5Ghz()) {
                    // 同时有两个wifi频段，优先显示2.4Ghz
                    return;
                }
                updateSSIDUi(wifi.name(), wifi.is5Ghz(), wifi.bssid());
                isUpdated = true;
            }
        }
    }

    /**
     * Returns the stored pair for the SSID; callers read index 0 as the name and index 1 as the
     * password.
     */
    private String[] readPassword(String currentSSID) {
        return PasswordHelp.readPassword(activity(), currentSSID);
    }

    private void saveWIFIInfo(String ssid, String password) {
        Log.d(TAG, "saveWIFIInfo  ----> ssid : " + ssid);
        KeyValueBean keyValueBean = new KeyValueBean();
        keyValueBean.setValue(password);
        keyValueBean.setKey(ssid);
        mMessageInputBoxWithHistory.saveInputHistory(keyValueBean);
    }

    /**
     * With the room feature on, the device's Ali flag is cleared and the device is passed to the
     * room picker; onActivityResult catches request code 1010 and opens the bind result from
     * there. Otherwise the bind result opens at once and this screen finishes.
     */
    private void skipConfigWifi() {
        if (OEMUtils.getInstance().isOpenRoom()) {
            mDeviceInfo.setAli(false);
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_device_deviceinfo", mDeviceInfo);
            Router.getInstance().toUrlForResult(activity(), "link://room/pages/toSelectRoom", 1010, bundle);
        } else {
            Intent intent = BleDeviceBindResultActivity.createIntent(activity(), 0, "", mDeviceInfo);
            startActivity(intent);
            finish();
        }
    }

    private void switch5GWifi() {
        // Cancel, labelled continue, binds with the 5 GHz network anyway. OK opens Wi-Fi settings
        // through the manager and leaves this screen open.
        ImiDialog imiDialog = ImiDialog.show(activity());
        imiDialog.setTitleText(R.string.imi_app_device_not_support_5g);
        imiDialog.setPositiveButton(R.string.imi_app_toggle_wifi);
        imiDialog.setCancelButton(R.string.imi_global_continue);
        imiDialog.setCancelButtonColor(getResources().getColor(R.color.newColorAccent));
        imiDialog.setPositiveButtonColor(getResources().getColor(R.color.newColorAccent));
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                doLinkDevice();
            }

            @Override
            public void onClickOk(View view) {
                mWifiManager.startWIFISetting(activity());
            }
        });
    }

    private void updateSSIDUi(final String currentSSID, final boolean is5Ghz, String bssid) {
        // An empty SSID changes nothing.
        if (TextUtils.isEmpty(currentSSID)) {
            return;
        }
        // The boxes are compared with the stored password, so a repeat scan of the same network
        // with its saved password leaves everything untouched, band and BSSID included.
        String et = mMessageInputBoxWithHistory.getEditText().getText().toString();
        String pt = mPasswordInputBox.getEditText().getText().toString();
        String[] passwords = readPassword(currentSSID);

        if (currentSSID.equals(et) && pt.equals(passwords[1])) {
            // 刚好是同一个wifi
            return;
        }

        Log.d(TAG, "updateSSIDUi: ");
        isCurrentWifi5G = is5Ghz;
        mBssid = bssid;

        // A password typed by the user survives while the SSID is unchanged. It is replaced by the
        // stored one only when the network differs or the box is empty; e.g. boxes Home/abc with
        // stored Home/xyz keep abc, while a switch to Office loads Office's stored password.
        if (!currentSSID.equals(et) || TextUtils.isEmpty(pt)) {
            mPasswordInputBox.getEditText().setText(passwords[1]);
        }
        mMessageInputBoxWithHistory.getEditText().setText(currentSSID);
        // The tip depends only on the model's 5 GHz support, not on the band just detected.
        if (!isSupport5G) {
            mChooseTips.setText(getResources().getString(R.string.imi_comm_config_wifi_2G_only_tips));
        } else {
            mChooseTips.setText(getResources().getString(R.string.imi_comm_config_wifi_5G_tips));
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        isShowSkip = intent.getBooleanExtra("is_show_skip", false);
        String linkType = intent.getStringExtra(IntentConstant.INTENT_KEY_LINK_TYPE);
        // The device extra is required, because these logs and the model lookup read it before
        // anything else.
        Log.d(TAG, "handleIntent  getName : " + mDeviceInfo.getName());
        Log.d(TAG, "handleIntent  getDeviceName : " + mDeviceInfo.getDeviceName());
        // The model is looked up by the device's model name; the 5 GHz flag and the default link
        // type both come from it.
        mModelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(mDeviceInfo.getModel());
        isSupport5G = (mModelInfosBean.getIsSupport5g() == 1);
        if (!TextUtils.isEmpty(linkType)) {
            // valueOf needs the exact constant name and throws IllegalArgumentException for any
            // other string.
            mLinkType = ILLinkType.valueOf(linkType);
        } else {
            // 取型号默认的配网模式
            mLinkType = mModelInfosBean.getCurLinkType();
        }

        isFromRN = intent.getBooleanExtra(IntentConstant.INTENT_KEY_FROM_RN, false);
        // 来自RN时，BLE_1 按 BLE_2 处理
        if (isFromRN && mLinkType == ILLinkType.BLE_1) {
            mLinkType = ILLinkType.BLE_2;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        }
    }

    @Override
    public void initData() {
        // Change events feed filterWifi, and only that fills the name box; the connect and state
        // listeners only log.
        mWifiManager = (BaseWifiManager) WifiManager.create(activity());
        mWifiManager.setOnWifiChangeListener(wifiList -> {
            Log.d(TAG, "WifiManager onWifiChanged: " + wifiList.toString());
            filterWifi(wifiList);
        });
        mWifiManager.setOnWifiConnectListener(connect -> {
            Log.d(TAG, "WifiManager onConnectChanged: ");
        });
        mWifiManager.setOnWifiStateChangeListener(state -> {
            Log.d(TAG, "WifiManager onStateChanged: ");
        });
        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        TextView mTitle = (TextView) findView(R.id.title_bar_title);
        mChooseTips = (TextView) findView(R.id.tv_chose_wifi_tips);
        mMessageInputBoxWithHistory = (MessageInputBoxWithHistory) findViewById(R.id.edit_wifi_ssid);
        mPasswordInputBox = (PasswordInputBox) findViewById(R.id.edit_wifi_passwrod);
        mMessageInputBoxWithHistory.getHistoryButton().setVisibility(View.GONE);
        mNext = (Button) findViewById(R.id.tv_wifi_next_btn);

        mNextStepButtonWatcher.setNextStepButton(mNext);
        mNextStepButtonWatcher.addEditTexts(
                mMessageInputBoxWithHistory.getEditText(),
                mPasswordInputBox.getEditText());

        mMessageInputBoxWithHistory.getInputBoxWithClear().addTextChangedListener(mNextStepButtonWatcher);
        mPasswordInputBox.getInputBoxWithClear().addTextChangedListener(mNextStepButtonWatcher);

        Log.d(TAG, "updateSSIDUi:initView ");
        mChangeWifiBtn = (TextView) findViewById(R.id.tv_change_wifi_btn);
        // The name box can't be typed into, so its value comes only from updateSSIDUi or a history
        // pick.
        mMessageInputBoxWithHistory.getEditText().setEnabled(false);
        mMessageInputBoxWithHistory.setHistoryDataSource(new MessageInputBoxWithHistory.IHistoryDataSource() {
            @Override
            public KeyValueBean getDataSource(String key) {
                String[] readResult = readPassword(key);
                KeyValueBean keyValueBean = new KeyValueBean();
                keyValueBean.setKey(readResult[0]);
                keyValueBean.setValue(readResult[1]);
                // An entry is offered only when both name and password were stored; otherwise null
                // is returned.
                if (TextUtils.isEmpty(readResult[0]) || TextUtils.isEmpty(readResult[1])) {
                    return null;
                }
                return keyValueBean;
            }

            @Override
            public void putDataSource(String key, String pd) {
                PasswordHelp.savePassword(activity(), key, pd, key, true);
            }
        });

        ListView listView = (ListView) findViewById(R.id.input_wifi_list_history);
        mMessageInputBoxWithHistory.setHistoryView(listView);
        // A history pick copies its password in and clears the 5 GHz flag, so no band warning
        // follows for a chosen entry.
        mMessageInputBoxWithHistory.setOnItemClickListener((parent, view1, position, id) -> {
            UIUtils.setAlpha(true, mMessageInputBoxWithHistory.getEditText());
            KeyValueBean mKeyValueBean = mMessageInputBoxWithHistory.getInputHistory().get(position);
            mPasswordInputBox.getEditText().setText(mKeyValueBean.getValue());
            isCurrentWifi5G = false;
        });

        // Returning false leaves the touch to the field's own handling.
        mPasswordInputBox.getEditText().setOnTouchListener((v, event) -> false);

        // The skip link appears only when the caller asked for it through the is_show_skip extra.
        if (isShowSkip) {
            TextView titleBarText = (TextView) findViewById(R.id.title_bar_text);
            titleBarText.setVisibility(View.VISIBLE);
            titleBarText.setText(getString(R.string.imi_skip));
            titleBarText.setOnClickListener(view -> skipConfigWifi());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return from the room picker, a cancel included,
        // goes on to the bind result.
        if (requestCode == 1010) {
            Intent intent = BleDeviceBindResultActivity.createIntent(activity(), 0, "", mDeviceInfo);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_congfig_wifi;
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_wifi_next_btn) {
            // The warning shows only when the detected network is 5 GHz and the model lacks 5 GHz
            // support; otherwise binding starts directly.
            if (isCurrentWifi5G && !isSupport5G) {
                switch5GWifi();
            } else {
                doLinkDevice();
            }
        } else if (v.getId() == R.id.tv_change_wifi_btn) {
            mWifiManager.startWIFISetting(activity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the manager created in initData.
        mWifiManager.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWifiManager.modifyWifi();
    }

    @Override
    public void setListener() {
        mNext.setOnClickListener(this);
        mChangeWifiBtn.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(v -> finish());
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * linkType must be an ILLinkType constant name, as handleIntent parses it with valueOf.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, boolean isShowSkip, String linkType) {
        Intent intent = new Intent(context, CommConfigWifiActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra("is_show_skip", isShowSkip);
        intent.putExtra(IntentConstant.INTENT_KEY_LINK_TYPE, linkType);
        return intent;
    }

    /**
     * With no link type and no skip flag, the model's default link type is used and no skip link
     * appears.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CommConfigWifiActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }
}
