/*
 * handleIntent reads the device and an optional setting key, initView shows the device's nick
 * name, and setListener sends each row's tap to open with its key. initData calls open with the
 * key from the intent, so one page serves both as a list and as a direct entry to a single item.
 * open either starts another device page (share, upgrade, PIN) or shows a dialog whose OK runs
 * rename or delete. Those two call the device manager and switch back to the UI thread in both
 * callbacks before touching views. mDeviceInfo is shared by every step and is changed here only by
 * a successful rename.
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.ui.share.CommShareDeviceListActivity;
import com.veldevan.independent.ui.verify.CloseUpdateVerifyPinActivity;
import com.veldevan.independent.ui.verify.OpenVerifyPinActivity;
import com.veldevan.independent.utils.IndependentHelper;

/**
 * The common settings of a device that every device page can open: its name, sharing, firmware
 * upgrade, the PIN lock and removing the device. The setting key the page is opened with names the
 * item to open at once (KEY_*); any other key just shows the list.
 */
public class CommSettingActivity extends BaseImiActivity {

    /**
     * Extra read in handleIntent; createIntent stores it next to the device under
     * "key_device_deviceinfo", and both names must match the reads in handleIntent.
     */
    public static final String INTENT_KEY_SETTING_KEY = "intent_key_setting_key";

    /**
     * The keys open understands; any other string reaches the default branch and does nothing.
     */
    public static final String KEY_RENAME = "rename";
    public static final String KEY_SHARE = "share";
    public static final String KEY_UPGRADE = "upgrade";
    public static final String KEY_PIN = "pin";
    public static final String KEY_DELETE = "delete";

    /**
     * Set once from the intent; a successful rename changes its nick name in place so that
     * showName and later dialogs show the new name.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * May be null or empty, in which case initData opens nothing and only the list is shown.
     */
    private String mSettingKey;
    private TextView mNameView;

    public static Intent createIntent(Context context, DeviceInfo deviceInfo, String settingKey) {
        Intent intent = new Intent(context, CommSettingActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra(INTENT_KEY_SETTING_KEY, settingKey);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // finish only asks for the page to close, so open and showName still check mDeviceInfo for
        // null themselves.
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        mSettingKey = intent.getStringExtra(INTENT_KEY_SETTING_KEY);
        // Every item works on the device, so the page closes without one.
        if (mDeviceInfo == null) {
            finish();
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        TextView title = findViewById(R.id.title_bar_title);
        // The title bar may be missing from the layout, so the title and back views are checked
        // for null; the five item rows below are not.
        if (title != null) {
            title.setText(R.string.comm_setting_title);
        }
        // The name is filled here and then only refreshed by showName after a successful rename.
        mNameView = findViewById(R.id.comm_setting_device_name);
        showName();
    }

    private void showName() {
        // Also called from the rename callback, so both views are checked again.
        if (mNameView != null && mDeviceInfo != null) {
            mNameView.setText(mDeviceInfo.getNickName());
        }
    }

    @Override
    public void setListener() {
        View back = findViewById(R.id.title_bar_return);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        // Each row looks itself up without a null check, so activity_comm_setting must contain all
        // five ids or this throws a NullPointerException.
        findViewById(R.id.comm_setting_rename).setOnClickListener(v -> open(KEY_RENAME));
        findViewById(R.id.comm_setting_share).setOnClickListener(v -> open(KEY_SHARE));
        findViewById(R.id.comm_setting_upgrade).setOnClickListener(v -> open(KEY_UPGRADE));
        findViewById(R.id.comm_setting_pin).setOnClickListener(v -> open(KEY_PIN));
        findViewById(R.id.comm_setting_delete).setOnClickListener(v -> open(KEY_DELETE));
    }

    @Override
    public void initData() {
        // A key passed in the intent opens its item at once; for example KEY_DELETE shows the
        // delete confirmation as soon as the data is set up.
        if (!TextUtils.isEmpty(mSettingKey)) {
            open(mSettingKey);
        }
    }

    /**
     * Opens one setting item.
     */
    public void open(String key) {
        // A switch on a null String throws a NullPointerException, so a null key returns here
        // before the switch.
        if (mDeviceInfo == null || key == null) {
            return;
        }
        switch (key) {
            case KEY_RENAME:
                showRenameDialog();
                break;
            case KEY_SHARE:
                // Share, upgrade and PIN hand the device to another page and are not started for a
                // result, so this page does not react to what happens there.
                startActivity(CommShareDeviceListActivity.createIntent(this, mDeviceInfo));
                break;
            case KEY_UPGRADE:
                startActivity(ALDeviceUpgradeActivity.createIntent(this, mDeviceInfo));
                break;
            case KEY_PIN:
                // With a PIN set the current one is checked first (then cleared or changed);
                // without one a new PIN is set.
                if (mDeviceInfo.isSetPinCode()) {
                    startActivity(CloseUpdateVerifyPinActivity.createUpdateIntent(this, mDeviceInfo));
                } else {
                    startActivity(OpenVerifyPinActivity.createIntent(this, mDeviceInfo));
                }
                break;
            case KEY_DELETE:
                showDeleteDialog();
                break;
            // Unknown keys from the intent are ignored silently.
            default:
                break;
        }
    }

    private void showRenameDialog() {
        // Prefilled with the current nick name; OK trims the text, so an input of only spaces
        // reaches rename as "" and is refused there.
        final EditText input = new EditText(this);
        input.setText(mDeviceInfo.getNickName());
        new AlertDialog.Builder(this)
                .setTitle(R.string.comm_setting_rename)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> rename(input.getText().toString().trim()))
                .show();
    }

    /**
     * Renames the device; an empty name is refused.
     */
    public void rename(final String newName) {
        // The check runs on the text as given; nothing is sent to the manager when it fails.
        if (TextUtils.isEmpty(newName)) {
            Toast.makeText(this, R.string.comm_setting_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The local nick name changes only in onSuccess, so after a failure the page still shows
        // the old name and only a toast appears.
        IndependentHelper.getCommDeviceManager().renameDevice(mDeviceInfo.getDeviceId(), newName, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                runOnUiThread(() -> {
                    mDeviceInfo.setNickName(newName);
                    showName();
                });
            }

            @Override
            public void onFailed(ILException e) {
                runOnUiThread(() -> Toast.makeText(CommSettingActivity.this, R.string.comm_setting_failed, Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Cancel has no listener and just dismisses the dialog; only OK reaches delete.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.comm_setting_delete)
                .setMessage(R.string.comm_setting_delete_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> delete())
                .show();
    }

    /**
     * Removes the device from the account and goes back to the home page.
     */
    public void delete() {
        // The whole DeviceInfo is passed, not just its id; on success RESULT_OK tells the page
        // that opened this one that the device is gone before the page closes.
        IndependentHelper.getCommDeviceManager().removeDevice(mDeviceInfo, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                runOnUiThread(() -> {
                    setResult(RESULT_OK);
                    finish();
                });
            }

            @Override
            public void onFailed(ILException e) {
                // On failure the page stays open and shows the same failure toast as rename.
                runOnUiThread(() -> Toast.makeText(CommSettingActivity.this, R.string.comm_setting_failed, Toast.LENGTH_SHORT).show());
            }
        });
    }
}
