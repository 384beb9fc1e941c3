/*
 * Screen for viewing and editing a camera's cruise settings: the cruise mode (off, panoramic or
 * collection-point), the timed entries for panoramic and collection cruise, and the stay time at
 * collection points. Loading runs initData → refreshList → getConfig → refreshCallback →
 * refreshUI, which reads the values held by mDeviceProperties, rebuilds both lists and hands them
 * to the adapters through addTimeList. Edits come back from AddCuriseSettingActivity into
 * handleCruiseBean and are written by setConfig; row toggles go through setCheck, and the
 * title-bar OK goes through saveData and setSwitch. Every write reports to saveCallback, which
 * reloads the lists, while the isinit and isSaveDate flags decide which tab is restored and
 * whether a success toast appears.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.fentaria.view.HourMinuteNumberPicker;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.alarm.bean.CuriseBean;
import com.melvenex.cameralib.ui.setting.Adapter.CustomListAdapter;
import com.melvenex.cameralib.view.SelectTabView;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能巡航设置
 */
public class CruiseSettingsActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {
    /**
     * The four rows are add panoramic entry, add collection entry, stay time and collection point;
     * mCollectionTime and mCollectionPoint also show the current stay time and point count as
     * their info text.
     */
    private SettingsItemView mAddCruise, mAddCollection, mCollectionTime, mCollectionPoint;
    private RecyclerView mRecyclerList, mRecyclerCollectionList;
    /**
     * mPanoramic is shown for tab 1, mCollection and mCollectionCruise for tab 2, and all three
     * are hidden for tab 0.
     */
    private LinearLayout mPanoramic, mCollection, mCollectionCruise;
    /**
     * Set once in initData and used for every cloud read and write on this screen, so no request
     * may be made before initData runs.
     */
    private BaseDeviceProperties mDeviceProperties;
    /**
     * Each adapter is built once over the same list object it displays, so later refreshes only
     * clear, refill and re-sort these lists before calling refurbishData.
     */
    private CustomListAdapter mCustomListAdapter, mCustomCollectionListAdapter;
    private SelectTabView mSelectTab;
    private XQProgressDialog mXQProgressDialog;
    private MLAlertDialog mCollectionTimedialog;
    ArrayList<SelectTabView.TabItemView> tabItemViews = new ArrayList<>();
    /**
     * Both lists are cleared and refilled on every refreshUI, kept sorted by entry number in
     * addTimeList, and set to null in onDestroy, which every loader checks.
     */
    ArrayList<CuriseBean> panoramicList = new ArrayList<>();
    ArrayList<CuriseBean> collectionList = new ArrayList<>();
    private String[] mWeek;
    /**
     * Entry number handed to the add screen; getNumber recomputes it before each launch, refreshUI
     * sets it to list size + 1, and handleCruiseBean adds one after a new or changed entry is
     * kept.
     */
    private int number = 1, collectionNumber = 1;
    /**
     * Stay time in seconds; the picker only yields 10, 20 or 30, and saveData sends it only when
     * the collection tab is selected.
     */
    private int collectionStayTime = 10;
    /**
     * These two values are both request codes for AddCuriseSettingActivity and the selector of
     * which list and property key a result belongs to; 1002 is used separately for the collection
     * point screen.
     */
    private final int CRUISE_PANORAMIC = 1000;
    private final int CRUISE_COLLECTION = 1001;
    /**
     * When true, refreshUI selects the tab from the device's stored switch value; when false it
     * keeps currentPos, so a returning sub-screen or a successful save does not undo the user's
     * tab choice.
     */
    private boolean isinit = true;
    /**
     * Only saveData sets this true; setCheck and setToAli clear it, so saveCallback shows the
     * success toast only for a title-bar save.
     */
    private boolean isSaveDate = false;
    /**
     * Last tab index chosen by the user, restored by refreshUI whenever isinit is false.
     */
    private int currentPos = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, CruiseSettingsActivity.class);
    }

    public CruiseSettingsActivity() {
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_cruise;
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.itelligent_cruise);
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.title_bar_ok).setOnClickListener(this);
        mSelectTab = findView(R.id.select_tab_view);
        mAddCruise = findView(R.id.add_cruise);
        mAddCollection = findView(R.id.add_collection_cruise);
        mCollectionTime = findView(R.id.collection_time);
        mCollectionPoint = findView(R.id.collection_point);
        mPanoramic = findView(R.id.layout2);
        mCollection = findView(R.id.layout1);
        mCollectionCruise = findView(R.id.layout3);
        mRecyclerList = findView(R.id.list_view);
        mRecyclerCollectionList = findView(R.id.list_view1);
        // Tab order is part of the contract: index 0 is off, 1 panoramic, 2 collection, matching
        // the switch in setListener, the device switch value read in refreshUI and the value sent
        // by saveData.
        tabItemViews.add(new SelectTabView.TabItemView(this, getResources().getString(R.string.close_cruise), R.color.select_text, R.color.select_bg, R.drawable.turn_off_cruise, R.drawable.turn_off_cruise_select));
        tabItemViews.add(new SelectTabView.TabItemView(this, getResources().getString(R.string.param_cruise), R.color.select_text, R.color.select_bg, R.drawable.panorama_cruise, R.drawable.panorama_cruise_select));
        tabItemViews.add(new SelectTabView.TabItemView(this, getResources().getString(R.string.collect_cruise), R.color.select_text, R.color.select_bg, R.drawable.collection_cruise, R.drawable.collection_cruise_select));
        mSelectTab.setTabItemViews(tabItemViews);
    }

    @Override
    public void initData() {
        // Must be assigned before refreshList, because getConfig and refreshUI both go through
        // mDeviceProperties.
        mDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        // Index 0 is Monday through index 6 Sunday; handleFrenquence looks up a day number minus
        // one, so day 1 maps to Monday.
        mWeek = new String[]{getResources().getString(R.string.plug_timer_monday), getResources().getString(R.string.plug_timer_tuesday),
                getResources().getString(R.string.plug_timer_wednesday), getResources().getString(R.string.plug_timer_thursday),
                getResources().getString(R.string.plug_timer_friday), getResources().getString(R.string.plug_timer_saturday),
                getResources().getString(R.string.plug_timer_sunday)};
        // The first load runs with isinit still true, so the tab is taken from the device's stored
        // switch value.
        refreshList();
    }

    /**
     * Sorts the chosen list by numeric entry number, fills each entry's frequency display text,
     * then creates the adapter and its listeners on first use or just refreshes it afterwards.
     */
    private void addTimeList(int type) {
        if (type == CRUISE_PANORAMIC) {
            if (panoramicList != null && panoramicList.size() > 0) {
                Collections.sort(panoramicList, new Comparator<CuriseBean>() {
                    @Override
                    public int compare(CuriseBean cruiseBean, CuriseBean t1) {
                        // Numbers are compared as integers, so "2" sorts before "10" (2 − 10 =
                        // −8), unlike string order; a non-numeric number makes parseInt throw.
                        return Integer.parseInt(cruiseBean.getNumber()) - Integer.parseInt(t1.getNumber());
                    }
                });
                for (CuriseBean curiseBean : panoramicList) {
                    curiseBean.setFrqStr(handleFrenquence(curiseBean));
                }
            }
            if (mCustomListAdapter == null) {
                mCustomListAdapter = new CustomListAdapter(activity(), panoramicList);
                mRecyclerList.setAdapter(mCustomListAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
                mRecyclerList.setLayoutManager(layoutManager);
                mCustomListAdapter.setonItemCheckListener(new CustomListAdapter.onItemCheckListener() {
                    @Override
                    public void onItemCheckChange(int position, boolean isChecked) {
                        // The position is the index in the sorted list, which is the same object
                        // the adapter displays, so setCheck reads the right entry.
                        setCheck(isChecked, CameraPropertiesMethod.CRUISE_PANORAMIC, position);
                    }
                });
                mCustomListAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, View v, int position) {
                        // Tapping an entry opens it for editing; the next free number is still
                        // computed and passed alongside the tapped entry, and the result returns
                        // under CRUISE_PANORAMIC to handleCruiseBean with panoramicList.
                        number = getNumber(CRUISE_PANORAMIC);
                        Intent intent_name = AddCuriseSettingActivity.createIntent(activity(), number, panoramicList.get(position));
                        startActivityForResult(intent_name, AddCuriseSettingActivity.class.getName(), CRUISE_PANORAMIC);
                    }
                });
            } else {
                mCustomListAdapter.refurbishData(panoramicList);
            }
        } else {
            if (collectionList != null && collectionList.size() > 0) {
                Collections.sort(collectionList, new Comparator<CuriseBean>() {
                    @Override
                    public int compare(CuriseBean cruiseBean, CuriseBean t1) {
                        return Integer.parseInt(cruiseBean.getNumber()) - Integer.parseInt(t1.getNumber());
                    }
                });
                for (CuriseBean curiseBean : collectionList) {
                    curiseBean.setFrqStr(handleFrenquence(curiseBean));
                }
            }
            if (mCustomCollectionListAdapter == null) {
                mCustomCollectionListAdapter = new CustomListAdapter(activity(), collectionList);
                mRecyclerCollectionList.setAdapter(mCustomCollectionListAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
                mRecyclerCollectionList.setLayoutManager(layoutManager);

                mCustomCollectionListAdapter.setonItemCheckListener(new CustomListAdapter.onItemCheckListener() {
                    @Override
                    public void onItemCheckChange(int position, boolean isChecked) {
                        setCheck(isChecked, CameraPropertiesMethod.CRUISE_COLLECTION, position);
                    }
                });
                mCustomCollectionListAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, View v, int position) {
                        // Same flow as the panoramic list, but the result returns under
                        // CRUISE_COLLECTION and is merged into collectionList.
                        collectionNumber = getNumber(CRUISE_COLLECTION);
                        Intent intent_name = AddCuriseSettingActivity.createIntent(activity(), collectionNumber, collectionList.get(position));
                        startActivityForResult(intent_name, AddCuriseSettingActivity.class.getName(), CRUISE_COLLECTION);
                    }
                });
            } else {
                mCustomCollectionListAdapter.refurbishData(collectionList);
            }
        }
    }

    @Override
    public void setListener() {
        mAddCruise.setOnClickListener(this);
        mAddCollection.setOnClickListener(this);
        mCollectionTime.setOnClickListener(this);
        mCollectionPoint.setOnClickListener(this);
        mSelectTab.setOnTabItemSelectListener(new SelectTabView.OnTabItemSelectListener() {
            @Override
            public void onTabItemSelect(int position) {
                // Stored before the visibility change so refreshUI can restore this tab after a
                // reload; selecting a tab sends nothing until OK is pressed.
                currentPos = position;
                switch (position) {
                    case 0:
                        closeCruise();
                        break;
                    case 1:
                        panoramicCurise();
                        break;
                    case 2:
                        collectionCurise();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void closeCruise() {
        mPanoramic.setVisibility(View.GONE);
        mCollection.setVisibility(View.GONE);
        mCollectionCruise.setVisibility(View.GONE);
    }

    private void panoramicCurise() {
        mPanoramic.setVisibility(View.VISIBLE);
        mCollection.setVisibility(View.GONE);
        mCollectionCruise.setVisibility(View.GONE);
    }

    private void collectionCurise() {
        mPanoramic.setVisibility(View.GONE);
        mCollection.setVisibility(View.VISIBLE);
        mCollectionCruise.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning sub-screen clears isinit, so the reload that follows keeps the tab the
        // user picked instead of the device value.
        isinit = false;
        if (requestCode == CRUISE_PANORAMIC) {
            if (resultCode == RESULT_OK && data != null) {
                handleCruiseBean(data, panoramicList, CRUISE_PANORAMIC);
            }
        } else if (requestCode == CRUISE_COLLECTION) {
            if (resultCode == RESULT_OK && data != null) {
                handleCruiseBean(data, collectionList, CRUISE_COLLECTION);
            }
        } else if (requestCode == 1002) {
            // The collection point screen's result code is ignored; the screen always reloads so
            // the point count is refreshed.
            refreshList();
        }
    }

    /**
     * 解析处理巡航设置页面返回的数据
     */
    private void handleCruiseBean(Intent data, ArrayList<CuriseBean> list, int type) {
        // A missing entry or one numbered "-1" is treated as nothing to save, and the method
        // returns without sending anything.
        CuriseBean curiseBean = (CuriseBean) data.getParcelableExtra("data");
        if (curiseBean == null || "-1".equals(curiseBean.getNumber())) {
            return;
        }
        boolean open = false;
        boolean isModify = false;
        // 与其他编号的时间段重复时不保存
        boolean conflict = false;
        // If the list already holds an equal entry the merge loop is skipped and the entry is
        // still sent below. Otherwise an entry with the same number is overwritten in place, and a
        // different number with identical cruise time, duration and frequency is rejected as a
        // conflict.
        if (!list.contains(curiseBean)) {
            for (int i = 0; i < list.size(); i++) {
                CuriseBean curiseBeans = list.get(i);
                if (curiseBeans.getNumber().equals(curiseBean.getNumber())) {
                    if (curiseBeans.getCruiseTime().equals(curiseBean.getCruiseTime())
                            && curiseBeans.getTime().equals(curiseBean.getTime()) &&
                            curiseBeans.getFrenquence().equals(curiseBean.getFrenquence())) {
                        // Same number with unchanged cruise time, duration and frequency: the
                        // fields are still copied, but open stops the counter from advancing.
                        open = true;
                    }
                    curiseBeans.setFrqStr(curiseBean.getFrqStr());
                    curiseBeans.setCruiseHour(curiseBean.getCruiseHour());
                    curiseBeans.setCruiseMin(curiseBean.getCruiseMin());
                    curiseBeans.setFrenquence(curiseBean.getFrenquence());
                    curiseBeans.setTime(curiseBean.getTime());
                    curiseBeans.setOnOff(curiseBean.getOnOff());
                    isModify = true;
                } else {
                    if (curiseBeans.getCruiseTime().equals(curiseBean.getCruiseTime())
                            && curiseBeans.getTime().equals(curiseBean.getTime()) &&
                            curiseBeans.getFrenquence().equals(curiseBean.getFrenquence())) {
                        open = true;
                        conflict = true;
                        ToastUtil.showMessage(activity(), getResources().getString(R.string.time_period_tip));
                    }
                }
            }
            // Example: numbers 1 and 2 exist and a new entry 3 with distinct times arrives, so it
            // is appended and number becomes 4; an edit of entry 2 with new times updates in place
            // and also advances the counter.
            if (!open) {
                if (!isModify) {
                    list.add(curiseBean);
                }
                if (type == CRUISE_PANORAMIC) {
                    number++;
                } else {
                    collectionNumber++;
                }
            }
        }
        // Anything that is not a conflict is written to the cloud, including an unchanged edit;
        // the list changes made above are then replaced by the reload triggered from saveCallback.
        if (!conflict) {
            setToAli(data, type);
        }
    }

    /**
     * 保存设置的新增或修改的数据至阿里
     */
    private void setToAli(Intent data, int type) {
        // The entry is read again from the intent rather than taken from the list, so the values
        // sent are exactly those returned by the edit screen.
        CuriseBean curiseBean = (CuriseBean) data.getParcelableExtra("data");
        CameraPropertiesMethod key = (type == CRUISE_PANORAMIC) ? CameraPropertiesMethod.CRUISE_PANORAMIC : CameraPropertiesMethod.CRUISE_COLLECTION;
        if (curiseBean != null && !"-1".equals(curiseBean.getNumber())) {
            // Cleared so an entry save shows no success toast; saveCallback still reloads the
            // lists after one second.
            isSaveDate = false;
            setConfig(curiseBean.toStringArray(), key, saveCallback);
        }
    }

    /**
     * 处理列表显示内容的周期
     */
    private String handleFrenquence(CuriseBean curiseBean) {
        // Fixed codes map to fixed labels; "1-7" and "1,2,3,4,5" both show the weekday label.
        // Anything else is read as day numbers 1–7 separated by commas, or as a range with "-".
        String frNames = "";
        switch (curiseBean.getFrenquence()) {
            case "0":
                frNames = getResources().getString(R.string.plug_timer_onetime);
                break;
            case "*":
                frNames = getResources().getString(R.string.plug_timer_everyday);
                break;
            case "1-7":
            case "1,2,3,4,5":
                frNames = getResources().getString(R.string.plug_timer_monday_friday);
                break;
            default:
                String frequence = curiseBean.getFrenquence();
                if (!frequence.contains("-")) {
                    // Example "1,3" builds mWeek[0] + "," + mWeek[2] + ",", and the trim below
                    // drops the final comma to give Monday,Wednesday.
                    String[] weeksOf = frequence.split(",");
                    if (weeksOf != null && weeksOf.length > 0) {
                        for (String aWeeksOf : weeksOf) {
                            int week = Integer.parseInt(aWeeksOf);
                            frNames += mWeek[week - 1] + ",";
                        }
                    }
                } else {
                    // A range uses the split parts as day numbers (1 is Monday), joined by "到",
                    // and the last "到" is removed by the substring below.
                    String[] weeksOf = frequence.split("-");
                    if (weeksOf != null && weeksOf.length > 0) {
                        for (String aWeeksOf : weeksOf) {
                            int week = Integer.parseInt(aWeeksOf);
                            frNames += mWeek[week - 1] + "到";
                        }
                    }
                }
                // Each day appends exactly one separator character, so removing the last character
                // leaves the names joined with nothing trailing.
                frNames = frNames.substring(0, frNames.length() - 1);
                break;
        }
        return frNames;
    }

    /**
     * Returns the last entry's number plus one, which is the highest number only because
     * addTimeList keeps the list sorted; an empty list gives 1, and numbers 1, 2, 5 give 6.
     */
    private int getNumber(int type) {
        int number;
        if (type == CRUISE_PANORAMIC) {
            number = (panoramicList.size() > 0) ? Integer.parseInt(panoramicList.get(panoramicList.size() - 1).getNumber()) : Integer.parseInt("0");
            number += 1;
        } else {
            number = (collectionList.size() > 0) ? Integer.parseInt(collectionList.get(collectionList.size() - 1).getNumber()) : Integer.parseInt("0");
            number += 1;
        }
        return number;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_bar_return) {
            onBackPressed();
        } else if (id == R.id.add_cruise) {
            // Up to ten entries per list are allowed: the add screen opens while the size is 0 to
            // 9, and a toast is shown at 10.
            if (panoramicList.size() < 10) {
                number = getNumber(CRUISE_PANORAMIC);
                startActivityForResult(AddCuriseSettingActivity.createIntent(activity(), number), AddCuriseSettingActivity.class.getName(), CRUISE_PANORAMIC);
            } else {
                ToastUtil.showMessage(activity(), getResources().getString(R.string.time_no_more_10));
            }
        } else if (id == R.id.add_collection_cruise) {
            if (collectionList.size() < 10) {
                collectionNumber = getNumber(CRUISE_COLLECTION);
                startActivityForResult(AddCuriseSettingActivity.createIntent(activity(), collectionNumber), AddCuriseSettingActivity.class.getName(), CRUISE_COLLECTION);
            } else {
                ToastUtil.showMessage(activity(), getResources().getString(R.string.time_no_more_10));
            }
        } else if (id == R.id.collection_point) {
            // Request code 1002 makes onActivityResult reload everything when the collection point
            // screen closes.
            startActivityForResult(AddCollectionPointActivity.createIntent(activity()), AddCollectionPointActivity.class.getName(), 1002);
        } else if (id == R.id.collection_time) {
            showSelect();
        } else if (id == R.id.title_bar_ok) {
            // The selected tab index is saved as the cruise switch value.
            saveData(mSelectTab.getCustomPosition());
        }
    }

    /**
     * 请求接口保存巡航设置
     */
    private void saveData(int customPosition) {
        // Sets isinit for the failure path, where saveCallback reloads without clearing it and the
        // tab comes back from the device's stored value; a successful save clears it first, so
        // currentPos is kept.
        isinit = true;
        isSaveDate = true;
        // For the collection tab two writes go out, and each success while isSaveDate is true
        // shows its own toast and schedules its own reload.
        setSwitch(customPosition, CameraPropertiesMethod.CRUISE_SWITCH, saveCallback);
        if (customPosition == 2) {
            setSwitch(collectionStayTime, CameraPropertiesMethod.CRUISEPOINT_STAYTIME, saveCallback);
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // The lists are released in onDestroy; nothing is loaded after that.
        if (panoramicList == null || collectionList == null) {
            return;
        }
        // The dialog stays up until refreshUI or the failure branch of refreshCallback cancels it.
        showXqProgressDialog(getResources().getString(R.string.loading_data));
        // Only the switch property is fetched here; refreshUI then reads every cruise property
        // from mDeviceProperties.
        getConfig(refreshCallback, CameraPropertiesMethod.CRUISE_SWITCH);
    }

    /**
     * 设置巡航按钮是否打开关闭
     */
    private void setCheck(boolean isChecked, CameraPropertiesMethod method, int position) {
        // A toggle is a save with no success toast.
        isSaveDate = false;
        if (method == CameraPropertiesMethod.CRUISE_COLLECTION) {
            CuriseBean collectionBean = collectionList.get(position);
            // "2" marks the entry on and "0" off; the entry in the list is changed first, and then
            // its whole array is sent under the matching key.
            collectionBean.setOnOff(isChecked ? "2" : "0");
            setConfig(collectionBean.toStringArray(), CameraPropertiesMethod.CRUISE_COLLECTION, saveCallback);
        } else {
            CuriseBean adoptBean = panoramicList.get(position);
            adoptBean.setOnOff(isChecked ? "2" : "0");
            setConfig(adoptBean.toStringArray(), CameraPropertiesMethod.CRUISE_PANORAMIC, saveCallback);
        }
    }

    ImiCallback<String> refreshCallback = new ImiCallback<String>() {
        @Override
        public void onSuccess(String object) {
            // Success goes on to refreshUI, which also closes the loading dialog.
            Log.d(TAG, "mRefreshCallback+onResult: " + object);
            refreshUI();
        }

        @Override
        public void onFailed(int errorCode, String msg) {
            Log.d(TAG, "onResult: " + msg);
            // On failure the lists keep whatever they held before and the server message is shown.
            cancelXqProgressDialog();
            ToastUtil.showMessage(activity(), msg);
        }
    };

    ImiCallback<JSONObject> saveCallback = new ImiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject object) {
            Log.d(TAG, "mCallback+onResult: " + object);
            // Only a save started by saveData shows the success toast.
            if (isSaveDate) {
                ToastUtil.showMessage(activity(), getResources().getString(R.string.save_success));
            }
            // A successful write always keeps the user's current tab on the reload that follows.
            isinit = false;
            // The reload is posted one second later on mHandler and may run after onDestroy, which
            // the null checks in refreshList handle.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            }, 1000);
        }

        @Override
        public void onFailed(int errorCode, String msg) {
            Log.d(TAG, "onResult: " + msg);
            ToastUtil.showMessage(activity(), getResources().getString(R.string.save_failed));
            // A failed write reloads at once so the screen shows the device state rather than the
            // edited values; isinit is left as it was.
            refreshList();
        }
    };

    private void refreshUI() {
        // A reply arriving after onDestroy has released the lists has nothing to show.
        if (panoramicList == null || collectionList == null) {
            return;
        }
        // Both lists are emptied before refilling, so repeated reloads never duplicate entries.
        clearData();
        // All five values are cast to String; a value that is absent is skipped below, but the tab
        // still falls back to currentPos.
        String isCruise = (String) mDeviceProperties.getProperty(CameraPropertiesMethod.CRUISE_SWITCH);
        String cruisePanoramic = (String) mDeviceProperties.getProperty(CameraPropertiesMethod.CRUISE_PANORAMIC);
        String cruiscollection = (String) mDeviceProperties.getProperty(CameraPropertiesMethod.CRUISE_COLLECTION);
        String collectionPoint = (String) mDeviceProperties.getProperty(CameraPropertiesMethod.CRUISE_POINT);
        String stayTime = (String) mDeviceProperties.getProperty(CameraPropertiesMethod.CRUISEPOINT_STAYTIME);
        //巡航状态
        if (isCruise != null && isinit) {
            // The stored switch value is used directly as the tab index, 0 to 2.
            mSelectTab.updatePosition(Integer.parseInt(isCruise));
        } else {
            mSelectTab.updatePosition(currentPos);
        }
        //收藏点停留时间
        if (stayTime != null) {
            // The stay time is stored as whole seconds, for example "20", which the picker in
            // showSelect shows as step 2.
            collectionStayTime = Integer.parseInt(stayTime);
            mCollectionTime.setInfo(collectionStayTime + getResources().getString(R.string.cruise_seconds));
        }
        //收藏点个数
        if (collectionPoint != null) {
            // The row shows how many elements the stored point array has.
            JSONArray jsonArray = JSON.parseArray(collectionPoint);
            mCollectionPoint.setInfo(jsonArray.size() + "");
        }
        //收藏点巡航
        if (cruiscollection != null) {
            JSONArray jsonArray = JSON.parseArray(cruiscollection);
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    String jsonData = jsonArray.getString(i);
                    // Each array element is kept as a string and parsed into one entry by
                    // CuriseBean.parseFromJSONArray.
                    collectionList.add(CuriseBean.parseFromJSONArray(jsonData));
                }
                collectionNumber = collectionList.size() + 1;
            }
            // Called even when the array is empty, so the adapter is created or cleared; it is
            // skipped only when the property itself is absent.
            addTimeList(CRUISE_COLLECTION);
        }
        //全景巡航
        Log.d(TAG, "refresh+onResult: " + cruisePanoramic);
        if (cruisePanoramic != null) {
            JSONArray jsonArray = JSON.parseArray(cruisePanoramic);
            if (jsonArray != null && jsonArray.size() > 0) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    String jsonData = jsonArray.getString(i);
                    panoramicList.add(CuriseBean.parseFromJSONArray(jsonData));
                }
                number = panoramicList.size() + 1;
            }
            addTimeList(CRUISE_PANORAMIC);
        }
        // The dialog is closed only after both lists are rebuilt and handed to their adapters.
        cancelXqProgressDialog();
    }

    /**
     * 停留时间选择
     */
    private void showSelect() {
        final MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_continuous, null);
        builder.setView(view, 0, 0, 0, 0, true);
        TextView dialog_title = view.findViewById(R.id.tv_title);
        final com.fentaria.view.HourMinuteNumberPicker mHourMinuteNumberPicker = view.findViewById(R.id.number_picker_min);
        TextView dialog_cancel_button = view.findViewById(R.id.dialog_cancel_button);
        TextView dialog_confirm_button = view.findViewById(R.id.dialog_confirm_button);
        mHourMinuteNumberPicker.setLabel("  " + getResources().getString(R.string.cruise_seconds));
        // The picker runs over steps 1 to 3, and each step is ten seconds when confirmed.
        mHourMinuteNumberPicker.setMinValue(1);
        mHourMinuteNumberPicker.setMaxValue(3);
        mHourMinuteNumberPicker.setInterval(10);
        mHourMinuteNumberPicker.setFormatter(com.fentaria.view.HourMinuteNumberPicker.HOUR_MINUTE_DIGIT_FORMATTER);
        dialog_title.setText(getResources().getString(R.string.collect_point_stayTime));
        if (collectionStayTime != 0) {
            // Example: a stored 20 seconds preselects step 2; a stored 0 leaves the picker's own
            // default in place.
            mHourMinuteNumberPicker.setValue(collectionStayTime / 10);
        }
        mCollectionTimedialog = builder.show();
        dialog_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCollectionTimedialog.dismiss();
            }
        });

        dialog_confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming only updates the row text and collectionStayTime; nothing is sent
                // until OK is pressed on the collection tab.
                mCollectionTime.setInfo(mHourMinuteNumberPicker.getValue() * 10 + getResources().getString(R.string.cruise_seconds));
                collectionStayTime = (mHourMinuteNumberPicker.getValue() * 10);
                mCollectionTimedialog.dismiss();
            }
        });
    }

    /**
     * 清除数据
     */
    private void clearData() {
        // The null checks cover calls made after onDestroy has released the lists.
        if (panoramicList != null) {
            panoramicList.clear();
        }
        if (collectionList != null) {
            collectionList.clear();
        }
    }

    private void showXqProgressDialog(String msg) {
        // Any dialog still showing is cancelled before a new one opens, so at most one is held at
        // a time.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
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

    /**
     * 获取设置属性
     */
    public void getConfig(final ImiCallback<String> listener, CameraPropertiesMethod method) {
        // The listener receives the raw reply string, and a reply that is not a JSON object is
        // only logged and does not stop the callback.
        mDeviceProperties.getPropertyCloud(method, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String object) {
                try {
                    new JSONObject(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onSuccess(object);
                }
            }

            @Override
            public void onFailed(int i, String s) {
                if (listener != null) {
                    listener.onFailed(i, s);
                }
            }
        });
    }

    /**
     * 保存巡航设置属性
     *
     * @param method   : 键
     */
    public void setConfig(JSONArray msg, CameraPropertiesMethod method, final ImiCallback<JSONObject> listener) {
        // Opens a saving dialog, which stays up until the reload started from saveCallback
        // finishes in refreshUI or its failure branch.
        showXqProgressDialog(getResources().getString(R.string.camera_saving_settings));
        mDeviceProperties.setPropertyCloud(method, msg, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String object) {
                JSONObject mCallbackJson = null;
                try {
                    // If the reply is not a JSON object, mCallbackJson stays null and the listener
                    // still receives success with null; saveCallback only logs it.
                    mCallbackJson = new JSONObject(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onSuccess(mCallbackJson);
                }
            }

            @Override
            public void onFailed(int i, String s) {
                if (listener != null) {
                    listener.onFailed(i, s);
                }
            }
        });
    }

    /**
     * Works like setConfig but sends a single integer, here the cruise switch value or the stay
     * time in seconds.
     */
    public void setSwitch(int msg, CameraPropertiesMethod method, final ImiCallback<JSONObject> listener) {
        showXqProgressDialog(getResources().getString(R.string.camera_saving_settings));
        mDeviceProperties.setPropertyCloud(method, msg, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String object) {
                JSONObject mCallbackJson = null;
                try {
                    mCallbackJson = new JSONObject(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onSuccess(mCallbackJson);
                }
            }

            @Override
            public void onFailed(int i, String s) {
                if (listener != null) {
                    listener.onFailed(i, s);
                }
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the lists is the signal that refreshList, refreshUI and clearData check, so a
        // delayed reload or a late reply that arrives after this point does nothing.
        if (panoramicList != null) {
            panoramicList = null;
        }
        if (collectionList != null) {
            collectionList = null;
        }
    }
}
