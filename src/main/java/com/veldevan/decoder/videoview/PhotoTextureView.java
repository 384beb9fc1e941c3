/*
 * Gives a TextureView zoom and pan by transforming the view: the scale goes through
 * setScaleX/setScaleY and the scroll through setX/setY. A scale request passes through
 * onGlRealScale, which bounds it to 1..3, reports it to the zoom listener, and lets
 * recalculateMaxOffset derive fresh pan limits from the remembered image size and re-center the
 * view. Scroll deltas from onGlRealScroll are clamped against those limits by applyScrollOffset,
 * and the view is moved away from its centered spot by the resulting pan. Measuring forces a 9/16
 * height in portrait, and a 16:9 box in landscape under FULL_WITCH_HEIGHT.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

import com.veldevan.vrlib.utils.ScaleConstants;

public class PhotoTextureView extends TextureView implements IPhotoView {

    public static final String TAG = "PhotoTextureView";

    public Context mContext;
    /**
     * Opposite offsets are set equal by recalculateMaxOffset and keep a fixed sum while panning;
     * offsetLeft - baseOffsetX is the current horizontal pan.
     */
    public float offsetLeft;// 向右滚动的最大距离
    public float offsetRight;// 向左滚动的最大距离
    public float offsetBottom;// 向下滚动的最大距离
    public float offsetTop; // 向上滚动的最大距离
    public boolean isLandscape;
    public boolean isFullHeight;
    /**
     * Centered values of offsetLeft and offsetTop; the pan is the current offset minus these.
     */
    public float baseOffsetX;
    public float baseOffsetY;
    /**
     * Ratio imageHeight / view height from the last complete recalculation; it is 1.0 until then.
     */
    public float mFullHeightScale = 1.0f;
    public float scale = ScaleConstants.DEFAULT_INIT_SCALE_L;
    /**
     * Shift that centers the view horizontally in its parent, used only in landscape with
     * FULL_WITCH_HEIGHT.
     */
    public int centerOffsetX;
    public OnZoomScaleListener zoomScaleListener;
    /**
     * Size stored by recalculateMaxOffset so that later scale changes can rebuild the limits.
     */
    public int imageWidth;
    public int imageHeight;
    public volatile boolean mIsResume = false;
    public int newWidth;
    public int newHeight;
    public int mMeasureHeight;
    public int mMeasureWidth;
    public int aspectRatioMode = 4;

    public PhotoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // isLandscape starts from the current configuration and is refreshed by onMeasure and
        // onConfigurationChanged.
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        this.isLandscape = isLandscape;
    }

    /**
     * Clamps the pan so each opposite pair keeps a fixed sum and neither offset drops below zero.
     * Example: top 20, bottom 20, dy -30 gives dy -20, top 0, bottom 40.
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
            offsetTop += dy;
            offsetBottom = offsetBottom - dy;

        } else if (dy < 0) {
            float top = offsetTop;
            if (-dy > top) {
                dy = -top;
            }
            offsetTop = offsetTop + dy;
            offsetBottom = offsetBottom - dy;
        }
    }

    /**
     * Bounds the value to 1.0..3.0 before storing it: 3.5 is stored as 3.0 and 0.8 as 1.0.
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
        // onGlRealScale clamps and stores again, so a value out of range does not remain here.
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
        // Middle double-tap step: 1.5 in landscape, otherwise the full-height ratio.
        return isLandscape ? 1.5f : mFullHeightScale;
    }

    @Override
    public void onGlRealScaleBegin() {
    }

    @Override
    public void onGlRealScale(float scale) {
        Log.d(TAG, "onGlRealScale: scale " + scale);
        // The clamped this.scale, not the argument, is what gets applied and reported.
        doCheckRatio(scale);
        setScaleX(this.scale);
        setScaleY(this.scale);
        if (zoomScaleListener != null) {
            zoomScaleListener.onZoomScale(this.scale);
        }
        // The limits are rebuilt for the new scale and the view is re-centered, so the scroll done
        // so far is lost.
        recalculateMaxOffset(imageWidth, imageHeight);

    }

    @Override
    public void onGlRealScroll(float dx, float dy) {
        applyScrollOffset(dx, dy);
        // With base 300 and offsetLeft 250 after dx -50, X is centerOffsetX - 50.
        float mBaseX = -(baseOffsetX - offsetLeft) + centerOffsetX;
        // Y is getTop() + offsetTop - baseOffsetY, which equals getTop() when not panned.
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
        Log.d(TAG, "recalculateMaxOffset: fuWidth +" + imageWidth + "  fuHeight " + imageHeight + "instance " + this);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        centerOffsetX = 0;
        // The parent must be a ViewGroup; a parent 2000 wide and a view 1600 wide give a shift of
        // 200.
        if (isLandscape && aspectRatioMode == WidgetAspectRatio.FULL_WITCH_HEIGHT) {
            //横屏
            int parentWidth = ((ViewGroup) getParent()).getWidth();
            centerOffsetX = (parentWidth - viewWidth) / 2;
        }

        // A zero among the four sizes leaves the limits, ratio and position as they were.
        if (viewWidth != 0 && viewHeight != 0 && imageWidth != 0 && imageHeight != 0) {
            // e.g. imageHeight 1200 in a view 800 high gives 1.5.
            mFullHeightScale = imageHeight / (float) (viewHeight);

            Log.d(TAG, "recalculateMaxOffset:  fuHeight  " + imageHeight + "viewHeight " + viewHeight + " mFullHeightScale" + getFullHeightRatio());

            // The scaled view's width overflow over the image, halved and reduced by the shift,
            // never below 0. Example: view 1600, scale 1.5, image 1600, shift 200 gives (2400 -
            // 1600) / 2 - 200 = 200 on each side.
            baseOffsetX = Math.max(0, (viewWidth * scale - imageWidth) / 2 - centerOffsetX);
            offsetRight = offsetLeft = Math.max(0, (viewWidth * scale - imageWidth) / 2 - centerOffsetX);
            baseOffsetY = Math.max(0, (viewHeight * scale - imageHeight) / 2);
            // Vertical limits use no shift: view 900, scale 2, image 900 gives 450 each way.
            offsetBottom = offsetTop = Math.max(0, (viewHeight * scale - imageHeight) / 2);

            // This is the position onGlRealScroll gives while the offsets equal their bases.
            setX(centerOffsetX);
            setY(getTop());

            Log.d(TAG, "recalculateMaxOffset: maxOffsetYB " + offsetBottom + "  maxOffsetYT :" + offsetTop + "  maxOffsetXR :" + offsetRight
                    + "  maxOffsetXL :" + offsetLeft + "viewWidth " + viewWidth + " viewHeight  "
                    + viewHeight + " fuHeight: " + imageHeight + " fuWidth: " + imageWidth);
        }
    }


    public float getLandscapeHeight() {
        // Largest 16:9 box inside the measured size: a 1200x1200 area gives height 675, while
        // 2400x1080 is wider than 16:9 and keeps 1080. Without FULL_WITCH_HEIGHT, or with a zero
        // height, the measured height is returned.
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
     * Paired with getLandscapeHeight: 1200x1200 keeps width 1200, 2400x1080 gives 1920.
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
        // Portrait height is 9/16 of the width, e.g. 720 gives 405.
        return (mMeasureWidth / 16f) * 9;
    }


    @Override
    public void onMeasure(int wms, int hms) {
        // setMeasuredDimension below overrides what the superclass measured; spec sizes are used
        // whatever their mode.
        super.onMeasure(wms, hms);
        mMeasureWidth = MeasureSpec.getSize(wms);
        mMeasureHeight = MeasureSpec.getSize(hms);

        Log.d(TAG, "begin onMeasure: mMeasureWidth " + mMeasureWidth + " mMeasureHeight  " + mMeasureHeight);
        float height;
        // Reading the orientation on each pass keeps isLandscape in line with the configuration
        // used for this measurement.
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
        Log.d(TAG, "onMeasure: end newWidth " + newWidth + " newHeight  " + newHeight + " isLandscape " + isLandscape);
    }

    @Override
    public void onPause() {
        // Only the volatile flag changes; nothing else is paused here.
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
        // Rotation re-zooms to 1.0 in landscape or DEFAULT_INIT_SCALE_P in portrait, which also
        // resets the pan.
        onGlRealScale(isLandscape ? 1.0f : ScaleConstants.DEFAULT_INIT_SCALE_P);
        Log.d(TAG, "onConfigurationChanged: isLandscape " + isLandscape);

    }

    @Override
    public void setFullHeight() {
        // Zooms to the full-height ratio through onGlRealScale and then setScale; values under 1.0
        // are raised to 1.0.
        isFullHeight = true;
        onGlRealScale(getFullHeightRatio());
        setScale(getFullHeightRatio());
    }

    @Override
    public TextureView getPhotoView() {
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
        // Scale 1.0 clears zoom and pan, then requestLayout measures again under the new mode.
        setScale(1.0f);
        requestLayout();
    }

    @Override
    public void setIDisPlayCallback(GlDisPlayOperation.IDisPlayCallback iIDisPlayCallback) {
    }

    @Override
    public void release() {
        // Clears only the context reference.
        this.mContext = null;
    }
}
