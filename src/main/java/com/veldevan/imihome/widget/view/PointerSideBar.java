/*
 * Draws 27 index labels stacked in equal slots and turns touches into the label under the finger.
 * onDraw and onTouchEvent divide the padded height the same way, so the slot that is drawn and the
 * slot that is touched always agree. mSelected is shared between them: it is set while a finger is
 * down, drawn in the highlight colour, and reset on release. The listener hears a label only when
 * the slot under the finger changes.
 */
package com.veldevan.imihome.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside the country list: A to Z and "#" from top to bottom. Touching or
 * sliding over it reports the letter under the finger (once per letter) so the list can jump to
 * that section.
 */
public class PointerSideBar extends View {

    private static final String[] INDEX = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectIndexItemListener mListener;
    /**
     * -1 means nothing is highlighted; it only holds a slot from 0 to 26 while a touch is in
     * progress.
     */
    private int mSelected = -1;
    private int mTextColor = Color.GRAY;
    private int mSelectedColor = Color.BLACK;

    public PointerSideBar(Context context) {
        this(context, null);
    }

    public PointerSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointerSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 11sp is converted to pixels with the display metrics, so the labels follow the user's
        // font scale.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        mListener = listener;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each label gets an equal slice; for example, a padded height of 540 px gives 540 / 27 =
        // 20 px per slot.
        float itemHeight = height / (float) INDEX.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so this offset moves the baseline down by half the glyph box and
        // centres the text on the middle of the slot.
        float offset = -(fm.ascent + fm.descent) / 2;
        for (int i = 0; i < INDEX.length; i++) {
            mPaint.setColor(i == mSelected ? mSelectedColor : mTextColor);
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 + offset;
            canvas.drawText(INDEX[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no layout yet, or padding taking all the height, the gesture is declined, which
        // also avoids dividing by zero below.
        if (height <= 0) {
            return false;
        }
        // Same slot formula as onDraw; for example, y = 115 with top padding 10 and height 540
        // gives 105 / 540 * 27 = 5.25, so slot 5, "F".
        int index = (int) ((event.getY() - getPaddingTop()) / height * INDEX.length);
        // The finger may slide above or below the view during a gesture, so the slot is clamped to
        // the first or last label.
        index = Math.max(0, Math.min(INDEX.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Reporting only on a change keeps a held finger or a small move inside one letter
                // from firing the callback again.
                if (index != mSelected) {
                    mSelected = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onSelectIndexItem(INDEX[index]);
                    }
                }
                // Returning true for ACTION_DOWN is what makes the view receive the following MOVE
                // and UP events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the highlight on release means the next touch reports again, even on
                // the same letter.
                mSelected = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String key);
    }
}
