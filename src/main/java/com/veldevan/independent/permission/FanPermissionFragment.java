/*
 * Runs a runtime-permission request from a headless Fragment that start adds to an Activity.
 * newInstance stores the permission map, whose Boolean values mark required permissions, and a
 * FanPermissionConfig as arguments. onActivityCreated reads them, fills in a default settings tip,
 * builds the default dialog and calls requestPermission. That method asks the system only for
 * ungranted permissions, optionally after an ask dialog, and onRequestPermissionsResult sorts the
 * answers into granted, denied and never-ask-again lists. From these and the config it either
 * shows a dialog to ask again or open app settings, or tells the listener and removes the
 * fragment.
 */
package com.veldevan.independent.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veldevan.common.application.BaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用Fragment 来请求权限
 **/

public class FanPermissionFragment extends Fragment {
    /***
     * frgment request code*
     */
    public static final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * Request code for the app settings screen; onActivityResult only calls the superclass, so
     * coming back from settings starts no new check.
     */
    public static final int REQUEST_PERMISSION_SETTING = 1002;

    /***
     * permissions key,permission value check permission forceness*
     */
    private HashMap<String, Boolean> permissions = null;

    /**
     * fragment context can not be null*
     */
    private Activity mContext;
    private FanPermissionListener permissionCheckListener;
    /**
     * Overwritten in onActivityCreated with a PermissionDefaultDialog built from checkConfig, so a
     * dialog set with setPermissionDefaultDialog before attachment does not survive.
     */
    private IPermissionDialog mPermissionDefaultDialog;

    private FanPermissionConfig checkConfig;
    /**
     * Default never-ask-again tip built from the app name; it is applied only when the config
     * carries no tip of its own.
     */
    private String forceDeniedPermissionTips = "";


    /**
     * Both UI-action helpers forward a dialog click to the config's optional listener and do
     * nothing when it is null.
     */
    private void doUiActionCancel(View view) {
        FanPermissionConfig.OnForceUIActionListener listener = checkConfig.getOnUIActionListener();
        if (listener != null) {
            listener.onCancel(view);
        }
    }

    private void doUiActionGoto(View view) {
        FanPermissionConfig.OnForceUIActionListener listener = checkConfig.getOnUIActionListener();
        if (listener != null) {
            listener.onGoto(view);
        }
    }


    /**
     * 不要使用 new Fragment 对象
     * 使用 newInstance 方法参数：权限集合、检测权限Config
     *
     * @param permissions 要检测权限集合
     * @param dialogConfig 检测权限Config
     */
    public static FanPermissionFragment newInstance(HashMap<String, Boolean> permissions, FanPermissionConfig dialogConfig) {
        // The map goes in as Serializable and the config as Parcelable, so both can be read back
        // from the arguments Bundle after the fragment is recreated.
        Bundle args = new Bundle();
        args.putSerializable("permissions", permissions);
        args.putParcelable("config", dialogConfig);
        FanPermissionFragment mPermissionFragment = new FanPermissionFragment();
        mPermissionFragment.setArguments(args);
        return mPermissionFragment;
    }

    /**
     * 所有权限申请不通过
     *
     * @param backup  授权过的权限集合
     * @param hasAskNo 请求过但被拒绝的权限集合
     * @param hasNoAsk 被拒绝且勾选了不再提示的权限集合
     */
    private void requestPermissionsFail(String[] backup, String[] hasAskNo, String[] hasNoAsk) {
        if (null != permissionCheckListener) {
            permissionCheckListener.permissionRequestFail(backup, hasAskNo, hasNoAsk);
        }
        // commitAllowingStateLoss lets the removal go through even after the Activity has saved
        // its state; the listener is told first.
        mContext.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * 所有权限申请通过
     */
    private void requestPermissionsSuccess() {
        if (null != permissionCheckListener) {
            permissionCheckListener.permissionRequestSuccess();
        }
        if (null != mContext) {
            mContext.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /****
     * 显示用户只要点击拒绝就会弹出的 dialog*
     */
    private void showDeniedDialog() {
        // OK requests the still-missing permissions again and then notifies the UI listener;
        // cancel only notifies it, so the fragment stays attached and permissionCheckListener is
        // not called.
        mPermissionDefaultDialog.showDeniedDialog(new IPermissionDialog.IPermissionDialogCallback() {
            @Override
            public void onClickOk(View view) {
                requestPermission();
                doUiActionGoto(view);
            }

            @Override
            public void onCancel(View view) {
                doUiActionCancel(view);
            }
        });

    }

    /**
     * 显示用户选择了 不再提示 的 dialog
     **/
    private void showForceDeniedDialog() {
        // OK opens the app's system settings page, where permissions denied with never ask again
        // can still be granted.
        mPermissionDefaultDialog.showForceDeniedDialog(new IPermissionDialog.IPermissionDialogCallback() {
            @Override
            public void onClickOk(View view) {
                openSettingPage();
                doUiActionGoto(view);
            }
            @Override
            public void onCancel(View view) {
                doUiActionCancel(view);
            }
        });

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        forceDeniedPermissionTips = "请前往设置->应用->【" + FanPermissionUtils.getAppName(BaseApp.getContext()) + "】->权限中打开相关权限，否则功能无法正常运行！";
        // Requires the arguments from newInstance; a fragment built with the plain constructor has
        // none.
        permissions = (HashMap<String, Boolean>) getArguments().getSerializable("permissions");
        checkConfig = (FanPermissionConfig) getArguments().getParcelable("config");

        if (checkConfig != null) {
            if (TextUtils.isEmpty(checkConfig.getForceDeniedPermissionTips())) {
                checkConfig.setForceDeniedPermissionTips(forceDeniedPermissionTips);
            }
        }
        // buildConfig is called without a null check, so newInstance must be given a config.
        mPermissionDefaultDialog = new PermissionDefaultDialog(checkConfig.buildConfig());
        requestPermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            //被拒绝且勾选了不再提示的权限集合
            List<String> noAsk = new ArrayList<>();
            //请求过，但没有通过的权限集合
            List<String> backup = new ArrayList<>();
            //请求通过的权限集合
            List<String> forceAsks = new ArrayList<>();

            // A denial goes to noAsk when shouldShowRequestPermissionRationale returns false,
            // otherwise to backup; e.g. CAMERA denied with a rationale and LOCATION granted give
            // backup=[CAMERA], noAsk=[] and forceAsks=[LOCATION].
            for (int index = 0; index < grantResults.length; index++) {
                int result = grantResults[index];
                String permission = permissions[index];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, permission)) {
                        noAsk.add(permission);
                    } else {
                        backup.add(permission);
                    }
                } else {
                    forceAsks.add(permission);
                }
            }

            if (noAsk.size() != 0 || backup.size() != 0) {
                // When the config demands every permission, a plain denial wins and shows the
                // ask-again dialog; the settings dialog appears only when all denials are
                // never-ask-again.
                if ((checkConfig != null && checkConfig.isForceAllPermissionsGranted())) {
                    if (backup.size() != 0) {
                        showDeniedDialog();
                    } else {
                        showForceDeniedDialog();
                    }
                } else {
                    boolean needShowForceDeniedDialog = false;
                    boolean needShowDeniedDialog = false;

                    // Otherwise only entries whose value is true count: a required never-ask-again
                    // denial shows the settings dialog, else a required plain denial shows the
                    // ask-again dialog, else the listener gets a fail call. E.g. {CAMERA=true,
                    // SMS=false} with SMS in backup sets neither flag and ends in
                    // requestPermissionsFail.
                    for (Map.Entry<String, Boolean> map : this.permissions.entrySet()) {
                        String key = map.getKey();
                        if (backup.contains(key) && map.getValue()) {
                            needShowDeniedDialog = true;
                        }

                        if (noAsk.contains(key) && map.getValue()) {
                            needShowForceDeniedDialog = true;
                        }
                        if (!(forceAsks.contains(key) || backup.contains(key) || noAsk.contains(key))) {
                            // 本次没有请求（已授权）的权限加入 forceAsks
                            forceAsks.add(key);
                        }
                    }
                    if (needShowForceDeniedDialog) {
                        showForceDeniedDialog();
                    } else if (needShowDeniedDialog) {
                        showDeniedDialog();
                    } else {
                        // forceAsks now lists both the permissions granted in this round and those
                        // granted earlier, so it serves as the granted set.
                        requestPermissionsFail(forceAsks.toArray(new String[0]), backup.toArray(new String[0]), noAsk.toArray(new String[0]));
                    }
                }
            } else {
                requestPermissionsSuccess();
            }
        }
    }


    /****
     * 打开应用的设置界面*
     */
    public void openSettingPage() {
        if (mContext == null)
            throw new IllegalArgumentException("mContext is null.");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    /***
     * 请求没有通过过的权限*
     */
    @TargetApi(23)
    public void requestPermission() {
        final List<String> pending = new ArrayList<>();
        // The list is rebuilt on each call, so a retry from the denied dialog asks only for what
        // is still missing.
        for (String key : permissions.keySet()) {
            if (ContextCompat.checkSelfPermission(getActivity(), key)
                    != PackageManager.PERMISSION_GRANTED) {
                pending.add(key);
            }
        }

        if (pending.size() != 0) {
            // An empty ask tip skips the explanatory dialog and goes straight to the system
            // prompt.
            if (TextUtils.isEmpty(checkConfig.getAskDialogTips())) {
                requestPermissions(pending.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            } else {
                mPermissionDefaultDialog.showAskDialog(new IPermissionDialog.IPermissionDialogCallback() {
                    @Override
                    public void onClickOk(View view) {
                        requestPermissions(pending.toArray(new String[0]), PERMISSION_REQUEST_CODE);
                    }

                    @Override
                    public void onCancel(View view) {
                        // Cancel reports every non-pending permission as granted and every pending
                        // one as asked and denied, with an empty never-ask list, then removes the
                        // fragment.
                        List<String> granted = new ArrayList<>(permissions.keySet());
                        granted.removeAll(pending);
                        requestPermissionsFail(granted.toArray(new String[0]), pending.toArray(new String[0]), new String[]{});
                    }
                });
            }
        } else {
            // With nothing pending, success is reported without any system prompt.
            requestPermissionsSuccess();
        }

    }

    /***
     * 请求权限结果回调监听*
     */
    public FanPermissionFragment setPermissionCheckListener(FanPermissionListener permissionCheckListener) {
        this.permissionCheckListener = permissionCheckListener;
        return this;
    }

    /***
     * 设置Dialog样式*
     */
    public FanPermissionFragment setPermissionDefaultDialog(IPermissionDialog value) {
        if (null == value) return this;
        mPermissionDefaultDialog = value;
        return this;
    }

    /**
     * For a missing or finishing Activity, or when called off the main thread, start returns
     * without adding the fragment or calling the listener; the fragment tag is the Activity's
     * class name.
     */
    public void start(Activity activity) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        mContext = activity;
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return;
        }
        mContext.getFragmentManager().beginTransaction()
                .add(this, mContext.getClass().getName()).commitAllowingStateLoss();
    }
}
