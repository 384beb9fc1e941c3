/*
 * Shows an image clipped to a rounded rectangle that the user can drag around by touch. Each move
 * or release shifts the view's left and top margins by how far the pointer has moved since the
 * previous event. It then reports the new center and size to an IMotionEventListener. The parent
 * must give this view MarginLayoutParams, since onTouchEvent casts to them.
 */
package com.fentaria.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 照片裁剪View
 */
public class PhotoCropView extends AppCompatImageView {

    private int lastX;
    private int lastY;
    private int RADIUS = 12;
    private Drawable mDrawable;

    private Bitmap bitmap = null;
    float viewWidth;
    float viewHeight;

    /**
     * Optional; position updates are dropped while it is null.
     */
    private IMotionEventListener motionEventListener;

    private float x;
    private float y;

    public PhotoCropView(Context context) {
        super(context);
        init();
    }

    public PhotoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    private void notifyMotionEventPosition(float centerX, float centerY, int width, int height) {
        if (motionEventListener == null){
            return;
        }

        motionEventListener.onMotionEventPosition(centerX, centerY, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        // A view too small for the corner radius is drawn without clipping.
        if (viewWidth < RADIUS || viewHeight <= RADIUS) {
            super.onDraw(canvas);
            return;
        }
        // Each corner is a quadratic curve whose control point is the corner itself; with RADIUS
        // 12 on a 100 by 50 view the top edge runs from (12,0) to (88,0), then curves via control
        // point (100,0) to (100,12).
        Path path = new Path();
        // 四个圆角
        path.moveTo(RADIUS, 0);
        path.lineTo(viewWidth - RADIUS, 0);
        path.quadTo(viewWidth, 0, viewWidth, RADIUS);
        path.lineTo(viewWidth, viewHeight - RADIUS);
        path.quadTo(viewWidth, viewHeight, viewWidth - RADIUS, viewHeight);
        path.lineTo(RADIUS, viewHeight);
        path.quadTo(0, viewHeight, 0, viewHeight - RADIUS);
        path.lineTo(0, RADIUS);
        path.quadTo(0, 0, RADIUS, 0);
        // The clip is applied before super.onDraw draws the image, so the image gets rounded
        // corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view moves itself; view-local coordinates
        // would shift with every margin change and distort the delta.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // 移动中动态设置位置
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                int left = layoutParams.leftMargin + (rawX - lastX);
                int top = layoutParams.topMargin + (rawY - lastY);
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                setLayoutParams(layoutParams);
                requestLayout();
                notifyMotionEventPosition(left + getWidth() / 2f, top + getHeight() / 2f, getWidth(), getHeight());
                break;
        }
        // Stored after every event, ACTION_DOWN included, so the first move is measured from the
        // touch-down point.
        lastX = rawX;
        lastY = rawY;
        // Consuming every event, ACTION_DOWN included, keeps the following move and up events
        // coming to this view.
        return true;
    }

    public void setMotionEventListener(IMotionEventListener motionEventListener) {
        this.motionEventListener = motionEventListener;
    }

    public interface IMotionEventListener {
        void onMotionEventPosition(float positionX, float positionY, int width, int height);
    }

}
