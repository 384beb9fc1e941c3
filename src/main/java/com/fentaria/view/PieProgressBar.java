/*
 * Stores one clamped percent that drives both the drawing and the optional linked text. setPercent
 * and setShowText update the text view at once and request a redraw. onDraw turns the percent into
 * a pie slice inside the largest square that fits within the padding.
 */
package com.fentaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A pie that fills clockwise from the top with the percent (0..100) over the view's background;
 * a linked text view shows the percent ("42%") or a given text with it.
 */
public class PieProgressBar extends View {

    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;
    private TextView percentView;
    private String showText;

    public PieProgressBar(Context context) {
        this(context, null);
    }

    public PieProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        piePaint.setColor(Color.parseColor("#80496EE0"));
        piePaint.setStyle(Paint.Style.FILL);
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        // Clamped to 0..100; for example, 130 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0f, Math.min(100f, percent));
        updateText();
        invalidate();
    }

    public void setPercentView(TextView view) {
        this.percentView = view;
        // Fills the newly linked view right away from the current percent.
        updateText();
    }

    /** Shows the text with the percent, e.g. "Installing 42%". */
    public void setShowText(String text, int percent) {
        this.showText = text;
        // The int is widened to float and goes through the same clamping. showText stays set for
        // later setPercent calls until it is replaced.
        setPercent(percent);
    }

    private void updateText() {
        if (percentView == null) {
            return;
        }
        // Rounded for display: 42.6 shows as "43%", and with showText "Installing" it shows as
        // "Installing 43%".
        String value = Math.round(percent) + "%";
        percentView.setText(showText == null ? value : showText + " " + value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn at zero, so only the background shows.
        if (percent <= 0f) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the square in the padded area: width 300, height 200 and no padding give size
        // 200 and left 50.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        // Angle -90 is the top and the sweep grows clockwise, so 25 percent sweeps 90 degrees;
        // useCenter true closes the slice through the centre.
        canvas.drawArc(oval, -90f, 360f * percent / 100f, true, piePaint);
    }
}
