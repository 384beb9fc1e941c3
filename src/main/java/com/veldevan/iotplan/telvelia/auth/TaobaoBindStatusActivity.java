/*
 * Screen that shows whether the account is authorized and lets the user authorize or revoke it.
 * initData registers an ALMJLoginImpl with LoginPlatform, then getBindStatus asks it for the
 * state, restyles the button and stores the answer as a Boolean tag on it. A click reads that tag:
 * a bound account leads to a confirm dialog and logout, and an unbound one leads to login, whose
 * auth code goes to bindThirdPartUser. The state is read again on every onResume and after a
 * successful unbind.
 */
package com.veldevan.iotplan.telvelia.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.R;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

/**
 * 淘宝账号授权绑定状态页
 */
public class TaobaoBindStatusActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {


    /**
     * Also holds state: its tag keeps the last known bind state and is null until the first answer
     * arrives.
     */
    private Button mBind;

    public static Intent createIntent(Context context) {
        return new Intent(context, TaobaoBindStatusActivity.class);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.bind:
                // Until a state answer arrives, or if the query failed, the tag is null and the
                // click is ignored.
                if (mBind.getTag() == null) {
                    return;
                }
                final boolean bind = (boolean) mBind.getTag();
                if (bind) {
                    showUnbindDialog(SDKType.TYPE_AL_LIVING_MJ);
                } else {
                    startToOAThirdPartLogin(SDKType.TYPE_AL_LIVING_MJ);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_taobao_bind_status;
    }

    @Override
    public void initData() {
        // getBindStatus and the click handlers look the component up by TYPE_AL_LIVING_MJ.value(),
        // the value ALMJLoginImpl passes to its super constructor, so this registration comes
        // first.
        LoginPlatform.getInstance().setup(BaseApp.getContext(), new ALMJLoginImpl());
        getBindStatus();

    }

    @Override
    public void initView() {
        View titleBar = findView(R.id.title_bar_return);
        titleBar.setOnClickListener(this);
        TextView titleTV = findView(R.id.title_bar_title);
        titleTV.setText(R.string.imi_app_ali_living_mj_authorization);
        mBind = findView(R.id.bind);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // On first start both initData and onResume query the state. Later resumes, such as
        // returning from the OAuth screen, refresh the button.
        getBindStatus();
    }


    private void getBindStatus() {
        LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_AL_LIVING_MJ.value()).getLoginState(new LoginComponent.ILoginState() {
            @Override
            public void onLoginState(boolean isLogin) {
                if (isLogin) {
                    mBind.setText(R.string.imi_app_canecel_account_authorization);
                    mBind.setTextColor(getResources().getColor(R.color.imi_common_button_res));
                    mBind.setBackgroundResource(R.drawable.imi_ali_shape_bg_button_gray);
                } else {
                    mBind.setText(R.string.imi_app_account_authorization);
                    mBind.setTextColor(getResources().getColor(R.color.white));
                    mBind.setBackgroundResource(R.drawable.new_ali_sdk_openaccount_bg_next);
                }
                // Set last; onClick casts it back to boolean to pick unbind or bind.
                mBind.setTag(isLogin);
            }

            // A failed query leaves the button text, style and tag as they were.
            @Override
            public void onFail(int code, String error) {

            }
        });
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void setListener() {
        mBind.setOnClickListener(this);
    }

    /**
     * Only the positive button unbinds; the negative one just dismisses.
     */
    private void showUnbindDialog(SDKType type) {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(getResources().getString(R.string.imi_app_revoke_authorization_title));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            dialog.dismiss();
            unBind(type);

        });
        builder.show();
    }

    /**
     * 第三方账号登录授权
     */
    private void startToOAThirdPartLogin(SDKType type) {
        // The login error shows the bind-failed toast, cancel and loading are ignored, and success
        // passes on the auth code.
        LoginPlatform.getInstance().getLoginComponent(type.value())
                .login(activity(), new ComponentListener<String>() {
                    @Override
                    public void onError(String msg, int code) {
                        ToastUtil.showMessage(activity(), R.string.binding_device_fail);
                    }

                    @Override
                    public void onSuccess(String code) {
                        // The bind state is not re-read here; the button changes on the next
                        // onResume.
                        statOACodeLogin(code, type);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onLoading() {
                    }

                });
    }

    /**
     * bind third part user
     *
     * @param authCode
     */
    private void statOACodeLogin(final String authCode, SDKType type) {
        // The outcome is shown only as a toast.
        IndependentHelper.getCommUser().bindThirdPartUser(type, authCode, new ILCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                ToastUtil.showMessage(activity(), R.string.binding_device_success);
            }

            @Override
            public void onFailed(ILException e) {
                ToastUtil.showMessage(activity(), R.string.binding_device_fail);
            }
        });
    }

    private void unBind(SDKType type) {
        // Goes through ALMJLoginImpl.logoutImpl, which succeeds only on a 200 gateway response;
        // success re-reads the state so the button flips to authorize.
        LoginPlatform.getInstance().getLoginComponent(type.value()).logout(new ComponentListener<String>() {
            @Override
            public void onSuccess(String s) {
                ToastUtil.showMessage(activity(), R.string.action_success);
                getBindStatus();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String msg, int code) {
                ToastUtil.showMessage(activity(), R.string.action_fail);
            }
        });
    }


}
