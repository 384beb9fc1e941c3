/*
 * Draws group headers for a RecyclerView of CountryModelBean rows, placing a band above the first
 * row of each run of equal pointers. getItemOffsets reserves mSectionHeight above those rows, and
 * onDraw paints the band and the pointer text into that space. onDrawOver paints a sticky header
 * for the first visible row, which slides up when the next group arrives. mData must be sorted by
 * pointer and indexed like the adapter's positions. setData swaps the list, and setIgnoreTop
 * controls whether a top-flagged row at index 0 gets a header.
 */
package com.veldevan.imihome.activity.server;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.util.DensityUtil;
import com.veldevan.imihome.R;

import java.util.List;

/**
 * 分组
 */

public class SectionItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "SectionItemDecoration";
    private List<CountryModelBean> mData;
    private int mSectionHeight;
    private int mBgColor;
    private int mTextColor;
    private int mTextSize;
    private Paint mBgPaint;
    private TextPaint mTextPaint;
    private int mSectionPadding;
    private Rect mBounds;
    /**
     * When this is true and row 0 isTop, row 0 gets no header and row 1 always gets one; it
     * defaults to true.
     */
    private boolean ignoreTop = true;

    public SectionItemDecoration(Context mContext, List<CountryModelBean> mData) {
        this.mData = mData;
        mBgColor = Color.parseColor("#f0f1f2");
        mSectionHeight = DensityUtil.dip2px(mContext, 40);
        mTextSize = mContext.getResources().getDimensionPixelSize(R.dimen.font_size_15sp);
        mTextColor = Color.parseColor("#333333");
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(mBgColor);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);

        mSectionPadding = DensityUtil.dip2px(mContext, 20);
        mBounds = new Rect();
    }


    /**
     * Fills the band directly above the child's top margin and draws the pointer at x =
     * mSectionPadding. The baseline sits (mSectionHeight/2 − textHeight/2) above the band bottom:
     * with a height of 80 and a text height of 30, that is 40 − 15 = 25 px.
     */
    private void drawSection(Canvas c, int left, int right, View child, RecyclerView.LayoutParams params, int pos) {
        c.drawRect(left, child.getTop() - params.topMargin - mSectionHeight, right, child.getTop() - params.topMargin, mBgPaint);
        mTextPaint.getTextBounds(mData.get(pos).getPointer(), 0, mData.get(pos).getPointer().length(), mBounds);
        c.drawText(mData.get(pos).getPointer(), mSectionPadding, child.getTop() - params.topMargin - (mSectionHeight / 2 - mBounds.height() / 2), mTextPaint);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Out-of-range positions, including a null or empty list, get no offset.
        if (mData == null || mData.isEmpty() || pos > mData.size() - 1 || pos <= -1) {
            return;
        }
        // 加了这个if操作之后要注意 需要设置悬浮
        if (pos == 0) {
            if (mData.get(pos).isTop() && ignoreTop) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, mSectionHeight, 0, 0);
            }
        } else {
            // With row 0's header suppressed, row 1 gets a header even if it shares row 0's
            // pointer.
            if (pos == 1 && mData.get(0).isTop() && ignoreTop) {
                outRect.set(0, mSectionHeight, 0, 0);
            } else {
                // For pointers "A", "A", "B" with no suppressed top row, rows 0 and 2 get headers
                // and row 1 gets none.
                if (!mData.get(pos).getPointer().equals(mData.get(pos - 1).getPointer())) {
                    outRect.set(0, mSectionHeight, 0, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }
    }

    public boolean isIgnoreTop() {
        return ignoreTop;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int pos = params.getViewLayoutPosition();
            if (mData == null || mData.isEmpty() || pos > mData.size() - 1 || pos <= -1) {
                continue;
            }

            // These branches must mirror getItemOffsets exactly; otherwise a band would cover a
            // row with no reserved gap, or a reserved gap would stay blank.
            if (pos == 0) {
                if (mData.get(pos).isTop() && ignoreTop) {
                    continue;
                } else {
                    drawSection(c, left, right, child, params, pos);
                }
            } else {
                if (pos == 1 && mData.get(0).isTop() && ignoreTop) {
                    drawSection(c, left, right, child, params, pos);
                } else {
                    if (!mData.get(pos).getPointer().equals(mData.get(pos - 1).getPointer())) {
                        drawSection(c, left, right, child, params, pos);
                    }
                }
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // Position 0, or -1 when nothing is visible, draws no sticky header, so row 0's inline
        // header shows instead.
        if (pos <= 0) {
            return;
        }
        if (mData == null || mData.isEmpty()) {
            return;
        }
        String tag = mData.get(pos).getPointer();
        View child = parent.findViewHolderForLayoutPosition(pos).itemView;
        boolean shifted = false;
        // When the next row starts a new group and this row's bottom is above mSectionHeight, the
        // canvas moves up by the shortfall, so the incoming header pushes this one out. For
        // example, with a height of 80 and a row top of −50 and a row height of 100, the bottom is
        // at 50 and the shift is −30.
        if ((pos + 1) < mData.size() && tag != null && !tag.equals(mData.get(pos + 1).getPointer())) {
            if ((child.getHeight() + child.getTop()) < mSectionHeight) {
                c.save();
                shifted = true;
                c.translate(0, child.getHeight() + child.getTop() - mSectionHeight);
            }
        }
        // The band spans the padded width at the top padding of the list.
        c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                parent.getRight() - parent.getPaddingRight(),
                parent.getPaddingTop() + mSectionHeight, mBgPaint);
        mTextPaint.getTextBounds(tag, 0, tag.length(), mBounds);
        Log.e(TAG, "onDrawOver: " + tag);
        c.drawText(tag, mSectionPadding, parent.getPaddingTop() + mSectionHeight - (mSectionHeight / 2 - mBounds.height() / 2), mTextPaint);
        // Restores only when save was called, keeping save and restore paired.
        if (shifted) {
            c.restore();
        }
    }


    /**
     * Replaces only the reference and triggers no redraw; the caller notifies the adapter
     * afterwards.
     */
    public void setData(List<CountryModelBean> data) {
        this.mData = data;
    }

    public void setIgnoreTop(boolean ignoreTop) {
        this.ignoreTop = ignoreTop;
    }
}
