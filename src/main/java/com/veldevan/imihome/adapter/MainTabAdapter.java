/*
 * Backs a fixed four-tab bottom bar with a fragment pager adapter. It gives each position a title,
 * a tag and an icon from two parallel arrays. The fragment list is handed to the base adapter and
 * should follow the same order as the arrays.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldevan.comm.CommFragmentPageAdapter;
import com.veldevan.imihome.R;
import com.fentaria.view.indicator.IConPagerAdapter;

import java.util.List;

public class MainTabAdapter extends CommFragmentPageAdapter implements IConPagerAdapter {

    /**
     * Parallel to ICON by index. A position above 3 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] TEXT = {
            R.string.main_bottom_bar_homepage,
            R.string.main_bottom_bar_tab,
            R.string.main_bottom_bar_msg,
            R.string.main_bottom_bar_my
    };

    private static final int[] ICON = {
            R.drawable.menu_home_selector,
            R.drawable.menu_cloud_selector,
            R.drawable.menu_message_selector,
            R.drawable.menu_mine_selector
    };

    public MainTabAdapter(FragmentManager fm, Context context, List<Fragment> data) {
        super(fm, context, data);
    }

    /**
     * The behavior value is passed unchanged to the base adapter.
     */
    @SuppressWarnings("deprecation")
    public MainTabAdapter(FragmentManager fm, int behavior, Context context, List<Fragment> data) {
        super(fm, behavior, context, data);
    }

    @Override
    public int getTextAppearance(int index) {
        // Index 1 is the cloud tab and gets its own style. Every other tab returns 0.
        if(index == 1){
            return R.style.TabPageIndicator_Cloud;
        }
        return 0;
    }

    @Override
    public int getIconResId(int index) {
        return ICON[index];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getContext().getResources().getString(TEXT[position]);
    }

    @Override
    public String getTag(int position) {
        // The tag uses the same localized title as getPageTitle.
        return getContext().getResources().getString(TEXT[position]);
    }
}
