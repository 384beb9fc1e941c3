package com.veldevan.camera.func;

import android.content.Context;

import com.veldevan.camera.R;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.framwork.plugin.BasePluginApplication;
import com.veldevan.framwork.plugin.LoadingBusiness;

/**
 * First loading step of a camera page: the page opens only while the phone has a network (the
 * camera is reached through it); without one the user is told and the page stays closed.
 */
public class VerifyPageBusiness extends LoadingBusiness {

    public VerifyPageBusiness(Context context) {
        super(context);
    }

    @Override
    protected void a(BasePluginApplication.ILoadingListener loadingListener) {
        if (!NetWorkUtils.isNetWorkAvailable()) {
            ToastUtil.showMessage(context, R.string.comm_network_error_retry);
            return;
        }
        loadingListener.onSuccess();
    }
}
