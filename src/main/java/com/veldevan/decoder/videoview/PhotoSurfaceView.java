/*
 * Zooms and pans a SurfaceView by transforming the view itself: the zoom is applied with
 * setScaleX/setScaleY and the pan by moving the view with setX/setY. onGlRealScale clamps the
 * requested scale to 1..3, applies it, tells the zoom listener and then calls
 * recalculateMaxOffset. That call rebuilds the pan limits from the stored image size and the
 * current view size, and puts the view back at its centered position. onGlRealScroll spends those
 * limits through applyScrollOffset and moves the view relative to that centered position.
 * onMeasure gives the view a 16:9 height in portrait, and a 16:9 box in landscape when
 * aspectRatioMode is FULL_WITCH_HEIGHT.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.veldevan.vrlib.utils.ScaleConstants;

public class PhotoSurfaceView extends SurfaceView implements IPhotoView {

    public static final String TAG = "PhotoSurfaceView";

    public Context mContext;
    /**
     * Each opposite pair starts equal after recalculateMaxOffset and keeps its sum while panning,
     * so offsetLeft minus baseOffsetX is the horizontal pan now applied.
     */
    public float offsetLeft;// 向右滚动的最大距离
    public float offsetRight;// 向左滚动的最大距离
    public float offsetBottom;// 向下滚动的最大距离
    public float offsetTop; // 向上滚动的最大距离
    public boolean isLandscape;
    public boolean isFullHeight;
    /**
     * Values of offsetLeft and offsetTop at the centered position; onGlRealScroll measures the pan
     * as the distance of the current offsets from these.
     */
    public float baseOffsetX;
    public float baseOffsetY;
    /**
     * Scale at which the view's height equals imageHeight; recalculateMaxOffset refreshes it, and
     * it stays 1.0 until all sizes are known.
     */
    public float mFullHeightScale = 1.0f;
    public float scale = ScaleConstants.DEFAULT_INIT_SCALE_L;
    /**
     * Horizontal shift that centers the view in its parent; it is nonzero only in landscape with
     * FULL_WITCH_HEIGHT.
     */
    public int centerOffsetX;
    public OnZoomScaleListener zoomScaleListener;
    /**
     * Last size passed to recalculateMaxOffset, reused by onGlRealScale whenever the scale
     * changes.
     */
    public int imageWidth;
    public int imageHeight;
    public volatile boolean mIsResume = false;
    public int newWidth;
    public int newHeight;
    public int mMeasureHeight;
    public int mMeasureWidth;
    public int aspectRatioMode = 4;

    public PhotoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Seeds isLandscape from the current configuration; onMeasure and onConfigurationChanged
        // update it later.
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE) ;
        this.isLandscape = isLandscape;
    }

    /**
     * Pans by dx horizontally and dy vertically, clamped so each pair (left/right, top/bottom)
     * keeps a constant sum and neither side goes below zero. Example: left 0, right 50, dx 80 gives
     * dx 50, left 50, right 0.
     */
    public final void applyScrollOffset(float dx, float dy) {
        if (dx > 0) {
            float right = offsetRight;
            if (dx > right) {
                dx = right;
            }
            offsetLeft += dx;
            offsetRight = right - dx;
        } else if (dx < 0) {
            float left = offsetLeft;
            if (-dx > left) {
                dx = -left;
            }
            offsetLeft = left + dx;
            offsetRight = offsetRight - dx;
        }
        if (dy > 0) {
            float bottom = offsetBottom;
            if (dy > bottom) {
                dy = bottom;
            }
            offsetTop +=dy;
            offsetBottom = offsetBottom -dy;

        } else if (dy < 0) {
            float top = offsetTop;
            if (-dy > top) {
                dy = -top;
            }
            offsetTop = offsetTop+ dy;
            offsetBottom = offsetBottom - dy;
        }
    }

    /**
     * Clamps to the 1.0..3.0 zoom range and stores the result, e.g. 4.2 becomes 3.0 and 0.5
     * becomes 1.0; callers read this.scale afterwards, not their own argument.
     */
    public void doCheckRatio(float scale) {
        if (scale < 1.0f) {
            scale = 1.0f;
        } else if (scale > 3.0f) {
            scale = 3.0f;
        }
        this.scale = scale;
    }

    @Override
    public void setScale(float scale) {

        Log.d(TAG, "setScale: +mInitialScale" + scale);
        // This value is overwritten by the clamp inside onGlRealScale, so after the call the
        // stored scale lies within 1..3.
        this.scale = scale;
        onGlRealScale(scale);
    }

    @Override
    public float getGlRatio() {
        return scale;
    }

    @Override
    public float getFullHeightRatio() {
        return mFullHeightScale;
    }

    @Override
    public float getMidRatio() {
        // Middle double-tap step: a fixed 1.5 in landscape, the full-height scale in portrait.
        return isLandscape ? 1.5f : mFullHeightScale;
    }


    @Override
    public void onGlRealScaleBegin() {
    }

    @Override
    public void onGlRealScale(float scale) {
        Log.d(TAG, "onGlRealScale: scale " + scale);
        // Clamping first makes the view transform, the listener and the offset rebuild all use the
        // same bounded scale.
        doCheckRatio(scale);
        setScaleX(this.scale);
        setScaleY(this.scale);
        if (zoomScaleListener != null) {
            zoomScaleListener.onZoomScale(this.scale);
        }
        // Rebuilding the limits also re-centers the view, so any earlier scroll is dropped on each
        // scale change.
        recalculateMaxOffset(imageWidth, imageHeight);
    }

    @Override
    public void onGlRealScroll(float dx, float dy) {
        applyScrollOffset(dx, dy);
        // X is the centering shift plus the pan, offsetLeft - baseOffsetX; e.g. base 540, then dx
        // 100 makes offsetLeft 640 and X = centerOffsetX + 100.
        float mBaseX = -(baseOffsetX - offsetLeft) + centerOffsetX;
        // Same for Y, relative to the layout top: getTop() + offsetTop - baseOffsetY.
        float mBaseY = -(baseOffsetY - offsetTop + -(getTop()));
        setX(mBaseX);
        setY(mBaseY);
    }


    @Override
    public void onGlRealScaleEnd() {

    }

    @Override
    public void recalculateMaxOffset(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        centerOffsetX = 0;
        // getParent() must be a ViewGroup here. Example: a parent 1920 wide and a view 1440 wide
        // give centerOffsetX 240.
        if (isLandscape && aspectRatioMode == WidgetAspectRatio.FULL_WITCH_HEIGHT) {
            //横屏
            int parentWidth = ((ViewGroup) getParent()).getWidth();
            centerOffsetX = (parentWidth - viewWidth) / 2;
        }

        // If any size is still zero, the limits, the full-height ratio and the position keep their
        // earlier values.
        if (viewWidth != 0 && viewHeight != 0 && imageWidth != 0 && imageHeight != 0) {
            // e.g. an image height of 1080 in a view 810 high gives 1.333.
            mFullHeightScale = imageHeight / (float) (viewHeight);

            Log.d(TAG, "recalculateMaxOffset:  fuHeight  " + imageHeight + "viewHeight " + viewHeight + " mFullHeightScale" + getFullHeightRatio());

            // Half of how far the scaled view overflows the image width, minus the centering
            // shift, floored at 0. Example: view 1080, scale 2, image 1080, shift 0 gives (2160 -
            // 1080) / 2 = 540, allowing a 540 px pan each way.
            baseOffsetX = Math.max(0, (viewWidth * scale - imageWidth) / 2 - centerOffsetX);
            offsetRight = offsetLeft = Math.max(0, (viewWidth * scale - imageWidth) / 2 - centerOffsetX);
            baseOffsetY = Math.max(0, (viewHeight * scale - imageHeight) / 2);
            offsetBottom = offsetTop = Math.max(0, (viewHeight * scale - imageHeight) / 2);

            // Matches the position onGlRealScroll computes when the offsets equal their bases.
            setX(centerOffsetX);
            setY(getTop());

            Log.d(TAG, "recalculateMaxOffset: maxOffsetYB " + offsetBottom + "  maxOffsetYT :" + offsetTop + "  maxOffsetXR :" + offsetRight
                    + "  maxOffsetXL :" + offsetLeft + "viewWidth " + viewWidth + " viewHeight  "
                    + viewHeight + " fuHeight: " + imageHeight + " fuWidth: " + imageWidth);
        }
    }


    public float getLandscapeHeight() {
        // Fits a 16:9 box inside the measured size: if it is narrower than 16:9 the width is kept
        // and the height derived, e.g. 1080x1080 gives 607.5, while 2400x1080 keeps 1080. Other
        // modes or a zero height return the measured height.
        if (aspectRatioMode == WidgetAspectRatio.FULL_WITCH_HEIGHT) {
            int mMeasureWidth = this.mMeasureWidth;
            int mMeasureHeight = this.mMeasureHeight;
            if (mMeasureHeight != 0) {
                float defMode16_9 = 16 / 9f;
                if (mMeasureWidth / (float) mMeasureHeight < defMode16_9) {
                    return (mMeasureWidth / 16f) * 9;
                } else {
                    return mMeasureHeight;
                }
            }
        }
        return this.mMeasureHeight;
    }


    /**
     * Width side of the same fit: 2400x1080 is wider than 16:9, so the width becomes 1080 * 16 / 9
     * = 1920.
     */
    public float getLandscapeWidth() {
        if (aspectRatioMode == WidgetAspectRatio.FULL_WITCH_HEIGHT) {
            int mMeasureWidth = this.mMeasureWidth;
            int mMeasureHeight = this.mMeasureHeight;
            if (mMeasureHeight != 0) {
                float defMode16_9 = 16 / 9f;
                if (mMeasureWidth / (float) mMeasureHeight < defMode16_9) {
                    return mMeasureWidth;
                } else {
                    return mMeasureHeight * 16f / 9f;
                }
            }
        }
        return this.mMeasureWidth;
    }


    public float getPortraitHeight() {
        // 9/16 of the measured width, e.g. 1080 gives 607.5, which onMeasure rounds to 608.
        return (mMeasureWidth / 16f) * 9;
    }

    @Override
    public void onMeasure(int wms, int hms) {
        // The parent's result is replaced by setMeasuredDimension below; only the spec sizes are
        // used, whatever the spec mode.
        super.onMeasure(wms, hms);
        mMeasureWidth = MeasureSpec.getSize(wms);
        mMeasureHeight = MeasureSpec.getSize(hms);

        Log.d(TAG, "begin onMeasure: mMeasureWidth " + mMeasureWidth + " mMeasureHeight  " + mMeasureHeight);
        float height;
        // Orientation is read again on every pass so that isLandscape matches the configuration in
        // effect when measuring.
        int orientation = getContext().getResources().getConfiguration().orientation;
        isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isLandscape) {
            newWidth = Math.round(getLandscapeWidth());
            height = getLandscapeHeight();
        } else {
            newWidth = mMeasureWidth;
            height = getPortraitHeight();
        }
        newHeight = Math.round(height);
        setMeasuredDimension(newWidth, newHeight);
        Log.d(TAG, "onMeasure: end newWidth " + newWidth + " newHeight  " + newHeight);
    }

    @Override
    public void onPause() {
        // Only toggles the volatile flag, so reads on other threads see the latest value.
        mIsResume = false;
    }

    @Override
    public void onResume() {
        mIsResume = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Rotation resets the zoom: 1.0 in landscape, DEFAULT_INIT_SCALE_P in portrait, clamped
        // like any other scale.
        onGlRealScale(isLandscape ? 1.0f : ScaleConstants.DEFAULT_INIT_SCALE_P);
    }

    @Override
    public void setFullHeight() {
        // Zooms until the view height matches imageHeight, first through onGlRealScale and then
        // again through setScale; a ratio under 1.0 ends up as 1.0.
        isFullHeight = true;
        onGlRealScale(getFullHeightRatio());
        setScale(getFullHeightRatio());
    }

    @Override
    public SurfaceView getPhotoView() {
        return this;
    }

    @Override
    public void setZoomScaleListener(OnZoomScaleListener zoomScaleListener) {
        this.zoomScaleListener = zoomScaleListener;

    }

    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {


    }

    @Override
    public void setAspectRatio(int aspectRatioMode) {
        this.aspectRatioMode = aspectRatioMode;
        // Resetting to 1.0 clears zoom and pan before requestLayout measures again with the new
        // mode.
        setScale(1.0f);
        requestLayout();
    }

    @Override
    public void setIDisPlayCallback(GlDisPlayOperation.IDisPlayCallback iIDisPlayCallback) {
    }

    @Override
    public void release() {
        // Only the stored context is cleared; the listener, sizes and offsets are kept.
        this.mContext = null;
    }
}
