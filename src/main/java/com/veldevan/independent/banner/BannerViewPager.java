/*
 * Extends ViewPager with a switch that drops all touch handling and with a fixed scroll duration.
 * The duration is set by swapping the pager's private scroller, through reflection, for one that
 * overrides the duration.
 */
package com.veldevan.independent.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * The pager of a BannerView: swiping can be turned off, and a page change can take a set time.
 */
public class BannerViewPager extends ViewPager {

    private boolean touchScrollEnable = true;
    /**
     * 0 means each scroll keeps the duration the pager asks for.
     */
    private int scrollerDuration = 0;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchScrollEnable(boolean enable) {
        this.touchScrollEnable = enable;
    }

    public boolean isTouchScrollEnable() {
        return touchScrollEnable;
    }

    /**
     * How long an automatic page change takes, in milliseconds (0 keeps the pager's own speed).
     */
    public void setScrollerDuration(int duration) {
        this.scrollerDuration = duration;
        try {
            // Reaches ViewPager's private scroller field and its shared interpolator, so the
            // replacement animates with the same curve.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            Interpolator interpolator = (Interpolator) interpolatorField.get(null);
            field.set(this, new Scroller(getContext(), interpolator) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int d) {
                    // The field is read at each scroll, so the newest duration applies to every
                    // scroll this scroller starts.
                    super.startScroll(startX, startY, dx, dy, scrollerDuration > 0 ? scrollerDuration : d);
                }
            });
        } catch (Exception ignored) {
            // the pager keeps its own scroller
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the pager neither intercepts nor handles touches, so swipes do nothing
        // while child views still get their events.
        return touchScrollEnable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchScrollEnable && super.onTouchEvent(ev);
    }
}
