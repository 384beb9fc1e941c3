/*
 * Draws an optional unit label on top of the platform number picker. init sets up the label paint,
 * setLabel stores the text and requests a redraw, and dispatchDraw paints the label after the
 * picker's own children so they do not cover it.
 */
package com.fentaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The wheel picker of the camera time settings (HourMinuteNumberPicker): the platform
 * NumberPicker plus a unit label (setLabel, e.g. "h" / "min") drawn right of the selected value.
 * Formatter is the platform NumberPicker.Formatter.
 */
public class NumberPicker extends android.widget.NumberPicker {

    private String mLabel;
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberPicker(Context context) {
        super(context);
        init();
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Size 12 in scaled pixels, so the label follows the user's font size setting.
        mLabelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mLabelPaint.setColor(0xFF666666);
        // Clears the skip-drawing flag so the view's own draw passes run.
        setWillNotDraw(false);
    }

    /** The unit shown next to the selected value; null or empty for none. */
    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mLabel != null && !mLabel.isEmpty()) {
            // Fixed at 70% of the width, to the right of the centred value; for example, x = 210
            // in a picker 300 px wide.
            float x = getWidth() * 0.7f;
            // Ascent is negative and descent positive, so subtracting half their sum centres the
            // glyphs vertically: height 200, ascent -10 and descent 3 give y = 100 + 3.5 = 103.5.
            float y = getHeight() / 2f - (mLabelPaint.descent() + mLabelPaint.ascent()) / 2;
            canvas.drawText(mLabel, x, y, mLabelPaint);
        }
    }
}
