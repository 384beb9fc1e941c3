/*
 * Hosts the automation screen: a status-bar spacer, a tab strip of page titles and a ViewPager2
 * whose pages come from AutomationAdapter, plus a button that opens the save-automation page.
 * initView finds the views, builds the tab navigator from the titles list, then fills the pager
 * with the scene list fragment. initListener must run after initView, because it uses the pager
 * and button that initView looks up. The tab strip and the pager are kept in step both ways: a
 * title tap selects the page, and the page callback moves the strip's highlight. getLogoutListener
 * passes the child scene list fragment on to callers.
 */
package com.veldevan.automationmodule.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.viewpage.AutomationAdapter;
import com.veldevan.automationmodule.listener.ILogoutListener;
import com.veldevan.base.BaseFragment;
import com.veldevan.comm.util.DensityUtil;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class AutomationFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = AutomationFragment.class.getSimpleName();

    private ImageView toAddAutomation;
    private ViewPager2 mMainVp2;
    private AutomationAdapter automationAdapter;
    private MagicIndicator mRoomTabLayout;

    private AutomationSceneListFragment automationSceneListFragment;
    private AutomationListFragment automationListFragment;
    /**
     * Tab titles read by the navigator adapter through getCount and getTitleView; a title's index
     * here is also the pager page that tapping it selects.
     */
    private List<String> texts;

    private CommonNavigator mCommonNavigator;


    public AutomationFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_automation;
    }

    @Override
    public void initContentView() {


    }
    /**
     * Builds the title for tab i: bold, 20 text size, semi-transparent black when idle and black
     * when selected, at most 120dp wide (converted to pixels for the host activity).
     */
    private SimplePagerTitleView getTitleView(int i) {
        SimplePagerTitleView titleOne = new SimplePagerTitleView(getContext());
        titleOne.setText(texts.get(i));
        titleOne.setNormalColor(getResources().getColor(R.color.black_60_transparent));
        titleOne.setSelectedColor(Color.BLACK);
        titleOne.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleOne.setTextSize(20F);
        // 最大宽度120dp
        titleOne.setMaxWidth(DensityUtil.dip2px(getActivity(), 120));
        // Swiping is turned off in initView, so tapping a title is how the user changes page.
        titleOne.setOnClickListener((v) -> {
            mMainVp2.setCurrentItem(i);
        });
        return titleOne;
    }

    /**
     * Appends the scene automation title on every call, then creates the navigator only the first
     * time. Later calls reuse the same navigator and just ask it to redraw from the grown list.
     */
    private void initRoomTab() {
        if (texts == null) {
            texts = new ArrayList<>();
        }
        texts.add(getActivity().getResources().getString(R.string.main_bottom_bar_scene_automation));
        if (mCommonNavigator == null) {
            mCommonNavigator = new CommonNavigator(getActivity());
            mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    // Guards against a null list so the strip shows zero titles instead of
                    // throwing.
                    return texts == null ? 0 : texts.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, int index) {
                    return AutomationFragment.this.getTitleView(index);
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // Returning null gives the strip no indicator bar; the selected title shows
                    // only through its colour.
                    return null;
                }
            });
            mRoomTabLayout.setNavigator(mCommonNavigator);
        }
        // Needed on every call, so titles added after the navigator exists are redrawn.
        mCommonNavigator.notifyDataSetChanged();
    }
    /**
     * The pager holds one page, the scene list fragment, which is created once and reused. The
     * adapter is built with the activity and receives a fresh list each call.
     */
    private void initViewPage() {
        ArrayList<Fragment> list = new ArrayList<>();

        if (automationSceneListFragment == null) {
            automationSceneListFragment = new AutomationSceneListFragment();
        }

        list.add(automationSceneListFragment);
        if (automationAdapter == null) {
            automationAdapter = new AutomationAdapter(getActivity());
        }
        automationAdapter.setFragmentList(list);
        mMainVp2.setAdapter(automationAdapter);
    }
    /**
     * Forwards page selection to the tab strip so its highlighted title follows the pager. The
     * other two callbacks only call the base versions.
     */
    private void registerViewPageChangeListener() {
        mMainVp2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mRoomTabLayout.onPageSelected(position);
            }
        });
    }
    /**
     * Returns null until initViewPage has created the scene list fragment, so callers must handle
     * a missing listener.
     */
    public ILogoutListener getLogoutListener(){
        if (automationSceneListFragment!=null){
            return automationSceneListFragment.getLogoutListener();
        }
        return null;
    }

    @Override
    public void initListener() {
        super.initListener();
        registerViewPageChangeListener();
        toAddAutomation.setOnClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        // Sets the spacer view's height to the status bar height so the content below starts under
        // the status bar.
        View statusView = findView(R.id.status_view);
        ViewGroup.LayoutParams lp = statusView.getLayoutParams();
        lp.height = TitleBarUtil.getStatusHeight(this.getActivity());
        statusView.setLayoutParams(lp);

        mMainVp2 = rootView.findViewById(R.id.automation_parent_vp2);
        mRoomTabLayout = rootView.findViewById(R.id.main_tb_room);
        toAddAutomation = rootView.findViewById(R.id.to_add_automation);

        // Pages can't be swiped by hand; only title taps change the page.
        mMainVp2.setUserInputEnabled(false);
        FragmentActivity activity = getActivity();
        Log.i(TAG, "initView: "+activity);
        initRoomTab();
        initViewPage();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.to_add_automation) {
            Bundle bundle = new Bundle();
            // The button sends an empty scene id, while item clicks in the scene list send the
            // chosen scene's id to the same route.
            bundle.putString("SCENE_ID_TAG","");
            Router.getInstance().toUrl(getActivity(), "link://automation/pages/SaveAutomation",bundle);

        }
    }
}
