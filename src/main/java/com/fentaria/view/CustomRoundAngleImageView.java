/*
 * Clips the ImageView's drawing to a rounded rectangle whose size is cached on each layout pass.
 * onLayout stores the width and height, and onDraw builds a path with quadratic corners of a fixed
 * 12-pixel radius and clips the canvas to it before the image is drawn.
 */
package com.fentaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * 自定义圆角ImageView
 */
public class CustomRoundAngleImageView extends ImageView {
    /**
     * Zero until the first layout, so draws before then are not clipped.
     */
    private int width, height;

    public CustomRoundAngleImageView(Context context) {
        super(context);
    }

    public CustomRoundAngleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomRoundAngleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Empty, so the attrs-based constructors behave like the one-argument one.
     */
    private void init(Context context, AttributeSet attrs) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius in raw pixels, not dp, so corners look smaller on denser screens.
        int roundPx = 12;
        Path path = new Path();
        // Skips the clip when the view is too small for the corners; e.g. 100 by 12 fails height >
        // 12 and draws square, while a width of exactly 12 passes.
        if (width >= roundPx && height > roundPx) {
            path.moveTo(roundPx, 0);
            path.lineTo(width - roundPx, 0);
            // Each quadTo uses the corner point as its control; e.g. at width 100 the top edge
            // ends at (88,0) and curves via (100,0) to (100,12).
            path.quadTo(width, 0, width, roundPx);
            path.lineTo(width, height - roundPx);
            path.quadTo(width, height, width - roundPx, height);
            path.lineTo(roundPx, height);
            path.quadTo(0, height, 0, height - roundPx);
            path.lineTo(0, roundPx);
            path.quadTo(0, 0, roundPx, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    /**
     * 获取图片宽、高
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }
}
