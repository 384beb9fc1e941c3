/*
 * Shows GL-rendered video frames in a texture view and lets the user pan, pinch-zoom and
 * double-tap-zoom the picture. Touch events go to a ScaleGestureDetector and a GestureDetector,
 * and onTouchEvent itself pans on moves. Pinches and animations go through scale(), and pans
 * through translate(). Both edit one shared Matrix together with the scale and offset fields, and
 * onTouchEvent applies that matrix with setTransform after every event. Zoom animation is a chain
 * of Handler posts, each scaling one step and posting the next. On the render side, a GlRender
 * calls onDrawFrame, which runs one queued task and then uploads the next YUV frame from the
 * provider.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.veldevan.decoder.bean.RenderType;
import com.veldevan.vrlib.GLTextureView;
import com.veldevan.vrlib.GlRender;
import com.veldevan.vrlib.OnDrawListener;
import com.veldevan.vrlib.RenderStatusListener;
import com.veldevan.vrlib.texture.GlTextureSource;
import com.veldevan.vrlib.texture.YUVTextureSourceImage;
import com.veldevan.vrlib.texture.yuv.YUVRenderFrame;
import com.veldevan.vrlib.utils.ShaderUtils;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * scale holds the product of every applied factor, clamped to [minScale, maxScale], and matrix
 * carries the same zoom plus a translation that translate() clamps into [-maxOffset, 0] on each
 * axis.
 */
public class ZoomableTextureView extends GLTextureView implements OnDrawListener, RenderStatusListener, IPhotoView {

    public static final String TAG = "ZoomableTextureView";

    public static final int MODE_NONE = 0;

    public static final int MODE_DRAG = 1;

    public static final int MODE_ZOOM = 2;

    public static final String KEY_SUPER_STATE = "superState";

    public static final String KEY_MIN_SCALE = "minScale";

    public static final String KEY_MAX_SCALE = "maxScale";


    public final Context context;

    /**
     * Lower bound for scale; it is also the double-tap target when zoomed in, and reaching it at
     * the end of an animation resets the matrix.
     */
    public float minScale = 1f;

    /**
     * Upper bound for scale and the double-tap target from the minimum; setMaxScale rejects values
     * below 1 or below minScale.
     */
    public float maxScale = 4f;

    /**
     * Zoom level kept alongside the matrix; scale() multiplies it by each factor and clamps it, so
     * code reads it instead of decoding the matrix.
     */
    public float scale = 1f;

    /**
     * Holds one of the MODE_ constants; ACTION_MOVE pans only in DRAG or ZOOM, and translate
     * reports edges only in DRAG.
     */
    public int touchMode = MODE_NONE;

    public final Matrix matrix = new Matrix();

    /**
     * Nine-value copy filled by matrix.getValues; translate reads the current translation from
     * this copy, so it must be refreshed before translate runs, as onTouchEvent does.
     */
    public float[] matrixValues;

    /**
     * Pointer position at the previous translate call; each move pans by the difference from it.
     */
    public final PointF lastTouch = new PointF();

    public final PointF startTouch = new PointF();

    /**
     * Extra width of the zoomed content, width*scale - width, so x translation stays between
     * -maxOffsetX and 0. Example: a width of 1000 at scale 2 gives 1000.
     */
    public float maxOffsetX;

    public float maxOffsetY;

    /**
     * Lets onViewEdgeFirstTouched fire once per gesture; ACTION_DOWN clears it.
     */
    public boolean edgeTouched = false;

    public OnViewEdgeListener edgeListener;

    public Handler handler;

    public ScaleGestureDetector scaleDetector;

    public GestureDetector gestureDetector;

    public OnZoomableTextureListener listener;

    public RenderType renderType;

    public boolean landscape; //是否横屏

    public int measureWidth;

    public GlRender glRender;

    public IYuvFrameProvider yuvFrameSource;

    /**
     * Work handed to the render side through queue(); onDrawFrame drains it one item per frame.
     */
    public final Vector<Runnable> pendingTasks = new Vector<>();

    /**
     * Unlike the RenderType constructor, this one attaches no renderer and leaves landscape false
     * until onMeasure sets it.
     */
    public ZoomableTextureView(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs, RenderType renderType) {
        super(context, attrs);
        this.context = context;
        this.renderType = renderType;
        // Runs before initReader so the GLES 2 client version is set before the renderer is
        // attached; an unsupported device throws here.
        ensureGles2(context);
        initReader(context, renderType);
        // Initial orientation; onMeasure refreshes it on every measure pass.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        init(attrs);
    }

    public final void ensureGles2(Context context) {
        if (!ShaderUtils.isSupportOpenGLES2(context)) {
            throw new RuntimeException("not support GLES 2.0");
        }
        setEGLContextClientVersion(2);
    }

    /**
     * 初始化参数
     *
     * @param attrs
     */
    public final void init(AttributeSet attrs) {
        // Handler binds to the looper of the constructing thread, so animation steps posted on it
        // run there.
        handler = new Handler();
        matrixValues = new float[9];

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * 设置缩放监听
     *
     * @param listener
     */
    public void setOnZoomableTextureListener(OnZoomableTextureListener listener) {
        this.listener = listener;
    }

    /**
     * 设置最大缩放比例
     *
     * @param maxScale 设置的最大缩放比例
     */
    public void setMaxScale(float maxScale) {
        // Written as negated >= tests so NaN fails both and is rejected too. Example: with
        // minScale 1.5, a maxScale of 1.2 throws.
        if (!(maxScale >= 1) || !(maxScale >= minScale)) {
            throw new RuntimeException("maxScale can't be lower than 1 or minScale(" + minScale + ")");
        }
        this.maxScale = maxScale;
    }

    /**
     * 设置视图边界监听器
     *
     * @param edgeListener 监听器
     */
    public void setOnViewEdgeListener(OnViewEdgeListener edgeListener) {
        this.edgeListener = edgeListener;
    }

    /**
     * 平移视图一定距离
     *
     * @param x x轴坐标
     * @param y y轴坐标
     */
    public final void translate(float x, float y) {
        // Current translation comes from matrixValues, so the caller must have copied the matrix
        // into it first.
        float currentX = matrixValues[Matrix.MTRANS_X];
        float currentY = matrixValues[Matrix.MTRANS_Y];

        PointF point = new PointF(x, y);
        // Delta is measured from the previous translate call, so the first move after ACTION_DOWN
        // starts from the down point.
        float dx = point.x - lastTouch.x;
        float dy = point.y - lastTouch.y;
        float fixTransY = currentY + dy;
        // Clamps so the y translation ends in [-maxOffsetY, 0]. Example: currentY -30 and dy 50
        // give 20, which is past 0, so dy becomes 30 and the translation lands at exactly 0.
        if (fixTransY > 0) {
            // Edge callbacks fire only while dragging, not during a pinch or an animation, and
            // they report the unclamped move distance.
            if (edgeListener != null && touchMode == MODE_DRAG) {
                notifyEdgeFirstTouched();
                edgeListener.onTopEdge(this, Math.abs(dy));
            }
            dy = -currentY;
        } else if (fixTransY < -maxOffsetY) {
            if (edgeListener != null && touchMode == MODE_DRAG) {
                notifyEdgeFirstTouched();
                edgeListener.onBottomEdge(this, Math.abs(dy));
            }
            dy = -(maxOffsetY + currentY);
        }

        // Same clamp on x: a translation of 0 is the left edge and -maxOffsetX is the right edge.
        float fixTransX = currentX + dx;
        if (fixTransX > 0) {
            if (edgeListener != null && touchMode == MODE_DRAG) {
                notifyEdgeFirstTouched();
                edgeListener.onLeftEdge(this, Math.abs(dx));
            }
            dx = -currentX;
        } else if (fixTransX < -maxOffsetX) {
            if (edgeListener != null && touchMode == MODE_DRAG) {
                notifyEdgeFirstTouched();
                edgeListener.onRightEdge(this, Math.abs(dx));
            }
            dx = -(currentX + maxOffsetX);
        }

        matrix.postTranslate(dx, dy);
        // Stores the raw pointer position, not the clamped one, so the next delta is measured from
        // where the finger actually is.
        lastTouch.set(point.x, point.y);
    }

    /**
     * 通知触碰到边界
     */
    public final void notifyEdgeFirstTouched() {
        // Callers check edgeListener for null before calling this; because ACTION_DOWN resets
        // edgeTouched, the callback fires once per gesture.
        if (!edgeTouched) {
            edgeListener.onViewEdgeFirstTouched();
            edgeTouched = true;
        }
    }

    /**
     * 缩放到一定比例
     *
     * @param scaleFactor 比例
     * @param focusX      焦点x轴坐标
     * @param focusY      焦点y轴坐标
     */
    public final void scale(float scaleFactor, float focusX, float focusY) {
        // On a clamp, scaleFactor is rewritten so the matrix gets exactly the factor that reaches
        // the bound. Example: scale 3.5 times factor 1.5 gives 5.25, above maxScale 4, so scale
        // becomes 4 and the factor becomes 4/3.5 ≈ 1.143.
        float originalScale = scale;
        scale *= scaleFactor;
        if (scale > maxScale) {
            scale = maxScale;
            scaleFactor = maxScale / originalScale;
        } else if (scale < minScale) {
            scale = minScale;
            scaleFactor = minScale / originalScale;
        }
        // Offsets are recomputed from the new scale before the clamps below use them; at scale 1
        // both are 0, which pins the translation to 0.
        maxOffsetX = getWidth() * scale - getWidth();
        maxOffsetY = getHeight() * scale - getHeight();

        // When both dimensions are negative, a shrinking step clamps both the x and y translation
        // back into range after scaling.
        if (getWidth() < 0 && getHeight() < 0) {
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            matrix.getValues(matrixValues);
            float x = matrixValues[Matrix.MTRANS_X];
            float y = matrixValues[Matrix.MTRANS_Y];
            if (scaleFactor < 1) {
                if (x < -maxOffsetX) {
                    matrix.postTranslate(-(x + maxOffsetX), 0);
                } else if (x > 0) {
                    matrix.postTranslate(-x, 0);
                }
                if (y < -maxOffsetY) {
                    matrix.postTranslate(0, -(y + maxOffsetY));
                } else if (y > 0) {
                    matrix.postTranslate(0, -y);
                }
            }
        } else {
            // Only a shrinking step (factor below 1) is pulled back; a zoom-in about a point
            // inside the view keeps the translation within the wider new range.
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            if (scaleFactor < 1) {
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                if (scaleFactor < 1) {
                    // With a positive width, only the y translation is pulled into [-maxOffsetY,
                    // 0]; otherwise only x is.
                    if (getWidth() > 0) {
                        if (y < -maxOffsetY) {
                            matrix.postTranslate(0, -(y + maxOffsetY));
                        } else if (y > 0) {
                            matrix.postTranslate(0, -y);
                        }
                    } else {
                        if (x < -maxOffsetX) {
                            matrix.postTranslate(-(x + maxOffsetX), 0);
                        } else if (x > 0) {
                            matrix.postTranslate(-x, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * 以动画形式缩放到指定比例
     *
     * @param count      剩余的动画步数
     * @param durationMs 每一步的延迟时间
     * @param toScale    指定比例
     * @param destX      缩放的焦点x轴坐标
     * @param destY      缩放的焦点y轴坐标
     */
    public final void smoothScaleToTarget(final int count, final long durationMs, final float toScale, final float destX, final float destY) {
        // Stays in ZOOM until the count == 0 step sets NONE, unless a touch event changes the mode
        // first.
        touchMode = MODE_ZOOM;
        // 添加定时任务
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Terminal step, posted after the last scaling step, so a run of count steps posts
                // count+1 runnables in all.
                if (count == 0) {
                    Log.d(TAG, "[" + ZoomableTextureView.this.hashCode() + "]smoothScaleToTarget end");
                    touchMode = MODE_NONE;
                    // onDoubleTapZoom and zoomOut pass minScale itself as toScale, so this exact
                    // compare matches them. The reset clears any leftover translation, and scale
                    // keeps the value the steps gave it.
                    if (toScale == getMinScale(ZoomableTextureView.this)) {
                        // 重置matrix至初始状态
                        getMatrix(ZoomableTextureView.this).reset();

                        setTransform(getMatrix(ZoomableTextureView.this));
                        invalidate();
                    }
                } else {
                    // 计算每次动画缩放的比例
                    getMatrix(ZoomableTextureView.this).getValues(getMatrixValues(ZoomableTextureView.this));
                    float currentScale = getCurrentScale(ZoomableTextureView.this);
                    // Moves 1/count of the remaining distance, which gives equal steps that land
                    // on toScale when count is 1. Example: going from 1 to 4 in 20 steps, step one
                    // targets 1.15 and step two 1.15 + 2.85/19 = 1.3.
                    float desiredScale = (toScale - currentScale) / count + currentScale;
                    // Converted to a relative factor because scale() multiplies it into the
                    // running scale.
                    float scaleFactor = desiredScale / getCurrentScale(ZoomableTextureView.this);
                    Log.d(TAG, "[" + ZoomableTextureView.this.hashCode() + "]smoothScaleToTarget " +
                            "count=" + count + ", targetScale=" + toScale +
                            ", scaleFactor=" + scaleFactor + ", x=" + destX +" y=" + destY);

                    scaleAt(ZoomableTextureView.this, scaleFactor, destX, destY);
                    // Pans from lastTouch toward the focus; afterwards lastTouch equals the focus,
                    // so later steps only re-apply the edge clamp.
                    translateBy(ZoomableTextureView.this, destX, destY);

                    setTransform(getMatrix(ZoomableTextureView.this));

                    invalidate();

                    // The next step is posted with the count one lower, before the listener is
                    // told; at 0 it ends the chain.
                    smoothScaleTo(ZoomableTextureView.this, count - 1, durationMs, toScale, destX, destY);

                    if (getZoomListener(ZoomableTextureView.this) != null) {
                        getZoomListener(ZoomableTextureView.this).onScaleChanged(ZoomableTextureView.this, getCurrentScale(ZoomableTextureView.this));
                    }
                }
            }
        }, durationMs);
    }

    /**
     * These static accessors are used by the anonymous runnable and the inner listeners; each
     * reads or writes the field on the given view.
     */
    public static Matrix getMatrix(ZoomableTextureView ztv) {
        return ztv.matrix;
    }

    public static float getMinScale(ZoomableTextureView ztv) {
        return ztv.minScale;
    }

    public static float[] getMatrixValues(ZoomableTextureView ztv) {
        return ztv.matrixValues;
    }

    public static float getCurrentScale(ZoomableTextureView ztv) {
        return ztv.scale;
    }

    /**
     * Returns the mode it stored.
     */
    public static int setTouchMode(ZoomableTextureView ztv, int mode) {
        ztv.touchMode = mode;
        return mode;
    }

    public static ZoomableTextureView.OnZoomableTextureListener getZoomListener(ZoomableTextureView ztv) {
        return ztv.listener;
    }

    public static void doubleTapZoom(ZoomableTextureView view, MotionEvent e) {
        view.onDoubleTapZoom(e);
    }

    public static void smoothScaleTo(ZoomableTextureView view, int count, long durationMs, float toScale, float destX, float destY) {
        view.smoothScaleToTarget(count, durationMs, toScale, destX, destY);
    }

    /**
     * 双击时触发的函数
     *
     * @param e 触发双击的触摸事件
     */
    public final void onDoubleTapZoom(MotionEvent e) {
        // 动画帧数
        final int startFrame = 20;
        float destScale;
        // Toggle: above minScale it zooms fully out, otherwise it zooms to maxScale around the
        // tap. The 20 steps use zero delay, each posted to the handler, so they run on successive
        // passes of the message loop.
        if (getCurrentScale(this) > getMinScale(this)) {
            destScale = getMinScale(this);
        } else {
            destScale = maxScale;
        }
        // 播放动画，缩放
        smoothScaleToTarget(startFrame, 0, destScale, e.getX(), e.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Detectors run first; the switch below can then overwrite the mode they set, for example
        // ACTION_DOWN always resets it to DRAG.
        super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // Refreshes the cached matrix values, which translate reads, after any scaling the
        // detectors just did.
        matrix.getValues(matrixValues);
        switch ((event.getActionMasked())) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                startTouch.set(lastTouch);
                // 设置拖动模式
                touchMode = MODE_DRAG;
                // New gesture, so onViewEdgeFirstTouched may fire again.
                edgeTouched = false;
                break;
            // Second finger: deltas restart from the first pointer's position in this event, so
            // the next move does not pan by a stale distance.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastTouch.set(event.getX(), event.getY());
                startTouch.set(lastTouch);
                // 设置缩放模式
                touchMode = MODE_ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "[" + ZoomableTextureView.this.hashCode()+ "] move:\t" + touchMode
               + "\tsaveScale:\t" + scale + "\tminScale:\t" + minScale);
                // Both modes pan by the first pointer's motion, and drag pans only while scale is
                // at least minScale.
                if (touchMode == MODE_ZOOM) {
                    translate(event.getX(), event.getY());
                } else if (touchMode == MODE_DRAG) {
                    // 仅在允许拖动时允许拖动
                    if (scale >= minScale) {
                        translate(event.getX(), event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 设置触摸空闲模式
                touchMode = MODE_NONE;
                break;
            // Lifting any one of several fingers ends both zoom and drag; moves do nothing until a
            // new ACTION_DOWN or ACTION_POINTER_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                // 设置触摸空闲模式
                touchMode = MODE_NONE;
                break;
        }
        // The matrix is applied after every event, even when nothing changed.
        setTransform(matrix);
        invalidate();
        // Always true so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 缩放手势监听器
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Log.d(TAG, "[" + ZoomableTextureView.this.hashCode() + "]onScale "
                    + detector.getScaleFactor() + " focusX=" + detector.getFocusX() + ", focusY=" + detector.getFocusY());
            // getScaleFactor is relative to the previous onScale call, which matches scale()
            // multiplying into the running scale.
            scaleAt(ZoomableTextureView.this, detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());

            if (getZoomListener(ZoomableTextureView.this) != null) {
                getZoomListener(ZoomableTextureView.this).onScaleChanged(ZoomableTextureView.this, getCurrentScale(ZoomableTextureView.this));
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            setTouchMode(ZoomableTextureView.this, MODE_ZOOM);
            return true;
        }
    }

    public static void scaleAt(ZoomableTextureView ztv, float scaleFactor, float x, float y) {
        ztv.scale(scaleFactor, x, y);
    }

    public static void translateBy(ZoomableTextureView ztv, float x, float y) {
        ztv.translate(x, y);
    }

    /**
     * 手势监听器
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private GestureListener() {
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            Log.d(TAG, "[" + ZoomableTextureView.this.hashCode() + "]onDoubleTap " + e.getAction()
                    + " x=" + e.getX() + ", y=" + e.getY());

            // The listener may consume the double tap and so suppress the built-in zoom toggle;
            // the method returns true either way.
            boolean consumed = false;
            if (getZoomListener(ZoomableTextureView.this) != null) {
                consumed = getZoomListener(ZoomableTextureView.this).onDoubleTap(ZoomableTextureView.this, e);
            }
            if (!consumed) {
                doubleTapZoom(ZoomableTextureView.this, e);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d(TAG, "[" + ZoomableTextureView.this.hashCode() + "]onLongPress " + e.getAction()
                    + " x=" + e.getX() + ", y=" + e.getY());
            if (getZoomListener(ZoomableTextureView.this) != null) {
                getZoomListener(ZoomableTextureView.this).onLongPress(ZoomableTextureView.this, e);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d(TAG, "[" + ZoomableTextureView.this.hashCode() + "]onSingleTapConfirmed " + e.getAction()
                    + " x=" + e.getX() + ", y=" + e.getY());
            boolean consumed = false;
            if (getZoomListener(ZoomableTextureView.this) != null) {
                consumed = getZoomListener(ZoomableTextureView.this).onSingleTapConfirmed(ZoomableTextureView.this, e);
            }
            // The listener's answer is the result; with no listener the tap is reported as not
            // handled.
            return consumed;
        }
    }

    /**
     * 触碰监听器
     */
    public interface OnZoomableTextureListener {
        /**
         * Returning true stops the built-in double-tap zoom.
         */
        boolean onDoubleTap(ZoomableTextureView ztv, MotionEvent e);

        void onLongPress(ZoomableTextureView ztv, MotionEvent e);

        /**
         * Its return value is passed back to the GestureDetector.
         */
        boolean onSingleTapConfirmed(ZoomableTextureView ztv, MotionEvent e);

        /**
         * Called after each pinch step and each animation step with the clamped scale.
         */
        void onScaleChanged(ZoomableTextureView ztv, float scale);

    }

    /**
     * 视图边缘监听器
     */
    public interface OnViewEdgeListener {
        /**
         * 视图上边缘触摸事件
         *
         * @param ztv    ZoomableTextureView视图
         * @param moveXY 移动的距离
         */
        void onTopEdge(ZoomableTextureView ztv, float moveXY);

        /**
         * 视图左边缘触摸事件
         *
         * @param ztv    ZoomableTextureView视图
         * @param moveXY 移动的距离
         */
        void onLeftEdge(ZoomableTextureView ztv, float moveXY);

        /**
         * 视图下边缘触摸事件
         *
         * @param ztv    ZoomableTextureView视图
         * @param moveXY 移动的距离
         */
        void onBottomEdge(ZoomableTextureView ztv, float moveXY);

        /**
         * 视图右边缘触摸事件
         *
         * @param ztv    ZoomableTextureView视图
         * @param moveXY 移动的距离
         */
        void onRightEdge(ZoomableTextureView ztv, float moveXY);

        /**
         * 边缘第一次触摸事件
         */
        void onViewEdgeFirstTouched();
    }


    public static class ScaleInfo {
    }

    /**
     * Builds the GL renderer from the three render settings and registers this view for draw and
     * status callbacks; changeRender later passes the same three settings to this renderer.
     */
    public void initReader(Context context, RenderType renderType) {
        glRender = new GlRender(context, renderType.getTextureSourceType(), renderType.getImageType(), renderType.getDisplayMode());
        glRender.setOnDrawListener(this);
        glRender.setRenderStatusListener(this);
        setRenderer(glRender);
        setRenderMode(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 屏幕方向改变处理
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape fills the parent's height; getLayoutParams must be non-null here, so the
            // view needs to be in a layout.
            android.view.ViewGroup.LayoutParams params = getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        } else {
            // 竖屏
            android.view.ViewGroup.LayoutParams params = getLayoutParams();
            // Portrait uses a fixed 220 dp converted to pixels, for example 660 px at density 3.
            params.height = (int) (220 * getResources().getDisplayMetrics().density);
            setLayoutParams(params);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setIDisPlayCallback(GlDisPlayOperation.IDisPlayCallback iDisPlayCallback) {

    }

    public void zoomOut(boolean needAni) {
        if (needAni) {
            // The animated path takes 20 zero-delay steps to minScale, with the focus at half the
            // pivot coordinates.
            smoothScaleToTarget(20, 0, minScale, getPivotX() / 2, getPivotY() / 2);
        } else {
            // Without animation, scale, offsets, touch point and matrix are reset at once and the
            // identity transform is applied.
            touchMode = MODE_NONE;
            scale = minScale;
            maxOffsetX = 0;
            maxOffsetY = 0;
            lastTouch.x = 0;
            lastTouch.y = 0;
            matrix.reset();
            setTransform(matrix);
            invalidate();
        }

    }

    /**
     * Height of a 16:9 picture at the measured width; a width of 1080 gives 607.5, which onMeasure
     * rounds to 608.
     */
    public float getChangeHeight() {
        return measureWidth / 16f * 9f;
    }

    @Override
    public void setAspectRatio(int width) {
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
    }

    @Override
    public void onSurfaceCreated() {
    }

    public void changeRender(RenderType renderType) {
        // A null render type leaves the current settings unchanged.
        if (renderType == null) {
            return;
        }
        glRender.seRenderType(renderType.getImageType(), renderType.getDisplayMode(), renderType.getTextureSourceType());
    }


    public GlRender getGlRender() {
        return glRender;
    }

    public GlTextureSource getGlTextureSource() {
        // Null until initReader has created the renderer.
        if (glRender == null) {
            return null;
        }
        return glRender.getGlTextureSource();
    }

    /**
     * Pulls the next frame from the provider; returns null when no provider is set or when the
     * provider returns null.
     */
    private YUVRenderFrame getYuvFrameProvider() {
        if (yuvFrameSource == null) {
            return null;
        }
        return yuvFrameSource.poolYuvFrame();
    }

    public void drawFrame() {
        // A frame is uploaded only when the texture source is a YUV image and a frame is
        // available; every other case returns without drawing.
        if (!(getGlTextureSource() instanceof YUVTextureSourceImage)) {
            return;
        }
        YUVTextureSourceImage yuvTextureSource = (YUVTextureSourceImage) getGlTextureSource();
        YUVRenderFrame yuvRenderFrame = getYuvFrameProvider();
        if (yuvRenderFrame == null) {
            return;
        }
        yuvTextureSource.drawYUVFrame(yuvRenderFrame);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // One queued task runs before each frame upload, so work queued from another thread
        // happens on the render side ahead of the draw.
        runPendingTask();
        drawFrame();
    }

    @Override
    public void onGlRealScaleBegin() {
    }

    @Override
    public void onGlRealScale(float scale) {
    }

    @Override
    public void onGlRealScroll(float distanceX, float distanceY) {

    }

    @Override
    public void onGlRealScaleEnd() {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first and its result is then replaced; the width is the spec size
        // whatever the spec mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // take the measuredWidth and measuredHeight as input and then choose your dimensions
        measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureH = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight = measureH;
        Log.d(TAG, "begin onMeasure: mMeasureWidth " + measureWidth + " mMeasureHeight  " + measuredHeight);
        boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.landscape = landscape;
        // Portrait forces a 16:9 height from the width; landscape keeps the spec height.
        if (!this.landscape) {
            measuredHeight = Math.round(getChangeHeight());
        }
        int newWidth = measureWidth;
        setMeasuredDimension(newWidth, measuredHeight);
        Log.d(TAG, "onMeasure: end newWidth " + newWidth + " newHeight  " + measuredHeight);
    }

    public void queue(Runnable r) {
        // Requesting a render right after adding means the task runs at the next onDrawFrame even
        // when no new frame is pending.
        pendingTasks.add(r);
        requestRender();
    }

    public void remove(Runnable runnable) {
        pendingTasks.remove(runnable);
    }

    public final void runPendingTask() {
        Runnable event = null;
        // Vector's own lock makes the empty check and the removal one step; the task then runs
        // outside the lock so it can queue more. Only one task runs per frame, so a backlog drains
        // over several frames.
        synchronized (pendingTasks) {
            if (!pendingTasks.isEmpty()) {
                event = pendingTasks.remove(0);
            }
        }
        if (event != null) {
            event.run();
        }
    }


    public void flush() {
        // Drops queued tasks that have not run yet.
        pendingTasks.clear();
    }

    @Override
    public void release() {
    }

    public void reset() {
    }

    public void setYuvFrameProvider(IYuvFrameProvider yuvFrameSource) {
        this.yuvFrameSource = yuvFrameSource;
    }

    @Override
    public float getFullHeightRatio() {
        return 0;
    }

    @Override
    public float getMidRatio() {
        return 0;
    }

    @Override
    public float getGlRatio() {
        return 0;
    }

    @Override
    public void setFullHeight() {

    }


    public float getScale() {
        return scale;
    }


    @Override
    public View getPhotoView() {
        return ZoomableTextureView.this;
    }

    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
    }

    @Override
    public void setZoomScaleListener(OnZoomScaleListener zoomScaleListener) {
    }

    @Override
    public void recalculateMaxOffset(int width, int height) {
    }

    @Override
    public void setScale(float scale) {

    }

    /**
     * 系统自动销毁，保存状态
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // Only the scale bounds are saved; the current scale and matrix are not, so a restored
        // view starts from its initial scale and matrix.
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
        bundle.putFloat(KEY_MIN_SCALE, minScale);
        bundle.putFloat(KEY_MAX_SCALE, maxScale);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle is passed to super unchanged.
        Parcelable superState = state;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            minScale = bundle.getFloat(KEY_MIN_SCALE);
            maxScale = bundle.getFloat(KEY_MAX_SCALE);
            superState = bundle.getParcelable(KEY_SUPER_STATE);
        }
        super.onRestoreInstanceState(superState);
    }
}
