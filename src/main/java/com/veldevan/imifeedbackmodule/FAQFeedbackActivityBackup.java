package com.veldevan.imifeedbackmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.CPResourceUtil;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imifeedbackmodule.adapter.FeedbackDeviceAdapter;
import com.veldevan.imifeedbackmodule.adapter.FeedbackMoreAdapter;
import com.veldevan.imifeedbackmodule.net.FeedbackManager;
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.BaseItemDecoration;
import com.fentaria.view.recyclerview.CustomGLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FAQFeedbackActivityBackup extends BaseImiActivity implements View.OnClickListener{

    public static int INTENT_REQUEST_CODE = 1012;

    private View mDefaultView;
    private View mDeviceRootRl;
    private RecyclerView mDeviceRecyclerView;
    private RecyclerView mMoreList;
    private List<FeedBackConfigItem> mFeedBackConfigItems;
    private FeedbackDeviceAdapter mDeviceAdapter;
    private FeedbackMoreAdapter mMoreAdapter;
    private final List<DeviceInfo> mListDeviceInfo = new ArrayList<>();
    private ImageView mTitleBarMore;

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {
        getDeviceList();
        getFeedBackConfigItem();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq_feedback;
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.next_step).setOnClickListener(this);
        // mTitleBarMore is assigned in initView, which must run before this method.
        mTitleBarMore.setOnClickListener(this);
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findView(R.id.title_bar_title);
        mTitleBarMore = (ImageView) findView(R.id.title_bar_more);
        titleTextView.setText(R.string.imi_feedback_help);
        mTitleBarMore.setVisibility(View.VISIBLE);
        mTitleBarMore.setImageResource(R.drawable.imi_feedback_icon_message);
        titleTextView.setTextColor(this.getResources().getColor(R.color.settings_title_text_color_v2));
        mDeviceRecyclerView = (RecyclerView) findView(R.id.device_list);
        mMoreList = (RecyclerView) findView(R.id.more_list);
        mDefaultView = findView(R.id.device_default);
        TextView defaultTextView = (TextView) findView(R.id.imi_tv_empty);
        defaultTextView.setText(R.string.add_device_default_text);
        mDeviceRootRl = findView(R.id.show_device_root_rl);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both routes open pages by router URL, and this page stays on the back stack beneath
        // them.
        if(R.id.title_bar_return == id){
            finish();
        }else if(R.id.next_step == id){
            Router.getInstance().toUrl(activity(), "link://feedback/pages/Feedback");
        } else if (R.id.title_bar_more == id) {
            Router.getInstance().toUrl(activity(), "link://feedback/pages/FeedbackRecordList");
        }
    }

    private void getFeedBackConfigItem() {
        FeedbackManager.getInstance().getFeedBackConfigItemV2(new ILCallback<List<FeedBackConfigItem>>() {
            @Override
            public void onSuccess(List<FeedBackConfigItem> list) {
                // This callback may arrive before or after the device list. refurbishAdapter skips
                // the "more" grid while this field is still null. A failure leaves it null and
                // shows nothing.
                mFeedBackConfigItems = list;
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(ILException e) {
            }
        });
    }

    /**
     * Builds the device grid source from the shared device manager. Devices are keyed by model, so
     * a later device with the same model replaces an earlier one: three cameras of two models give
     * two entries. HashMap iteration order is not the original list order.
     */
    private void getDeviceList() {
        List<DeviceInfo> listDeviceInfo = IndependentHelper.getCommDeviceManager().getDevList();

        // 每个型号只保留一个设备
        Map<String, DeviceInfo> devinfoMap = new HashMap<>();
        for (int i = 0; i < listDeviceInfo.size(); i++) {
            devinfoMap.put(listDeviceInfo.get(i).getModel(), listDeviceInfo.get(i));
        }

        // mListDeviceInfo is cleared and refilled in place rather than replaced, because the
        // device adapter and its click listener hold this same list instance from the first
        // refresh.
        mListDeviceInfo.clear();
        Iterator iter = devinfoMap.entrySet().iterator();

        // List所有值
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DeviceInfo deviceInfo = (DeviceInfo) entry.getValue();
            mListDeviceInfo.add(deviceInfo);
        }

        // Uses the same message code as the config callback, so either source finishing triggers a
        // full refresh of both grids.
        mHandler.obtainMessage(1001).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 1001:
                refurbishAdapter();
                break;
            case -1001:
                ToastUtil.showMessage(activity(), R.string.request_fail);
                break;
        }
    }

    /**
     *  初始化数据
     */
    private void refurbishAdapter() {

        createDeviceItemView(mListDeviceInfo);

        // An empty device list swaps the grid for the default "add device" view.
        if (mListDeviceInfo == null || mListDeviceInfo.size() == 0) {
            mDefaultView.setVisibility(View.VISIBLE);
            mDeviceRecyclerView.setVisibility(View.GONE);
        } else {

            mDefaultView.setVisibility(View.GONE);
            mDeviceRecyclerView.setVisibility(View.VISIBLE);
        }

        if (mFeedBackConfigItems != null) {
            createMoreItemView(mFeedBackConfigItems);
        }
    }

    /**
     * 设备列表
     * @param deviceInfos
     */
    private void createDeviceItemView(List<DeviceInfo> deviceInfos){
        // The layout manager, item decoration and listener are set up only on the first call.
        // Doing it again would stack a 7dp decoration on every refresh. Later calls only push new
        // data.
        if (mDeviceAdapter == null) {
            mDeviceAdapter = new FeedbackDeviceAdapter(activity(), deviceInfos);
            CustomGLayoutManager mLinearLayoutManager = new CustomGLayoutManager(activity(), 3);
            mDeviceRecyclerView.setLayoutManager(mLinearLayoutManager);
            mDeviceRecyclerView.setAdapter(mDeviceAdapter);
            mDeviceRecyclerView.addItemDecoration(new BaseItemDecoration(DisplayUtils.dip2px(activity(), 7.0F)));
            mDeviceAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    // Position indexes the list captured when the adapter was created. That is
                    // mListDeviceInfo itself, so it tracks later refreshes.
                    final DeviceInfo deviceInfo = deviceInfos.get(position);
                    Bundle bundle = BundlePool.obtain();
                    bundle.putString("key_device_model", deviceInfo.getModel());
                    bundle.putString("key_device_name", deviceInfo.getName());
                    // Type 1 means the model key carries a real device model. The config grid
                    // sends type 2 with a category code under the same key.
                    bundle.putInt("INTENT_KEY_FEEDBACK_TYPE", 1);
                    Router.getInstance().toUrl(activity(), "link://feedback/pages/toCommFaq", bundle);
                }
            });
        } else {
            mDeviceAdapter.refurbishData(deviceInfos);
        }

    }

    /**
     * 更多列表
     * @param feedBackConfigItems
     */
    private void createMoreItemView(List<FeedBackConfigItem> feedBackConfigItems){
        if (mMoreAdapter == null) {
            mMoreAdapter = new FeedbackMoreAdapter(activity(), feedBackConfigItems);
            CustomGLayoutManager mLinearLayoutManager = new CustomGLayoutManager(activity(), 3);
            mMoreList.setLayoutManager(mLinearLayoutManager);
            mMoreList.setAdapter(mMoreAdapter);
            mMoreList.addItemDecoration(new BaseItemDecoration(DisplayUtils.dip2px(activity(), 7.0F)));
            mMoreAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    // Position indexes the list captured on the first call. Later refurbishData
                    // calls do not change this captured reference.
                    FeedBackConfigItem feedBackConfigItem = feedBackConfigItems.get(position);
                    // The item name is first looked up as a string resource name. 0 means no such
                    // resource, so a fixed title is picked from the category code, with any
                    // unknown code falling back to the generic title.
                    int resId = CPResourceUtil.getStringId(activity(), feedBackConfigItem.getName());
                    if (resId == 0) {
                        switch (feedBackConfigItem.getCode()) {
                            case "SBBD":
                                resId = R.string.imi_feedback_device_bind;
                                break;
                            case "ZH":
                                resId = R.string.account_name_hint;
                                break;
                            case "QT":
                                resId = R.string.imi_feedback_other;
                                break;
                            default:
                                resId = R.string.imi_feedback_more_ux;
                                break;
                        }
                    }
                    Bundle bundle = BundlePool.obtain();
                    // For config items, the category code travels under the device model key, and
                    // the resolved title travels under the device name key.
                    bundle.putString("key_device_model", feedBackConfigItem.getCode());
                    bundle.putString("key_device_name", activity().getResources().getString(resId));
                    bundle.putInt("INTENT_KEY_FEEDBACK_TYPE", 2);
                    Router.getInstance().toUrl(activity(), "link://feedback/pages/toCommFaq", bundle);
                }
            });
        } else {
            mMoreAdapter.refurbishData(feedBackConfigItems);
        }
    }

    /**
     * Shows or hides the title-bar red dot according to the unread-message flag. On failure the
     * dot keeps its current state.
     */
    private void doCheckFeedbackMessage() {
        FeedbackManager.getInstance().readHot(new ILCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

                if (aBoolean){
                    findView(R.id.title_bar_redpoint).setVisibility(View.VISIBLE);
                }else {
                    findView(R.id.title_bar_redpoint).setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailed(ILException ex) {
            }
        });
    }

    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, FAQFeedbackActivityBackup.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen opened with this request code that returns OK closes this page as well.
        if (requestCode == INTENT_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads devices on every resume, so the list reflects changes made on other screens. On
        // first start this runs right after initData, so the grid is refreshed twice.
        getDeviceList();
        doCheckFeedbackMessage();
    }
}
