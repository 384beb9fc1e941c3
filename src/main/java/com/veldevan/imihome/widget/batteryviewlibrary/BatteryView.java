/*
 * Keeps two levels: power, the last clamped value set, and shownPower, the value that is drawn.
 * Outside charging the two are equal. startCharge posts a runnable that raises shownPower by 20
 * every CHARGE_STEP_MS and wraps it back to power once it passes 100. stopCharge or detaching from
 * the window removes that runnable. onDraw derives the outline, terminal and fill from the current
 * width and height on every frame, so nothing is cached between sizes.
 */
package com.veldevan.imihome.widget.batteryviewlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Small battery indicator drawn on the camera list item (imihome.adapter.deviceitem.ItemCamera).
 * {@link #setPower(int)} takes the device's BatteryLevel property (0..100); while charging
 * ({@link #startCharge()}) the fill steps up from the current level to full and starts over,
 * until {@link #stopCharge()} shows the real level again.
 */
public class BatteryView extends View {

    private static final long CHARGE_STEP_MS = 500;
    /**
     * At or below this level, and only when not charging, the fill uses the warning color instead
     * of the normal one.
     */
    private static final int LOW_POWER = 20;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * power is the clamped value from setPower, and shownPower is what onDraw fills. They differ
     * only while charging.
     */
    private int power = 100;
    private int shownPower = 100;
    private boolean charging;

    private final Runnable chargeStep = new Runnable() {
        @Override
        public void run() {
            if (!charging) {
                return;
            }
            // Example with power 45: the fill steps through 45, 65 and 85, then 105 wraps back to
            // 45. At power 100 every step wraps, so the fill stays full.
            shownPower += 20;
            if (shownPower > 100) {
                shownPower = power;
            }
            invalidate();
            // The runnable reposts itself. The charging check ends the loop even if a run was
            // already queued when stopCharge was called.
            postDelayed(this, CHARGE_STEP_MS);
        }
    };

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /** Sets the level (clamped to 0..100) and redraws. */
    public void setPower(int power) {
        // Out-of-range input is clamped, so -5 becomes 0 and 150 becomes 100.
        this.power = Math.max(0, Math.min(100, power));
        // While charging, only the base level changes, and the cycle picks it up at its next wrap.
        if (!charging) {
            shownPower = this.power;
        }
        invalidate();
    }

    public int getPower() {
        return power;
    }

    public boolean isCharging() {
        return charging;
    }

    public void startCharge() {
        if (charging) {
            return;
        }
        charging = true;
        shownPower = power;
        // Removing any queued step before posting keeps a single loop running.
        removeCallbacks(chargeStep);
        post(chargeStep);
    }

    public void stopCharge() {
        charging = false;
        removeCallbacks(chargeStep);
        shownPower = power;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the queued step so the view's handler stops running it once the view is off
        // screen.
        removeCallbacks(chargeStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // The default size is 22 by 11 dp, which resolveSize shrinks to fit an exact or at-most
        // parent size. At density 2 the view asks for 44 by 22 px.
        int w = resolveSize((int) (22 * d), widthMeasureSpec);
        int h = resolveSize((int) (11 * d), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The stroke scales with the height but never drops below 1 px. The terminal takes one
        // twelfth of the width.
        float stroke = Math.max(1f, h / 10f);
        float head = w / 12f;
        borderPaint.setStrokeWidth(stroke);
        // body
        rect.set(stroke / 2, stroke / 2, w - head - stroke / 2, h - stroke / 2);
        canvas.drawRoundRect(rect, stroke, stroke, borderPaint);
        // terminal
        fillPaint.setColor(Color.GRAY);
        rect.set(w - head, h / 3f, w, h * 2f / 3f);
        canvas.drawRect(rect, fillPaint);
        // level
        fillPaint.setColor(charging ? Color.rgb(0x4C, 0xAF, 0x50)
                : shownPower <= LOW_POWER ? Color.rgb(0xF4, 0x43, 0x36) : Color.rgb(0x4C, 0xAF, 0x50));
        // Worked case for 44 by 22 px: stroke 2.2, head about 3.67, inner 3.3 and full about 31.5.
        // At 50% the fill starts at x 4.4 and is about 15.8 px wide.
        float inner = stroke * 1.5f;
        float full = (w - head - stroke) - inner * 2;
        rect.set(stroke / 2 + inner, stroke / 2 + inner,
                stroke / 2 + inner + full * shownPower / 100f, h - stroke / 2 - inner);
        canvas.drawRect(rect, fillPaint);
    }
}
