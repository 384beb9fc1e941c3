/*
 * Wraps a BannerViewPager and a row of dots in one FrameLayout. setAdapter hands the pages to the
 * pager through an inner PagerAdapter and rebuilds the dots. Page changes, whether by swipe or by
 * the timer, recolour the dots through the pager's listener. startLoop posts a runnable on the
 * main thread that advances one page, wrapping to the first, and posts itself again until stopLoop
 * or detach removes it.
 */
package com.veldevan.independent.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of pages (adverts) that turns to the next page by itself every few seconds, with dots
 * that show which page is shown. The pages come from a BannerAdapter.
 */
public class BannerView extends FrameLayout {

    /**
     * Default time a page stays, in milliseconds; setCutDownTime also falls back to it when given
     * zero or less.
     */
    public static final long DEFAULT_CUT_DOWN_TIME = 3000;

    private final BannerViewPager viewPager;
    private final LinearLayout dotLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdapter adapter;
    private long cutDownTime = DEFAULT_CUT_DOWN_TIME;
    private boolean showDot = true;
    /**
     * Set by startLoop and cleared by stopLoop. nextPage checks it before turning, so a run
     * already queued does nothing after a stop.
     */
    private boolean looping;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // The count is re-read on every run, so with fewer than two pages the loop stops
            // posting and must be started again.
            int count = adapter == null ? 0 : adapter.getCount();
            if (looping && count > 1) {
                // Wraps past the last page. Example: with 3 pages and current 2, (2 + 1) % 3 = 0,
                // back to the first.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
                handler.postDelayed(this, cutDownTime);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(dotLayout, lp);
        // Keeps the dots in step with the shown page, however the page changed.
        viewPager.addOnPageChangeListener(new BannerViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public BannerViewPager getBannerViewPager() {
        return viewPager;
    }

    public void setAdapter(final BannerAdapter bannerAdapter) {
        this.adapter = bannerAdapter;
        viewPager.setAdapter(new PagerAdapter() {
            // Holds views taken out of the pager for reuse by the next instantiateItem; it lives
            // as long as this adapter.
            private final List<View> recycled = new ArrayList<>();

            @Override
            public int getCount() {
                return bannerAdapter == null ? 0 : bannerAdapter.getCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Passes the most recently removed view as the convert view, or null when none is
                // waiting.
                View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
                View view = bannerAdapter.getView(position, convert);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
                recycled.add((View) object);
            }
        });
        // The dots depend on the new count, so they are rebuilt on every adapter change.
        buildDots();
    }

    private void buildDots() {
        dotLayout.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            dotLayout.addView(dot, lp);
        }
        // The dots show only when enabled and when there are at least two pages.
        dotLayout.setVisibility(showDot && count > 1 ? VISIBLE : GONE);
        // Colours the dots right away instead of waiting for the next page change.
        updateDots(viewPager.getCurrentItem());
    }

    private void updateDots(int selected) {
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) dotLayout.getChildAt(i).getBackground();
            // The selected dot is opaque white; the others are white at half alpha.
            shape.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
        }
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
        int count = adapter == null ? 0 : adapter.getCount();
        // Applies the same rule as buildDots without rebuilding the dots.
        dotLayout.setVisibility(showDot && count > 1 ? VISIBLE : GONE);
    }

    public void setTouchScrollEnable(boolean enable) {
        viewPager.setTouchScrollEnable(enable);
    }

    public void setScrollerDuration(int duration) {
        viewPager.setScrollerDuration(duration);
    }

    /**
     * How long each page stays, in milliseconds.
     */
    public void setCutDownTime(long cutDownTime) {
        this.cutDownTime = cutDownTime > 0 ? cutDownTime : DEFAULT_CUT_DOWN_TIME;
    }

    public void startLoop() {
        // Removing any pending run first keeps only one page turn queued, even if startLoop is
        // called twice.
        stopLoop();
        looping = true;
        handler.postDelayed(nextPage, cutDownTime);
    }

    public void stopLoop() {
        looping = false;
        handler.removeCallbacks(nextPage);
    }

    public boolean isLooping() {
        return looping;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the queued page turn so the main-thread handler no longer holds this view; the
        // looping flag is left as it was.
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
