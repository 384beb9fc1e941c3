/*
 * A ViewPager whose swipe paging is off by default and whose setCurrentItem(int) never animates.
 * Both touch hooks hand events to ViewPager only when mEnabled is set, and catch any exception so
 * a failure returns false.
 */
package com.fentaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止滑动的ViewPager，触摸事件处理使用 try/catch 保护
 */
public class CustomViewPager extends ViewPager {

    /**
     * Shared by setScroll and setPagingEnabled; false blocks both interception and touch handling.
     */
    private boolean mEnabled = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // Forces smoothScroll to false, so single-argument calls jump straight to the page.
        super.setCurrentItem(item, false);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isTouch = false;
        try {
            if (mEnabled) {
                isTouch = super.onInterceptTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false while disabled, so children keep receiving the touch stream.
        return isTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isTouch = false;
        try {
            if (mEnabled) {
                isTouch = super.onTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTouch;
    }

    /**
     * 设置滑动
     */
    public void setScroll(boolean enabled) {
        this.mEnabled = enabled;
    }

    /**
     * 设置滚动
     */
    public void setPagingEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }
}
