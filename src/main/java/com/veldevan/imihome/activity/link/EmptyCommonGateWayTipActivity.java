/*
 * Reads the model info from the launching Intent, then shows a fixed title with the model's name
 * and icon, and offers a button that opens the add-device screen. initView shows the name and icon
 * only if handleIntent has already set mModelInfosBean. No presenter is used.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.imihome.R;

/**
 * 没有公共网关添加子设备页面: a sub-device needs a gateway and the account has none; the tip
 * names the device and leads to adding a gateway first.
 */
public class EmptyCommonGateWayTipActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {

    public static final String KEY_MODEL_INFO = "key_device_modelInfosBean";
    protected ILModels.ModelInfosBean mModelInfosBean;

    public static Intent createIntent(Context context, ILModels.ModelInfosBean modelInfosBean) {
        Intent intent = new Intent(context, EmptyCommonGateWayTipActivity.class);
        intent.putExtra(KEY_MODEL_INFO, modelInfosBean);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // getParcelableExtra returns null when the extra is missing. initView tolerates this by
        // skipping the device name and icon.
        mModelInfosBean = intent.getParcelableExtra(KEY_MODEL_INFO);
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_empty_gateway_tip;
    }

    @Override
    public void initView() {
        TextView title = findView(R.id.title_bar_title);
        title.setText(R.string.imi_gateway_empty_title);
        if (mModelInfosBean != null) {
            TextView name = findView(R.id.tv_device_name);
            name.setText(mModelInfosBean.getModelName());
            ImageView icon = findView(R.id.iv_device_icon);
            ImageUtils.getInstance().display(icon, mModelInfosBean.getModelIcon(), R.drawable.device_bg_default, R.drawable.device_bg_default);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.btn_add_gateway).setOnClickListener(this);
    }

    @Override
    public BasePresenter getPresenter() {
        // Returns null, so the page runs without a presenter.
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_gateway) {
            startActivity(AlAddDeviceActivity.createIntent(activity()));
        }
        // finish runs after either click. The back arrow closes the page, and the add button
        // replaces it with the add-device screen instead of stacking on top of it.
        finish();
    }
}
