/*
 * Hosts one rendering child view inside a black RelativeLayout and forwards display, scale,
 * scroll, frame and snapshot calls to it. The initial() overloads settle the render type, view
 * type and decoder type, and set the initialled flag so a second call does nothing until
 * release(). After that, setupView() builds the child and wraps the root layout in a
 * PhotoViewAttach for gestures, and initListeners() wires the callbacks. The scroll, zoom and
 * intercept settings are read only during setup, so they must be set before initial(). The typed
 * getters pick the child by its runtime type and return null otherwise, so most forwarding methods
 * do nothing for other child kinds.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.decoder.DefaultVideoDecoderCreator;
import com.veldevan.decoder.VideoFrameDecoder;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.filters.GlFilter;
import com.veldevan.vrlib.filters.PlaneViewOSDFilter;
import com.veldevan.vrlib.filters.PlaneViewSplitHorizontalFilter;
import com.veldevan.vrlib.utils.ScaleConstants;
import com.xiaomi.fastvideo.VideoFrame;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Implements GlDisPlayOperation by passing each operation to whichever child setupView() created,
 * choosing between the video and photo paths by runtime type and display mode.
 */
public class VideoViewGl extends FrameLayout implements GlDisPlayOperation {

    /**
     * With NULL_VIEW, setupView() adds no render child and only builds the empty root layout and
     * its gesture attach.
     */
    public static final int NULL_VIEW = 0;

    @Deprecated
    public static final int GL_SURFACE_VIEW = 101;
    public static final int SURFACE_VIEW = 102;
    public static final int TEXTURE_VIEW = 103;
    public static final int GL_TEXTURE_VIEW = 104;

    /**
     * Source-retention IntDef, so the allowed view types are checked by lint only and not at
     * runtime.
     */
    @IntDef({NULL_VIEW, GL_SURFACE_VIEW, GL_TEXTURE_VIEW, TEXTURE_VIEW, SURFACE_VIEW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderView {
    }

    public static final String TAG = "VideoViewGl";
    /**
     * Set by initial() just before setupView() and cleared by release(); while it is true,
     * initial() returns at once.
     */
    public boolean initialled = false;

    /**
     * Chooses how onGlRealScale and onGlRealScroll are routed: plane modes go to the child's own
     * scale and scroll handling, other modes go to the GL renderer.
     */
    public boolean isPlane() {
        return displayMode() == DisplayMode.Plane
                || displayMode() == DisplayMode.Plane_OSD
                || displayMode() == DisplayMode.Plane_HORIZONTAL_SPLIT;

    }

    private DisplayMode displayMode() {
        return mDisplaymode;
    }

    /**
     * Render type used by the no-argument initial(); changeVideoRender() and
     * setDefaultGlDisplayMode() replace it.
     */
    public RenderType renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);
    /**
     * View type used by the initial() overloads that take no explicit view type.
     */
    public @RenderView
    int renderViewType = GL_TEXTURE_VIEW;
    public PhotoViewAttach mPhotoViewAttach;
    public IPhotoView photoGLSurfaceView;
    public boolean landscape; // 横竖屏
    public OnScrollListener mScrollListener;
    public ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Last child size seen by onGlobalLayout(); comparing against it skips the offset
     * recalculation when the size is unchanged.
     */
    public int mRootLayoutWidth;// 根布局
    public int mRootLayoutHeight;
    public RelativeLayout mRootLayout;
    public IVideoViewListener mIVideoViewListener;
    public boolean interceptGestureDetector;
    public OnZoomScaleListener mOnZoomScaleListener;
    public DisplayMode mDisplaymode = DisplayMode.Plane;
    public OnViewGlClickListener mOnViewGLClickListener;

    /**
     * Last OSD position and radius given to updateOSDWaterXY(); they are stored even when there is
     * no PhotoGLTextureView to apply them to.
     */
    public float osdX = 0;
    public float osdY = 0;
    public float osdR = 0;
    /**
     * Last value given to setSplitMode(), stored whether or not a filter consumed it.
     */
    public int splitMode = 0;

    public VideoViewGl(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#000000"));
    }

    public VideoViewGl(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#000000"));
    }

    public VideoViewGl(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * Builds the view tree for one view type. It reads interceptGestureDetector and
     * mScrollListener now, so changing them afterwards does not reach the gesture attach.
     */
    public final void setupView(RenderType glRenderType, int viewType, DecoderType decoderType) {
        renderViewType = viewType;

        // Sampled once here and then kept current by onConfigurationChanged(); setMinScale() reads
        // it.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The root layout of an earlier initial(), before release(), is taken out first, so this
        // view holds only the one built here.
        removeView(mRootLayout);
        mRootLayout = new RelativeLayout(getContext());
        mRootLayout.setBackgroundColor(Color.parseColor("#000000"));

        if (viewType == NULL_VIEW) {
            // empty view todo
        } else {
            if (viewType == GL_SURFACE_VIEW) {
                photoGLSurfaceView = new PhotoGLSurfaceView(getContext(), null);
            } else if (viewType == TEXTURE_VIEW) {
                photoGLSurfaceView = new PhotoTextureView(getContext(), null);
            } else if (viewType == SURFACE_VIEW) {
                photoGLSurfaceView = new PhotoSurfaceView(getContext(), null);
            } else if (viewType == GL_TEXTURE_VIEW) {
                // Only the case where both are null is rejected here. A GL_TEXTURE_VIEW call with
                // a null glRenderType is already refused by initial() before this point.
                if (glRenderType == null && decoderType == null) {
                    Log.e(TAG, "initialRenderMode glRenderType == null or decoderType == null error. ");
                } else {
                    // Local photos, the null decoder and no decoder type get the photo renderer.
                    // Every other decoder type gets the video renderer, with a decoder created for
                    // that type.
                    if (decoderType == null || DecoderType.Type.DECODER_LOCAL_PHOTO == decoderType.type
                            || DecoderType.Type.DECODER_NULL == decoderType.type) {
                        photoGLSurfaceView = new PhotoGLTextureView(getContext(), null, glRenderType);
                    } else {
                        photoGLSurfaceView = new VideoGLTextureView(getContext(), null, glRenderType);
                        // The video child receives a DefaultVideoDecoderCreator for the given
                        // decoder type, and releaseBuffers() is then called on the new child.
                        getVideoGLTextureView().setVideoFrameDecoder(decoderType.type, new DefaultVideoDecoderCreator());
                        getVideoGLTextureView().releaseBuffers();
                    }
                }
            }
            // The new child is resumed as soon as it is created, and keeps the screen on while it
            // is shown.
            photoGLSurfaceView.onResume();
            photoGLSurfaceView.getPhotoView().setKeepScreenOn(true);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Index 0 puts the render view beneath any other child of the root layout, centred and
            // filling it.
            mRootLayout.addView(photoGLSurfaceView.getPhotoView(), 0, params);
        }

        // The gesture attach wraps the whole root layout and takes the current
        // interceptGestureDetector value, which later setter calls do not change.
        mPhotoViewAttach = new PhotoViewAttach(mRootLayout, this, interceptGestureDetector);
        mPhotoViewAttach.setOnScrollListener(mScrollListener);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Index 0 likewise places the root layout below any other child already added to this
        // FrameLayout.
        addView(mRootLayout, 0, layoutParams);

        initListeners();
    }

    /**
     * Must run after setupView(), because it dereferences mPhotoViewAttach. Click and fling
     * listeners are looked up when an event fires, so setVideoViewListener() and
     * setOnViewGLClickListener() take effect at any time.
     */
    public final void initListeners() {
        Log.d("", "initViewListener: initViewListener ");
        if (photoGLSurfaceView != null) {
            photoGLSurfaceView.setZoomScaleListener(mOnZoomScaleListener);
        }

        if (photoGLSurfaceView != null) {
            photoGLSurfaceView.setOnScrollListener(mScrollListener);
        }

        mPhotoViewAttach.setOnClickListener(this::onViewClicked);
        mPhotoViewAttach.setOnSingleFlingListener((e1, e2, velocityX, velocityY) -> {
            return handleFling(e1, e2, velocityX, velocityY);
        });
    }

    /**
     * Sorts a fling into one of eight direction strings and always returns false. It reports
     * nothing while zoomed past 1.1 or during a pinch, nothing for travel of 20dp or less on the
     * dominant axis, and nothing for exactly 150dp.
     */
    private boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float scale = mPhotoViewAttach.getScale();
        // flings are only reported while the view is not zoomed in
        if (scale > 1.1 || mPhotoViewAttach.isScaling()) {
            return false;
        }

        // abX is the horizontal length minus the vertical length; a positive value means
        // horizontal dominance, and ties go to the vertical checks. For example, dx=100 and dy=30
        // give abX=70, so the horizontal tests run.
        float distanceX = e2.getX() - e1.getX();
        float abX = Math.abs(distanceX) - Math.abs(e2.getY() - e1.getY());
        float distanceY = e2.getY() - e1.getY();
        // left
        if (distanceX > 0) {

            if (distanceY > 0) {
                // to rb
                if (abX > 0) {
                    // Between 20dp and 150dp reports the short name, and past 150dp reports the
                    // long_ name. At density 2 the bounds are 40px and 300px, so dx=100 reports
                    // "left" and dx=400 reports "long_left".
                    if (distanceX > dp2px(20) && distanceX < dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("left");
                    } else if (distanceX > dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("long_left");
                    }
                } else {

                    if (distanceY > dp2px(20) && distanceY < dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("top");
                    } else if (distanceY > dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("long_top");
                    }

                }


            } else {
                // to rt
                if (abX > 0) {
                    if (distanceX > dp2px(20) && distanceX < dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("left");
                    } else if (distanceX > dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("long_left");
                    }
                } else {
                    // Here the vertical movement is upward (dy not above 0), so only negative dy
                    // can match. For example, dy=-100 at density 2 falls between -300 and -40 and
                    // reports "down".
                    if (distanceY < -dp2px(20) && distanceY > -dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("down");
                    } else if (distanceY < -dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("long_down");
                    }
                }
            }
        } else {
            if (distanceY > 0) {
                // to lb
                if (abX <= 0) {
                    if (distanceY > dp2px(20) && distanceY < dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("top");
                    } else if (distanceY > dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("long_top");
                    }
                } else {

                    // Negative dx means movement toward smaller x and is reported as "right". For
                    // example, dx=-400 and dy=10 at density 2 give abX=390 and dx below -300, so
                    // the result is "long_right".
                    if (distanceX < -dp2px(20) && distanceX > -dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("right");
                    } else if (distanceX < -dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("long_right");
                    }

                }


            } else {
                // to lt
                if (abX <= 0) {

                    if (distanceY < -dp2px(20) && distanceY > -dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("down");
                    } else if (distanceY < -dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("long_down");
                    }

                } else {
                    if (distanceX < -dp2px(20) && distanceX > -dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("right");
                    } else if (distanceX < -dp2px(150)) {
                        if (mOnViewGLClickListener == null) {
                            return false;
                        }
                        mOnViewGLClickListener.onFling("long_right");
                    }
                }


            }

        }
        return false;
    }

    /**
     * Uses the static density from PhotoGLTextureView and rounds by adding 0.5 before truncating.
     * For example, 20dp at density 2.75 gives 55 + 0.5, which becomes 55.
     */
    public final int dp2px(float dpValue) {
        final float scale = PhotoGLTextureView.sDensity;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads mIVideoViewListener at click time, so a listener set after initial() still receives
     * clicks.
     */
    private void onViewClicked(final View view1) {
        Log.d(TAG, "initViewListener: mIVideoViewListener " + mIVideoViewListener);
        if (mIVideoViewListener != null) {
            mIVideoViewListener.onVideoViewClick();
        }
    }

    /**
     * Registers a one-shot layout listener; onGlobalLayout() removes it first, so it fires once
     * per registration.
     */
    @Deprecated
    private void setViewGlobalLayoutListener(final View childView) {

        mGlobalLayoutListener = () -> {
            VideoViewGl.this.onGlobalLayout(childView);
        };

        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }


    /**
     * The first block stores the new size, so when it runs the second block's comparison fails.
     * Each size change therefore triggers only one recalculateMaxOffset.
     */
    private void onGlobalLayout(final View childView) {
        getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        if (getVideoGLTextureView() != null
                && (mRootLayoutWidth != childView.getWidth() || mRootLayoutHeight != childView.getHeight())) {
            mRootLayoutWidth = childView.getWidth();
            mRootLayoutHeight = childView.getHeight();
            getVideoGLTextureView().recalculateMaxOffset(mRootLayoutWidth, mRootLayoutHeight);
        }

        if (photoGLSurfaceView != null
                && (mRootLayoutWidth != childView.getWidth() || mRootLayoutHeight != childView.getHeight())) {
            mRootLayoutWidth = childView.getWidth();
            mRootLayoutHeight = childView.getHeight();
            Log.d(TAG, "onGlobalLayout: mRootLayoutHeight " + mRootLayoutHeight + " mRootLayoutWidth " + mRootLayoutWidth);
            photoGLSurfaceView.recalculateMaxOffset(mRootLayoutWidth, mRootLayoutHeight);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the orientation current so setMinScale() picks the landscape or portrait scale.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Falls back to this view when there is no child. Since VideoViewGl is none of the child types
     * and not an IPhotoView, every typed getter then returns null.
     */
    public View getDisplayView() {
        return photoGLSurfaceView == null ? this : photoGLSurfaceView.getPhotoView();
    }

    @Override
    public float getGlRatio() {
        if (isPlane()) {
            if (getVideoGLTextureView() != null) {
                return getVideoGLTextureView().getScale();
            } else if (photoGLSurfaceView != null) {
                return photoGLSurfaceView.getGlRatio();
            }
        }

        if (getVideoGLTextureView() == null) {
            return photoGLSurfaceView == null ? 0F : photoGLSurfaceView.getGlRatio();
        } else {
            return getVideoGLTextureView().getScale();
        }
    }

    @Override
    public float getMidRatio() {
        if (getVideoGLTextureView() != null) {
            return getVideoGLTextureView().getMidRatio();
        }
        return photoGLSurfaceView == null ? 0F : photoGLSurfaceView.getMidRatio();
    }

    @Override
    public float getFullHeightRatio() {
        if (getVideoGLTextureView() != null) {
            return getVideoGLTextureView().getFullHeightRatio();
        }
        return photoGLSurfaceView == null ? 0F : photoGLSurfaceView.getFullHeightRatio();
    }

    @Override
    public void setIDisPlayCallback(IDisPlayCallback IDisPlayCallback) {
        if (getVideoGLTextureView() != null) {
            getVideoGLTextureView().setIDisPlayCallback(IDisPlayCallback);
        }
        if (photoGLSurfaceView != null) {
            photoGLSurfaceView.setIDisPlayCallback(IDisPlayCallback);
        }
    }

    @Override
    public void onGlRealScale(float scale) {
        if (getVideoGLTextureView() != null) {
            if (isPlane()) {
                getVideoGLTextureView().onGlRealScale(scale);
            } else {
                getVideoGLTextureView().getGlRender().handleScale(scale);
            }
        } else {
            if (photoGLSurfaceView != null && isPlane()) {
                photoGLSurfaceView.onGlRealScale(scale);
            }
        }
    }

    @Override
    public void onGlRealScroll(float offsetX, float offsetY) {
        if (getVideoGLTextureView() != null) {
            if (isPlane()) {
                getVideoGLTextureView().onGlRealScroll(offsetX, offsetY);
            } else {
                // In non-plane modes the renderer receives the Y offset with its sign flipped,
                // while plane modes receive it unchanged.
                getVideoGLTextureView().getGlRender().handleScroll(offsetX, -offsetY);
            }
        } else {
            if (photoGLSurfaceView != null && isPlane()) {
                photoGLSurfaceView.onGlRealScroll(offsetX, offsetY);
            }
        }
    }

    @Override
    public void onGlRealScaleBegin() {
        if (photoGLSurfaceView != null) {
            photoGLSurfaceView.onGlRealScaleBegin();
        }
    }

    @Override
    public void onGlRealScaleEnd() {
        if (photoGLSurfaceView != null) {
            photoGLSurfaceView.onGlRealScaleEnd();
        }
    }

    /**
     * Uses the default renderType field, so setDefaultGlDisplayMode() or changeVideoRender()
     * called earlier decide what gets built.
     */
    public void initial() {
        initial(renderType);
    }

    /**
     * Passes a null render type and decoder type, so calling it with GL_TEXTURE_VIEW throws from
     * the full initial().
     */
    public void initial(int target) {
        initial(null, target, null);
    }

    /**
     * Takes the display mode from the render type when one is given, and fails only if no display
     * mode is known at all. DECODER_NULL makes a GL_TEXTURE_VIEW get the photo renderer.
     */
    public void initial(RenderType glRenderType) {
        Log.d(TAG, "RTCIMIVideoView initial: renderType " + glRenderType);
        if (glRenderType != null) {
            mDisplaymode = glRenderType.getDisplayMode();
        }
        if (mDisplaymode == null) {
            throw new IllegalArgumentException(" RenderType not be set !");
        }
        DecoderType type = new DecoderType(DecoderType.Type.DECODER_NULL);
        initial(glRenderType, renderViewType, type);
    }

    public void initial(@NonNull RenderType glRenderType, @Nullable DecoderType decoderType) {
        initial(glRenderType, renderViewType, decoderType);
    }

    /**
     * Sets the flag before building, so a repeat call is ignored until release() clears the flag,
     * even if the setup failed partway.
     */
    public void initial(RenderType renderType, @RenderView int viewType, DecoderType decoderType) {

        if (isIsInitialled()) {
            Log.d(TAG, "initial: Initialled ");
            return;
        }

        if (renderType == null && viewType == VideoViewGl.GL_TEXTURE_VIEW) {
            throw new IllegalArgumentException("renderViewType == GL_TEXTURE_VIEW , renderType can not be null . ");
        }

        initialled = true;
        setupView(renderType, viewType, decoderType);
    }


    /**
     * Each typed getter returns the display view cast to its type, or null for any other child
     * type or when there is no child.
     */
    public PhotoTextureView getPhotoTextureView() {
        return !(getDisplayView() instanceof PhotoTextureView) ? null : (PhotoTextureView) getDisplayView();
    }

    public PhotoSurfaceView getPhotoSurfaceView() {
        return !(getDisplayView() instanceof PhotoSurfaceView) ? null : (PhotoSurfaceView) getDisplayView();
    }

    public PhotoGLSurfaceView getPhotoGLSurfaceView() {
        return !(getDisplayView() instanceof PhotoGLSurfaceView) ? null : (PhotoGLSurfaceView) getDisplayView();
    }

    public PhotoGLTextureView getPhotoGLTextureView() {
        return !(getDisplayView() instanceof PhotoGLTextureView) ? null : (PhotoGLTextureView) getDisplayView();
    }

    public VideoGLTextureView getVideoGLTextureView() {
        return !(getDisplayView() instanceof VideoGLTextureView) ? null : (VideoGLTextureView) getDisplayView();
    }


    /**
     * Stores the type and display mode even before initial(), so the next initial() uses them.
     * After setup, only a PhotoGLTextureView child gets the new renderer, applied through its
     * queue().
     */
    public void changeVideoRender(RenderType glDisplayMode) {
        this.renderType = glDisplayMode;
        Log.d(TAG, " changeVideoRender: glDisplayMode" + glDisplayMode);
        this.mDisplaymode = glDisplayMode.getDisplayMode();
        if (!isIsInitialled()) {
            return;
        }

        if (getPhotoGLTextureView() == null) {
            return;
        }

        getPhotoGLTextureView().queue(() -> applyRenderType(glDisplayMode));

    }

    /**
     * Looks up the PhotoGLTextureView again when the queued task runs, not when it was queued.
     */
    private void applyRenderType(RenderType renderMode) {
        getPhotoGLTextureView().changeRender(renderMode);
    }

    /**
     * These setters only store values, which take effect on the next initial().
     */
    public void setDefaultGlDisplayMode(RenderType glDisplayMode) {
        this.renderType = glDisplayMode;
    }

    public void setDefaultRenderViewType(@RenderView int renderViewType) {
        this.renderViewType = renderViewType;
    }

    public void setDefaultDisplayMode(DisplayMode displayMode) {
        this.mDisplaymode = displayMode;
    }

    /**
     * Returns the display mode, not the renderViewType field.
     */
    public DisplayMode getRenderViewType() {
        return mDisplaymode;
    }

    public VideoFrameDecoder getVideoFrameDecoder() {
        return getVideoGLTextureView() == null ? null : getVideoGLTextureView().getVideoFrameDecoder();
    }

    /**
     * Queued to the PhotoGLTextureView. The value is applied only if the renderer's filter at that
     * moment is a PlaneViewSplitHorizontalFilter; otherwise it is ignored.
     */
    public void setSplitMode(int splitMode) {
        Log.d(TAG, " splitMode : " + splitMode + getPhotoGLTextureView());
        this.splitMode = splitMode;
        if (getPhotoGLTextureView() == null) {
            return;
        }
        getPhotoGLTextureView().queue(() -> applySplitHorizontal(splitMode));
    }

    public void updateOSDWaterXY(float x, float y) {
        // Uses a default radius of 1.1.
        updateOSDWaterXY(x, y, 1.1f);
    }

    public void updateOSDWaterXY(float x, float y, float radius) {
        this.osdX = x;
        this.osdY = y;
        this.osdR = radius;
        Log.d(TAG, "  updateOSDWaterXY osdX " + x + " osdY  " + y + getPhotoGLTextureView());
        if (getPhotoGLTextureView() == null) {
            return;
        }
        getPhotoGLTextureView().queue(() -> updateOsdXy(x, y, radius));
    }

    /*
     * 处理OSD浮动
     * */
    private void updateOsdXy(float x, float y, float radius) {
        // The filter is checked when the task runs, so a render change queued before this call
        // decides whether the OSD update applies.
        GlFilter filter = getPhotoGLTextureView().getGlRender().getGlFilter();
        if (!(filter instanceof PlaneViewOSDFilter)) {
            return;
        }
        ((PlaneViewOSDFilter) filter).updateOSDXY(x, y, radius);
    }


    private void applySplitHorizontal(int splitMode) {

        GlFilter filter = getPhotoGLTextureView().getGlRender().getGlFilter();
        if (!(filter instanceof PlaneViewSplitHorizontalFilter)) {
            return;
        }

        ((PlaneViewSplitHorizontalFilter) filter).setSplitHorizontal(splitMode);

    }

    /**
     * Callers need a VideoGLTextureView child, because the getter's result is used here without a
     * null check.
     */
    public void putVideoFrame(VideoFrame videoFrame) {
        getVideoGLTextureView().putVideoFrame(videoFrame);
    }


    public void clearQueue() {
        if (getVideoGLTextureView() != null) {
            getVideoGLTextureView().clearQueue();
        }
    }


    public void drawFirstBitmap(Bitmap firstBitmap) {
        if (getPhotoGLTextureView() != null) {
            getPhotoGLTextureView().drawFirstBitmap(firstBitmap);
        }
    }

    /**
     * Does nothing when there is no VideoGLTextureView child.
     */
    public void snap(final SnapCallback snapCallback) {
        if (getVideoGLTextureView() == null) {
            return;
        }
        // The snapshot callback is posted to the main thread, so SnapCallback runs on the thread
        // that owns this view, attached or not. A null callback is accepted and skipped.
        getVideoGLTextureView().snap(bitmap -> deliverSnap(snapCallback, bitmap));
    }

    private void deliverSnap(final SnapCallback snapCallback, final Bitmap bitmap) {
        // A new main-looper Handler is created for each delivery.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (snapCallback != null) {
                snapCallback.onSnap(bitmap);
            }
        });
    }


    /**
     * Acts only when the display view implements IPhotoView, so it does nothing before initial().
     */
    public void setScale(float scale) {
        Log.d(TAG, "setScale: " + scale);
        if (getDisplayView() instanceof IPhotoView) {
            ((IPhotoView) getDisplayView()).setScale(scale);
        }
    }

    /**
     * Applies a scale of 1 in landscape and ScaleConstants.DEFAULT_INIT_SCALE_P in portrait, based
     * on the latest orientation seen.
     */
    public void setMinScale() {
        if (photoGLSurfaceView != null) {
            photoGLSurfaceView.setScale(landscape ? 1f : ScaleConstants.DEFAULT_INIT_SCALE_P);
        }
    }

    public void setAspectRatio(int ratio) {
        Log.d(TAG, "setAspectRatio: " + ratio);
        if (getDisplayView() instanceof IPhotoView) {
            ((IPhotoView) getDisplayView()).setAspectRatio(ratio);
        }
    }

    public boolean isIsInitialled() {
        return initialled;
    }

    /**
     * Uses the sizes from the measure specs rather than the measured size, and recalculates the
     * child offsets on every measure pass.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG, "onMeasure: [w:" + width + ",h:" + height + " ]");
        if (getVideoGLTextureView() != null) {
            getVideoGLTextureView().recalculateMaxOffset(width, height);
        }
        if (photoGLSurfaceView != null) {
            photoGLSurfaceView.recalculateMaxOffset(width, height);
        }

    }


    /**
     * These three setters only store values that setupView() and initListeners() read, so calling
     * them after initial() has no effect until the next build.
     */
    public void setInterceptGestureDetector(boolean interceptGestureDetector) {
        this.interceptGestureDetector = interceptGestureDetector;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.mScrollListener = scrollListener;
    }

    public void setOnViewGLClickListener(OnViewGlClickListener onViewGLClickListener) {
        this.mOnViewGLClickListener = onViewGLClickListener;
    }

    public void setZoomScaleListener(OnZoomScaleListener zoomScaleListener) {
        this.mOnZoomScaleListener = zoomScaleListener;
    }

    public void setVideoViewListener(IVideoViewListener iVideoViewListener) {
        this.mIVideoViewListener = iVideoViewListener;
    }

    /**
     * Receives one of eight names from handleFling: left, long_left, right, long_right, top,
     * long_top, down or long_down.
     */
    public interface OnViewGlClickListener {
        void onFling(String derection);
    }

    public interface IVideoViewListener {
        void onVideoViewClick();
    }

    public interface SnapCallback {
        void onSnap(Bitmap bitmap);
    }

    /**
     * Casts the current layout params to FrameLayout.LayoutParams, so the view must already have
     * params of that type. It then centres the view at the given size.
     */
    public void setVideoFrameSize(int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
    }

    public void onPause() {
        if (photoGLSurfaceView != null) {
            photoGLSurfaceView.onPause();
        }
    }

    public void onResume() {
        Log.d(TAG, "onResume: ");
        if (photoGLSurfaceView != null) {
            photoGLSurfaceView.onResume();
        }
    }

    public void release() {
        // Clearing the flag allows initial() to build again; the existing child views stay
        // attached to this view until that initial() replaces them.
        initialled = false;
        // photoGLSurfaceView still points at the released child, so the typed getters keep
        // returning it until initial() builds a new one.
        if (photoGLSurfaceView != null) {
            photoGLSurfaceView.release();
        }
    }

    /**
     * Both the video child and photoGLSurfaceView are told, whichever exist.
     */
    public void setFullHeight() {
        if (getVideoGLTextureView() != null) {
            getVideoGLTextureView().setFullHeight();
        }
        if (photoGLSurfaceView != null) {
            photoGLSurfaceView.setFullHeight();
        }
    }

}
