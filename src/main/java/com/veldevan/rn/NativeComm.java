/*
 * Exposes host-app features to React Native JavaScript: opening activities by class name, reading
 * the auth token, renaming or removing the current device through dialogs, and listing phone-book
 * and SIM contacts. Every device operation reads IndependentHelper's host API current device at
 * call time, so it acts on whichever device that reports at that moment. Dialogs and content
 * queries are built on getCurrentActivity(). The delete flow shares one progress dialog field with
 * its show and cancel helpers. The contact methods run a READ_CONTACTS permission check first and
 * settle the Promise from its listener.
 */
package com.veldevan.rn;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.R;
import com.veldevan.independent.auth.VeldeVanTokenManager;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.sdk.login.LoginPlatform;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.fentaria.loglib.Ilog;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class NativeComm extends ReactContextBaseJavaModule {
    public static final String NAME = "Xiaomi_Push";

    public NativeComm(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.NativeComm; the NAME constant above is
        // not the name the bridge registers.
        return "NativeComm";
    }

    @ReactMethod
    public void startActivityByClassname(String className) {
        try {
            Class<?> c = null;
            // When no activity is attached, nothing starts and no error is raised; a class that
            // cannot be found or started reaches JavaScript as a
            // JSApplicationIllegalArgumentException carrying the original message.
            Activity activity = getCurrentActivity();
            if (activity != null) {
                // className must be fully qualified, e.g. com.example.FooActivity, and Android
                // requires that class to be declared as an activity for startActivity to succeed.
                c = Class.forName(className);
                activity.startActivity(new Intent(activity, c));
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("cant not start activity : " + e.getMessage());
        }
    }

    @ReactMethod
    public void getToken(Promise promise) {
        // Resolves with a map of shape {token} rather than the bare string, holding whatever the
        // token manager currently returns.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("token", VeldeVanTokenManager.getInstance().getToken());
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void getDeviceinfo() {
        IndependentHelper.getImiHostApi().getCurrentDeviceInfo();
    }

    @ReactMethod
    public void openChangeDeviceName() {
        // The dialog opens prefilled with the device's current name; the positive button sends the
        // edited text to renameDevice, and the local name changes only when the callback reports
        // success, so a failure keeps the old name and shows a toast.
        final DeviceInfo deviceInfo = IndependentHelper.getImiHostApi().getCurrentDeviceInfo();
        final MLAlertDialog.Builder builder = new MLAlertDialog.Builder(getCurrentActivity());
        builder.setTitle(R.string.device_rename);
        builder.setInputView(deviceInfo.getName(), true);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setPositiveButton(R.string.ok_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IndependentHelper.getCommDeviceManager().renameDevice(deviceInfo.getDeviceId(), builder.getInputView().getText().toString(), new ImiCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // The input view is read again at callback time, so the stored
                                // name is whatever the field holds when the rename finishes.
                                deviceInfo.setName(builder.getInputView().getText().toString());
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {
                                ToastUtil.showMessage(getCurrentActivity(), R.string.comm_change_failed);
                            }
                        });
                    }
                });
        builder.show();
    }


    @ReactMethod
    public void openDeleteDevice() {
        // Asks for confirmation, then shows a non-cancelable progress dialog while removeDevice
        // runs; on success the progress closes and the current activity finishes, on failure only
        // the progress closes and no message is shown.
        final DeviceInfo deviceInfo = IndependentHelper.getImiHostApi().getCurrentDeviceInfo();
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(getCurrentActivity());
        builder.setMessage(getCurrentActivity().getResources().getString(R.string.delete_alert));
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.ok_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showXqProgressDialog(getCurrentActivity().getResources().getString(R.string.wait_text));
                        IndependentHelper.getCommDeviceManager().removeDevice(deviceInfo, new ImiCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                cancelXqProgressDialog();
                                // getCurrentActivity() is read when the callback fires, so the
                                // activity finished is the one in the foreground then, not
                                // necessarily the one that opened the dialog.
                                getCurrentActivity().finish();
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {
                                cancelXqProgressDialog();
                            }
                        });
                    }
                });
        builder.show();
    }

    @ReactMethod
    public void openHelpPage() {
    }

    @ReactMethod
    public void openFeedbackInput() {
    }

    @ReactMethod
    public void openDeviceUpgradePage() {
    }

    /**
     * Holds at most one progress dialog: showXqProgressDialog cancels and replaces any existing
     * one, and cancelXqProgressDialog clears the field, so cancelling twice does nothing the
     * second time.
     */
    private XQProgressDialog mXQProgressDialog;

    private void showXqProgressDialog(String msg) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(getCurrentActivity());
        // Not cancelable, so the user cannot back out of it; only cancelXqProgressDialog removes
        // it.
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        // The values are a snapshot taken when React Native requests the constants, not live
        // fields that follow later device or account changes.
        Map<String, Object> map = new HashMap<>();
        map.put("did", IndependentHelper.getImiHostApi().getCurrentDeviceInfo().getDeviceId());
        map.put("currentAccountID", LoginPlatform.getInstance().getLoginComponent("Xiaomi_Push").getIMIPeople().getImiAccount().getUserID());
        map.put("ownerId", IndependentHelper.getImiHostApi().getCurrentDeviceInfo().getUserId());
        map.put("model", IndependentHelper.getImiHostApi().getCurrentDeviceInfo().mModel);
        // isShared falls back to true when isShare is null, so a DeviceInfo with no share flag set
        // is reported to JavaScript as shared.
        map.put("isShared", IndependentHelper.getImiHostApi().getCurrentDeviceInfo().isShare != null ? IndependentHelper.getImiHostApi().getCurrentDeviceInfo().isShare : true);
        map.put("isOnline", IndependentHelper.getImiHostApi().getCurrentDeviceInfo().isOnline);
        return map;
    }


    @ReactMethod
    public void getPhoneContacts(final Promise promise) {
        // Permission is checked first; success queries the contacts, failure rejects with code
        // "-1".
        FanPermissionUtils.with(getCurrentActivity()).addPermissions(Manifest.permission.READ_CONTACTS).setPermissionsCheckListener(new FanPermissionListener() {
            @Override
            public void permissionRequestSuccess() {
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                String[] projection = {
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME
                };
                String selection = null;
                String[] selectionArgs = null;
                String sortOrder = null;
                // Queries only the _ID and DISPLAY_NAME columns of every contact, unfiltered and
                // in provider order; getLong(0) and getString(1) below depend on that projection
                // order.
                Cursor cursor = getCurrentActivity().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
                WritableMap writableMap = Arguments.createMap();
                WritableArray list = Arguments.createArray();
                // The result is {code: 0, result: [{name, phone}, ...]} with one entry per phone
                // number, not per contact; contacts without numbers add nothing, and a null or
                // empty cursor still resolves with an empty list.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Long contactId = cursor.getLong(0);
                        String name = cursor.getString(1);//取得联系人姓名
                        //一个联系人可能有多个号码,因此这里使用了遍历
                        String[] phoneProjection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                        String phoneSelection;
                        String[] phoneSelectionArgs;
                        String phoneSortOrder;
                        int this_count = 0;
                        // Selects that contact's numbers by CONTACT_ID, with the id taken as a
                        // long from the provider and concatenated into the selection.
                        phoneSelection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId;
                        phoneSelectionArgs = null;
                        phoneSortOrder = null;
                        Cursor phone = getCurrentActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, phoneSelection, phoneSelectionArgs, phoneSortOrder);
                        String phoneNumber = null;
                        if (phone != null && phone.moveToFirst()) {
                            do {
                                WritableMap writableMap1 = Arguments.createMap();
                                phoneNumber = phone.getString(0);
                                // Extra numbers get a counter suffix: a contact named Ann with
                                // three numbers yields Ann, Ann1 and Ann2, so every entry has a
                                // distinct name.
                                writableMap1.putString("name", name + (this_count != 0 ? this_count : ""));
                                writableMap1.putString("phone", phoneNumber);
                                list.pushMap(writableMap1);
                                this_count++;
                            } while (phone.moveToNext());
                        }
                        // Each per-contact cursor is closed before moving to the next contact.
                        if (phone != null) {
                            phone.close();
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                writableMap.putInt("code", 0);
                writableMap.putArray("result", list);
                promise.resolve(writableMap);
            }

            @Override
            public void permissionRequestFail(String[] permissions, String[] grantedPermissions, String[] deniedPermissions) {
                promise.reject("-1", "android no permissions");
            }
        }).createConfig().buildConfig().startCheckPermission();
    }

    @ReactMethod
    public void getSimContacts(final Promise promise) {
        FanPermissionUtils.with(getCurrentActivity()).addPermissions(Manifest.permission.READ_CONTACTS).setPermissionsCheckListener(new FanPermissionListener() {
            @Override
            public void permissionRequestSuccess() {
                // Only an absent SIM rejects, with code "-2"; every other SIM state goes on to
                // query the SIM contacts provider.
                TelephonyManager tm = (TelephonyManager) getCurrentActivity().getSystemService(Context.TELEPHONY_SERVICE);
                int state = tm.getSimState();
                if (state == TelephonyManager.SIM_STATE_ABSENT) {
                    promise.reject("-2", "no sim");
                } else {
                    String ICCContactStr = "content://icc/adn";
                    WritableMap writableMap = Arguments.createMap();
                    WritableArray icc_list = Arguments.createArray();
                    // getSimContact appends into icc_list in place; if it hits an error, the
                    // entries gathered so far are still resolved with code 0.
                    getSimContact(ICCContactStr, icc_list);
                    writableMap.putInt("code", 0);
                    writableMap.putArray("result", icc_list);
                    promise.resolve(writableMap);
                }
            }

            @Override
            public void permissionRequestFail(String[] permissions, String[] grantedPermissions, String[] deniedPermissions) {
                promise.reject("-1", "android no permissions");
            }
        }).createConfig().buildConfig().startCheckPermission();
    }

    private void getSimContact(String iccContactStr, WritableArray icc_list) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(iccContactStr);
            Ilog.sout("mytest:" + uri.toString());
            // Queries all columns and then finds name and number by column name, so the provider's
            // column order does not matter.
            cursor = getCurrentActivity().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int indexName = cursor.getColumnIndex("name");
                    int indexNumber = cursor.getColumnIndex("number");
                    String name = cursor.getString(indexName);
                    String number = cursor.getString(indexNumber);
                    Ilog.sout("mytest:名字:" + name + ",手机号:" + number);
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("name", name);
                    writableMap.putString("phone", number);
                    icc_list.pushMap(writableMap);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.d("mytest:", e.getLocalizedMessage());
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
