/*
 * Shows and edits a camera's SMB backup configuration. initView binds the views and calls
 * loadSMBServerInfo, which asks the device properties factory for getSmbConfig, fills
 * smbServerInfo from the positional result array and calls updateView to draw it. Every later
 * action (pause or resume, cycle time, directory change, clearing, deleting) is a callMethod on
 * the same factory. Its callback moves to the UI thread, dismisses a progress dialog and then
 * toasts or redraws. smbServerInfo is the shared state: it stays null until the first load
 * succeeds and is reset to null after deletion, so the handlers that read it depend on that load
 * having succeeded.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraPropertiesManager;
import com.melvenex.cameralib.manager.nas.IConfig;
import com.melvenex.cameralib.model.SMBServerInfo;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.propreties.CameraPropertiesName;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.utils.Util;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMB 备份信息
 */
public class SmbInfoActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    ImageView backButton;

    ImageView statusIcon;

    TextView transferStatusText;

    TextView latestLogInfoText;

    /**
     * Its text switches between pause and resume in updateTransferStatus, and updateView replaces
     * its click listener once the config has loaded.
     */
    TextView pauseStorageView;

    SettingsItemView changeStorageLocItem;

    /**
     * Shows Util.getSmbCycle for the cycle last loaded from or accepted by the device.
     */
    SettingsItemView smbTimeItem;

    /**
     * Created on the first confirmed cycle change and reused after that; kept apart from
     * mXQProgressDialog, which covers loading and the other device calls.
     */
    XQProgressDialog cycleProgressDialog;

    /**
     * Request codes let onActivityResult tell the edit screen's result apart from the directory
     * list's.
     */
    private int REQUEST_SMB_EDIT = 1001;

    private int REQUEST_SMB_DIR = 1002;

    private int mLastCycleTime = 0; // 上次定时时间
    private int mCycleTime = 0;     // 已选择的最新定时时间

    /**
     * Null until getSmbConfig succeeds, and null again after deleteSmb succeeds.
     */
    SMBServerInfo smbServerInfo;

    /**
     * Shared progress dialog shown around loading, directory change, pause or resume, clear and
     * delete; it is cancelable, so the user can close it while a call is still pending.
     */
    XQProgressDialog mXQProgressDialog;

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_smb_info;
    }

    @Override
    public void initView() {
        // Without a launching intent the screen closes before any view is bound.
        if (getIntent() == null) {
            finish();
            return;
        }

        backButton = findViewById(R.id.title_bar_return);
        statusIcon = (ImageView) findViewById(R.id.status_icon_iv);
        transferStatusText = (TextView) findViewById(R.id.transfer_status_tv);
        latestLogInfoText = (TextView) findViewById(R.id.latest_log_info_tv);
        pauseStorageView = findViewById(R.id.pause_storage_rl);
        TextView titleTextView = findViewById(R.id.title_bar_title);
        changeStorageLocItem = findViewById(R.id.change_storage_loc_rl);
        smbTimeItem = findViewById(R.id.setting_smb_time);
        titleTextView.setText(R.string.settings_route_backup_title);
        smbTimeItem.setOnClickListener(this);
        pauseStorageView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        changeStorageLocItem.setOnClickListener(this);
        // These rows are routed to onClick below by their view id.
        findViewById(R.id.delete_storage_rl).setOnClickListener(this);
        findViewById(R.id.modify_setting_rl).setOnClickListener(this);
        findViewById(R.id.clear_uploaded_rl).setOnClickListener(this);
        findViewById(R.id.browser_uploaded_video_rl).setOnClickListener(this);
        // Must run before loadSMBServerInfo, which shows this dialog straight away.
        initProgressDialog();
        loadSMBServerInfo();
    }

    private void initProgressDialog() {
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setMessage(getString(R.string.smb_waiting));
        mXQProgressDialog.setCancelable(true);
    }

    /**
     * Shows the progress dialog and requests the SMB config with an empty parameter array. Success
     * parses the reply into a new SMBServerInfo; failure offers a retry.
     */
    private void loadSMBServerInfo() {
        mXQProgressDialog.show();
        BaseDeviceProperties baseDeviceProperties = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());//创建其对应的工厂
        baseDeviceProperties.callMethod(CameraPropertiesMethod.getSmbConfig, new JSONArray(), new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // Parsing and every view change run on the UI thread through runOnUiThread,
                // whichever thread delivered the callback.
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A body that cannot be parsed, or a missing or null "result" key, ends
                        // the handler here.
                        if (jsonObject == null || jsonObject.isNull("result")) {
                            return;
                        }

                        JSONArray jsonInfo = jsonObject.optJSONArray("result");
                        if (jsonInfo.length() == 0) {
                            return;
                        }

                        // The result is positional: 0 status, 1 last write time in seconds, 2
                        // directory, 3 name, 4 display name, 5 and 6 the two IConfig values, 7
                        // location, 8 cycle time. Each field is set only when the array is long
                        // enough, so this code leaves the later fields unset when the array is
                        // short.
                        SMBServerInfo smbServerInfo = new SMBServerInfo();
                        int juniorCount = jsonInfo.length();
                        if (juniorCount > 0) {
                            smbServerInfo.setStatus(jsonInfo.optInt(0));
                        }

                        if (juniorCount > 1) {
                            smbServerInfo.setLastWriteTimestamp(jsonInfo.optInt(1));
                        }

                        if (juniorCount > 2) {
                            smbServerInfo.setDirecotory(jsonInfo.optString(2));
                        }

                        if (juniorCount > 3) {
                            smbServerInfo.setName(jsonInfo.optString(3));
                        }

                        if (juniorCount > 4) {
                            smbServerInfo.setDisplayName(jsonInfo.optString(4));
                        }

                        // ip and password stay null when the array ends before them, and the
                        // IConfig is built either way.
                        String ip = null;
                        if (juniorCount > 5) {
                            ip = jsonInfo.optString(5);
                        }

                        String password = null;
                        if (juniorCount > 6) {
                            password = jsonInfo.optString(6);
                        }
                        smbServerInfo.setConfig(new IConfig(ip, password));
                        if (juniorCount > 7) {
                            smbServerInfo.setLocation(jsonInfo.optString(7));
                        }

                        if (juniorCount > 8) {
                            smbServerInfo.setCycleTime(jsonInfo.optInt(8));
                        }
                        // The field is replaced only after the whole array has been read, so
                        // updateView sees a complete object.
                        SmbInfoActivity.this.smbServerInfo = smbServerInfo;
                        mXQProgressDialog.dismiss();
                        updateView();
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mXQProgressDialog.dismiss();
                        // No retry dialog is shown over an activity that is already closing.
                        if (!isFinishing()) {
                            showRetryGetSMBDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks how the move should be handled, then sends changeSmbStorageDir with the new directory
     * and the chosen option index. An empty name shows a toast and stops, and a name equal to the
     * current directory does nothing. Needs smbServerInfo to be loaded.
     */
    private void setNewDir(final String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            ToastUtil.showMessage(activity(), R.string.smb_tip_empty_dir);
            return;
        }
        if (TextUtils.equals(dirName, smbServerInfo.getDirecotory())) {
            return;
        }
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        // 选中的目录类型暂存在返回按钮的 tag 中
        backButton.setTag(1);
        builder.setTitle(R.string.smb_dialog_change_dir_type_title)
                .setSingleChoiceItems(new String[]{
                        getString(R.string.smb_dialog_change_dir_type_1),
                        getString(R.string.smb_dialog_change_dir_type_2),
                        getString(R.string.delete)
                }, 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backButton.setTag(which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mXQProgressDialog.show();
                        Object tag = backButton.getTag();
                        // The device call is made only when the tag holds an Integer; the
                        // parameters are [dirName, index].
                        if (tag != null && tag instanceof Integer) {
                            JSONArray params = new JSONArray();
                            params.put(dirName);
                            params.put((Integer) tag);
                            BaseDeviceProperties baseDeviceProperties = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());//创建其对应的工厂
                            baseDeviceProperties.callMethod(CameraPropertiesMethod.changeSmbStorageDir, params, new IPropertiesCallback<String>() {
                                @Override
                                public void onFailed(int code, String msg) {
                                    activity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mXQProgressDialog.dismiss();
                                            ToastUtil.showMessage(SmbInfoActivity.this.activity(), R.string.set_failed);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String response) {
                                    activity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mXQProgressDialog.dismiss();
                                            ToastUtil.showMessage(SmbInfoActivity.this.activity(), R.string.settings_set_success);
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
        builder.show();
    }

    private void showSetTime() {
        // Single-choice dialog for the backup cycle: mCycleTime holds the pending choice and
        // mLastCycleTime the last value the device accepted.
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        int checkedItem = 0;
        // Maps the stored cycle in seconds to a list position: 86400 is one day, 604800 is seven
        // days, 2592000 (30 days, or the 252000 sent before) is one month, and anything else,
        // including 0, selects the last entry. The choice starts as the checked entry's value.
        if (mLastCycleTime == 86400){
            checkedItem = 0;
            mCycleTime = 86400;
        } else if (mLastCycleTime == 604800) {
            checkedItem = 1;
            mCycleTime = 604800;
        } else if (mLastCycleTime == Util.SMB_CYCLE_MONTH || mLastCycleTime == 252000) {
            checkedItem = 2;
            mCycleTime = Util.SMB_CYCLE_MONTH;
        } else {
            checkedItem = 3;
            mCycleTime = 0;
        }

        // A tap only updates mCycleTime; nothing is sent until OK is pressed.
        builder.setSingleChoiceItems(new String[]{
                getResources().getString(R.string.smb_time_oneday_string),
                getResources().getString(R.string.smb_time_oneweek_string),
                getResources().getString(R.string.smb_time_onemonth_string),
                getResources().getString(R.string.smb_time_none_string)
        }, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // 24 * 60 * 60 = 86400 seconds, the value the opening mapping checks for
                        // entry 0.
                        mCycleTime = 24 * 60 * 60;
                        break;
                    case 1:
                        // 7 * 24 * 60 * 60 = 604800 seconds, the value mapped to entry 1.
                        mCycleTime = 7 * 24 * 60 * 60;
                        break;
                    case 2:
                        // One month, 30 days, as Util.getSmbCycle reads it.
                        mCycleTime = Util.SMB_CYCLE_MONTH;
                        break;
                    case 3:
                        // 0 lands in the fallback branch above, so reopening the dialog checks
                        // this entry again.
                        mCycleTime = 0;
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setTitle(R.string.smb_setting_smb_time);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Created on first use and reused on every later confirmation.
                if (cycleProgressDialog == null) {
                    cycleProgressDialog = new XQProgressDialog(activity());
                }
                cycleProgressDialog.show();
                BaseDeviceProperties baseDeviceProperties = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());//创建其对应的工厂
                // Sends the last tapped choice, or the checked entry if nothing was tapped.
                baseDeviceProperties.callMethod(CameraPropertiesMethod.setSmbCycle, new JSONArray().put(mCycleTime), new IPropertiesCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        activity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Nothing is updated on an activity that is finishing.
                                if (isFinishing()) {
                                    return;
                                }
                                // mLastCycleTime moves only after the device confirms, so
                                // reopening after a failure checks the previous setting again.
                                mLastCycleTime = mCycleTime;
                                smbTimeItem.setInfo(Util.getSmbCycle(getResources(), mCycleTime));
                                cycleProgressDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        activity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                ToastUtil.showMessage(activity(), R.string.set_failed);
                                cycleProgressDialog.dismiss();
                            }
                        });
                    }
                });
                // The choice dialog closes right away; progress and the outcome are shown through
                // cycleProgressDialog and the callbacks.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Leaving closes the screen. Retrying dismisses this dialog and repeats the whole load,
     * progress dialog included.
     */
    private void showRetryGetSMBDialog() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setTitle(R.string.get_smb_info_fail_title)
                .setMessage(R.string.get_smb_info_fail_title)
                .setNegativeButton(R.string.get_smb_info_fail_neg_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        loadSMBServerInfo();
                    }
                });
        builder.create().show();
    }

    /**
     * Draws the loaded config (last write time, directory, cycle and transfer status), then
     * installs the pause or resume listener. Does nothing before the config has loaded.
     */
    final void updateView() {
        if (smbServerInfo == null) {
            return;
        }

        // A zero timestamp hides the last-write line.
        if (smbServerInfo.getLastWriteTimestamp() == 0) {
            latestLogInfoText.setVisibility(View.GONE);
        } else {
            latestLogInfoText.setVisibility(View.VISIBLE);
            // Seconds become milliseconds in long arithmetic; an int multiply would overflow for
            // any value above 2,147,483 seconds.
            latestLogInfoText.setText(getString(R.string.smb_latest_write_time
                    , getReadableDateTime(smbServerInfo.getLastWriteTimestamp() * 1000L)));
        }
        String dirName = smbServerInfo.getDirecotory();
        // An empty directory leaves the row's previous info in place.
        if (!TextUtils.isEmpty(dirName)) {
            changeStorageLocItem.setInfo(dirName);
        }

        // Seeds mLastCycleTime so that showSetTime checks the device's current cycle when it
        // opens.
        mLastCycleTime = smbServerInfo.getCycleTime();
        smbTimeItem.setInfo(Util.getSmbCycle(getResources(), mLastCycleTime));

        updateTransferStatus();
        // Replaces the listener set in initView, so from here on taps reach this handler instead
        // of the activity's onClick. Each updateView call installs a new one.
        pauseStorageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mXQProgressDialog.show();
                BaseDeviceProperties baseDeviceProperties = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());//创建其对应的工厂
                // The same pauseSmbUpload call with no arguments is sent whether the label reads
                // pause or resume. The new state is then read back from the SMB_STATUS property
                // rather than assumed.
                baseDeviceProperties.callMethod(CameraPropertiesMethod.pauseSmbUpload, new JSONArray(), new IPropertiesCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        activity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseDeviceProperties baseDeviceProperties = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());//创建其对应的工厂
                                baseDeviceProperties.getProperty(CameraPropertiesName.SMB_STATUS, new IPropertiesCallback<String>() {
                                    @Override
                                    public void onFailed(int i, String s) {
                                        activity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mXQProgressDialog.dismiss();
                                                String message;
                                                // Status 3 picks the pause-failure tip; any other
                                                // status picks the resume-failure tip.
                                                if (smbServerInfo.getStatus() == 3) {
                                                    message = getString(R.string.smb_transfer_op_pause_fail_tip);
                                                } else {
                                                    message = getString(R.string.smb_transfer_op_resume_fail_tip);
                                                }
                                                ToastUtil.showMessage(SmbInfoActivity.this.activity(), message);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(String response) {
                                        activity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The dialog is dismissed first, so a parse failure
                                                // only logs and the old status stays on screen.
                                                mXQProgressDialog.dismiss();
                                                JSONObject jsonObject = null;
                                                try {
                                                    jsonObject = new JSONObject(response);
                                                    // The property reply carries the state under
                                                    // "Result", which becomes the new status before the
                                                    // views are redrawn.
                                                    smbServerInfo.setStatus(jsonObject.optInt("Result"));
                                                    updateTransferStatus();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int code, final String msg) {
                        activity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mXQProgressDialog.dismiss();
                                String message;
                                // Same message choice as when reading the status back fails.
                                if (smbServerInfo.getStatus() == 3) {
                                    message = getString(R.string.smb_transfer_op_pause_fail_tip);
                                } else {
                                    message = getString(R.string.smb_transfer_op_resume_fail_tip);
                                }
                                ToastUtil.showMessage(SmbInfoActivity.this.activity(), message);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Maps the status to label, icon and button text. 1 plays the animated drawable with the pause
     * label, 0 and 2 show the error icon with the pause label, and 3 shows the pause icon with the
     * resume label. Any other value changes nothing. Needs smbServerInfo to be non-null.
     */
    private void updateTransferStatus() {
        int status = smbServerInfo.getStatus();
        if (status == 1) {
            transferStatusText.setText(R.string.smb_transfer_status_normal);
            pauseStorageView.setText(R.string.smb_transfer_op_pause);
            // This resource is an animation list, which is what lets the next line cast it to
            // AnimationDrawable. It must be started explicitly or only its first frame shows.
            statusIcon.setImageResource(R.drawable.anim_transfering);
            ((AnimationDrawable) statusIcon.getDrawable()).start();
        } else if (status == 0 || status == 2) {
            transferStatusText.setText(R.string.smb_transfer_status_error);
            statusIcon.setImageResource(R.drawable.smb_animation_error);
            pauseStorageView.setText(R.string.smb_transfer_op_pause);
        } else if (status == 3) {
            transferStatusText.setText(R.string.smb_transfer_status_pause);
            statusIcon.setImageResource(R.drawable.smb_animation_pause);
            pauseStorageView.setText(R.string.smb_transfer_op_resume);
        }
    }

    /**
     * Zero-pads to two digits: 7 gives "07" and 12 stays "12".
     */
    private static String getAlignedDateTimeField(int number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return number + "";
        }
    }

    /**
     * Formats epoch milliseconds in the default time zone as year/MM/dd HH:mm. Calendar.MONTH
     * counts from 0, hence the + 1: month index 2, day 5 at 9:07 gives "/03/05 09:07" after the
     * year.
     */
    public static String getReadableDateTime(long recentDate) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(recentDate);
        int y = c.get(Calendar.YEAR);
        String M = getAlignedDateTimeField(c.get(Calendar.MONTH) + 1);
        String d = getAlignedDateTimeField(c.get(Calendar.DATE));
        // HOUR_OF_DAY gives the 24-hour clock, so 21 stays 21 rather than 9.
        String h = getAlignedDateTimeField(c.get(Calendar.HOUR_OF_DAY));
        String m = getAlignedDateTimeField(c.get(Calendar.MINUTE));
        String dateString = y + "/" + M + "/" + d;
        String timeString = h + ":" + m;
        return dateString + " " + timeString;
    }

    /**
     * Only RESULT_OK results redraw. Both branches use the in-memory smbServerInfo and do not read
     * the returned intent, so the views show what that object already holds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (REQUEST_SMB_EDIT == requestCode) {
                updateTransferStatus();
            } else if (REQUEST_SMB_DIR == requestCode) {
                updateTransferStatus();
                String dirName = smbServerInfo.getDirecotory();
                if (!TextUtils.isEmpty(dirName)) {
                    changeStorageLocItem.setInfo(dirName);
                }
            }
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    /**
     * No presenter; device calls go straight through CameraPropertiesManager.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

    }

    /**
     * Dispatches by view id for the rows registered in initView.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_bar_return) {
            finish();
        } else if (viewId == R.id.change_storage_loc_rl) {
            if (smbServerInfo == null) {
                return;
            }
            Intent intent = new Intent(activity(), SmbDirListActivity.class);
            // The directory list receives the current directory under "data", and its result comes
            // back with REQUEST_SMB_DIR.
            intent.putExtra("data", smbServerInfo.getDirecotory());
            startActivityForResult(intent,SmbDirListActivity.class.getName(),REQUEST_SMB_DIR);
        } else if (viewId == R.id.modify_setting_rl) {
            Intent intent = new Intent(activity(), SmbEditActivity.class);
            // The edit screen receives the whole SMBServerInfo under "data", and its result comes
            // back with REQUEST_SMB_EDIT.
            intent.putExtra("data", smbServerInfo);
            startActivityForResult(intent,SmbEditActivity.class.getName(),REQUEST_SMB_EDIT);
        } else if (viewId == R.id.browser_uploaded_video_rl) {

        } else if (viewId == R.id.pause_storage_rl) {
            // Forwards to the listener installed by updateView; before the config loads this does
            // nothing.
            if (smbServerInfo != null) {
                pauseStorageView.performClick();
            }
        } else if (viewId == R.id.clear_uploaded_rl) {
            showClearStorageDirDialog();
        } else if (viewId == R.id.delete_storage_rl) {
            showDeleteSmbDialog();
        } else if (viewId == R.id.setting_smb_time) {
            showSetTime();
        }
    }

    /**
     * Asks for confirmation before clearSmbVideo; cancel does nothing.
     */
    private void showClearStorageDirDialog() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setTitle(R.string.smb_dialog_clear_dir_title)
                .setMessage(R.string.smb_dialog_clear_dir_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        clearSmbVideo();
                    }
                });
        builder.create().show();
    }

    /**
     * Sends clearSmbVideo with no parameters; both outcomes only dismiss the progress dialog and
     * toast.
     */
    private void clearSmbVideo() {
        mXQProgressDialog.show();
        BaseDeviceProperties baseDeviceProperties = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());//创建其对应的工厂
        baseDeviceProperties.callMethod(CameraPropertiesMethod.clearSmbVideo, new JSONArray(), new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String response) {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mXQProgressDialog.dismiss();
                        ToastUtil.showMessage(SmbInfoActivity.this.activity(),R.string.action_success);
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mXQProgressDialog.dismiss();
                        ToastUtil.showMessage(SmbInfoActivity.this.activity(),R.string.action_fail);
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation before deleteSmb; cancel does nothing.
     */
    private void showDeleteSmbDialog() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setTitle(R.string.smb_dialog_delete_smb_title)
                .setMessage(R.string.smb_dialog_delete_smb_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteSmb();
                    }
                });
        builder.create().show();
    }

    /**
     * Sends deleteSmb with no parameters. Success drops the loaded config and closes the screen,
     * while failure only toasts.
     */
    private void deleteSmb() {
        mXQProgressDialog.show();
        BaseDeviceProperties baseDeviceProperties = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());//创建其对应的工厂
        baseDeviceProperties.callMethod(CameraPropertiesMethod.deleteSmb, new JSONArray(), new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String response) {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        smbServerInfo = null;
                        mXQProgressDialog.dismiss();
                        ToastUtil.showMessage(SmbInfoActivity.this.activity(),R.string.action_success);
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mXQProgressDialog.dismiss();
                        ToastUtil.showMessage(SmbInfoActivity.this.activity(),R.string.action_fail);
                    }
                });
            }
        });
    }


    /**
     * Dismisses the shared progress dialog as the screen closes, so it is not left attached to a
     * finishing window.
     */
    @Override
    public void finish() {
        super.finish();
        if (mXQProgressDialog != null && mXQProgressDialog.isShowing()) {
            mXQProgressDialog.dismiss();
        }
    }
}
