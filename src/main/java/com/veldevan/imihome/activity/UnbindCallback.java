/*
 * Handles the result of unbinding a third-party account: success makes the owning UserInfoActivity
 * re-render its user info, and failure shows a failure toast on that activity.
 */
package com.veldevan.imihome.activity;

import com.veldevan.comm.bean.BaseBean;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihome.R;

//第三方账号解绑回调
class UnbindCallback implements ImiCallback<BaseBean> {
    final UserInfoActivity activity;

    UnbindCallback(UserInfoActivity userInfoActivity) {

        activity = userInfoActivity;
    }

    public void onSuccess(BaseBean data) {
        activity.refurbishUserInfo();

    }

    public void onFailed(int errorCode, String errorInfo) {
        ToastUtil.showMessage(activity.activity(), R.string.action_fail);
    }
}
