/*
 * Feeds a ViewPager the fragments it is given, one page each, with two tab titles that are read
 * from string resources when the adapter is built.
 */
package com.veldevan.independent.ui.share.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veldevan.independent.R;

import java.util.List;

/**
 * The two pages of the share manager: devices the user shares, and devices shared with the user.
 */
public class ShareViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final String[] titles;

    public ShareViewPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        // With this behaviour only the page on screen is resumed, and the other pages stop at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        // There are always two titles, while the page count follows the fragment list.
        this.titles = new String[]{
                context.getString(R.string.share_tab_my_share),
                context.getString(R.string.share_tab_receive)
        };
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // If the list holds more than two fragments, a page beyond the second gets an empty title
        // rather than an index error.
        return position < titles.length ? titles[position] : "";
    }
}
