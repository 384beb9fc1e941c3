/*
 * Hands a pager the fragments of a list the caller owns, by position. The list is kept, not
 * copied, and the adapter never changes it, so the list must stay in step with notify calls.
 */
package com.veldevan.comm;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments.
 */
@SuppressWarnings("deprecation")
public class CommFragmentPageAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final List<Fragment> mData;

    public CommFragmentPageAdapter(FragmentManager fm, Context context, List<Fragment> data) {
        super(fm);
        mContext = context;
        mData = data;
    }

    /**
     * behavior is passed through to FragmentPagerAdapter, for example
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
     */
    public CommFragmentPageAdapter(FragmentManager fm, int behavior, Context context, List<Fragment> data) {
        super(fm, behavior);
        mContext = context;
        mData = data;
    }

    public Context getContext() {
        return mContext;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Unlike getCount, this does not check for null. It is only called for positions below
        // getCount.
        return mData.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return mData == null ? 0 : mData.size();
    }
}
