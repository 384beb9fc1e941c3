/*
 * performLoading decides how the loading chain goes on. With no network it shows a toast and
 * returns without calling the listener. For a device with a PIN, it gives the listener's onSuccess
 * to the host's verify page as that page's callback. Otherwise it calls onSuccess directly.
 */
package com.veldevan.camera.func;

import android.content.Context;

import com.veldevan.camera.R;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.framwork.plugin.BasePluginApplication;
import com.veldevan.framwork.plugin.LoadingBusiness;
import com.veldevan.sdk.ImiSDKManager;

/**
 * First loading step of a camera page: the page opens only while the phone has a network (the
 * camera is reached through it); without one the user is told and the page stays closed. A device
 * with a PIN lock opens only after its PIN is checked (the host's verify page).
 */
public class VerifyPageBusiness extends LoadingBusiness {

    /**
     * May be null, which is treated the same as a device with no PIN.
     */
    private final DeviceInfo deviceInfo;

    public VerifyPageBusiness(Context context, DeviceInfo deviceInfo) {
        super(context);
        this.deviceInfo = deviceInfo;
    }

    @Override
    protected void performLoading(BasePluginApplication.ILoadingListener loadingListener) {
        if (!NetWorkUtils.isNetWorkAvailable()) {
            ToastUtil.showMessage(context, R.string.comm_network_error_retry);
            // The listener is never called on this path, so loading stops here.
            return;
        }
        if (deviceInfo != null && deviceInfo.isSetPinCode()) {
            // The chain continues only if the host invokes the callback it is given.
            ImiSDKManager.getInstance().getHostApi().openDeviceVerifyPage(context, deviceInfo.getDeviceId(), loadingListener::onSuccess);
            return;
        }
        loadingListener.onSuccess();
    }
}
