/*
 * Draws three filled circles that grow from the centre and fade out. A repeating ValueAnimator
 * supplies the value; each frame stores it in mProgress and redraws. Start and stop create and
 * drop the animator, and onDraw draws nothing while it is null. Detaching from the window stops
 * the animation, so a removed view is no longer redrawn.
 */
package com.veldevan.imihome.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * A background of rings that keep spreading out from the middle and fading (the "searching"
 * look of the nearby device page) while the ripple animation runs.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION = 3000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A RelativeLayout skips onDraw by default, so the ripples would not appear without this
        // call.
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.rgb(0, 120, 255));
    }

    public void startRippleAnimation() {
        // Guards against a second animator running alongside the first.
        if (isRippleAnimationRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        // One linear cycle from 0 to 1 every 3 s, repeated with no end.
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopRippleAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Setting the animator to null makes onDraw stop drawing and makes
            // isRippleAnimationRunning return false.
            mAnimator = null;
        }
        mProgress = 0;
        invalidate();
    }

    public boolean isRippleAnimationRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // The three rings are a third of a cycle apart and wrap back to 0; for example,
            // progress 0.8 gives 0.8, 0.133 and 0.467.
            float p = (mProgress + i / (float) RIPPLE_COUNT) % 1f;
            // Alpha goes from 80 at the centre to 0 at full radius, so a ring has vanished by the
            // time it wraps back to the middle.
            mPaint.setAlpha((int) (80 * (1 - p)));
            canvas.drawCircle(cx, cy, maxRadius * p, mPaint);
        }
    }
}
