/*
 * Displays an image, or YUV frames drawn through a GlRender, and makes zoom and pan work by
 * scaling and moving the view itself rather than only the GL matrix. The renderer reports scale
 * and scroll changes back through onGlRealScale and onGlRealScroll; these clamp the scale to 1–3,
 * size the pan room from how far the scaled view overflows the container size (fuWidth/fuHeight),
 * and then place the view with setX/setY. Work for the GL thread goes into taskQueue through
 * queue(), and each onDrawFrame runs at most one task before drawing the current YUV frame.
 * onMeasure fits the view to a 16:9 or 3:4 box inside the space the parent offers.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.veldevan.decoder.bean.RenderType;
import com.veldevan.vrlib.GLTextureView;
import com.veldevan.vrlib.GlRender;
import com.veldevan.vrlib.OnDrawListener;
import com.veldevan.vrlib.RenderStatusListener;
import com.veldevan.vrlib.filters.GlFilter;
import com.veldevan.vrlib.texture.GlTextureSource;
import com.veldevan.vrlib.texture.ImageTextureSource;
import com.veldevan.vrlib.texture.YUVTextureSourceImage;
import com.veldevan.vrlib.texture.yuv.YUVRenderFrame;
import com.veldevan.vrlib.utils.ScaleConstants;
import com.veldevan.vrlib.utils.ShaderUtils;
import com.xiaomi.fastvideo.VideoFrame;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.opengles.GL10;

public class PhotoGLTextureView extends GLTextureView implements OnDrawListener, RenderStatusListener, IPhotoView {

    public static final String TAG = "PhotoViewGLTextureView";

    // 往下是PhotoView方法的实现
    public static final float sDensity = Resources.getSystem().getDisplayMetrics().density;

    public Context mContext;
    public RenderType renderType;
    public OnScrollListener scrollListener;
    public GlRender glRender;

    public OnZoomScaleListener zoomScaleListener;

    public float startX;
    public float startY;

    /**
     * Remaining pan distance toward each side. The left/right pair always sums to 2 * startX and
     * the top/bottom pair to 2 * startY, because applyScroll moves distance from one side of a
     * pair to the other.
     */
    public float maxOffsetXL, maxOffsetXR, maxOffsetYT, maxOffsetYB;

    /**
     * Container height divided by view height, set in recalculateMaxOffset; setFullHeight uses it
     * as the zoom that fills the container height.
     */
    public float mFullHeightScale = 1; //满屏的倍率
    public boolean isLandscape;

    public float scale = ScaleConstants.DEFAULT_INIT_SCALE_L;
    public volatile int mSetRotation = 0;
    public volatile boolean mIsResume = false;

    public volatile boolean isInitial = false;
    public boolean isFullScreen = false;
    public boolean isFullHeight;

    public int newWidth, newHeight;

    public int aspectRatio = WidgetAspectRatio.FULL_WITCH_HEIGHT;  // 设置显示比例
    public int mMeasureWidth, mMeasureHeight;
    public float widthRatio, heightRatio;
    public YUVRenderFrame yuvFrame;
    public IYuvFrameProvider frameProvider;

    /**
     * Creates no GlRender, so getGlTextureSource returns null and drawFrame and drawFirstBitmap
     * draw nothing until a renderer exists.
     */
    public PhotoGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * GLES 2 is requested before initReader installs the renderer, and the initial orientation is
     * read here so getMidRatio is correct before the first measure.
     */
    public PhotoGLTextureView(Context context, AttributeSet attrs, RenderType renderType) {
        super(context, attrs);
        this.mContext = context;
        this.renderType = renderType;
        setupGles2(mContext);
        initReader(mContext, renderType);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Runs on the GL thread through release(), so the renderer is destroyed on the thread that
     * owns its GL context. It also drops the context reference.
     */
    private void releaseRender() {
        Log.i(TAG, "release()# queueEvent run called. glRender=" + glRender);
        mContext = null;
        if (null != glRender) {
            glRender.destroy();
            glRender = null;
        }
    }

    /**
     * Returns null when no provider is set, which drawFrame treats as no new frame.
     */
    private YUVRenderFrame getYuvFrameProvider() {
        if (frameProvider == null) {
            return null;
        }
        return frameProvider.poolYuvFrame();
    }

    /**
     * Vector's methods are synchronized, so queue, remove and flush can be called from the UI
     * thread while the GL thread takes tasks.
     */
    public final Vector<Runnable> taskQueue = new Vector<>();

    public void clearQueue() {
    }

    /**
     * Only one task is taken per frame. The rest wait for later frames, and each queue() call
     * requests one more render to reach them. The task runs outside the lock so it can queue
     * further work without blocking.
     */
    public final void runNextTask() {
        Runnable runnable = null;
        synchronized (taskQueue) {
            if (!taskQueue.isEmpty()) {
                runnable = taskQueue.remove(0);
            }
        }
        if (runnable != null) runnable.run();
    }

    /**
     * 校验放大倍率
     */
    public void doCheckRatio(float ratio) {
        // Keeps the scale between 1 and 3: 0.5 becomes 1, 4.2 becomes 3, and 2 stays 2.
        float triggerLess = 1.0f;
        float triggerMore = 3.0f;

        if (ratio < triggerLess || ratio > triggerMore) {
            scale = ratio < triggerLess ? triggerLess : triggerMore;
        } else {
            scale = ratio;
        }
    }

    /**
     * Pan deltas are clamped to the room left on the side they move toward. Example with startX =
     * 100, so XL = XR = 100: tx = 150 is cut to 100, giving XL = 200 and XR = 0. A later tx = -30
     * gives XL = 170 and XR = 30.
     */
    public final void applyScroll(float tx, float ty) {
        float room;
        if (tx > 0) {
            room = maxOffsetXR;
            if (tx > room) tx = room;
            maxOffsetXL += tx;
            maxOffsetXR = room - tx;
        } else if (tx < 0) {
            room = maxOffsetXL;
            if (-tx > room) tx = -room;
            maxOffsetXL += tx;
            maxOffsetXR = maxOffsetXR - tx;
        }

        if (ty > 0) {
            room = maxOffsetYB;
            if (ty > room) ty = room;
            maxOffsetYT += ty;
            maxOffsetYB -= ty;
        } else if (ty < 0) {
            room = maxOffsetYT;
            if (-ty > room) ty = -room;
            maxOffsetYT += ty;
            maxOffsetYB -= ty;
        }
    }

    public final void setupGles2(Context context) {
        // Throws instead of falling back, so a device without GLES 2 cannot construct the
        // rendering variant of this view.
        if (!ShaderUtils.isSupportOpenGLES2(context)) {
            throw new RuntimeException("not support GLES 2.0");
        }
        setEGLContextClientVersion(2);
    }

    public void changeRender(RenderType renderType) {
        if (renderType == null) return;
        // A null type is ignored and the current render setup stays.
        glRender.seRenderType(renderType.getImageType(), renderType.getDisplayMode(), renderType.getTextureSourceType());

    }

    public void changeRenderTexture(RenderType renderType) {
        glRender.seRenderType(renderType.getImageType(), renderType.getDisplayMode(), renderType.getTextureSourceType());
    }

    public void drawFirstBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        // The bitmap is only handed over when the renderer uses an image texture source, but a
        // render is requested either way.
        if (getGlTextureSource() instanceof ImageTextureSource) {
            ((ImageTextureSource) getGlTextureSource()).setImage(bitmap);
        }
        requestRender();
    }


    public void drawFirstYuvFile(final String filePath) {
    }

    @Override
    public float getFullHeightRatio() {
        return mFullHeightScale;
    }

    public GlFilter getGlFilter() {
        return glRender.getGlFilter();
    }

    @Override
    public float getGlRatio() {
        return scale;
    }

    public GlRender getGlRender() {
        return glRender;
    }

    public GlTextureSource getGlTextureSource() {
        // Null-safe because the two-argument constructor leaves glRender unset.
        return glRender == null ? null : glRender.getGlTextureSource();
    }

    public float getLandscapeHeight(int measureWidth, int measureHeight) {
        Log.d(TAG, "getLandscapeHeight: measureWidth " + measureWidth + " measureHeight " + measureHeight + " standardViewRatio " + aspectRatio + " this " + this);
        // In 16:9 mode, a view narrower than 16:9 gets its height from its width: 1600x1000 has
        // ratio 1.6, so 900 is returned. Wider views keep their full height.
        if (aspectRatio == WidgetAspectRatio.FULL_WITCH_HEIGHT && measureHeight != 0 && measureWidth != 0) {
            float measureViewRatio = (float) measureWidth / (float) measureHeight;
            if (measureViewRatio < 1.7777778f) {
                return 9 / 16f * measureWidth;
            }
            return measureHeight;
        }
        return measureHeight;
    }

    public float getLandscapeWidth(int measureWidth, int measureHeight) {
        // Mirror of getLandscapeHeight: 2400x1000 is wider than 16:9, so the width becomes 1000 *
        // 16 / 9 ≈ 1777.8. Narrower views keep their full width.
        if (aspectRatio == WidgetAspectRatio.FULL_WITCH_HEIGHT && measureHeight != 0) {
            float measureViewRatio = (float) measureWidth / (float) measureHeight;

            if (measureViewRatio < 1.7777778f) {
                return measureWidth;
            }
            return measureHeight * 16f / 9f;
        }
        return measureWidth;
    }

    @Override
    public float getMidRatio() {
        // Rounds to one decimal only to compare with 1: 1.04 rounds to 1.0, so 1.5 is returned. In
        // portrait, 1.8 returns the unrounded mFullHeightScale.
        float scaleHeight = new BigDecimal(mFullHeightScale).setScale(1, RoundingMode.HALF_UP).floatValue();
        return isLandscape || scaleHeight == 1 ? 1.5f : mFullHeightScale;
    }


    @Override
    public View getPhotoView() {
        return this;
    }

    public float getPortraitHeight(int measuredWidth) {
        float measuredHeight;
        // The default label shares the 16:9 case, so every aspect ratio gets width * 9 / 16: 1080
        // gives 607.5.
        switch (aspectRatio) {

            default:
            case WidgetAspectRatio.FULL_WITCH_HEIGHT:
                measuredHeight = measuredWidth / 16.0f * 9;
                break;

        }

        return measuredHeight;
    }

    public float getPortraitWidth(int measuredWidth) {
        return measuredWidth;
    }

    public float getScale() {
        return scale;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public void initReader(Context context, RenderType renderType) {
        glRender = new GlRender(context, renderType.getTextureSourceType(), renderType.getImageType(), renderType.getDisplayMode());
        glRender.setOnDrawListener(this);
        glRender.setRenderStatusListener(this);
        setRenderer(glRender);
        // 0: render only when requested
        setRenderMode(0);
    }

    public void initWater(boolean isVR, boolean visible) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new orientation resets the zoom to 1 in landscape or to the portrait default. Both
        // values go through doCheckRatio, which also recentres the pan.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        Log.i(TAG, "onConfigurationChanged: " + isLandscape);
        float triggerLess = isLandscape ? 1.0f : ScaleConstants.DEFAULT_INIT_SCALE_P;
        onGlRealScale(triggerLess);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Queued tasks run before the draw so a state change they make is seen by the same frame.
        runNextTask();
        drawFrame();
    }

    /**
     * 真实的缩放
     *
     * @param realScale GLRender 已经应用缩放后的矩阵倍率
     */
    @Override
    public void onGlRealScale(final float realScale) {
        Log.d(TAG, "onGlRealScale: scale " + realScale);
        // The requested scale is clamped, applied to the view's own scale, and then
        // recalculateMaxOffset recomputes the pan room for the new scale using the last container
        // size. Each scale change therefore recentres the view.
        doCheckRatio(realScale);
        setScaleX(scale);
        setScaleY(scale);
        if (zoomScaleListener != null) {
            zoomScaleListener.onZoomScale(scale);
        }
        recalculateMaxOffset(fuWidth, fuHeight);
    }

    @Override
    public void onGlRealScaleBegin() {
        if (zoomScaleListener != null) {
            zoomScaleListener.onZoomScaleBegin(scale);
        }
    }

    @Override
    public void onGlRealScaleEnd() {
        if (zoomScaleListener != null) {
            zoomScaleListener.onZoomScaleEnd(scale);
        }
    }

    @Override
    public void onGlRealScroll(float x, float y) {
        // After clamping, the position is the layout position shifted by how far the offsets moved
        // from centre: setX = left + (maxOffsetXL - startX). When centred, XL equals startX and
        // the view sits at getLeft(). Example: startX = 100 and a scroll of tx = 40 gives XL =
        // 140, moving the view 40 px right.
        applyScroll(x, y);

        float setX = -(startX - maxOffsetXL) + getLeft();
        float setY = -(startY - maxOffsetYT - getTop());
        setX(setX);
        setY(setY);
        Log.d(TAG, "onGlRealScroll  setX " + setX + "  setY :" + setY);

        if (scrollListener != null) {
            scrollListener.onScroll(startX, startY, setX, setY, x, y);
        }

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e(TAG, "onLayout: " + changed + " getHeight " + getHeight() + " getWidth() " + getWidth() + " mRootViewWidth " + fuWidth);
        // Only a changed layout recomputes the offsets, and the measure-spec sizes from onMeasure
        // are then used as the container size.
        if (!changed) return;
        recalculateMaxOffset(mMeasureWidth, mMeasureHeight);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are stored before any early return, so onLayout can use them even when
        // aspectRatio is 4.
        mMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
        mMeasureHeight = MeasureSpec.getSize(heightMeasureSpec);
        int getWidth = getMeasuredWidth();
        int getHeight = getMeasuredHeight();
        Log.d(TAG, "onMeasure: get:[w: " + getWidth + ",h: " + getHeight + "]");

        int orientation = getContext().getResources().getConfiguration().orientation;
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        Log.d(TAG, "onMeasure: begin:[w: " + mMeasureWidth + ",h: " + mMeasureHeight + "], aspectRatio: " + aspectRatio + ", isLandscape: " + isLandscape + ", this " + this);

        float standardHeight = mMeasureHeight;
        float standardWidth = mMeasureWidth;
        float height = standardHeight;
        float width = standardWidth;

        if (standardHeight != 0 && standardWidth != 0) {
            float measureViewRatio;
            // measureViewRatio is always the short side over the long side, so it is at most 1 and
            // compares directly with 9/16 or 3/4.
            boolean isBelow = standardWidth > standardHeight;
            if (isBelow) {
                measureViewRatio = standardHeight / standardWidth;
            } else {
                measureViewRatio = standardWidth / standardHeight;
            }

            // 4: keep the size measured by the parent class
            if (aspectRatio == 4) {
                return;
            }

            // Aspect ratio 6 selects 3:4; every other value except 4 selects 16:9.
            float featureViewRatio = aspectRatio == 6 ? 3f / 4f : 9f / 16f;
            Log.w(TAG, "onMeasure: measureViewRatio " + measureViewRatio + "  featureViewRatio " + featureViewRatio);

            if (isBelow) {
                // Landscape-shaped space that is less elongated than the target keeps its width:
                // 2000x1200 has ratio 0.6 > 0.5625, giving 2000x1125. Otherwise the height is
                // kept: 2400x1000 has ratio about 0.417, giving 1778x1000.
                if (measureViewRatio > featureViewRatio) {
                    Log.w(TAG, "onMeasure check: 1");
                    width = standardWidth;
                    height = width * featureViewRatio;
                } else {
                    Log.w(TAG, "onMeasure check: 2");
                    height = standardHeight;
                    width = height / featureViewRatio;
                }
            } else {
                // In portrait-shaped space both branches derive the size from the width: 1080x1500
                // has ratio 0.72, giving 1080x608 (607.5 rounded up). 1080x2340 has ratio about
                // 0.46, so the height becomes the width, 1080, and the width becomes 1080 * 9 /
                // 16, rounded to 608.
                if (measureViewRatio > featureViewRatio) {
                    Log.w(TAG, "onMeasure check: 3");
                    width = standardWidth;
                    height = width * featureViewRatio;
                } else {
                    Log.w(TAG, "onMeasure check: 4");
                    height = standardWidth;
                    width = height * featureViewRatio;
                }
            }

        }

        // A zero spec dimension skips the fitting, so the spec sizes themselves are set as the
        // measured size.
        newHeight = Math.round(height);
        newWidth = Math.round(width);

        setMeasuredDimension(newWidth, newHeight);
        Log.d(TAG, "onMeasure: end [" + newWidth + "," + newHeight + "]" + " this " + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    public void onResume() {
        // The flag makes repeated resumes call super.onResume only once until onPause clears it.
        if (mIsResume) {
            return;
        }
        mIsResume = true;
        super.onResume();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.d(TAG, "Render  onSurfaceChanged " + this + " width" + width);
    }


    @Override
    public void onSurfaceCreated() {
        Log.d(TAG, "Render  onSurfaceCreated" + this);
    }
   public void putVideoFrame(VideoFrame videoFrame) {
    }

    public LinkedBlockingQueue<VideoFrame> getAVFrameQueue() {
        return null;
    }

    public void queue(Runnable runnable) {
        // Each added task also requests a frame, because in on-demand render mode onDrawFrame is
        // the only place tasks run.
        taskQueue.add(runnable);
        requestRender();
    }

    @Override
    public void recalculateMaxOffset(int fuWidth, int fuHeight) {
        // The container size is stored even when the early returns below skip the calculation, so
        // later scale changes can reuse it.
        this.fuWidth = fuWidth;
        this.fuHeight = fuHeight;
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        Log.d(TAG, "setAspectRatio: standardViewRatio " + aspectRatio);
        if (viewWidth == 0 || viewHeight == 0) return;

        if (fuWidth == 0 || fuHeight == 0) return;
        float sc = scale;

        mFullHeightScale = fuHeight / (float) (viewHeight);
        Log.e(TAG, "recalculateMaxOffset: fuHeight " + fuHeight + " viewHeight " + viewHeight);
        widthRatio = fuWidth / (float) (viewWidth);
        heightRatio = mFullHeightScale;
        // Half of the scaled view's overflow beyond the container on each axis, or 0 if it fits.
        // Example: a 1000x562 view at scale 2 in a 1000x800 container gives startX = (2000 - 1000)
        // / 2 = 500 and startY = (1124 - 800) / 2 = 162.
        startX = Math.max(0, viewWidth * sc - fuWidth) / 2;
        // Both sides start with equal room, which means the view is centred.
        maxOffsetXR = startX;
        maxOffsetXL = startX;
        startY = Math.max(0, viewHeight * sc - fuHeight) / 2;

        maxOffsetYB = startY;
        maxOffsetYT = startY;
        //这个 左右 是一样的
        setX(getLeft());
        setY(getTop());
        Log.d(TAG, "recalculateMaxOffset  setX " + getLeft() + "  setY :" + getTop());

        Log.d(TAG, "recalculateMaxOffset: maxOffsetYB " + maxOffsetYB +
                "  maxOffsetYT :" + maxOffsetYT + "  maxOffsetXR :" + maxOffsetXR + "  maxOffsetXL :" +
                maxOffsetXL + "\n" + "viewWidth " + viewWidth + " viewHeight  " + viewHeight + "\n"
                + " fuWidth: " + fuWidth + " fuHeight: " + fuHeight);
    }

    @Override
    public void release() {
        Log.i(TAG, "release()# " + ", glRender= " + glRender);
        // Nothing is queued once the renderer is gone, so repeated calls queue at most one release
        // while glRender is set.
        if (null == glRender) {
            return;
        }
        queueEvent(this::releaseRender);
    }

    public void remove(Runnable runnable) {
        taskQueue.remove(runnable);
    }

    public void reset() {

    }

    public void saveYuvFile(final String fileName) {

    }

    @Override
    public void setAspectRatio(int standardViewRatio) {
        Log.d(TAG, "setAspectRatio: ratio " + standardViewRatio);
        aspectRatio = standardViewRatio;
        // Resetting the scale to 1 recentres the pan before requestLayout remeasures the view with
        // the new ratio.
        setScale(1.0f);
        requestLayout();
    }

    public int fuWidth, fuHeight;

    @Override
    public void setFullHeight() {
        // The net result is a scale of mFullHeightScale clamped to 1–3. setScale first stores the
        // raw value, then calls onGlRealScale, which clamps it again.
        isFullHeight = true;
        // The task runs on the GL thread, so the scale change is posted through the view to
        // touch view properties on the UI thread; if the view is detached it runs once the view
        // is attached.
        queue(new Runnable() {
            @Override
            public void run() {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onGlRealScale(getFullHeightRatio());

                        setScale(getFullHeightRatio());
                    }
                }, 500);

            }
        });
    }

    public void setFullScreen(boolean fullScreen) {
        this.isFullScreen = fullScreen;
    }

    @Override
    public void setIDisPlayCallback(GlDisPlayOperation.IDisPlayCallback callback) {

    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    public void setRotation(int mReflectiveItems) {
        // Only stored here.
        mSetRotation = mReflectiveItems;
    }

    @Override
    public void setScale(float mInitialScale) {
        Log.d(TAG, "setScale: +mInitialScale" + mInitialScale);
        this.scale = mInitialScale;
        onGlRealScale(mInitialScale);
    }


    public void setYuvFrame(YUVRenderFrame yuvFrame) {
        this.yuvFrame = yuvFrame;
    }
    
    public void setYuvFrameProvider(IYuvFrameProvider frameProvider) {
        this.frameProvider = frameProvider;
    }

    @Override
    public void setZoomScaleListener(OnZoomScaleListener onZoomScaleListener) {

        this.zoomScaleListener = onZoomScaleListener;
    }

    public void snap(PhotoSnapCallback photoSnapCallback) {
    }

    public void drawFrame() {
        // Only YUV texture sources are drawn here. Image sources are filled through
        // drawFirstBitmap instead.
        if (!(getGlTextureSource() instanceof YUVTextureSourceImage)) return;
        YUVTextureSourceImage yuvTextureSource = (YUVTextureSourceImage) getGlTextureSource();
        // The provider is polled on every frame, but its frame is kept only while yuvFrame is
        // null. After that, the stored frame is redrawn until setYuvFrame replaces it.
        YUVRenderFrame frame = getYuvFrameProvider();
        if (yuvFrame == null && frame != null) {
            yuvFrame = frame;
        }
        if (yuvFrame != null && yuvTextureSource != null) {
            yuvTextureSource.drawYUVFrame(yuvFrame);
        }
    }

    @Override
    public void surfaceCreated(SurfaceTexture surface) {
        super.surfaceCreated(surface);

    }

    public void releaseBuffers() {

    }

    public void flush() {
        // Drops every pending task, including ones queued by setFullHeight, so their scale changes
        // never run.
        taskQueue.clear();
    }

    /**
     * Receives the Bitmap that snap is meant to deliver.
     */
    public interface PhotoSnapCallback {
        void onSnap(Bitmap bitmap);
    }
}
