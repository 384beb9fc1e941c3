/*
 * Caps a RecyclerView at mMaxItemCount items so the rest are reached by scrolling. With more items
 * than the cap, it turns off auto-measure and sizes the view as the first item's measured size
 * times the cap along the scroll axis. With the cap or fewer items, measuring is left to
 * LinearLayoutManager unchanged.
 */
package com.veldevan.automationmodule.custom.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @Description: 设置RecyclerView显示多少个item，然后可以滚动显示多的item
 */
public class MaxLineLinearLayoutManager extends LinearLayoutManager {
    private int mMaxItemCount;


    /**
     * @param maxItemCount 最多显示的item数量
     */
    public MaxLineLinearLayoutManager(Context context, int maxItemCount) {
        super(context);
        mMaxItemCount = maxItemCount;
    }

    public MaxLineLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout, int maxItemCount) {
        super(context, orientation, reverseLayout);
        mMaxItemCount = maxItemCount;
    }

    /**
     * Read by isAutoMeasureEnabled and onMeasure; nothing here starts a new measure pass.
     */
    public void setMaxItemCount(int maxItemCount) {
        mMaxItemCount = maxItemCount;
    }

    public int getMaxItemCount() {
        return mMaxItemCount;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Returning false when items exceed the cap makes RecyclerView call this class's onMeasure
        // instead of auto-measuring.
        if (getItemCount() <= mMaxItemCount) {
            return super.isAutoMeasureEnabled();
        } else {
            return false;
        }
    }


    @Override
    public void onMeasure(@NonNull final RecyclerView.Recycler recycler,
                          @NonNull final RecyclerView.State state,
                          final int widthSpec,
                          final int heightSpec) {
        if (getItemCount() > mMaxItemCount && getItemCount() != 0) {
            // Only the first item is measured, so the result assumes every item shares its
            // decorated size; the view is added, measured, then removed and recycled.
            final View view = recycler.getViewForPosition(0);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int measuredWidth = getDecoratedMeasuredWidth(view);
            int measuredHeight = getDecoratedMeasuredHeight(view);
            removeAndRecycleView(view, recycler);
            final int widthMode = View.MeasureSpec.getMode(widthSpec);
            final int heightMode = View.MeasureSpec.getMode(heightSpec);
            // Example: a vertical list whose first item is 120 px tall, with a cap of 3, gets a
            // height of 360 px; the cross-axis size takes the parent's exact spec when given,
            // otherwise the item's own size.
            if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                if (heightMode == View.MeasureSpec.EXACTLY) {
                    measuredHeight = View.MeasureSpec.getSize(heightSpec);
                }
                measuredWidth *= mMaxItemCount;
            } else {
                if (widthMode == View.MeasureSpec.EXACTLY) {
                    measuredWidth = View.MeasureSpec.getSize(widthSpec);
                }
                measuredHeight *= mMaxItemCount;
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }

    }


}
