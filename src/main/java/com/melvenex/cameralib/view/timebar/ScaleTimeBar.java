/*
 * Turns timestamps into a scrolling ruler: onDraw places every time by its offset from mCurrTime,
 * at mUnitPixel pixels per unit of the current UnitModel, so the view's center always shows
 * mCurrTime. Touch input goes through onTouchEvent, which feeds the ScaleGestureDetector first so
 * pinches step the zoom level. It then turns single-finger drags into time deltas and, on release,
 * calls finishMove, which may snap to a recorded span before telling the listener. mMotionModel is
 * the shared state that gates playback updates, and the span list is kept sorted by start so the
 * auto-jump search can stop at the first match.
 */
package com.melvenex.cameralib.view.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Horizontal playback time bar of the SD-card / alarm / cloud players. The middle of the view is
 * the current time (a cursor line); ticks and time labels of the current zoom level
 * (ScaleModel.UnitModel) run under it and the recorded spans (SmallTime) are drawn as colored
 * bars. Dragging moves the time, pinching zooms. While the user drags, OnBarMoveListener.onBarMove
 * reports the time under the cursor; on release onBarMoveFinish gives the final time and whether
 * a recording covers it. With auto jump on, a release on an empty place jumps to the start of
 * the next recording (or the last one before it).
 *
 * The time is kept inside [scaleStartValue, scaleEndValue] (normally one day). setCurrTime moves
 * the cursor from playback (SyncScroll) and is ignored while the user is touching the bar.
 */
public class ScaleTimeBar extends View {

    public enum MotionModel {
        /** Idle. */
        None,
        /** Moved by playback (setCurrTime). */
        SyncScroll,
        /** Dragged by the user. */
        Scroll,
        /** Pinch zoom by the user. */
        Zoom
    }

    public interface OnBarMoveListener {
        void onBarMove(long time);

        void onBarMoveFinish(long time, boolean existData);
    }

    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One formatter is reused for every label drawn in onDraw; it gives 24-hour hour:minute in the
     * device's default locale.
     */
    private final SimpleDateFormat mLabelFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Drawables are cached by resource id, filled lazily by drawable(int), so each span's look is
     * loaded only once.
     */
    private final SparseArray<Drawable> mDrawables = new SparseArray<>();
    /**
     * Every method that adds spans sorts them afterwards by start time, and finishMove relies on
     * that order.
     */
    private final ArrayList<SmallTime> mSmallTimes = new ArrayList<>();
    private final ScaleGestureDetector mScaleDetector;

    private ScaleModel.UnitModel mUnitModel = ScaleModel.UnitModel.UNITVALUE_5_MIN;
    private MotionModel mMotionModel = MotionModel.None;
    private OnBarMoveListener mOnBarMoveListener;
    private boolean mAutoJumpTime;

    private long mScaleStartValue;
    private long mScaleEndValue;
    private long mCurrTime;
    /** Pixels between two ticks. */
    private float mUnitPixel;
    /**
     * Holds the X of the previous touch event, so each ACTION_MOVE converts only the distance
     * moved since then.
     */
    private float mLastX;
    /**
     * Holds the product of the pinch scale factors since the last zoom step; it is reset to 1 at
     * each step and at each new pinch.
     */
    private float mScaleAccumulator = 1f;

    public ScaleTimeBar(Context context) {
        this(context, null);
    }

    public ScaleTimeBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleTimeBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Ticks are 12dp apart by default, so at 5-minute units a 12dp drag moves the time by 5
        // minutes.
        mUnitPixel = 12 * density;
        mTickPaint.setColor(Color.parseColor("#B3B3B3"));
        mTickPaint.setStrokeWidth(Math.max(1f, density));
        mTextPaint.setColor(Color.parseColor("#7F7F7F"));
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCursorPaint.setColor(Color.parseColor("#1E88E5"));
        mCursorPaint.setStrokeWidth(2 * density);
        // Until setScaleStartValue and setScaleEndValue are called, the allowed range is the 24
        // hours centered on construction time.
        long now = System.currentTimeMillis();
        mCurrTime = now;
        mScaleStartValue = now - 12 * 3600_000L;
        mScaleEndValue = now + 12 * 3600_000L;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mMotionModel = MotionModel.Zoom;
                mScaleAccumulator = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors are multiplied rather than acted on one by one, so the level changes
                // only after a cumulative pinch above 1.5 or below 0.67. For example, factors 1.2
                // then 1.3 give 1.56, which steps one level finer and restarts the product at 1.
                mScaleAccumulator *= detector.getScaleFactor();
                if (mScaleAccumulator > 1.5f) {
                    setModel(mUnitModel.zoomIn());
                    mScaleAccumulator = 1f;
                } else if (mScaleAccumulator < 0.67f) {
                    setModel(mUnitModel.zoomOut());
                    mScaleAccumulator = 1f;
                }
                return true;
            }
        });
    }

    // ---- configuration ----

    public void setModel(ScaleModel.UnitModel model) {
        // A null model is ignored and the current level stays.
        if (model != null) {
            mUnitModel = model;
            invalidate();
        }
    }

    public ScaleModel.UnitModel getModel() {
        return mUnitModel;
    }

    public void setAutoJumpTime(boolean autoJump) {
        mAutoJumpTime = autoJump;
    }

    public void setOnBarMoveListener(OnBarMoveListener listener) {
        mOnBarMoveListener = listener;
    }

    public MotionModel getMotionModel() {
        return mMotionModel;
    }

    public void setScaleStartValue(long value) {
        mScaleStartValue = value;
        // The cursor is clamped again so it cannot stay outside the new bounds; clamp acts only
        // once end exceeds start, so an inverted range in between leaves the cursor alone.
        mCurrTime = clamp(mCurrTime);
        invalidate();
    }

    public void setScaleEndValue(long value) {
        mScaleEndValue = value;
        mCurrTime = clamp(mCurrTime);
        invalidate();
    }

    public long getScaleStartValue() {
        return mScaleStartValue;
    }

    public long getScaleEndValue() {
        return mScaleEndValue;
    }

    /** Replaces the recorded spans. */
    public void setSmallTimeList(List<SmallTime> list) {
        mSmallTimes.clear();
        if (list != null) {
            mSmallTimes.addAll(list);
        }
        // Sorting after every replace or append keeps the ascending-start order that finishMove
        // searches.
        sortSmallTimes();
        invalidate();
    }

    /** Adds recorded spans (a page loaded later). */
    public void updateSmallTimeList(List<SmallTime> list) {
        if (list != null) {
            mSmallTimes.addAll(list);
        }
        sortSmallTimes();
        invalidate();
    }

    public void clearTimeList() {
        mSmallTimes.clear();
        invalidate();
    }

    public List<SmallTime> getSmallTimeList() {
        // The read-only list is a view of the live list, so later updates show through it.
        return Collections.unmodifiableList(mSmallTimes);
    }

    private void sortSmallTimes() {
        // Spans are compared only by start; spans with equal starts keep their arrival order
        // because Collections.sort is stable.
        Collections.sort(mSmallTimes, (a, b) -> Long.compare(a.getStartValue(), b.getStartValue()));
    }

    /** Moves the cursor to {@code time} from playback; ignored while the user touches the bar. */
    public void setCurrTime(long time) {
        // While the user drags or pinches, playback must not move the cursor under their finger;
        // finishMove sets the mode back to None on release.
        if (mMotionModel == MotionModel.Scroll || mMotionModel == MotionModel.Zoom) {
            return;
        }
        mMotionModel = MotionModel.SyncScroll;
        mCurrTime = clamp(time);
        invalidate();
    }

    public long getCurrTime() {
        return mCurrTime;
    }

    /** Whether a recorded span covers {@code time}. */
    public boolean existData(long time) {
        for (SmallTime s : mSmallTimes) {
            if (s.contains(time)) {
                return true;
            }
        }
        return false;
    }

    private long clamp(long time) {
        // An empty or inverted range (end <= start) turns clamping off. With start 100 and end
        // 200, 250 gives 200 and 50 gives 100.
        if (mScaleEndValue > mScaleStartValue) {
            return Math.max(mScaleStartValue, Math.min(mScaleEndValue, time));
        }
        return time;
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector must see every event, DOWN and UP included, to track pinches, so it runs
        // before the switch.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the horizontal drag; this is released
                // again on UP or CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastX = event.getX();
                mMotionModel = MotionModel.Scroll;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag moves the time only with exactly one pointer, and only while no pinch has
                // switched the mode to Zoom.
                if (mMotionModel == MotionModel.Scroll && event.getPointerCount() == 1) {
                    float dx = event.getX() - mLastX;
                    mLastX = event.getX();
                    // A finger moving right (positive dx) moves the time backwards. For example, a
                    // 24px drag right with 12px ticks and 5-minute units gives -24/12*300000 =
                    // -600000 ms, ten minutes earlier; the cast truncates toward zero.
                    long delta = (long) (-dx / mUnitPixel * mUnitModel.unitValue);
                    mCurrTime = clamp(mCurrTime + delta);
                    invalidate();
                    if (mOnBarMoveListener != null) {
                        mOnBarMoveListener.onBarMove(mCurrTime);
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger continues dragging from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(remaining);
                // Ending a pinch hands control back to dragging, so the remaining finger scrolls
                // from its own position.
                if (mMotionModel == MotionModel.Zoom) {
                    mMotionModel = MotionModel.Scroll;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // A cancel is treated like a release, so the listener still gets a final time.
                finishMove();
                return true;
            default:
                return true;
        }
    }

    /**
     * If auto jump is on and no span covers the cursor, the cursor moves to the first span
     * starting at or after it, or else to the last span in the list. The mode then returns to None
     * and the listener is told. With spans starting at 10:00 and 14:00, a release at 12:00 goes to
     * 14:00, and a release at 15:00 outside both spans also goes to 14:00.
     */
    private void finishMove() {
        boolean exist = existData(mCurrTime);
        if (!exist && mAutoJumpTime && !mSmallTimes.isEmpty()) {
            SmallTime target = null;
            for (SmallTime s : mSmallTimes) {
                if (s.getStartValue() >= mCurrTime) {
                    target = s;
                    break;
                }
            }
            if (target == null) {
                target = mSmallTimes.get(mSmallTimes.size() - 1);
            }
            mCurrTime = clamp(target.getStartValue());
            exist = true;
            invalidate();
        }
        mMotionModel = MotionModel.None;
        if (mOnBarMoveListener != null) {
            mOnBarMoveListener.onBarMoveFinish(mCurrTime, exist);
        }
    }

    // ---- drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 56dp within the parent's spec, while width takes whatever the parent
        // offers.
        int h = resolveSize((int) (56 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    private float timeToX(long time) {
        // The view's center is mCurrTime; a time 10 minutes ahead, with 5-minute units and 12px
        // ticks, lands 24px right of center.
        return getWidth() / 2f + (time - mCurrTime) / (float) mUnitModel.unitValue * mUnitPixel;
    }

    private Drawable drawable(int id) {
        Drawable d = mDrawables.get(id);
        // Id 0 means no drawable. Failed lookups are not cached, so they are tried again on the
        // next draw.
        if (d == null && id != 0) {
            try {
                d = ContextCompat.getDrawable(getContext(), id);
            } catch (Exception ignored) {
                d = null;
            }
            if (d != null) {
                mDrawables.put(id, d);
            }
        }
        return d;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // Span bars fill 45% to 80% of the height; ticks hang below barBottom and labels sit above
        // barTop.
        float barTop = h * 0.45f;
        float barBottom = h * 0.8f;

        // recorded spans
        for (SmallTime s : mSmallTimes) {
            // Spans are clipped to the view, and those wholly off-screen or with no visible width
            // are skipped.
            float left = Math.max(0, timeToX(s.getStartValue()));
            float right = Math.min(w, timeToX(s.getEndValue()));
            if (right <= 0 || left >= w || right <= left) {
                continue;
            }
            Drawable d = drawable(s.getDrawableID());
            int r = (int) Math.max(right, left + 1);
            if (d != null) {
                d.setBounds((int) left, (int) barTop, r, (int) barBottom);
                d.draw(canvas);
            } else {
                // Without a drawable, the span is filled with the cursor paint's color.
                canvas.drawRect(left, barTop, r, barBottom, mCursorPaint);
            }
        }

        // ticks and labels
        long unit = mUnitModel.unitValue;
        // This is half the visible time plus one unit of margin, so ticks at the edges are not cut
        // off. With a 360px width, 12px ticks and 5-minute units: 180/12*300000 + 300000 = 4800000
        // ms.
        long visibleHalf = (long) (w / 2f / mUnitPixel * unit) + unit;
        // Rounding down to a whole multiple of the unit aligns ticks to absolute times rather than
        // to the cursor.
        long first = ((mCurrTime - visibleHalf) / unit) * unit;
        long last = mCurrTime + visibleHalf;
        float textY = barTop - mTextPaint.getTextSize() * 0.6f;
        // One Date is reused for all labels, so no object is created per tick.
        Date date = new Date();
        for (long t = first; t <= last; t += unit) {
            // Ticks outside the allowed range are not drawn, unless that range is empty or
            // inverted.
            if (mScaleEndValue > mScaleStartValue && (t < mScaleStartValue || t > mScaleEndValue)) {
                continue;
            }
            float x = timeToX(t);
            // A tick is major when its count in units from epoch zero is a multiple of labelEvery.
            // At 5-minute units and labelEvery 6, that is every 30 minutes counted in UTC
            // milliseconds, while the label text shows local time.
            boolean major = ((t / unit) % mUnitModel.labelEvery) == 0;
            float tickH = major ? h * 0.2f : h * 0.1f;
            canvas.drawLine(x, barBottom, x, barBottom + tickH, mTickPaint);
            if (major) {
                date.setTime(t);
                canvas.drawText(mLabelFormat.format(date), x, textY, mTextPaint);
            }
        }
        canvas.drawLine(0, barBottom, w, barBottom, mTickPaint);

        // cursor
        float cx = w / 2f;
        // The cursor is drawn last so it sits on top of spans and ticks.
        canvas.drawLine(cx, 0, cx, h, mCursorPaint);
    }
}
