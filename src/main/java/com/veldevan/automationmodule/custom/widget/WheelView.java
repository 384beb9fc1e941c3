/*
 * Draws a list of entries centred in the view and turns touch drags and flings into one vertical
 * offset, mScrollOffsetY. The offset runs from 0, with the first entry centred, down to
 * -(size-1)*mItemHeight, with the last entry centred. While a finger is down, touch events move
 * the offset directly through moveBy. On release, an OverScroller fling takes over and
 * computeScroll drives it frame by frame. When the fling stops, the offset is snapped onto a row
 * and select reports it, so listeners hear offset changes, then the state change, then the final
 * selection.
 */
package com.veldevan.automationmodule.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import com.veldevan.automationmodule.custom.contract.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel (hours, minutes, compare values): the selected entry sits in the middle
 * row, drawn darker, with its neighbours above and below. Dragging or flinging turns it; it always
 * comes to rest on an entry and then reports that position through onWheelSelected.
 */
public class WheelView extends View {

    /**
     * States passed to onWheelScrollStateChanged: idle at rest, dragging while a finger is down,
     * scrolling while the fling animates.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;

    /**
     * Rows the default measured height makes room for: two above and two below the middle one.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<Object> mData = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private OnWheelChangedListener mListener;

    private int mItemHeight;
    /**
     * Always 0 or negative; entry i sits in the middle row when the offset equals -i *
     * mItemHeight.
     */
    private int mScrollOffsetY;
    /**
     * Stays unclamped if scrollTo is called before any data arrives; setData clamps it later.
     */
    private int mSelectedPosition;
    private int mScrollState = SCROLL_STATE_IDLE;
    private float mLastY;
    private int mTextColor = Color.GRAY;
    private int mSelectedTextColor = Color.BLACK;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new OverScroller(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        // Row height in pixels, e.g. 40 at density 1.0 or 120 at 3.0; every conversion between
        // offset and position goes through it.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
    }

    public void setData(List<?> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Keeps the old selection if it still fits: with 10 entries a kept 12 becomes 9, and with
        // no entries it becomes 0. The wheel moves there without calling onWheelSelected.
        mSelectedPosition = Math.max(0, Math.min(mSelectedPosition, mData.size() - 1));
        mScrollOffsetY = -mSelectedPosition * mItemHeight;
        requestLayout();
        invalidate();
    }

    public List<Object> getData() {
        return mData;
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        mListener = listener;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        invalidate();
    }

    public int getCurrentPosition() {
        return mSelectedPosition;
    }

    /**
     * The entry in the middle row, or null while the wheel holds no data.
     */
    public Object getCurrentItem() {
        if (mSelectedPosition < 0 || mSelectedPosition >= mData.size()) {
            return null;
        }
        return mData.get(mSelectedPosition);
    }

    /**
     * Turns the wheel straight to the entry at position and reports it as selected. Asked before
     * the data comes, the position is kept and setData turns the wheel to it.
     */
    public void scrollTo(int position) {
        // With no rows there is no range to scroll in, so only the wanted position is stored and
        // nothing is reported.
        if (mData.isEmpty()) {
            mSelectedPosition = position;
            return;
        }
        // Ends a running fling at once, so the next computeScroll finds it finished and settles on
        // the offset set here.
        mScroller.forceFinished(true);
        // Clamped into range, e.g. -3 becomes 0, and 20 with 10 entries becomes 9.
        int target = Math.max(0, Math.min(position, mData.size() - 1));
        mScrollOffsetY = -target * mItemHeight;
        invalidate();
        select(target);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows plus padding, e.g. 5 * 40 = 200 px at density 1.0; resolveSize lets
        // an exact or smaller parent spec win.
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty()) {
            return;
        }
        int centerY = getHeight() / 2;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Shift from a row's centre line to the text baseline so the glyphs look centred; ascent
        // is negative, so this comes out positive.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // Only rows that can reach the view are drawn, with one spare on each side. For example,
        // with height 200, rows of 40 and offset -120 (entry 3 centred), first = max(0, 20/40 - 1)
        // = 0 and last = 220/40 + 1 = 6, capped at the last index.
        int first = Math.max(0, (-mScrollOffsetY - centerY) / mItemHeight - 1);
        int last = Math.min(mData.size() - 1, (-mScrollOffsetY + centerY) / mItemHeight + 1);
        for (int i = first; i <= last; i++) {
            // With offset -120 and centreY 100, entry 3 lands at 100 and entry 1 at 20.
            float itemCenter = centerY + mScrollOffsetY + i * mItemHeight;
            float distance = Math.abs(itemCenter - centerY);
            // An entry takes the selected colour while its centre is within half a row of the
            // middle, so during a drag the colour passes from row to row.
            boolean selected = distance < mItemHeight / 2f;
            mPaint.setColor(selected ? mSelectedTextColor : mTextColor);
            // Fades over three rows down to a 20 percent floor: distance 80 with rows of 40 gives
            // 255 * (1 - 80/120) = 85. This call comes after setColor because setColor also
            // replaces the alpha.
            mPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (mItemHeight * 3f))));
            canvas.drawText(String.valueOf(mData.get(i)), x, itemCenter + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here on ACTION_DOWN means the rest of that gesture is not delivered to
        // this view.
        if (!isEnabled() || mData.isEmpty()) {
            return false;
        }
        // Obtained lazily for each gesture and recycled on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                // Keeps scrolling parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                setScrollState(SCROLL_STATE_DRAGGING);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                // Applied one to one: moving the finger down raises the offset toward 0 and shows
                // earlier entries.
                moveBy((int) dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, positive when the finger moves down.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Lowest offset, where the last entry sits in the middle.
                int minY = -(mData.size() - 1) * mItemHeight;
                // Cancel is handled like a release, so the wheel still flings and settles.
                mScroller.fling(0, mScrollOffsetY, 0, velocity, 0, 0, minY, 0);
                // Snap: end the fling exactly on an entry.
                int end = Math.round(mScroller.getFinalY() / (float) mItemHeight) * mItemHeight;
                // With rows of 40, a natural end of -95 gives -95/40 = -2.375, which rounds to -2,
                // so the fling stops at -80 (entry 2). The clamp keeps it inside [minY, 0].
                mScroller.setFinalY(Math.max(minY, Math.min(0, end)));
                setScrollState(SCROLL_STATE_SCROLLING);
                // Starts the frames that call computeScroll.
                postInvalidateOnAnimation();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        // Only the fling after release is animated here; drags already moved the offset in
        // onTouchEvent.
        if (mScrollState != SCROLL_STATE_SCROLLING) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            // Moves by the difference so listeners still get onWheelScrolled on every frame.
            moveBy(mScroller.getCurrY() - mScrollOffsetY);
            postInvalidateOnAnimation();
        } else {
            // Settles on the nearest entry even if the fling was cut short: offset -60 with rows
            // of 40 gives round(1.5) = 2.
            int position = Math.round(-mScrollOffsetY / (float) mItemHeight);
            position = Math.max(0, Math.min(position, mData.size() - 1));
            mScrollOffsetY = -position * mItemHeight;
            invalidate();
            // Goes idle before onWheelSelected, so listeners see the stop first.
            setScrollState(SCROLL_STATE_IDLE);
            select(position);
        }
    }

    /**
     * Every offset change passes through here; it keeps the offset in [minY, 0] and reports only
     * real changes.
     */
    private void moveBy(int dy) {
        int minY = -(mData.size() - 1) * mItemHeight;
        int old = mScrollOffsetY;
        mScrollOffsetY = Math.max(minY, Math.min(0, mScrollOffsetY + dy));
        if (old != mScrollOffsetY) {
            invalidate();
            if (mListener != null) {
                mListener.onWheelScrolled(this, mScrollOffsetY);
            }
        }
    }

    /**
     * Reports only a different state, so repeated downs or flings don't repeat the callback.
     */
    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mListener != null) {
                mListener.onWheelScrollStateChanged(this, state);
            }
        }
    }

    /**
     * The position is stored even with no listener; onWheelLoopFinished follows onWheelSelected
     * only when the entry is the last one.
     */
    private void select(int position) {
        mSelectedPosition = position;
        if (mListener != null) {
            mListener.onWheelSelected(this, position);
            if (position == mData.size() - 1) {
                mListener.onWheelLoopFinished(this);
            }
        }
    }
}
