/*
 * Screen with a title bar, a return button, a ViewPager and a SlidingTabLayout. initView looks up
 * these views, sets the title text and then calls initSlidingTab, which reads the default display
 * width. setListener attaches the click handler to the return button found in initView, so
 * initView must run first. Otherwise mReturn is still null. The only click handled is the return
 * button, which finishes the activity.
 */
package com.veldevan.independent.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.independent.R;
import com.veldevan.independent.ui.share.adapter.ShareViewPagerAdapter;
import com.veldevan.independent.ui.share.fragmentshare.FragmentReceive;
import com.veldevan.independent.ui.share.fragmentshare.FragmentShare;
import com.fentaria.view.indicator.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设备共享
 */
public class ShareManagerActivityBackup extends BaseImiActivity implements View.OnClickListener {
    private TextView mTitleBar;
    private View mReturn;
    private ViewPager mCustomViewPager;
    private SlidingTabLayout mTabPageIndicatorNew;

    /**
     * Public preference key string. Other code can reference it through this class.
     */
    public static final String SP_KEY_ROOM_DEVICE_NEW_BIND = "sp_key_room_device_new_bind";

    /**
     * Builds an explicit intent for this screen with no extras. handleIntent reads nothing from
     * the intent.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ShareManagerActivityBackup.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_device_manager;
    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        mTitleBar = (TextView) findView(R.id.title_bar_title);
        mTitleBar.setText(R.string.message_home_share_title);

        mCustomViewPager = (ViewPager) findView(R.id.share_main_pager);
        mTabPageIndicatorNew = (SlidingTabLayout) findView(R.id.share_main_indicator);

        initSlidingTab();
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public BasePresenter getPresenter() {
        // Returns no presenter, so this screen has no presenter attached.
        return null;
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the return button is registered with this listener, so any other view id is
        // ignored.
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    private void initSlidingTab() {

        // Uses the deprecated Display.getWidth(), which gives the default display's width in
        // pixels.
        int tabStripWidth = getWindowManager().getDefaultDisplay().getWidth();


        Resources resourcePlaceholderGuard = null;
    }
}
