/*
 * Draws a 12-by-2 grid of hour cells for one TimeItemDay and turns touches into hour indexes. A
 * GestureDetector receives every touch. Single taps map the point to an hour with hourAt and act
 * only on hours the day has recordings for. In select mode a tap toggles the shared selection
 * array; otherwise it reports the day index and hour. The selection array comes from
 * setTimeItemDay and is changed in place, so the caller sees taps without copying back. onMeasure
 * makes the height two cell widths, so the cells are square unless the parent limits the height.
 */
package com.melvenex.cameralib.ui.sdcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.melvenex.cameralib.model.TimeItemDay;

/**
 * One day of the SD-card overview: 24 hour cells in two rows of 12; hours with recordings are
 * filled, selected hours (select mode) are marked. A tap on an hour with recordings opens it
 * (listener onClick(day index, hour)) or, in select mode, toggles it; a long press starts select
 * mode (onLongClick).
 */
public class HourOfDayView extends View {

    public interface HourOfDayViewListener {
        /** Hour {@code timeItemsHour} of day index {@code timeItemsDays} was tapped. */
        void onClick(int timeItemsDays, int timeItemsHour);

        void onLongClick();

        /** The selected hours changed (select mode). */
        void onSelectChanged();
    }

    /**
     * Hour h sits at row h / 12 and column h % 12, so hours 0–11 form the top row and 12–23 the
     * bottom.
     */
    private static final int COLUMNS = 12;
    private static final int ROWS = 2;

    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFilledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;

    private TimeItemDay mDay;
    private int mDayIndex;
    /**
     * Indexed by hour 0–23; replaced by the array passed to setTimeItemDay.
     */
    private boolean[] mSelected = new boolean[24];
    private boolean mSelectMode;
    private HourOfDayViewListener mListener;

    public HourOfDayView(Context context) {
        this(context, null);
    }

    public HourOfDayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mEmptyPaint.setColor(Color.parseColor("#F2F2F2"));
        mFilledPaint.setColor(Color.parseColor("#9FCBF3"));
        mSelectPaint.setColor(Color.parseColor("#1E88E5"));
        mTextPaint.setColor(Color.parseColor("#666666"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming every down lets the detector see the rest of the gesture and report
                // taps and long presses.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int hour = hourAt(e.getX(), e.getY());
                // Taps outside the grid, before a day is set, or on an hour without recordings are
                // not consumed.
                if (hour < 0 || mDay == null || mDay.getTimeItemHour(hour) == null) {
                    return false;
                }
                if (mSelectMode) {
                    // Flipped in place, which writes into the array the caller passed.
                    mSelected[hour] = !mSelected[hour];
                    invalidate();
                    if (mListener != null) {
                        mListener.onSelectChanged();
                    }
                } else if (mListener != null) {
                    mListener.onClick(mDayIndex, hour);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mListener != null) {
                    mListener.onLongClick();
                }
            }
        });
    }

    public void setListener(HourOfDayViewListener listener) {
        mListener = listener;
    }

    /** Shows day {@code day} at index {@code dayIndex} of the SD-card day list. */
    public void setTimeItemDay(int dayIndex, TimeItemDay day, boolean[] selected) {
        mDayIndex = dayIndex;
        mDay = day;
        // A null or wrongly sized array is replaced by a fresh all-false one that the caller does
        // not hold; getSelected returns that one.
        mSelected = selected != null && selected.length == 24 ? selected : new boolean[24];
        invalidate();
    }

    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
        // Redraw is needed because selected hours are coloured only in select mode.
        invalidate();
    }

    public boolean[] getSelected() {
        // Returns the live array, not a copy.
        return mSelected;
    }

    private int hourAt(float x, float y) {
        // Before layout the size is zero, and returning -1 avoids dividing by zero.
        if (getWidth() == 0 || getHeight() == 0) {
            return -1;
        }
        // Example: width 360 gives 30 per column, so a tap at x 95 in the lower half (row 1) lands
        // in column 3, which is hour 15.
        int col = (int) (x / (getWidth() / (float) COLUMNS));
        int row = (int) (y / (getHeight() / (float) ROWS));
        if (col < 0 || col >= COLUMNS || row < 0 || row >= ROWS) {
            return -1;
        }
        return row * COLUMNS + col;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's answer wins; the view's default handling runs only when the detector does
        // not consume the event.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Example: width 360 gives a cell of 30 and a requested height of 60, one square cell per
        // row.
        int cell = w / COLUMNS;
        setMeasuredDimension(w, resolveSize(cell * ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cw = getWidth() / (float) COLUMNS;
        float ch = getHeight() / (float) ROWS;
        // A gap of at least 1 px, one dp on denser screens, shrinks each cell on every side so
        // neighbouring cells stay apart.
        float gap = Math.max(1f, getResources().getDisplayMetrics().density);
        for (int hour = 0; hour < 24; hour++) {
            int row = hour / COLUMNS;
            int col = hour % COLUMNS;
            float l = col * cw + gap;
            float t = row * ch + gap;
            float r = (col + 1) * cw - gap;
            float b = (row + 1) * ch - gap;
            boolean has = mDay != null && mDay.getTimeItemHour(hour) != null;
            // An hour without recordings is always pale, even when its selected flag is set; the
            // selection colour shows only in select mode.
            Paint p = has ? (mSelectMode && mSelected[hour] ? mSelectPaint : mFilledPaint) : mEmptyPaint;
            canvas.drawRect(l, t, r, b, p);
            // Shifts the baseline by half of descent plus ascent so the hour label is centred
            // vertically in its cell.
            float ty = (t + b) / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(hour), (l + r) / 2, ty, mTextPaint);
        }
    }
}
