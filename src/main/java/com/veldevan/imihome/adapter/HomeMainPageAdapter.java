/*
 * Supplies fragments to a ViewPager2 and tab labels and icons to an indicator for the home
 * screen's bottom bar. A static block builds the label and icon arrays once per class load and
 * drops tabs according to the OEM flags. A tab's index in those arrays is its page position.
 * Fragments come from setFragmentList, which must be called before paging and must give the same
 * count and order as the arrays.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.veldevan.comm.util.OEMUtils;
import com.veldevan.imihome.R;
import com.fentaria.view.indicator.IConPagerAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeMainPageAdapter extends FragmentStateAdapter implements IConPagerAdapter {
    /**
     * TEXT holds string ids and ICON holds drawable ids. They are parallel, and index i describes
     * page i.
     */
    private static final Integer[] TEXT;
    private static final Integer[] ICON;

    static {
        // LinkedHashMap keeps insertion order, so the remaining tabs stay in their original order
        // after removals. For example, with events and mode turned off, keys 0, 3, 4 and 5 remain,
        // and position 1 becomes the cloud tab.
        Map<Integer, Integer> textMap = new LinkedHashMap<>();
        textMap.put(0, R.string.main_bottom_bar_homepage);
        textMap.put(1, R.string.imi_events);
        textMap.put(2, R.string.main_bottom_bar_mode);
        textMap.put(3, R.string.main_bottom_bar_tab);
        textMap.put(4, R.string.main_bottom_bar_scene);
        textMap.put(5, R.string.main_bottom_bar_my);
        Map<Integer, Integer> iconMap = new LinkedHashMap<>();
        iconMap.put(0, R.drawable.menu_home_selector);
        iconMap.put(1, R.drawable.menu_evnet_selector);
        iconMap.put(2, R.drawable.menu_mode_selector);
        iconMap.put(3, R.drawable.menu_cloud_selector);
        iconMap.put(4, R.drawable.menu_scene_selector);
        iconMap.put(5, R.drawable.menu_mine_selector);
        // Each flag removes the same key from both maps, so labels and icons stay aligned.
        if (!OEMUtils.getInstance().isOpenEvent()) {
            textMap.remove(1);
            iconMap.remove(1);
        }
        if (!OEMUtils.getInstance().isOpenMode()) {
            textMap.remove(2);
            iconMap.remove(2);
        }
        if (!OEMUtils.getInstance().isOpenCloudBuy()) {
            textMap.remove(3);
            iconMap.remove(3);
        }
        // Unlike the other flags, this one removes the scene tab when it is true.
        if (OEMUtils.getInstance().isOverseas()) {
            textMap.remove(4);
            iconMap.remove(4);
        }
        // Built once at class initialization, so flag changes after that are not reflected in the
        // tabs.
        TEXT = textMap.values().toArray(new Integer[0]);
        ICON = iconMap.values().toArray(new Integer[0]);
    }

    private final Context mContext;
    private List<Fragment> fragmentList;

    public HomeMainPageAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.mContext = fragmentActivity;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the tab's title string id as its view type, so each tab gets a distinct type.
        return TEXT[position];
    }

    @Override
    public int getTextAppearance(int position) {
        // Applies the cloud style only when cloud buying is enabled and this page's title equals
        // the cloud tab's string. Otherwise it returns 0.
        if (OEMUtils.getInstance().isOpenCloudBuy() && mContext.getString(R.string.main_bottom_bar_tab).contentEquals(getPageTitle(position))) {
            return R.style.TabPageIndicator_Cloud;
        }
        return 0;
    }

    @Override
    public int getIconResId(int index) {
        return ICON[index];
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored fragment instance for the position rather than creating a new one.
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        // The page count comes from the fragment list, not from TEXT, so the two must have the
        // same length.
        return fragmentList.size();
    }

    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TEXT[position]);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public String getTag(int position) {
        return mContext.getResources().getString(TEXT[position]);
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }
}
