/*
 * Supplies ViewPager2 with a list of already-built fragments, keyed by their hashCode. This lets
 * FragmentStateAdapter tell, after setFragmentList, which pages are still present and which must
 * be dropped.
 */
package com.veldevan.automationmodule.adapter.viewpage;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the automation tab (ViewPager2): the fragments given through setFragmentList, in order.
 */
public class AutomationAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragmentList = new ArrayList<>();

    public AutomationAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public void setFragmentList(List<Fragment> fragments) {
        // Copies into the adapter's own list, so later changes to the caller's list are not seen
        // until the next call; a null argument leaves the pager empty.
        fragmentList.clear();
        if (fragments != null) {
            fragmentList.addAll(fragments);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return fragmentList.size();
    }

    @Override
    public long getItemId(int position) {
        // Must agree with containsItem, which looks the same hash up among the current fragments.
        return fragmentList.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        // FragmentStateAdapter asks with ids it got from getItemId to decide whether a kept
        // fragment still belongs to the data set.
        for (Fragment fragment : fragmentList) {
            if (fragment.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }
}
