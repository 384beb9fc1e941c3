/*
 * Lets the user pick one value for a single device property, event or service, then passes it on
 * as a linkage condition or a scene action and opens the automation save page. The intent supplies
 * the device, the capability config and a flow tag. initData requests the device's ability
 * description, and the response comes back through mHandler as message 1005 into formatJSON.
 * formatJSON and getActionTypeList find the ability whose identifier matches the config parameter
 * and keep it in actionsBeanJson. parseDate and showAction then turn that ability's dataType specs
 * into either a tappable list of choices or two wheels for a comparison and a numeric range, and
 * onClick builds a TriggerBean item or an ActionBean from the chosen item for the listener held by
 * ListenerCallBackManager. initView must run before initData, which uses the recycler and wheels,
 * and initData must run before initListener, which uses the adapter.
 */
package com.veldevan.automationmodule.activity;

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
import com.veldevan.automationmodule.adapter.recycler.ActionAdapter;
import com.veldevan.automationmodule.custom.ListenerCallBackManager;
import com.veldevan.automationmodule.custom.contract.OnWheelChangedListener;
import com.veldevan.automationmodule.custom.widget.WheelView;
import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.automationmodule.model.bean.SupportACTDeviceBean;
import com.veldevan.automationmodule.model.bean.SupportCapacityBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.base.BaseActivity;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.google.gson.Gson;
import com.fentaria.view.CommonBottomPopupWindow;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

/**
 * Description: 条件页面
 */
public class SaveActionActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();

    private ImageView titleBarReturn;
    private ImageView titleBarAdd;
    private TextView titleBarOk;
    private TextView titleBarTitle;
    private RecyclerView mDeviceActionRecycler;

    /**
     * 规则
     */
    private static String COMPARE_TYPE = "==";

    /**
     * 判断是否有步进
     */
    private static final String FLAG_BIT = "0";

    /**
     * Container of the two wheels. showAction shows it and hides the action list for ranged specs,
     * and does the reverse for choice specs.
     */
    private View wheelLayout;
    private WheelView typeKeyWhellView;
    private WheelView typeValueWhellView;

    /**
     * Filled by initWheelViewData. Index 0 of each list is a prompt label, so selecting position 0
     * clears key or value instead of storing the label.
     */
    private ArrayList<String> keys;
    private ArrayList<String> values;

    /**
     * 当前设备所对应的类型
     */
    private JSONObject actionsBeanJson;
    /**
     * The dataType object of actionsBeanJson, set in parseDate and read again by showAction for
     * its specs.
     */
    private JSONObject dataType;

    /**
     * 最小
     */
    private int min = -2;
    /**
     * The sentinel -2 means "no row picked" for selectPosition and "range not loaded yet" for min
     * and max. initWheelViewData adds no numbers while either bound still equals it.
     */
    private int negativeTag = -2;
    /**
     * 最大
     */
    private int max = -2;
    /**
     * 步进
     */
    private int step = -2;

    private ActionAdapter actionAdapter;
    /**
     * parseDate clears and refills this same list, which initData hands to actionAdapter, and then
     * calls notifyDataSetChanged.
     */
    private ArrayList<CommonBottomPopupWindow.ItemBean<Integer>> actions = new ArrayList<>();
    private int selectPosition = negativeTag;
    private String key = null;
    private String value = null;
    /**
     * The row the user tapped. The wheel listeners also write their comparison label and number
     * into it, and onClick builds every parameter from its key and value.
     */
    private CommonBottomPopupWindow.ItemBean<Integer> item;

    private SupportCapacityBean supportCapacityBean; // 获取配置参数

    /**
     * Read from the intent, with -1 when absent, and sent as flowType. onClick builds a trigger
     * item for 0 or 1, an action for 2, and does nothing for any other value.
     */
    private int conditionsTag; // 二级Tag 设备的条件、联动、定时
    private SupportACTDeviceBean.DataBeanX.DataBean dataBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_save_action;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // 提取智能页面的跳转参数
        String deviceInfoStr = intent.getStringExtra("PARAMS_AUTOMATION_TAG");
        // The cast expects the caller to have stored a DataBean under this key. dataBean supplies
        // the iotId for the request and the device fields written in onClick.
        dataBean = (SupportACTDeviceBean.DataBeanX.DataBean) intent.getExtras().
                get("PARAMS_UI_NEED_DATA");
        conditionsTag = intent.getIntExtra("PARAMS_CONDITIONS_TAG", -1);
        // Gson turns the JSON extra into the bean whose configParam picks the ability in
        // getActionTypeList and whose automationName becomes the localized property name.
        supportCapacityBean = new Gson().fromJson(deviceInfoStr, SupportCapacityBean.class);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1005 is the code getActionType puts on the network response; any other code is ignored
        // here.
        switch (msg.what) {
            case 1005:
                formatJSON(msg.obj.toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // This only sends the request. Its result reaches parseDate later, which fills actions and
        // notifies the adapter created on the next line.
        getActionType();
        actionAdapter = new ActionAdapter(this, actions);
        mDeviceActionRecycler.setAdapter(actionAdapter);
        // min and max still hold -2 here, so the value wheel gets only its prompt. showAction
        // calls this again once a range is known.
        initWheelViewData();
    }

    @Override
    public void initListener() {
        super.initListener();
        titleBarReturn.setOnClickListener(this);
        titleBarAdd.setOnClickListener(this);

        // 联动动作，点击规则回调事件
        actionAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position) {
                // Tapping a row stores it as the item onClick reads and enables the save button
                // through isEnable.
                item = actions.get(position);
                selectPosition = position;
                actionAdapter.setSelectPosition(position);
                actionAdapter.notifyDataSetChanged();
                isEnable();
            }
        });

        // 联动动作，WhellView显示的key回调事件
        typeKeyWhellView.setOnWheelChangedListener(new OnWheelChangedListener() {
            @Override
            public void onWheelScrolled(WheelView wheel, int offset) {

            }

            @Override
            public void onWheelScrollStateChanged(WheelView wheel, int state) {

            }

            @Override
            public void onWheelSelected(WheelView wheel, int position) {
                // Position 0 is the prompt label, so the comparison is cleared rather than stored.
                if (position == 0) {
                    key = null;
                    return;
                }
                if (keys == null || keys.isEmpty()) {
                    return;
                }
                // The chosen label, such as the text of imi_compare_big at index 1, is also kept
                // in item.key. onClick maps it back to ">", "<" or "==".
                key = keys.get(position);
                item.key = key;
            }

            @Override
            public void onWheelLoopFinished(WheelView wheel) {

            }
        });

        // 联动动作，WhellView显示的value回调事件
        typeValueWhellView.setOnWheelChangedListener(new OnWheelChangedListener() {
            @Override
            public void onWheelScrolled(WheelView wheel, int offset) {

            }

            @Override
            public void onWheelScrollStateChanged(WheelView wheel, int state) {

            }

            @Override
            public void onWheelSelected(WheelView wheel, int position) {
                if (position == 0) {
                    value = null;
                    return;
                }
                if (values == null || values.isEmpty()) {
                    return;
                }
                value = values.get(position);
                // Every entry after the prompt is a decimal string built in initWheelViewData, so
                // parsing gives the wheel's number; for example "20" gives 20.
                item.value = Integer.parseInt(value);
            }

            @Override
            public void onWheelLoopFinished(WheelView wheel) {

            }
        });
    }

    @Override
    public void initView() {
        super.initView();

        // Starts with no row chosen, so isEnable below leaves the save button disabled.
        selectPosition = negativeTag;
        titleBarReturn = findViewById(R.id.title_bar_return);
        titleBarAdd = findViewById(R.id.title_bar_add);
        titleBarOk = findViewById(R.id.title_bar_ok);
        titleBarTitle = findViewById(R.id.title_bar_title);

        mDeviceActionRecycler = findViewById(R.id.devices_action_list);
        wheelLayout = findViewById(R.id.wheel_layout);
        typeKeyWhellView = findViewById(R.id.type_key);
        typeValueWhellView = findViewById(R.id.type_value);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mDeviceActionRecycler.setLayoutManager(linearLayoutManager);

        typeKeyWhellView.setVisibility(View.GONE);
        typeValueWhellView.setVisibility(View.GONE);
        // The save action uses titleBarAdd, which gets the save icon below, so the OK text stays
        // hidden.
        titleBarOk.setVisibility(View.GONE);

        titleBarAdd.setImageResource(R.drawable.save_selector);
        isEnable();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.title_bar_add) {
            // Rejects the save only when no row was tapped and a comparison or value is missing.
            // With a tapped row, the save goes ahead even if the wheels were never moved.
            if (selectPosition == negativeTag && (key == null || value == null)) {
                ToastUtil.showMessage(activity(), getResourcesStr(R.string.select_title_1));
                return;
            }
            // COMPARE_TYPE is static. When key matches none of the three labels, including when it
            // is null, the operator from the previous save is kept, or "==" if there was none.
            if (TextUtils.equals(key, getResourcesStr(R.string.imi_compare_big))) {
                COMPARE_TYPE = ">";
            } else if (TextUtils.equals(key, getResourcesStr(R.string.imi_compare_little))) {
                COMPARE_TYPE = "<";
            } else if (TextUtils.equals(key, getResourcesStr(R.string.imi_compare_equal))) {
                COMPARE_TYPE = "==";
            }
            TriggerBean.ItemsBean.ParamsBeanX paramsBeanX = new TriggerBean.ItemsBean.ParamsBeanX();
            // item.value is the number of the tapped row or the number set by the value wheel. It
            // becomes both the compare value and the property value.
            int value = Integer.parseInt(String.valueOf(item.value));
            paramsBeanX.setCompareValue(value);
            // identifier comes from the ability kept in getActionTypeList, so saving requires that
            // the response was parsed and a matching ability was found.
            paramsBeanX.setIdentifier(actionsBeanJson.getString("identifier"));
            paramsBeanX.setLocalizedProductName(dataBean.getNickName());
            paramsBeanX.setLocalizedPropertyName(supportCapacityBean.getAutomationName());
            paramsBeanX.setDeviceNickName(dataBean.getNickName());
            paramsBeanX.setPropertyValue(value);
            paramsBeanX.setProductKey(dataBean.getProductKey());
            paramsBeanX.setDeviceName(dataBean.getDeviceName());
            paramsBeanX.setIotId(dataBean.getIotId());
            paramsBeanX.setCompareType(COMPARE_TYPE);
            paramsBeanX.setProductImage(dataBean.getImage());
            paramsBeanX.setPropertyName(actionsBeanJson.getString("identifier"));
            // Records the device's current default time zone ID, such as "Asia/Shanghai", with the
            // condition.
            paramsBeanX.setTimezoneID(TimeZone.getDefault().getID());
            paramsBeanX.setLocalizedCompareValueName(item.key);

            // Cases 0 and 1 hand a TriggerBean item to onCommonConditionsListener with 1 as its
            // second argument. Case 2 hands an ActionBean to onSelectActionListener. Both cases
            // then open the save page.
            switch (conditionsTag) {
                case 0:
                case 1: { // 联动一级页面新增，二级页面点击ok的跳转
                    TriggerBean.ItemsBean itemsBean = new TriggerBean.ItemsBean();
                    itemsBean.setParams(paramsBeanX);
                    // 回调给联动页面
                    ListenerCallBackManager.getInstance().getListener().onCommonConditionsListener(itemsBean, 1);
                    toCreateSceneActivity();
                }
                break;
                case 2: { // 场景一级页面新增，二级页面点击ok的跳转
                    ActionBean actionBean = new ActionBean();
                    ActionBean.ParamsBean paramsBean = new ActionBean.ParamsBean();
                    ActionBean.ParamsBean.PropertyItemsBean propertyItemsBean =
                            new ActionBean.ParamsBean.PropertyItemsBean();
                    // The scene action carries the same number three times: as sleepStatus in its
                    // property items, as propertyValue, and as compareValue through the local
                    // value.
                    propertyItemsBean.setSleepStatus(item.value);
                    paramsBean.setCompareValue(value);

                    paramsBean.setIdentifier(actionsBeanJson.getString("identifier"));
                    paramsBean.setLocalizedProductName(dataBean.getNickName());
                    paramsBean.setLocalizedPropertyName(supportCapacityBean.getAutomationName());
                    paramsBean.setDeviceNickName(dataBean.getNickName());
                    paramsBean.setPropertyValue(item.value);
                    paramsBean.setProductKey(dataBean.getProductKey());
                    paramsBean.setPropertyItems(propertyItemsBean);
                    paramsBean.setDeviceName(dataBean.getDeviceName());
                    paramsBean.setIotId(dataBean.getIotId());
                    paramsBean.setCompareType(COMPARE_TYPE);
                    paramsBean.setProductImage(dataBean.getImage());
                    paramsBean.setPropertyName(actionsBeanJson.getString("identifier"));
                    paramsBean.setLocalizedCompareValueName(item.key);

                    actionBean.setParams(paramsBean);
                    // 把数据Bean回调给场景页面
                    ListenerCallBackManager.getInstance().getListener().onSelectActionListener(actionBean);
                    toCreateSceneActivity();
                }
                break;
                default:
                    break;
            }
        }
    }

    private void formatJSON(String str) {
        try {
            // The response is read as a simplifyAbilityDTOs array plus an abilityDsl object. A
            // JSONException is caught and only printed, and nothing is shown to the user.
            JSONObject jsonObject = JSON.parseObject(str);
            JSONArray simplifyAbilityDTOs = jsonObject.getJSONArray("simplifyAbilityDTOs");
            for (Object object : simplifyAbilityDTOs) {
                Log.i(TAG, "formatJSON: " + object);
            }
            for (int i = 0; i < simplifyAbilityDTOs.size(); i++) {
                JSONObject object = simplifyAbilityDTOs.getJSONObject(i);
                String identifier = object.getString("identifier");
                Integer type = object.getInteger("type");
                object.getString("name");
                JSONObject abilityDsl = jsonObject.getJSONObject("abilityDsl");
                // type selects the abilityDsl section to search: 1 for properties, 3 for events,
                // and any other value for services. getActionTypeList calls parseDate after each
                // search, so the list is rebuilt once per DTO from whatever ability
                // actionsBeanJson holds at that moment.
                if (type == 1) {    // 设备属性
                    getProperties(identifier, abilityDsl, "properties");
                } else if (type == 3) { // 事件
                    getProperties(identifier, abilityDsl, "events");
                } else { // 服务
                    getProperties(identifier, abilityDsl, "services");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取联动
     */
    private void getActionType() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The device's iotId and the flow tag are sent as request parameters. The flow tag is the
        // same conditionsTag that onClick switches on.
        params.put("iotId", dataBean.getIotId());
        params.put("flowType", conditionsTag);
        final ILNetItem netItem = new ILNetItem.Builder()
                .model(ILNetModel.MODEL_2)
                .apiUrl("/iotid/scene/ability/tsl/list")
                .apiVersion("1.0.2")
                .params(params)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                Message msg = new Message();
                msg.what = 1005;
                msg.obj = data;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(ILException exception) {

            }
        });
    }

    /**
     * Scans one abilityDsl section for entries carrying the DTO's identifier. An entry with
     * outputData is only logged. Otherwise the entry is kept as actionsBeanJson only when its
     * identifier also equals the config parameter. For example, with identifier "A" and
     * configParam "B" nothing changes, and parseDate rebuilds from the earlier choice.
     */
    private void getActionTypeList(String identifier, JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String identfier = jsonObject.getString("identifier");
            if (TextUtils.equals(identfier, identifier)) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.containsKey("outputData")) {
                    JSONArray outputData = json.getJSONArray("outputData");
                    Log.i(TAG, "getActionTypeList: " + outputData.size() + "");
                } else if (TextUtils.equals(supportCapacityBean.getConfigParam(), identfier)) {
                    actionsBeanJson = jsonObject; // 更新BeanJson
                    Log.i(TAG, "getActionTypeList: " + actionsBeanJson);
                }
            }
        }
        // Runs after every section scan, whether or not a match was found. While actionsBeanJson
        // is null, parseDate only clears the list.
        parseDate();
    }

    private void getProperties(String identifier, JSONObject jsonObject, String type) {
        JSONArray jsonArray = jsonObject.getJSONArray(type);
        getActionTypeList(identifier, jsonArray);
    }

    private String getResourcesStr(int resourceID) {
        return getResources().getString(resourceID);
    }

    /**
     * 获取步进信息等
     */
    private void initWheelViewData() {
        // Rebuilds both lists from scratch, so a second call after showAction sets the range
        // replaces the earlier prompt-only values.
        keys = new ArrayList<>();
        values = new ArrayList<>();
        // 比较关系 >  <  ==
        keys.add(getResources().getString(R.string.imi_feedback_add_select));
        keys.add(getResourcesStr(R.string.imi_compare_big));
        keys.add(getResourcesStr(R.string.imi_compare_equal));
        keys.add(getResourcesStr(R.string.imi_compare_little));
        values.add(getResourcesStr(R.string.select_title_1));
        // Numbers are added only once both bounds are loaded. The body adds step - 1 and the loop
        // adds 1, so i moves by step. For example, min 0, max 10 and step 5 give 0, 5 and 10, and
        // max 12 gives the same three.
        if (!(min == negativeTag || max == negativeTag)) {
            for (int i = min; i <= max; i++) {
                values.add("" + i);
                i = i + step - 1;
            }
        }
        typeKeyWhellView.setData(keys);
        typeValueWhellView.setData(values);
    }

    private void isEnable() {
        // The button follows only the list selection, so choosing values on the wheels alone
        // leaves it disabled.
        titleBarAdd.setEnabled(selectPosition != negativeTag);
    }

    /**
     * 解析
     */
    private void parseDate() {
        // Clearing first keeps repeated calls, one per DTO, from appending the same choices again.
        actions.clear();
        if (actionsBeanJson != null) {
            dataType = actionsBeanJson.getJSONObject("dataType");
            // specs is taken as a string and parsed into a Map so its entries can be walked
            // generically. showAction reads the same specs again as a JSON object.
            String specs = dataType.getString("specs");
            // The specs map's keys are numeric strings and its values are display labels, so each
            // entry becomes one list item with the key parsed as the Integer value. A non-numeric
            // key, such as a range's min, max or step, is skipped.
            Map json = JSON.parseObject(specs, Map.class);
            for (Object key : json.keySet()) {
                CommonBottomPopupWindow.ItemBean<Integer> item = new CommonBottomPopupWindow.ItemBean<>();
                try {
                    item.value = Integer.parseInt(key.toString());
                } catch (NumberFormatException e) {
                    continue;
                }
                item.key = (String) json.get(key);
                actions.add(item);
            }
            actionAdapter.notifyDataSetChanged();
            // The ability's name becomes the page title.
            String name = actionsBeanJson.getString("name");
            titleBarTitle.setText(name);
            // showAction decides whether the list just built or the wheels are shown; its boolean
            // result is not used here.
            showAction();
        }
    }

    private boolean showAction() {
        JSONObject specs = dataType.getJSONObject("specs");
        // A specs object with a "0" key or without a "min" key is taken as an enum or bool map:
        // the choices go in the list, and the wheels are hidden.
        boolean hasBit = specs.containsKey(FLAG_BIT) || !specs.containsKey("min");
        if (hasBit) { // 有 specs 的 0 字段，是Bit类型
            wheelLayout.setVisibility(View.GONE);
            mDeviceActionRecycler.setVisibility(View.VISIBLE);
        } else { // 需要选择条件
            // The bounds replace the -2 sentinels, so initWheelViewData now adds numbers; for
            // example, min 16, max 30 and step 1 give 16 through 30.
            min = specs.getInteger("min");
            max = specs.getInteger("max");
            step = specs.getInteger("step");
            initWheelViewData();
            wheelLayout.setVisibility(View.VISIBLE);
            mDeviceActionRecycler.setVisibility(View.GONE);
        }
        return hasBit;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the page forgets the tapped row, so the onClick check again needs both
        // wheels set. The button's enabled state is not recomputed here.
        selectPosition = negativeTag;
    }

    private void toCreateSceneActivity() {
        Bundle bundle = new Bundle();
        // Routes to the SaveAutomation page with SCENE_ID_TAG set to an empty string, after the
        // bean has been delivered to the listener.
        bundle.putString("SCENE_ID_TAG", "");
        Router.getInstance().toUrl(activity(), "link://automation/pages/SaveAutomation", bundle);
    }
}
