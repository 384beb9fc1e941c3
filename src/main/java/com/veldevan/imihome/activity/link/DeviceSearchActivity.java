/*
 * Shows a searchable list of device models for adding a device, filled from a parcelable list in
 * the launching intent. handleIntent stores that list, substituting an empty one when it is
 * absent, and initView passes it through fillData. fillData drops beans tagged 101 and gives each
 * remaining bean an index letter taken from its name's pinyin. Each text edit re-filters the
 * adapter. Tapping a row opens either WaitConnectActivity or the host FastLink page, depending on
 * IotPlatformUtils.isAL for the model, and then finishes.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.DeviceSearchAdapter;
import com.veldevan.imihome.bean.DeviceModelBean;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备时的搜索页面
 */

public class DeviceSearchActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    private RecyclerView mSearchView;
    private TextView mTiTileText;
    private DeviceSearchAdapter mSearchAdapter;
    private ArrayList<DeviceModelBean> mBrandList;
    private View mReturn;
    private EditText mEditView;


    /**
     * The same key is used by createIntent to write the list and by handleIntent to read it.
     */
    public static final String INTENT_KEY_SEARCH_INFO = "intent_key_search_info";

    public static Intent createIntent(Context context, ArrayList<DeviceModelBean> list) {
        Intent intent = new Intent(context, DeviceSearchActivity.class);
        intent.putParcelableArrayListExtra(INTENT_KEY_SEARCH_INFO, list);
        return intent;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        mBrandList = intent.getParcelableArrayListExtra(INTENT_KEY_SEARCH_INFO);
        // A missing extra becomes an empty list, so fillData can iterate without a null check.
        if (mBrandList == null) {
            mBrandList = new ArrayList<>();
        }
    }

    @Override
    public void initView() {

        mSearchView = findView(R.id.device_search_list);
        mTiTileText = findView(R.id.title_bar_title);
        mTiTileText.setText(R.string.add_device_text);
        mReturn = findView(R.id.title_bar_return);
        mEditView = findView(R.id.edit);
        //设置item内容
        onRefreshListView();
    }

    //设置数据
    private ArrayList<DeviceModelBean> fillData(List<DeviceModelBean> list) {
        // Builds a new list, leaving the input untouched, and sets fuzzy and source keys on each
        // bean it keeps.
        ArrayList<DeviceModelBean> result = new ArrayList<>();
        for (DeviceModelBean bean : list) {
            // Beans whose tag is 101 are left out of the searchable list entirely.
            if (bean.getTag() == 101) {
                continue;
            }
            String name = bean.getModelInfosBean().getModelName();
            //汉字转换成拼音
            String systemPinyin = Pinyin.toPinyin(name, ",");
            // 取第一个首字母
            String pinyin = systemPinyin.isEmpty() ? "#" : systemPinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (!pinyin.matches("[A-Z]")) {
                // Only a single A–Z letter is kept as the fuzzy key; for example, a name whose
                // pinyin starts with "3" gets "#", one starting with "c" gets "C", and an empty
                // pinyin string also gets "#".
                pinyin = "#";
            }
            bean.setFuzzyKey(pinyin.toUpperCase());
            bean.setSourceKey(name);
            result.add(bean);
        }
        return result;
    }

    private void onRefreshListView() {
        // mBrandList is replaced by the filtered copy, so beans tagged 101 are gone from it
        // afterwards.
        mBrandList = fillData(mBrandList);
        mSearchAdapter = new DeviceSearchAdapter(mBrandList);
        mSearchView.setLayoutManager(new LinearLayoutManager(activity()));
        mSearchView.setAdapter(mSearchAdapter);
        mSearchAdapter.setItemClickListener((parent, itemView, position) -> {
            // The row is looked up in the adapter's own data list, not in mBrandList, using the
            // clicked position.
            DeviceModelBean modelBean = mSearchAdapter.getDataList().get(position);
            String model = modelBean.getModelInfosBean().getModel();
            String deviceName = modelBean.getModelInfosBean().getModelName();
            // Models that are not AL go to WaitConnectActivity with name and model; AL models go
            // to the host FastLink page with a DeviceInfo carrying the same two values.
            if (!IotPlatformUtils.isAL(model)) {
                startActivity(WaitConnectActivity.createIntent(activity(), deviceName, model));
            } else {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setModel(model);
                deviceInfo.setDeviceName(deviceName);
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, activity(), deviceInfo);
            }
            // The search screen closes after either launch.
            finish();
        });

    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mEditView.addTextChangedListener(new TextWatcher() {
              @Override
              public void onTextChanged(CharSequence s, int start, int before, int count) {
                  // Every keystroke re-runs the adapter's filter with the field's full current
                  // text, not just the changed characters.
                  mSearchAdapter.getFilter().filter(s.toString());
              }

              @Override
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {

              }

              @Override
              public void afterTextChanged(Editable s) {

              }
          }
        );
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; the screen keeps all its state in the activity.
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_search;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }


}
