/*
 * Shows and edits a camera's list of no-person detection rules, each kept as one entry of the
 * NOBODY_DETECT device property in the cloud. initData fetches that property, parses each array
 * element into a NobodyDetect and passes the list to setDefaultData, which seeds the next rule
 * number and then, through refreshUI and setList, sorts, labels and binds the rows. Adding or
 * editing goes through IntervalAddActivity with request code 1001; the returned rule is checked in
 * handleCruiseBean and written with setConfig. Toggle and delete actions from NobodyListAdapter
 * also write a single rule through setConfig, and a modal progress dialog covers most cloud calls.
 * A looping ad banner loads on its own from initView.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.independent.banner.BannerAdapter;
import com.veldevan.independent.banner.BannerView;
import com.veldevan.independent.banner.BannerViewPager;
import com.veldevan.independent.bean.AdvertiseInfo;
import com.veldevan.independent.utils.AdvertiseUtils;
import com.veldevan.independent.utils.CornerUtil;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.fentaria.view.ImiDialog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.alarm.bean.NobodyDetect;
import com.melvenex.cameralib.ui.setting.Adapter.NobodyListAdapter;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list adapter's delete, toggle and click listeners so that every row action lands
 * here; mNobodyDetects is the one list shared by the adapter, the edit flow and the cloud writes.
 */
public class NoPersonSenseActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener, NobodyListAdapter.onDeleteItemListener, NobodyListAdapter.onItemCheckListener, NobodyListAdapter.OnItemClickListener {
    private NobodyListAdapter mCustomListAdapter;
    private BaseDeviceProperties<CameraPropertiesMethod> mDeviceProperties;
    private BannerViewPager mBannerViewPager;
    private BannerView mBannerView;
    /**
     * setList hands this same list to the adapter on each refresh, so adds, removes and sorts here
     * show up after notifyDataSetChanged.
     */
    private ArrayList<NobodyDetect> mNobodyDetects;
    private XQProgressDialog mXQProgressDialog;
    /**
     * Number given to IntervalAddActivity for a new rule; setDefaultData sets it to one past the
     * last loaded rule's number, and each submitted rule bumps it.
     */
    private int number = 0;
    /**
     * Localized day names: index 0 is Monday through index 6 Sunday, read by handleFrenquence.
     */
    private String[] mWeek;

    RecyclerView recyclerView;
    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_noperson;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initData() {
        mNobodyDetects = new ArrayList<>();
        mDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        mWeek = new String[]{getResources().getString(R.string.plug_timer_monday), getResources().getString(R.string.plug_timer_tuesday), getResources().getString(R.string.plug_timer_wednesday), getResources().getString(R.string.plug_timer_thursday), getResources().getString(R.string.plug_timer_friday), getResources().getString(R.string.plug_timer_saturday), getResources().getString(R.string.plug_timer_sunday)};

        showXqProgressDialog(getResources().getString(R.string.loading_data));
        getConfig(new ImiCallback<String>() {
            @Override
            public void onSuccess(String o) {
                cancelXqProgressDialog();
                // After the cloud fetch reports success, the rule list is read from the properties
                // object, not from the callback's string.
                String str  = (String) mDeviceProperties.getProperty(CameraPropertiesMethod.NOBODY_DETECT);

                // A null or empty array leaves the list empty; entries that parseFromJSONArray
                // turns into null are dropped.
                JSONArray array  = JSON.parseArray(str);
                if(array != null &&array.size()>0){
                    for(int i = 0;i<array.size();i++){
                        NobodyDetect tmpnobody  = NobodyDetect.parseFromJSONArray(array.getString(i));
                        if(tmpnobody != null){
                            mNobodyDetects.add(tmpnobody);
                        }
                    }
                }

                setDefaultData();

            }

            @Override
            public void onFailed(int i, String s) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(),s);
                // setDefaultData runs even on failure; with an empty list it does nothing, so
                // number stays 0 and no adapter is built.
                setDefaultData();
            }
        });

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.nobody_detect);
        ((ImageView) findView(R.id.title_bar_more)).setVisibility(View.VISIBLE);
        ((ImageView) findView(R.id.title_bar_more)).setImageDrawable(getResources().getDrawable(R.drawable.icon_add_black));
        mBannerView = (BannerView) findView(R.id.bannerView);
        recyclerView = (RecyclerView) findView(R.id.list_view1);
        // The banner request runs independently of the rule fetch in initData.
        showBannerAdvertis();

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.title_bar_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            saveDate();
        } else if (v.getId() == R.id.title_bar_more) {
            // 添加
            int mNum = mNobodyDetects != null && mNobodyDetects.size() > 0 ? mNobodyDetects.size() : 0;
            // At most 10 rules are allowed; with 10 already listed the add page is not opened.
            if (mNum < 10) {
                // A new rule gets the next free number; the edited rule comes back through
                // onActivityResult under request code 1001.
                startActivityForResult(IntervalAddActivity.createIntent(activity(), number), IntervalAddActivity.class.getName(), 1001);
            } else {
                ToastUtil.showMessage(activity(), "超过最大值");
            }
        }
    }


    @Override
    public void onDeleteItem(SwipeMenuLayout swipeMenuLayout, int position) {
        doClickDelete(swipeMenuLayout, position);
    }

    @Override
    public void onItemCheckChange(int position, boolean enablePlan) {
        setCheck(enablePlan, position);
    }

    @Override
    public void onItemClick(View view, int position) {
        NobodyDetect cruise = mNobodyDetects.get(position);
        // Passing the existing rule means the result keeps its number, so handleCruiseBean treats
        // it as an edit rather than an addition.
        startActivityForResult(IntervalAddActivity.createIntent(activity(), cruise), IntervalAddActivity.class.getName(), 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data reaches handleCruiseBean; a cancelled edit changes
        // nothing.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (data != null) {
                handleCruiseBean(data, mNobodyDetects);
            }
        }

    }

    /**
     * Validates a rule returned by the add/edit page and writes it. Nothing happens for a null
     * result, a rule numbered "-1", or one the list already contains by NobodyDetect's own
     * equality.
     */
    private void handleCruiseBean(Intent data, ArrayList<NobodyDetect> nobodyDetects) {
        NobodyDetect cruise = data.getParcelableExtra("data");

        if (cruise != null && !"-1".equals(cruise.number) && !nobodyDetects.contains(cruise)) {
            // 找到相同一个，但是 时间 星期 相同的不能提交，给其提示
            boolean isContains = false;
            NobodyDetect found = null;
            // A rule with the same number is the one being edited: if its name, begin, end and
            // frequency all match, nothing is written; otherwise it is kept in found for the local
            // update.
            for (NobodyDetect cruiseX : nobodyDetects) {
                if (cruiseX.number.equals(cruise.number)) {
                    // 编辑模式
                    if (cruiseX.ruleName.equals(cruise.ruleName) && cruiseX.getBeginTime().equals(cruise.getBeginTime())
                            && cruiseX.getEndTime().equals(cruise.getEndTime()) && cruiseX.frenquence.equals(cruise.frenquence)) {
                        // 啥都没变，不修改

                        isContains = true;
                    }

                    found = cruiseX;
                } else {
                    // A different rule with identical begin time, end time and frequency blocks
                    // the save; e.g. existing rule 0 at 08:00 to 09:00 with "*" rejects a new rule
                    // 3 with the same span and "*".
                    if (cruiseX.getBeginTime().equals(cruise.getBeginTime()) && cruiseX.getEndTime().equals(cruise.getEndTime()) && cruiseX.frenquence.equals(cruise.frenquence)) {
                        ToastUtil.showMessage(activity(), getResources().getString(R.string.time_period_tip));
                        isContains = true;
                        // 时间段和重复方式相同，提示并不处理
                    }
                }
            }

            if (isContains) {
                return;
            }

            // A rule whose name is still the "未设置" literal is not saved.
            if ("未设置".equals(cruise.ruleName)) {
                return;
            }
            if ("-1".equals(cruise.number)) {
                return;
            }

            showXqProgressDialog(getResources().getString(R.string.loading_data));

            // An edited rule is updated locally before the cloud write. A new rule is added to
            // the list only after the write succeeds.
            if (found != null) {
                found.setFrqStr(cruise.getFrqStr());
                found.setOnOff(cruise.onOff);
                found.setBeginHour(cruise.beginHour);
                found.setBeginMin(cruise.beginMin);
                found.setEndHour(cruise.endHour);
                found.setEndMin(cruise.endMin);
                found.setFrenquence(cruise.frenquence);
                found.setRuleName(cruise.ruleName);
            }
            final boolean isNew = found == null;

            // number is bumped before the write and also for edits, so later new rules skip
            // numbers instead of reusing one; e.g. with number 3, editing rule 1 leaves the next
            // new rule numbered 4.
            number++;
            // Only this single rule's array is sent, not the whole list.
            setConfig(cruise.toStringArray(), new ImiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject o) {
                    cancelXqProgressDialog();
                    if (isNew) {
                        nobodyDetects.add(cruise);
                    }
                    // refreshUI re-sorts, so a newly added rule lands at its numeric position and
                    // gets its frequency label.
                    refreshUI();
                }

                @Override
                public void onFailed(int i, String s) {
                    cancelXqProgressDialog();
                    ToastUtil.showMessage(activity(), s);
                }
            });

        }

    }

    private void refreshUI() {
        // On an empty list nothing is sorted or rebound, so the adapter keeps what it last showed.
        if (mNobodyDetects != null && mNobodyDetects.size() > 0) {
            Collections.sort(mNobodyDetects, new Comparator<NobodyDetect>() {
                @Override
                public int compare(NobodyDetect cruiseBean, NobodyDetect t1) {
                    // Rules sort ascending by number parsed as int, so "10" follows "9" rather
                    // than "1"; a number that isn't an integer throws NumberFormatException.
                    return Integer.parseInt(cruiseBean.number) - Integer.parseInt(t1.number);
                }
            });

            for (NobodyDetect cruise : mNobodyDetects) {
                // Labels are recomputed for every rule on each refresh, overwriting any frqStr set
                // earlier.
                cruise.setFrqStr(handleFrenquence(cruise));
            }
            setList();
        }
    }

    private String handleFrenquence(NobodyDetect cruise) {
        String result = "";
        // Fixed codes map to the one-time, weekday and every-day strings; any other value is read
        // as a comma-separated day list or a dash range.
        switch (cruise.frenquence) {
            case "0":
                result = getResources().getString(R.string.plug_timer_onetime);
                break;
            case "1,2,3,4,5":
            case "1-7":
                result = getResources().getString(R.string.plug_timer_monday_friday);
                break;
            case "*":
                result = getResources().getString(R.string.plug_timer_everyday);
                break;
            default:
                String temp = cruise.frenquence;
                if (!temp.contains("-")) {
                    // Comma list: each number n picks mWeek[n - 1] followed by a comma; e.g. "1,3"
                    // builds Monday, then Wednesday, each with a trailing comma.
                    String[] split = temp.split(",");
                    if (split != null && split.length > 0) {
                        for (String item : split) {
                            result += mWeek[Integer.parseInt(item) - 1] + ",";
                        }
                    }
                } else {
                    // Dash form: each bound is used directly as an index into mWeek, and the names
                    // are joined with "到".
                    String[] split = temp.split("-");
                    if (split != null && split.length > 0) {
                        for (String item : split) {
                            result += mWeek[Integer.parseInt(item)] + "到";
                        }
                    }
                }
                // Drops the final separator, e.g. "Monday,Wednesday," becomes "Monday,Wednesday";
                // this needs at least one day appended, or substring gets -1 and throws.
                result = result.substring(0, result.length() - 1);
                break;
        }
        return result;
    }


    private void saveDate() {
        // Back only closes the page; every change was already written to the cloud when it was
        // made.
        onBackPressed();
    }

    private void setCheck(boolean enablePlan, int position) {
        // position comes from the adapter and indexes mNobodyDetects directly, which holds because
        // setList gives the adapter this same list.
        NobodyDetect cruise = mNobodyDetects.get(position);
        // On/off codes are "2" for enabled and "0" for disabled. A failed toggle is shown and
        // rolled back.
        final String oldOnOff = cruise.onOff;
        cruise.setOnOff(enablePlan ? "2" : "0");

        setConfig(cruise.toStringArray(), new ImiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {

            }

            @Override
            public void onFailed(int i, String s) {
                // Restores the previous code and redraws, so the switch goes back to its old
                // position.
                cruise.setOnOff(oldOnOff);
                if (mCustomListAdapter != null) {
                    mCustomListAdapter.notifyDataSetChanged();
                }
                ToastUtil.showMessage(activity(), s);
            }
        });
    }

    private void doClickDelete(SwipeMenuLayout swipeMenuLayout, final int position) {
        final ImiDialog imiDialog = ImiDialog.show(activity());
        imiDialog.setTitleText(R.string.delete_alert);
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View v) {
                showXqProgressDialog(getResources().getString(R.string.loading_data));
                // The rule is looked up when OK is pressed, using the position captured when the
                // swipe menu's delete was tapped.
                NobodyDetect cruise = mNobodyDetects.get(position);
                // "1" marks the rule as deleted on the device
                cruise.setOnOff("1");
                // Deletion is a write of the rule carrying the delete code, not a separate call;
                // the row leaves the list only after the write succeeds.
                setConfig(cruise.toStringArray(), new ImiCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject o) {
                        cancelXqProgressDialog();
                        swipeMenuLayout.quickClose();

                        // The row is removed by index and the adapter is rebound to the shortened
                        // list before the success toast.
                        mNobodyDetects.remove(position);
                        mCustomListAdapter.setData(mNobodyDetects);
                        recyclerView.setAdapter(mCustomListAdapter);
                        mCustomListAdapter.notifyDataSetChanged();
                        ToastUtil.showMessage(activity(), getResources().getString(R.string.delete_success));
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        cancelXqProgressDialog();
                        // The server's message is appended to the localized delete-failed text.
                        ToastUtil.showMessage(activity(),getResources().getString(R.string.delete_failed)+s);
                    }
                });
            }

            @Override
            public void onClickCancel(View v) {
                // Cancel only closes the swipe menu; the rule is left untouched.
                swipeMenuLayout.quickClose();
            }
        });
    }

    private void AdvertiseViewPager(List<AdvertiseInfo> listinfo) {
        setupBannerView(listinfo);
    }

    /**
     * Builds a banner adapter over listinfo: getView reuses a passed-in view as the ImageView or
     * builds a full-size FIT_XY one, then loads that entry's img_src into it.
     */
    private void setupBannerView(List<AdvertiseInfo> listinfo) {
        BannerAdapter adapter = new BannerAdapter() {
            @Override
            public int getCount() {
                return listinfo.size();
            }

            @Override
            public View getView(int i, View view) {
                ImageView imageView;
                if (view == null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView = new ImageView(activity());
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    imageView = (ImageView) view;
                }
                String img_src = listinfo.get(i).getImg_src();
                ImageUtils.getInstance().display(imageView, img_src);
                return imageView;
            }
        };

        mBannerViewPager = mBannerView.getBannerViewPager();
        // Corners are clipped to 10 dp converted to pixels; page scrolls animate over 1000 ms and
        // auto-looping starts right after the adapter is set.
        CornerUtil.clipViewCornerByDp(mBannerView, DisplayUtils.dip2px(activity(), 10));
        mBannerView.setAdapter(adapter);
        mBannerView.setScrollerDuration(1000);
        mBannerView.startLoop();
    }

    /**
     * banner 广告图 网络请求接口
     **/
    private void showBannerAdvertis() {
        // Ads are requested for the "nobody_alarm" slot; failures are only logged, which leaves
        // the banner without an adapter.
        AdvertiseUtils.getInstance().getAdvertise("nobody_alarm", new ILCallback<List<AdvertiseInfo>>() {
            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "onFailed error=" + e);
            }

            @Override
            public void onSuccess(List<AdvertiseInfo> listinfo) {
                Log.d(TAG, "onSuccess: ");
                for (int i = 0; i < listinfo.size(); i++) {

                }

                AdvertiseViewPager(listinfo);
            }
        });
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void showXqProgressDialog(String title) {
        // Only one progress dialog exists at a time: an open one is cancelled before a new one is
        // shown, and the user cannot dismiss it.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(title);
        mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        // Does nothing when no dialog is open, so failure paths can call it unconditionally.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    private void setDefaultData() {
        if (mNobodyDetects != null && mNobodyDetects.size() > 0) {
            int size = mNobodyDetects.size();
            // The next number comes from the last rule in loaded order, before refreshUI sorts;
            // e.g. loaded numbers "0", "1", "2" set number to 3.
            int number1 = Integer.parseInt(mNobodyDetects.get(size - 1).number);
            number = number1 + 1;
            refreshUI();
        }
    }

    private void setList() {
        // The first call builds the adapter, layout manager and delete and toggle listeners; later
        // calls only re-supply the list and notify.
        if (mCustomListAdapter == null) {
            mCustomListAdapter = new NobodyListAdapter(activity(), this, mDeviceInfo);
            mCustomListAdapter.setData(mNobodyDetects);
            LinearLayoutManager manager = new LinearLayoutManager(activity());
            recyclerView.setAdapter(mCustomListAdapter);
            recyclerView.setLayoutManager(manager);

            mCustomListAdapter.setonDeleteItemListener(this);
            mCustomListAdapter.setonItemCheckListener(this);
        } else {
            mCustomListAdapter.setData(mNobodyDetects);
            mCustomListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Sends each rule in its own setConfig write with no progress dialog, showing a toast for each
     * failed write.
     */
    private void setDefault(ArrayList<NobodyDetect> nobodyDetects) {

        JSONArray array = new JSONArray();
        for (NobodyDetect string : nobodyDetects) {

            setConfig(string.toStringArray(), new ImiCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject o) {

                }

                @Override
                public void onFailed(int i, String s) {
                    ToastUtil.showMessage(activity(), s);
                }
            });
        }
    }

    /**
     * Writes one rule array to NOBODY_DETECT in the cloud. The reply is parsed into a JSONObject;
     * if it isn't valid JSON, the stack trace is printed and onSuccess still receives null.
     * Failures forward code and message unchanged.
     */
    public void setConfig(JSONArray jsonArray, final ImiCallback<JSONObject> callback) {
        mDeviceProperties.setPropertyCloud(CameraPropertiesMethod.NOBODY_DETECT,  jsonArray, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }

            }

            @Override
            public void onFailed(int i, String s) {
                if (callback != null) {
                    callback.onFailed(i, s);
                }
            }
        });
    }

    /**
     * Fetches NOBODY_DETECT from the cloud and passes the raw reply string on; initData then reads
     * the value from mDeviceProperties.
     */
    public void getConfig( final ImiCallback<String> callback) {
        mDeviceProperties.getPropertyCloud(CameraPropertiesMethod.NOBODY_DETECT, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onSuccess(s);
                }
            }

            @Override
            public void onFailed(int i, String s) {
                if (callback != null) {
                    callback.onFailed(i, s);
                }
            }
        });
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, NoPersonSenseActivity.class);
    }


    /**
     * Holder for a list of rules with getL/setL accessors; as a non-static inner class it can only
     * be created through an instance of this activity.
     */
    public class NobodySettings {
        List<NobodyDetect> nobodyDetects;

        public NobodySettings() {
        }

        public List<NobodyDetect> getL() {
            return nobodyDetects;
        }

        public void setL(List<NobodyDetect> nobodyDetects) {
            this.nobodyDetects = nobodyDetects;
        }
    }
}
