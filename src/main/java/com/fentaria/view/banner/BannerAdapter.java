/*
 * Serves a fixed list of ready-made views to a ViewPager. Each page object is the view itself,
 * added to the pager when its position is needed and removed again when the page is dropped.
 */
package com.fentaria.view.banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of a {@link BannerView}: one given view per page.
 */
public class BannerAdapter extends PagerAdapter {

    private final List<View> viewList;

    public BannerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages, so instantiateItem is never reached for it.
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity is enough, because instantiateItem returns the page view as its key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = viewList.get(position);
        // A view can have only one parent, so it is detached from any earlier container first;
        // adding it while it is still attached would throw.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
