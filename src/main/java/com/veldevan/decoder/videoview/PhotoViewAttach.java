/*
 * Turns touch input on a view into zoom and pan calls on a GlDisPlayOperation. onTouch passes each
 * event to a CustomGestureDetector, whose onDrag and onScale callbacks forward to onGlRealScroll
 * and onGlRealScale, and to a platform GestureDetector for double tap, fling and single tap. A
 * double tap switches between the minimum and middle scale by posting an AnimationScaleRunnable,
 * which feeds one interpolated scale per animation frame through onScale. The current scale is
 * read back from the display operation through getScale instead of being kept here.
 */
package com.veldevan.decoder.videoview;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.veldevan.decoder.utils.CompatAnimoation;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PhotoViewAttach implements View.OnTouchListener, OnGestureListener, View.OnLayoutChangeListener {

    public static final String TAG = "PhotoViewAttach";
    /**
     * Length of the double-tap zoom animation in milliseconds, read by getProgress.
     */
    public static int DEFAULT_ZOOM_DURATION = 350;
    /**
     * A fling is forwarded only when both of its events have at most this many pointers.
     */
    public static int MAX_POINTER_COUNT = 1;
    /**
     * Inclusive bounds checked by onScale and setScale.
     */
    public float maxScale = 3.0F;//缩放最大
    public float minScale = 1.0F; //缩放最小
    /**
     * True after an event when neither scaling nor dragging was active before or after it.
     */
    public boolean isIdle;
    public GestureDetector gestureDetector;
    public CustomGestureDetector customGestureDetector;
    public Interpolator interpolator = new AccelerateDecelerateInterpolator();
    public int zoomDuration = DEFAULT_ZOOM_DURATION;
    public View view;
    public View.OnClickListener clickListener;
    public OnSingleFlingListener singleFlingListener;
    public OnScrollListener scrollListener;
    public GlDisPlayOperation displayOperation;
    public boolean isTouchDisabled;
    /**
     * Set when exactly two pointers are down; onDrag ignores drags while it is true.
     */
    public boolean isMultiTouch = false;
    public float pendingScale;


    public PhotoViewAttach(View view, GlDisPlayOperation displayOperation, boolean disableTouch) {
        this.view = view;
        this.displayOperation = displayOperation;
        this.isTouchDisabled = disableTouch;
        // In a layout-editor preview no listeners or detectors are created.
        if (view.isInEditMode()) {
            return;
        }
        this.bindViewListeners();
        this.initGestureDetectors();
    }

    /**
     * displayOperation stays null here and must be set through setGlDisPlayOperation before any
     * scale, drag or getScale call reaches it.
     */
    public PhotoViewAttach(View view) {
        this.view = view;
        if (view.isInEditMode()) {
            return;
        }
        this.bindViewListeners();
        this.initGestureDetectors();
    }

    public final void initGestureDetectors() {
        Log.d("", "initViewListener: initGestureDetector ");
        this.customGestureDetector = new CustomGestureDetector(this.view.getContext(), this, displayOperation);
        this.gestureDetector = new GestureDetector(this.view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                try {
                    float scale = PhotoViewAttach.this.getScale();
                    float x = e.getX();
                    float y = e.getY();
                    Log.d("setScale", "onDoubleTap: scale " + scale + " getMinScale() " + getMinScale() + "getMidScale" + getMidScale());

                    // Goes to the middle step from the minimum or from above the middle, otherwise
                    // back to the minimum. With mid 1.5: 1.0 goes to 1.5, 1.5 returns to 1.0, 2.5
                    // comes down to 1.5. The minimum test is an exact float comparison.
                    if (scale == getMinScale() || scale > getMidScale()) {
                        PhotoViewAttach.this.setScale(getMidScale(), x, y, true);
                    } else {
                        PhotoViewAttach.this.setScale(getMinScale(), x, y, true);
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Log.e(TAG, "ArrayIndexOutOfBoundsException onDoubleTap: " + ex);
                }
                return true;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Passed to the fling listener only for single-pointer gestures; otherwise the
                // fling is reported as unhandled.
                if (PhotoViewAttach.this.singleFlingListener != null && e1.getPointerCount() <= PhotoViewAttach.MAX_POINTER_COUNT && e2.getPointerCount() <= PhotoViewAttach.MAX_POINTER_COUNT) {
                    return PhotoViewAttach.this.singleFlingListener.onFling(e1, e2, velocityX, velocityY);
                } else {
                    return false;
                }
            }

            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.d("", "initViewListener: onSingleTapConfirmed " + PhotoViewAttach.this.clickListener);
                // Fires only once the detector has ruled out a double tap.
                if (PhotoViewAttach.this.clickListener != null) {
                    PhotoViewAttach.this.clickListener.onClick(PhotoViewAttach.this.view);
                }
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    public float getMaxScale() {
        return this.maxScale;
    }

    public float getMidScale() {
        // Rounded half-up to two decimals, e.g. 1.3333 becomes 1.33; a result below minScale is
        // then rejected by setScale, so the double tap does nothing.
        float midRatio = displayOperation.getMidRatio();
        BigDecimal bigDecimal = new BigDecimal(midRatio);
        return bigDecimal.setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    public float getMinScale() {
        return this.minScale;
    }

    public float getScale() {
        Log.d("getScale", "getScale: " + displayOperation.getGlRatio());
        return displayOperation.getGlRatio();
    }

    public final void bindViewListeners() {
        this.view.setOnTouchListener(this);
        this.view.addOnLayoutChangeListener(this);
    }

    public boolean isDragging() {
        return this.customGestureDetector != null ? this.customGestureDetector.isDragging() : false;
    }

    public boolean isScaling() {
        return this.customGestureDetector != null ? this.customGestureDetector.isScaling() : false;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Scroll is suppressed during a pinch and while two pointers are down, so a pinch does not
        // also pan.
        if (!this.customGestureDetector.isScaling() && !isMultiTouch) {
            if (this.displayOperation != null) {
                this.displayOperation.onGlRealScroll(dx, dy);
            }
        }

    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Passes while the current scale is within bounds, or when the factor points back toward
        // them; the checks are inclusive, so at exactly 3.0 a factor of 1.2 still passes. The
        // value reaches onGlRealScale unchanged, and from the animation it is the absolute
        // interpolated scale.
        if ((this.getScale() <= this.maxScale || scaleFactor < 1.0F) && (this.getScale() >= this.minScale || scaleFactor > 1.0F)) {
            this.displayOperation.onGlRealScale(scaleFactor);
        }
    }

    @Override
    public void onScaleBegin() {
        this.displayOperation.onGlRealScaleBegin();
    }

    @Override
    public void onScaleEnd() {
        this.displayOperation.onGlRealScaleEnd();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false leaves the event to the view's own touch handling.
        if (isTouchDisabled) {
            return false;
        }
        boolean handled = false;
        int pointerCount = ev.getPointerCount();
        this.isMultiTouch = pointerCount == 2;
        ev.getAction();

        if (this.customGestureDetector != null) {
            //获取前一个scale状态
            boolean wasScaling = this.customGestureDetector.isScaling();
            boolean wasDragging = this.customGestureDetector.isDragging();
            handled = this.customGestureDetector.onTouchEvent(ev);

            boolean didntScale = !wasScaling && !this.customGestureDetector.isScaling();
            boolean didntDrag = !wasDragging && !this.customGestureDetector.isDragging();
            this.isIdle = didntScale && didntDrag;
        }

        // Both detectors see every event, and the event counts as handled if either one consumes
        // it.
        if (this.gestureDetector != null && this.gestureDetector.onTouchEvent(ev)) {
            handled = true;
        }

        return handled;
    }

    public void setGlDisPlayOperation(GlDisPlayOperation displayOperation) {
        this.displayOperation = displayOperation;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        this.singleFlingListener = listener;
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        Log.d("setScale", "setScale: scale " + scale + " mMinScale " + minScale + "mMaxScale" + maxScale);
        // Targets outside minScale..maxScale are ignored, and only the animated path applies a
        // change, starting from the scale the display operation reports now.
        if (scale < this.minScale || scale > this.maxScale) {
            return;
        }
        if (animate) {
            this.view.post(new PhotoViewAttach.AnimationScaleRunnable(this.getScale(), scale, focalX, focalY));
        }

    }

    public class AnimationScaleRunnable implements Runnable {
        public final long startTime;

        public final float focalX;
        public final float focalY;
        public final float startScale;
        public final float targetScale;

        public AnimationScaleRunnable(float currentScale, float scale, float focalX, float focalY) {
            this.focalX = focalX;
            this.focalY = focalY;
            this.startTime = System.currentTimeMillis();
            this.startScale = currentScale;
            this.targetScale = scale;
        }

        public final float getProgress() {
            // Elapsed time as a fraction of zoomDuration, capped at 1 and then eased; 175 ms of
            // 350 gives 0.5, which the accelerate-decelerate curve keeps at 0.5.
            float t = 1.0F * (float) (System.currentTimeMillis() - this.startTime) / (float) PhotoViewAttach.this.zoomDuration;
            t = Math.min(1.0F, t);
            t = PhotoViewAttach.this.interpolator.getInterpolation(t);
            return t;
        }

        public void run() {
            float t = this.getProgress();
            // Blends linearly from start to target with the eased fraction; at t = 1 it gives
            // targetScale.
            float scale = this.startScale + (this.targetScale - this.startScale) * t;
            PhotoViewAttach.this.onScale(scale, this.focalX, this.focalY);
            // Reposts itself for the next frame until progress reaches 1, so the last run applies
            // the full target.
            if (t < 1.0F) {
                CompatAnimoation.postOnAnimation(PhotoViewAttach.this.view, this);
            } else {
                Log.d("", "run:CompatAnimoation postOnAnimation");
            }
        }
    }
}
