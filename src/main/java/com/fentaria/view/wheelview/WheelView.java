/*
 * Draws up to seven rows of adapter text centred in the view, with the middle row bold and every
 * row fading with distance, and turns vertical drags into calls to setCurrentItem. scrollOffset
 * holds the part of a drag that is smaller than one row height. Each time it reaches a whole row
 * height, the current item moves by one and the offset drops by that height; on release the wheel
 * snaps to the nearer item. Every index change, from code or from touch, goes through
 * setCurrentItem, which is the only place listeners are told.
 */
package com.fentaria.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the current item sits in the middle between two lines, the
 * others fade above and below. Dragging moves it one item per item height; a cyclic wheel wraps
 * around at the ends.
 */
public class WheelView extends View {

    /** Text size of the items, in px. */
    public int TEXT_SIZE;

    /**
     * The height is measured for these rows. Drawing goes one row further on each side (half = 3),
     * so rows slide in while dragging.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_COLOR = 0xFF999999;
    private static final int VALUE_COLOR = 0xFF333333;
    private static final int LINE_COLOR = 0xFFE5E5E5;

    private WheelAdapter adapter;
    /**
     * Index of the middle item. setCurrentItem and setAdapter keep it at most count - 1, and it
     * stays 0 for an empty wheel.
     */
    private int currentItem;
    private boolean cyclic;
    private String label;
    /**
     * Listeners are told in the order they were added; a listener added twice is told twice.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    /**
     * Finger y at the last touch event, so each move adds only the change since then.
     */
    private float lastY;
    /**
     * Pixels the rows are shifted from rest. A positive value means dragged down, which shows
     * earlier items. During a drag it stays below one row height in size, and it goes back to 0 on
     * release.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Uses 18 scaled pixels, so the text follows the user's font size setting; scaledDensity 3
        // gives 54 px.
        TEXT_SIZE = (int) (18 * context.getResources().getDisplayMetrics().scaledDensity);
        itemPaint.setColor(ITEM_COLOR);
        valuePaint.setColor(VALUE_COLOR);
        valuePaint.setFakeBoldText(true);
        linePaint.setColor(LINE_COLOR);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Clamps the current item into the new adapter's range without telling listeners. A null
        // or empty adapter leaves it at 0.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // A new adapter can change the widest item, so the view is measured again as well as
        // redrawn.
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item (wrapped into range when cyclic, ignored when out of range otherwise) and
     * tells the listeners when it changed.
     */
    public void setCurrentItem(int index) {
        // Without items there is nothing to select, so calls on an empty wheel are dropped.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Floor modulo: with 12 items, -1 becomes 11 and 13 becomes 1, while Java's % alone
            // would keep -1.
            index = ((index % count) + count) % count;
        }
        // Setting the same index is silent: no listener call and no redraw.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Listeners run before the redraw and see currentItem already updated, so
            // getCurrentItem inside a callback gives the new index.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private int itemHeight() {
        // Row height is 2.2 text sizes, truncated, so TEXT_SIZE 54 gives 118 px. Layout, drawing
        // and the drag step all use this value, which keeps them in step.
        return (int) (TEXT_SIZE * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows plus padding: with 118 px rows that is 590 px before padding.
        int desiredHeight = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        // At least two characters wide, even for single-digit adapters or no adapter.
        int maxLength = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
        int labelLength = label == null ? 0 : label.length() + 1;
        // Each character is taken as 0.8 text sizes, and the label gets one extra slot. Two digits
        // plus a three-letter label give (2 + 4) * 54 * 0.8 = 259 px.
        int desiredWidth = (int) ((maxLength + labelLength) * TEXT_SIZE * 0.8f) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no adapter or no items, only the background is drawn, not even the two lines.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Sizes are set on every draw, so a changed TEXT_SIZE shows on the next invalidate.
        itemPaint.setTextSize(TEXT_SIZE);
        valuePaint.setTextSize(TEXT_SIZE);
        int height = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The two lines frame one row height around the vertical centre, and the middle item is
        // drawn between them.
        float top = centerY - height / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + height, getWidth(), top + height, linePaint);
        int count = adapter.getItemsCount();
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            // A cyclic wheel wraps every row index, so with fewer than seven items the same item
            // appears more than once. A plain wheel leaves blank rows past its ends.
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Only the middle row carries the label.
            if (i == 0 && label != null) {
                text = text + label;
            }
            // Row i sits i row heights from the centre, moved by the drag offset so that the rows
            // follow the finger.
            float y = centerY + i * height + scrollOffset;
            Paint paint = i == 0 ? valuePaint : itemPaint;
            // Fades by distance from the centre over 3.5 rows, capped at 1. At rest, row 3 is 3 /
            // 3.5 ≈ 0.86 away, giving alpha 255 * (1 - 0.6) = 102, while the middle row stays at
            // 255.
            float distance = Math.min(1f, Math.abs(y - centerY) / (height * (half + 0.5f)));
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            // Subtracting half of descent + ascent centres the glyphs on y instead of using y as
            // the baseline.
            canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or without an adapter leaves the gesture to other views.
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the gesture while the wheel is
                // dragged; this is released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                int height = itemHeight();
                // One event can cover several rows, so the index steps one item at a time.
                // Dragging down (positive offset) steps back: an offset of 250 with 118 px rows
                // moves back two items and leaves 14.
                while (Math.abs(scrollOffset) >= height) {
                    int step = scrollOffset > 0 ? -1 : 1;
                    int before = currentItem;
                    setCurrentItem(currentItem + step);
                    // Moving the offset by one row after the index changes keeps the rows where
                    // the finger left them.
                    scrollOffset += step * height;
                    // When setCurrentItem refused the step, no further step can succeed. Zeroing
                    // the offset stops the rows from drifting past the end.
                    if (before == currentItem) {
                        // at an end of a non-cyclic wheel
                        scrollOffset = 0;
                        break;
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, more than half a row moves one more item and less snaps back. An
                // offset of 70 with 118 px rows moves back one item.
                if (Math.abs(scrollOffset) > itemHeight() / 2f) {
                    setCurrentItem(currentItem + (scrollOffset > 0 ? -1 : 1));
                }
                scrollOffset = 0;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                // Other actions, such as a second pointer, get View's default handling.
                return super.onTouchEvent(event);
        }
    }
}
