/*
 * An Android screen that checks whether the signed-in user's account is bound, lets the user bind
 * or unbind it, and once it is bound lists devices that can be checked and synced. The query
 * presenter, the bind presenter and the device syncer are created in onPostCreate and report back
 * through the view callbacks this activity implements. Each callback picks which panel is visible:
 * not logged in, error, bind prompt or device list. The adapter's loading flag is the shared state
 * here: while it is set, back and key presses only show a tip, and unbind, sync and check-all
 * clicks are ignored.
 */
package com.aliyun.iot.sdk.page.account.bind;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.aep.sdk.page.account.bind.AccountBindPresenter;
import com.aliyun.iot.aep.sdk.page.account.bind.AccountQueryPresenter;
import com.aliyun.iot.aep.sdk.page.account.bind.BindResultView;
import com.aliyun.iot.aep.sdk.page.account.bind.BoundAccountView;
import com.aliyun.iot.aep.sdk.page.account.bind.CommonDialog;
import com.aliyun.iot.aep.sdk.page.account.bind.DeviceItem;
import com.aliyun.iot.aep.sdk.page.account.bind.DeviceListView;
import com.aliyun.iot.aep.sdk.page.account.bind.DeviceSyncer;
import com.aliyun.iot.aep.sdk.page.account.bind.R;
import com.aliyun.iot.aep.sdk.page.account.bind.TransDevice;
import com.aliyun.iot.aep.sdk.page.account.bind.TransDeviceAdapter;
import com.aliyun.iot.aep.sdk.page.account.bind.ToastUtil2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/***
 * 绑定账号并同步设备的页面
 */
public class AccountBindActivity extends AppCompatActivity implements BoundAccountView,
        DialogInterface.OnClickListener,View.OnClickListener, TransDeviceAdapter.OnItemCheckListener,
        BindResultView, DeviceListView {
    /**
     * These panels are switched by the view callbacks, which set each one's visibility so that a
     * single screen state shows.
     */
    private TextView titleView;
    private View loadingLayout;
    private View errorLayout;
    private View notLoginLayout;
    private View bindLayout;
    private View transDeviceLayout;

    private ImageView avatarView;
    private TextView userNameView;
    private TextView userEmailView;
    private ImageView checkAllView;
    private Button syncButton;

    /**
     * These four are created in onPostCreate rather than onCreate, and their results come back
     * through this activity's callbacks.
     */
    private AccountQueryPresenter accountLoader;
    private AccountBindPresenter accountBinder;
    private TransDeviceAdapter deviceAdapter;
    private DeviceSyncer deviceSyncer;
    /**
     * This is the only dialog kept in a field, so that the sync result callbacks can close the tip
     * opened by showSyncTip.
     */
    private CommonDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_bind_trans);

        findViewById(R.id.btn_back).setOnClickListener(this);

        checkAllView = (ImageView) findViewById(R.id.btn_check_all);
        checkAllView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);

        notLoginLayout = findViewById(R.id.ll_not_login);

        loadingLayout = findViewById(R.id.ll_account_loading);
        errorLayout = findViewById(R.id.ll_account_error);
        findViewById(R.id.btn_try_again).setOnClickListener(this);
        bindLayout = findViewById(R.id.ll_account_bind);

        findViewById(R.id.btn_bind).setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.iv_head);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        userEmailView = (TextView) findViewById(R.id.tv_user_email);

        transDeviceLayout = findViewById(R.id.ll_trans_device);
        syncButton = (Button) findViewById(R.id.btn_sync_device);
        syncButton.setOnClickListener(this);

        findViewById(R.id.btn_unbind).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        deviceAdapter = new TransDeviceAdapter(this);
        recyclerView.setAdapter(deviceAdapter);
        // Each check change comes back to onItemCheck, which keeps the sync button's enabled state
        // matched to the checked count.
        deviceAdapter.setItemCheckListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the activity that was handed to the presenters and syncer in onPostCreate.
        accountBinder.detachView();
        accountLoader.detachView();
        deviceSyncer.destroy();
    }

    @Override
    public void onDevicesLoaded(List<TransDevice> deviceList) {
        deviceAdapter.setDevices(deviceList);
        // The sync button stays disabled until onItemCheck sees at least one checked device.
        syncButton.setEnabled(false);
    }

    @Override
    public void onSelectionChanged(List<String> selection, List<String> result) {
        deviceAdapter.setLoading(false);
        // The loop runs over a copy, so removing items from the adapter cannot disturb it.
        List<DeviceItem> itemList = new ArrayList<>(deviceAdapter.getItems());
        for(DeviceItem item : itemList) {
            // Devices whose ids are in the selection are taken off the list. For example,
            // selection [a, b] against items a, b, c leaves only c.
            if(selection.contains(item.getDevice().getId())) {
                deviceAdapter.removeItem(item);
            }
        }
        // The count is checked again because the removed items may have been among the checked
        // ones.
        syncButton.setEnabled(deviceAdapter.getCheckedDevices().size() !=0);
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onLoadComplete() {
        // Uses the same screen as a successful unbind: the loading flag is cleared and the bind
        // panel shows with the user's info.
        onUnbindSuccess();
    }

    @Override
    public void onLoadFailure(int code, String msg, Exception error) {
        deviceAdapter.setLoading(false);
        ToastUtil2.show(this, getString(R.string.trans_sync_device_failure));
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This shared handler for the cancel and acknowledge buttons only closes the dialog.
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            // While a sync is running, back shows the tip instead of closing the screen.
            if (deviceAdapter.isAnyLoading()) {
                showSyncTip();
            } else {
                finish();
            }
        } else if (view.getId() == R.id.btn_bind) {
            // The result arrives in onBindSuccess or onBindFailure.
            accountBinder.bindAccount(this);
        } else if (view.getId() == R.id.btn_unbind) {
            if (deviceAdapter.isAnyLoading()) {
                return;
            }
            // Unbinding needs confirmation; only the positive button calls unbindAccount, and the
            // result arrives in onUnbindSuccess or onUnbindFailure.
            CommonDialog dialog = new CommonDialog(this);
            dialog.setTitleText(getString(R.string.trans_dialog_title));
            dialog.setMessage(getString(R.string.trans_unbind_account_tint));
            dialog.setNegativeButton(getString(R.string.trans_dialog_cancel), this);
            dialog.setPositiveButton(getString(R.string.trans_dialog_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    accountBinder.unbindAccount();
                }
            });
            dialog.show();
        } else if(view.getId() == R.id.btn_sync_device) {
            if (deviceAdapter.isAnyLoading()) {
                return;
            }

            // The list is declared final so the confirm listener below can pass it to syncDevices.
            final List selection = deviceAdapter.getCheckedDevices();
            // At most ten devices per sync: ten proceeds to the dialog, while eleven shows a toast
            // and stops.
            if(selection.size() > 10) {
                ToastUtil2.show(this, getString(R.string.trans_sync_device_over_failure));
                return;
            }

            CommonDialog dialog = new CommonDialog(this);
            dialog.setTitleText(getString(R.string.trans_dialog_title));
            // The confirmation text is formatted with the number of selected devices.
            dialog.setMessage(getString(R.string.trans_trans_device_tint, selection.size()));
            dialog.setPositiveButton(getString(R.string.trans_dialog_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The loading flag is set before the sync starts, so input stays blocked until
                    // onSelectionChanged or onLoadFailure clears it.
                    deviceAdapter.setLoading(true);
                    deviceSyncer.syncDevices(selection);
                }
            });
            dialog.setNegativeButton(getString(R.string.trans_dialog_cancel), this);
            dialog.show();
        } else if(view.getId() == R.id.btn_check_all) {
            if (deviceAdapter.isAnyLoading()) {
                return;
            }

            // Works as a toggle. With 3 items and 1 checked, the counts differ and all become
            // checked; with 3 of 3 checked, all become unchecked.
            deviceAdapter.setAllChecked(deviceAdapter.getCheckedDevices().size() != deviceAdapter.getItemCount());
        } else if(view.getId() == R.id.btn_try_again) {
            // Retry from the error panel runs the same query that onPostCreate started.
            accountLoader.queryBoundAccount();
        }
    }

    @Override
    public void onItemCheck(DeviceItem item, int position) {
        syncButton.setEnabled(deviceAdapter.getCheckedDevices().size() !=0);
    }

    @Override
    public void onLoginRequired() {
        notLoginLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.GONE);
        transDeviceLayout.setVisibility(View.GONE);
        checkAllView.setVisibility(View.GONE);
        titleView.setText(R.string.trans_device_title);
        // Clears the loading flag so back and the buttons work again.
        deviceAdapter.setLoading(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Created after onCreate has bound every view, so callbacks arriving from these objects
        // find their views ready.
        accountLoader = new AccountQueryPresenter(this);
        accountBinder = new AccountBindPresenter(this);
        deviceSyncer = new DeviceSyncer(this);

        // Starts the flow; the answer arrives in onBoundAccount, onQueryFailure or
        // onLoginRequired.
        accountLoader.queryBoundAccount();
    }

    private void showSyncTip() {
        // Closes any earlier tip so only one is ever open.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new CommonDialog(this);
        progressDialog.setMessage(getString(R.string.trans_sync_device_tint));
        // The acknowledge button goes through the shared dismiss handler, so closing the tip
        // leaves the running sync alone.
        progressDialog.setNegativeButton(getString(R.string.trans_dialog_sure), this);
        progressDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 同步进行中时拦截按键，只提示
        if (deviceAdapter.isAnyLoading()) {
            showSyncTip();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUnbindSuccess() {
        deviceAdapter.setLoading(false);
        // Only the bind panel and the device list are switched here; the other panels keep
        // whatever visibility they had.
        bindLayout.setVisibility(View.VISIBLE);
        transDeviceLayout.setVisibility(View.GONE);
        titleView.setText(R.string.trans_bind_account_title);
        checkAllView.setVisibility(View.GONE);
        showUserInfo();
    }

    @Override
    public void onBindSuccess() {
        // Hides every panel before showing the device list. The load result comes back in
        // onDevicesLoaded, which disables the sync button.
        bindLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.GONE);
        notLoginLayout.setVisibility(View.GONE);
        transDeviceLayout.setVisibility(View.GONE);

        transDeviceLayout.setVisibility(View.VISIBLE);
        titleView.setText(R.string.trans_device_title);
        checkAllView.setVisibility(View.VISIBLE);

        deviceSyncer.loadDevices();
    }

    private void showTransDeviceView() {
        transDeviceLayout.setVisibility(View.VISIBLE);
        titleView.setText(R.string.trans_device_title);
        checkAllView.setVisibility(View.VISIBLE);
        // The button stays disabled until a device is checked.
        syncButton.setEnabled(false);
    }

    private void showUserInfo() {
        UserInfo user = LoginBusiness.getUserInfo();
        // The avatar is loaded only when a URL is set, with the default head shown as a
        // placeholder while it loads.
        if(!TextUtils.isEmpty(user.userAvatarUrl)) {
            RequestOptions option = new RequestOptions()
                    .placeholder(R.drawable.trans_default_head);
            Glide.with(this).load((Object) user.userAvatarUrl).apply(option).into(avatarView);
        }
        // Falls back to the phone number when the nickname is empty.
        userNameView.setText(TextUtils.isEmpty(user.userNick) ? user.userPhone : user.userNick);
        userEmailView.setText(user.userEmail);
    }

    @Override
    public void onUnbindFailure(int code, String msg, Exception error) {
        ToastUtil2.show(this, getString(R.string.trans_unbind_failure));
    }

    @Override
    public void onBindFailure(int code, String msg, Exception error) {
        ToastUtil2.show(this, getString(R.string.trans_bind_failure));
    }

    @Override
    public void onBoundAccount(String email, String phone) {
        // Once the device list is showing, a late query result is ignored so it cannot reset that
        // screen.
        if (transDeviceLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        transDeviceLayout.setVisibility(View.GONE);
        notLoginLayout.setVisibility(View.GONE);
        checkAllView.setVisibility(View.GONE);
        // The list shows only when both email and phone are non-empty. An email with an empty
        // phone still leads to the bind prompt.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(phone)) {
            showTransDeviceView();
            bindLayout.setVisibility(View.GONE);
            deviceSyncer.loadDevices();
        } else {
            bindLayout.setVisibility(View.VISIBLE);
            titleView.setText(R.string.trans_bind_account_title);
            showUserInfo();
        }
    }

    @Override
    public void onQueryFailure(int code, String msg, Exception error) {
        // The error panel holds the try-again button, which runs the query again.
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.GONE);
        checkAllView.setVisibility(View.GONE);
        notLoginLayout.setVisibility(View.GONE);
        transDeviceLayout.setVisibility(View.GONE);
    }
}
