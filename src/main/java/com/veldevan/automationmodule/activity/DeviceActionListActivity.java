/*
 * Shows the automation capabilities a server offers for one device's product, and turns a tap on
 * one of them into a trigger, an action or a further page. handleIntent decodes the device and the
 * conditions tag. initView builds the shared capacity list and its adapter. initData shows a
 * blocking progress dialog and posts the product key and a category to getConf. The reply refills
 * the list and posts message 0, whose handler dismisses the dialog and attaches the adapter. Taps
 * read that same list by position and branch on each entry's configType.
 */
package com.veldevan.automationmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.recycler.DeviceActionAdapter;
import com.veldevan.automationmodule.custom.ListenerCallBackManager;
import com.veldevan.automationmodule.custom.widget.WheelView;
import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.automationmodule.model.bean.SupportACTDeviceBean;
import com.veldevan.automationmodule.model.bean.SupportCapacityBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.base.BaseActivity;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.google.gson.Gson;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceActionListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys of the bundle nested under key_start_page_extra when a configType 2 tap opens the
     * device page. They carry the automation tag, the conditions tag and the device details as
     * JSON.
     */
    public static final String WITH_DATA_TO_RN_EX_DATA = "exData";
    public static final String WITH_DATA_TO_RN_IDENTIFIER = "identifier";
    public static final String WITH_DATA_TO_RN_TYPE = "type";
    /**
     * Serves both as the message code that ends loading and as a conditions tag value that, like
     * 1, selects category 0.
     */
    private static final int TEMP_TAG = 0;
    private View mTitleBar;
    private RecyclerView mActionTypeRecycler;
    private ImageView mTitleBarReturn;
    private TextView mTitleBarTitle;
    private TextView mTitleBarOk;
    private ImageView mTitleBarAdd;
    /**
     * Holds one JSON entry per element of simplifyAbilityDTOs, appended by formatJSON. It is never
     * cleared, so repeated calls accumulate entries.
     */
    private List<JSONObject> actionType = new ArrayList<>();
    private List<JSONObject> actions = new ArrayList<>();


    private XQProgressDialog mXQProgressDialog;
    private DeviceActionAdapter typeAdapter;
    /**
     * Read from PARAMS_CONDITIONS_TAG and -1 when absent. For a configType 0 tap, 1 builds a
     * trigger and 2 builds an action. It is also forwarded to SaveActionActivity and to the device
     * page.
     */
    private int conditionsTag;
    /**
     * The device chosen on the previous page, decoded from JSON in handleIntent. initView and
     * every tap branch read it.
     */
    private SupportACTDeviceBean.DataBeanX.DataBean actionBean;


    private WheelView typeKeyWheelView;
    private WheelView typeValueWheelView;
    private View wheelView;
    /**
     * Capacities returned by getConf. The same instance backs typeAdapter, so it is cleared and
     * refilled in place rather than replaced, and tap positions index straight into it.
     */
    private List<SupportCapacityBean> list;
    /**
     * The 0 or 1 value sent to getConf, recomputed on each request from conditionsTag.
     */
    private int category = 0;

    /**
     * Puts the device JSON under the key handleIntent reads. It sets no conditions tag, so such a
     * launch ends with conditionsTag -1 and category 1.
     */
    public static Intent createIntent(Context context, String params) {
        Intent intent = new Intent(context, DeviceActionListActivity.class);
        intent.putExtra("PARAMS_BY_BUNDLE", params);

        return intent;
    }

    /**
     * Logs and stores each ability in simplifyAbilityDTOs. For each one it looks up the section of
     * abilityDsl matching the ability's type and reports entries with the same identifier. Only a
     * JSONException is caught; the error is printed and the rest of the input is skipped.
     */
    private void formatJSON(String s) {
        try {
            JSONObject jsonICE = JSON.parseObject(s);
            JSONArray simplifyAbilityDTOs = jsonICE.getJSONArray("simplifyAbilityDTOs");

            for (Object obj : simplifyAbilityDTOs) {
                Log.i(TAG, "formatJSON: " + obj);

            }

            for (int i = 0; i < simplifyAbilityDTOs.size(); i++) {
                JSONObject json = simplifyAbilityDTOs.getJSONObject(i);

                actionType.add(json);

                String identifier = json.getString("identifier");
                // Type 1 reads the properties section, type 3 events, and any other value, such as
                // 2, the services section.
                Integer objType = json.getInteger("type");
                json.getString("name");

                JSONObject abilityDsl = jsonICE.getJSONObject("abilityDsl");

                //属性
                if (objType == 1) {
                    getProperties(identifier, abilityDsl, "properties");
                } else if (objType == 3) {
                    //事件
                    getProperties(identifier, abilityDsl, "events");

                } else {
                    //服务
                    getProperties(identifier, abilityDsl, "services");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the named array out of abilityDsl and scans it for the identifier.
     */
    private void getProperties(String identifier, JSONObject abilityDsl, String type) {

        JSONArray properties = abilityDsl.getJSONArray(type);

        getActionTypeList(identifier, properties);

    }

    /**
     * Compares each entry's identifier with the requested one. For every match that has outputData
     * it logs that array's size, so duplicate identifiers are each logged.
     */
    private void getActionTypeList(String identifier, JSONArray properties) {

        for (int j = 0; j < properties.size(); j++) {
            if (TextUtils.equals(properties.getJSONObject(j).getString("identifier"), identifier)) {
                JSONObject obj = properties.getJSONObject(j);
                if (obj.containsKey("outputData")) {
                    JSONArray outputData = obj.getJSONArray("outputData");
                    Log.i(TAG, "getActionTypeList: " + outputData.size());
                }
            }
        }
    }

    /**
     * Example: conditionsTag 2 or the default -1 leaves category at 1, while 0 or 1 resets it to 0
     * before the request is built.
     */
    private void getImiActionType() {
        category = 1;
        if (conditionsTag == 1 || conditionsTag == TEMP_TAG) {
            // conditionsTag 为 0 或 1 时 category 是 0，其余是 1
            category = 0;
        }
        String iotId = actionBean.getProductKey();

        Map<String, Object> param = new ArrayMap<>();
        // The product key, not the device id, is what selects the capacities.
        param.put("productKey", iotId);
        param.put("category", category);

        // A POST whose body is the JSON text of the two-entry map, holding productKey and
        // category.
        ILNetItem request = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_1)
                .method(ILHTTPMethod.POST)
                .apiUrl("api/app/automation/getConf")
                .params(JSON.toJSONString(param)).create();

        ILNetKit.getDefault().request(request, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.i(TAG, "onFailed: " + e.getCode());
                Log.i(TAG, "onFailed: " + e.getMessage());
                // Failure posts the same message as success, so the dialog still closes and the
                // adapter is attached over whatever the list holds.
                mHandler.sendEmptyMessage(TEMP_TAG);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.i(TAG, "onSuccess: " + response);
                // The reply is read as a top-level JSON array of capacity objects.
                JSONArray objects = JSON.parseArray(response);
                // Clearing first makes a repeated request replace the entries instead of appending
                // to them.
                list.clear();

                for (Object o : objects) {
                    String json = JSON.toJSONString(o);
                    // Each element is written back to text by fastjson and read by Gson to map it
                    // onto SupportCapacityBean.
                    SupportCapacityBean bean = new Gson().fromJson(json, SupportCapacityBean.class);
                    list.add(bean);
                }
                Log.i(TAG, "onSuccess: " + response);
                // TEMP_TAG is 0, which is the value handleMessage checks to dismiss the dialog and
                // attach the adapter. On failure the same message is sent, so the progress dialog
                // is dismissed as well.
                mHandler.sendEmptyMessage(TEMP_TAG);
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_device_action_list;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Bundle bundle = intent.getExtras();
        String params = bundle.getString("PARAMS_BY_BUNDLE");
        // The tag defaults to -1 when the caller did not set it.
        conditionsTag = intent.getIntExtra("PARAMS_CONDITIONS_TAG", -1);
        Gson gson = new Gson();
        // actionBean must be decoded here before initView runs, because the title is taken from
        // its nickname.
        actionBean = gson.fromJson(params, SupportACTDeviceBean.DataBeanX.DataBean.class);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // A message with what 1005 carries JSON text in obj, which formatJSON parses.
        if (msg.what == 1005) {
            formatJSON(msg.obj.toString());
        } else if (msg.what == TEMP_TAG) {
            // The adapter is attached only here, on the handler, after the request has finished
            // and the list has been filled. A fresh layout manager is made for each such message.
            mXQProgressDialog.dismiss();
            LinearLayoutManager manager = new LinearLayoutManager(activity());
            mActionTypeRecycler.setLayoutManager(manager);
            mActionTypeRecycler.setAdapter(typeAdapter);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // The dialog is shown before the request starts. Both request outcomes post message 0,
        // which dismisses it.
        showXqProgressDialog();
        getImiActionType();
    }

    @Override
    public void initListener() {
        super.initListener();
        mTitleBarReturn.setOnClickListener(this);

        // Needs typeAdapter and list from initView. The position maps directly to list because the
        // adapter was built over the same list.
        typeAdapter.setOnItemClickListener((recycler, item, position) -> {
            SupportCapacityBean supportCapacityBean = list.get(position);
            Log.i(TAG, "initListener: " + supportCapacityBean.toString());

            // configType == 0 直接使用 configParam 中的状态
            // configType == 1 进入下个页面选择具体的值
            // configType == 2 打开设备页面
            int configType = supportCapacityBean.getConfigType();
            // With configType 0 the stored configParam already fixes the value, so the result is
            // handed to the registered listener and the app goes straight to the save page.
            if (configType == 0) {
                String configParam = supportCapacityBean.getConfigParam();
                Log.i(TAG, "initListener: " + configParam);
                if (conditionsTag == 1) {
                    JSONObject json = JSON.parseObject(configParam);
                    int propType = json.getIntValue("type");
                    TriggerBean.ItemsBean.ParamsBeanX paramsBeanX = new TriggerBean.ItemsBean.ParamsBeanX();
                    // Only type 3, an event, carries an eventCode into the trigger.
                    if (propType == 3) {
                        String eventCode = json.getString("eventCode");
                        paramsBeanX.setEventCode(eventCode);
                    }
                    String identifier = json.getString("identifier");
                    String compareType = json.getString("compareType");
                    Object compareValue = json.get("compareValue");
                    String localizedCompareValueName = json.getString("localizedCompareValueName");

                    TriggerBean.ItemsBean itemsBean = new TriggerBean.ItemsBean();
                    paramsBeanX.setIotId(actionBean.getIotId());
                    paramsBeanX.setProductKey(actionBean.getProductKey());
                    paramsBeanX.setDeviceName(actionBean.getDeviceName());
                    // The identifier is used as both the property name and the identifier, and
                    // compareValue as both the compare value and the property value.
                    paramsBeanX.setPropertyName(identifier);
                    paramsBeanX.setCompareType(compareType);
                    paramsBeanX.setCompareValue(compareValue);
                    paramsBeanX.setIdentifier(identifier);
                    paramsBeanX.setPropertyValue(compareValue);
                    paramsBeanX.setProductImage(actionBean.getImage());
                    paramsBeanX.setDeviceNickName(actionBean.getNickName());
                    // The capacity's automation name becomes the compare-value label.
                    // configParam's localizedCompareValueName becomes the property label.
                    paramsBeanX.setLocalizedCompareValueName(supportCapacityBean.getAutomationName());
                    paramsBeanX.setLocalizedPropertyName(localizedCompareValueName);
                    itemsBean.setParams(paramsBeanX);
                    // propType goes to the listener alongside the item. A listener must already be
                    // registered with the manager.
                    ListenerCallBackManager.getInstance().getListener().onCommonConditionsListener(itemsBean, propType);

                } else if (conditionsTag == 2) {
                    JSONObject json = JSON.parseObject(configParam);
                    // fastjson's getIntValue gives 0 when propertyValue is absent.
                    int propertyValue = json.getIntValue("propertyValue");
                    String identifier = json.getString("identifier");
                    ActionBean newActionBean = new ActionBean();
                    ActionBean.ParamsBean paramsBean = new ActionBean.ParamsBean();
                    paramsBean.setIdentifier(identifier);
                    paramsBean.setIotId(actionBean.getIotId());
                    paramsBean.setProductKey(actionBean.getProductKey());
                    paramsBean.setDeviceName(actionBean.getDeviceName());

                    paramsBean.setPropertyName(identifier);
                    // An action always uses the "==" comparison, with the same value as compare
                    // value and property value.
                    paramsBean.setCompareType("==");
                    paramsBean.setCompareValue(propertyValue);
                    paramsBean.setPropertyValue(propertyValue);
                    paramsBean.setProductImage(actionBean.getImage());
                    paramsBean.setDeviceNickName(actionBean.getNickName());
                    paramsBean.setLocalizedCompareValueName(supportCapacityBean.getAutomationName());
                    newActionBean.setParams(paramsBean);
                    ListenerCallBackManager.getInstance().getListener().onSelectActionListener(newActionBean);
                }
                // Reached for every conditionsTag under configType 0, including values other than
                // 1 or 2 that hand nothing over. It passes an empty SCENE_ID_TAG.
                Bundle bundle = new Bundle();
                bundle.putString("SCENE_ID_TAG", "");
                Router.getInstance().toUrl(activity(), "link://automation/pages/SaveAutomation", bundle);
            } else if (configType == 2) {
                // With configType 2 the device's own page collects the value. Context is handed
                // over as a nested bundle.
                Bundle extra = BundlePool.obtain();

                Bundle param = new Bundle();
                TriggerBean.ItemsBean.ParamsBeanX params = new TriggerBean.ItemsBean.ParamsBeanX();
                params.setLocalizedProductName(actionBean.getNickName());
                params.setLocalizedPropertyName(supportCapacityBean.getAutomationName());
                params.setDeviceNickName(actionBean.getNickName());
                params.setProductKey(actionBean.getProductKey());
                params.setDeviceName(actionBean.getDeviceName());
                params.setIotId(actionBean.getIotId());
                params.setProductImage(actionBean.getImage());

                // The identifier key carries the capacity's automation tag, and the type key
                // carries the conditions tag.
                param.putString(WITH_DATA_TO_RN_IDENTIFIER, supportCapacityBean.getAutomationTag());
                param.putInt(WITH_DATA_TO_RN_TYPE, conditionsTag);
                param.putString(WITH_DATA_TO_RN_EX_DATA, JSON.toJSONString(params));
                extra.putBundle("key_start_page_extra", param);
                IndependentHelper.getImiHostApi().startDevicePage(activity(), actionBean.getIotId(), "scene", extra);
            } else if (configType == 1) {
                // With configType 1 the full capacity JSON, the tag and the device go to
                // SaveActionActivity so a value can be chosen there. Any other configType does
                // nothing.
                Intent intent = new Intent(activity(), SaveActionActivity.class);
                intent.putExtra("PARAMS_AUTOMATION_TAG", JSON.toJSONString(list.get(position)));
                intent.putExtra("PARAMS_CONDITIONS_TAG", conditionsTag);
                intent.putExtra("PARAMS_UI_NEED_DATA", actionBean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        super.initView();

        mTitleBar = findView(R.id.title_bar);
        mTitleBarReturn = mTitleBar.findViewById(R.id.title_bar_return);
        mTitleBarOk = mTitleBar.findViewById(R.id.title_bar_ok);
        mTitleBarAdd = mTitleBar.findViewById(R.id.title_bar_add);
        mActionTypeRecycler = findView(R.id.devices_action_type_list);
        wheelView = findView(R.id.wheel_layout);
        typeKeyWheelView = findView(R.id.type_key);
        typeValueWheelView = findView(R.id.type_value);
        mTitleBarTitle = mTitleBar.findViewById(R.id.title_bar_title);

        String ClassNameTitle = actionBean.getNickName();
        // The title is replaced only when the nickname is non-empty. Otherwise the title view
        // keeps its layout state.
        if (!TextUtils.isEmpty(ClassNameTitle)) {
            mTitleBarTitle.setText(ClassNameTitle);
            mTitleBarTitle.setVisibility(View.VISIBLE);
        }
        mTitleBarOk.setVisibility(View.GONE);
        mTitleBarAdd.setVisibility(View.GONE);

        // Created here so that initListener and the getConf callback both find a list and adapter
        // to use.
        list = new ArrayList<>();
        typeAdapter = new DeviceActionAdapter(activity(), list);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    /**
     * Runs on the UI thread. If a dialog is already showing it returns, so repeated calls never
     * stack dialogs. A dialog that exists but is hidden is cancelled and replaced with a new
     * non-cancelable one.
     */
    protected void showXqProgressDialog() {
        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                if (mXQProgressDialog.isShowing()) {
                    return;
                } else {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
            }
            mXQProgressDialog = new XQProgressDialog(activity());
            mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
            mXQProgressDialog.setCancelable(false);
            mXQProgressDialog.show();
        });
    }
}
