/*
 * A circular joystick view: it draws an area, a movable knob and optional direction overlays,
 * turns touches into an angle and a direction sector, and reports them to up to three listeners.
 * onTouchEvent passes each event through the gesture detector, the dead-zone check and
 * getRockerPositionPoint, which clamps the knob inside the area and, through doOnShakeListener,
 * updates mCurrentDirection. A press held past DELAY_MILLIS_LONG sets the long-press flag and
 * starts a java.util.Timer whose ticks are posted back to the handler, repeating the current
 * direction every DELAY_MILLIS_INTERVAL ms. Release or cancel returns the knob to the center,
 * sends a stop string when a long press was active, and stops the timer. A direction mode must be
 * set through setOnShakeListener or setOnRockerListener before the first touch.
 */
package com.fentaria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.xiaomi.common.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在ViewGroup绘制的摇一摇View
 */
public class RockerView extends View {

    private static final String TAG = "RockerView";
    /** Callback，回调方式 */
    private CallBackMode mCallBackMode = CallBackMode.CALL_BACK_MODE_MOVE;

    // 回调监听
    private OnRockerListener onRockerListener;

    /** 摇杆方向 */
    public enum Direction {
        /**
         * Angles map to these names with y growing downward, so 90 degrees is DIRECTION_DOWN and
         * 270 is DIRECTION_UP. DIRECTION_STOP is never chosen from an angle; it is only passed to
         * notifyClickPTZDirection, and DIRECTION_CENTER is only set by the start and finish
         * callbacks.
         */
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN, DIRECTION_UP_LEFT,
        DIRECTION_UP_RIGHT, DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT, DIRECTION_CENTER,DIRECTION_STOP
    }

    /** 当前摇杆的方向 */
    private Direction mCurrentDirection = Direction.DIRECTION_CENTER;

    /** 摇杆区域背景颜色 */
    private int mAreaColor;
    /** 方向方式 */
    private DirectionMode mDirectionMode;

    /** 是否按下 */
    private boolean isPress = false;
    /** 摇杆背景类型*/
    private int mAreaBackgroundMode = AREA_BACKGROUND_MODE_DEFAULT;
    /** 摇杆区域半径 */
    private int mAreaRadius;
    /** 摇杆中心点 */
    private Point mCenterPoint;
    /** 摇杆区域画笔 */
    private Paint mAreaBackgroundPaint;
    /** 摇杆画笔 */
    private Paint mRockerPaint;
    /** 方向画笔 */
    private Paint mDirectionPoint;
    /** 摇杆位置 */
    private Point mRockerPosition;
    /** 摇杆颜色 */
    private int mRockerColor;
    /** 摇杆半径 */
    private int mRockerRadius;

    /**
     * Chosen once in getRockerBackground from the drawable type. drawRocker switches on it, and
     * any value other than PIC, XML, SELECTOR or COLOR draws a red circle.
     */
    private int mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT;

    /**
     * Area image drawn by drawMove in PIC and XML modes. Its size also serves as the source
     * rectangle for the direction overlays, so each overlay is scaled as if it had this bitmap's
     * dimensions.
     */
    private Bitmap mAreaBitmap;
    /**
     * Knob image for the PIC, XML and SELECTOR modes; in SELECTOR mode drawRocker replaces it with
     * one of the two entries of mRockerBitmapArray on every draw.
     */
    private Bitmap mRockerBitmap;
    /**
     * Set to NO by getDirectionRocker when no left-direction drawable is given, and drawDirection
     * then draws nothing.
     */
    private int mDirectionBackgroundMode = DIRECTION_BACKGROUND_YES;
    /**
     * Overlays stretched over the whole area for the matching cardinal direction; they stay null
     * unless the left drawable is a BitmapDrawable.
     */
    private Bitmap mBitmapLeft;
    private Bitmap mBitmapRight;
    private Bitmap mBitmapTop;
    private Bitmap mBitmapDown;
    /**
     * Two-entry state arrays filled by getStateListDrawable: index 0 for the default state, index
     * 1 for the pressed state. For non-selector backgrounds both entries stay null, and the draw
     * methods keep the single bitmap.
     */
    private Bitmap[] mAreaBitmapArray = new Bitmap[2];
    private Bitmap[] mRockerBitmapArray = new Bitmap[2];

    /** 默认模式 */
    private static final int AREA_BACKGROUND_MODE_DEFAULT = 3;
    /** 图片模式 */
    private static final int AREA_BACKGROUND_MODE_PIC = 0;
    /** 颜色模式 */
    private static final int AREA_BACKGROUND_MODE_COLOR = 1;
    /** XML模式 */
    private static final int AREA_BACKGROUND_MODE_XML = 2;

    /** 默认模式 */
    private static final int ROCKER_BACKGROUND_MODE_DEFAULT = 7;
    /** 图片模式 */
    private static final int ROCKER_BACKGROUND_MODE_PIC = 4;
    /** 颜色模式 */
    private static final int ROCKER_BACKGROUND_MODE_COLOR = 5;
    /** XML模式 */
    private static final int ROCKER_BACKGROUND_MODE_XML = 6;
    /** 状态模式 按下高亮*/
    private static final int ROCKER_BACKGROUND_MODE_SELECTOR = 8;
    /** 方向启用*/
    private static final int DIRECTION_BACKGROUND_YES = 1;
    /** 方向不显示*/
    private static final int DIRECTION_BACKGROUND_NO = 0;
    /** 摇杆的初始大小 */
    private static final int DEFAULT_SIZE = 400;
    /** 摇杆半径的初始值 */
    private static final int DEFAULT_ROCKER_RADIUS = 50;

    /** 2d摇杆方向 正上方角度 */
    private static final double ANGLE_HORIZONTAL_2D_OF_0P = 90d;
    /** 2d摇杆方向 正下方角度 */
    private static final double ANGLE_HORIZONTAL_2D_OF_1P = 270d;
    /** 2d摇杆方向 正左方角度 */
    private static final double ANGLE_VERTICAL_2D_OF_0P = 0d;
    /** 2d摇杆方向 正右方角度 */
    private static final double ANGLE_VERTICAL_2D_OF_1P = 180d;

    /** 360 度 */
    private static final double ANGLE_360 = 360d;
    /** 0 度 */
    private static final double ANGLE_0 = 0d;

    /** 4d摇杆方向 第一象限 */
    private static final double ANGLE_4D_OF_0P = 0d;
    /** 4d摇杆方向 第二象限 */
    private static final double ANGLE_4D_OF_1P = 90d;
    /** 4d摇杆方向 第三象限 */
    private static final double ANGLE_4D_OF_2P = 180d;
    /** 4d摇杆方向 第四象限 */
    private static final double ANGLE_4D_OF_3P = 270d;

    /** 8d摇杆方向 第一象限第一区域 */
    private static final double ANGLE_8D_OF_0P = 22.5d;
    /** 8d摇杆方向 第一象限第二区域 */
    private static final double ANGLE_8D_OF_1P = 67.5d;
    /** 8d摇杆方向 第二象限第一区域 */
    private static final double ANGLE_8D_OF_2P = 112.5d;
    /** 8d摇杆方向 第二象限第二区域 */
    private static final double ANGLE_8D_OF_3P = 157.5d;
    /** 8d摇杆方向 第三象限第一区域 */
    private static final double ANGLE_8D_OF_4P = 202.5d;
    /** 8d摇杆方向 第三象限第二区域 */
    private static final double ANGLE_8D_OF_5P = 247.5d;
    /** 8d摇杆方向 第四象限第一区域 */
    private static final double ANGLE_8D_OF_6P = 292.5d;
    /** 8d摇杆方向 第四象限第二区域 */
    private static final double ANGLE_8D_OF_7P = 337.5d;

    /** 4d摇杆方向 第一象限 */
    private static final double ANGLE_ROTATE45_4D_OF_0P = 45d;
    /** 4d摇杆方向 第二象限 */
    private static final double ANGLE_ROTATE45_4D_OF_1P = 135d;
    /** 4d摇杆方向 第三象限 */
    private static final double ANGLE_ROTATE45_4D_OF_2P = 225d;
    /** 4d摇杆方向 第四象限 */
    private static final double ANGLE_ROTATE45_4D_OF_3P = 315d;

    /** 方向监听 */
    private OnShakeListener mOnShakeListener;

    /** 回调角度 */
    private OnAngleChangeListener mOnAngleChangeListener;

    /** 摇杆不可用 */
    private boolean mEnabled;

    /*************** 定时器 **************/

    /** Timer */
    private Timer mIntervaTimer;

    /** time interval **/
    public static final int DELAY_MILLIS_INTERVAL = 100;

    /**
     * Delay after ACTION_DOWN before longPressRunnable marks the press as long and starts the
     * repeating report.
     */
    public static final int DELAY_MILLIS_LONG = 200;

    public static final int MSG_DO_MOVE = 101;

    /**
     * Written on the UI thread and read in callBackDirection, which the repeating report also
     * reaches on that thread, through the handler.
     */
    private volatile boolean mLongPress;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the view; the long-press runnable and every timer tick run there.
     */
    final Handler handler = new Handler();

    /** 控制方向灵敏度 **/
    private boolean isFilter;
    /**
     * True from startTimerInterval until stopIntervalTimer. It keeps a second timer from starting,
     * and it makes ticks that were already posted to the handler do nothing once the timer is
     * stopped.
     */
    private boolean isRunning;
    /**
     * Pixel size of the area bitmap read from the attributes, exposed by getRockerWidth and
     * getRockerHeight; it does not follow the measured view size.
     */
    private int mRockerWidth;
    private int mRockerHeight;
    /**
     * Direction seen on the previous angle update. stopRockerDirection compares against it to
     * detect a sector change during a long press, and getDir returns an empty string for STOP
     * while it is still null.
     */
    private Direction mTempDirection;
    /**
     * Runs DELAY_MILLIS_LONG after ACTION_DOWN unless ACTION_UP or ACTION_CANCEL removed it first.
     * Setting mLongPress before starting the timer makes every tick report the continue form of
     * the direction.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Long press!");
            mLongPress = true;
            startTimerInterval();
        }
    };
    /**
     * Built in setListener before the attributes are read. onTouchEvent hands it each event before
     * anything else, so its callbacks see isPress and isFilter as the previous event left them.
     */
    private GestureDetector mGestureDetector;

    /**
     * Creates the gesture detector, reads the XML attributes and prepares the paints and points.
     * Both points start at (0,0), which onDraw treats as unset and replaces with the view center.
     */
    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setListener();
        initAttribute(context, attrs);

        isInEditMode();

        mAreaBackgroundPaint = new Paint();
        mAreaBackgroundPaint.setAntiAlias(true);

        mRockerPaint = new Paint();
        mRockerPaint.setAntiAlias(true);
        mDirectionPoint = new Paint();
        mDirectionPoint.setColor(Color.GRAY);
        mDirectionPoint.setAntiAlias(true);

        mCenterPoint = new Point();

        mRockerPosition = new Point();
    }

    /**
     * 功能：设置手势监听，滑动时启动定时回调，单击时回调一次方向
     */
    private void setListener() {
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Called for moves past the touch slop. When the previous event lay in the dead
                // zone, the timer is stopped and restarted, which fires an immediate tick;
                // otherwise startTimerInterval returns at once if a timer is already running.
                // Dragging therefore starts the repeating report even before the long-press delay,
                // and each tick uses mLongPress as it is at that moment.
                Log.e(TAG, " onScroll begin isFilter " + isFilter);
                if (isFilter) {
                    stopIntervalTimer();
                }
                startTimerInterval();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A short tap reports its direction once as a non-long press. isPress is still
                // true here, because onTouchEvent clears it only after the detector has handled
                // the ACTION_UP.
                Log.e(TAG, "onSingleTapUp begin ");
                mLongPress = false;
                if (isPress) {
                    // 获取摇杆实际需要偏移的XY值,当前摇杆最大活动区域为一个以监听view中心为圆心的圆
                    mRockerPosition = getRockerPositionPoint(mCenterPoint, mAreaRadius, mRockerRadius, e);
                    // 设置摇杆位置，使得其可以在最大活动区域内移动
                    moveRocker(mRockerPosition.x, mRockerPosition.y);
                    // The direction reported is the one getRockerPositionPoint just set;
                    // callBackDirection drops it when the previous event was inside the dead zone,
                    // since isFilter is not yet updated for this event.
                    callBackDirection(mCurrentDirection);
                }
                return true;
            }
        });

    }

    /**
     * 功能：方向灵敏度过滤
     */
    private boolean directionFilter(MotionEvent e) {
        // Returns true when the touch lies in the dead zone. onTouchEvent stores the result in
        // isFilter, which then silences direction callbacks, the direction overlays and the stop
        // notice.
        float x = e.getX();
        float y = e.getY();
        // The dead zone is a square around the view center with half-width one third of the
        // radius. Example: a 400x400 view with radius 200 gives a half-width of 66, so x and y must
        // both lie strictly in (134, 266).
        int deadZoneHalfWidth = mAreaRadius / 3;
        if (x > (mCenterPoint.x - deadZoneHalfWidth) && x < (mCenterPoint.x + deadZoneHalfWidth) && y > (mCenterPoint.y - deadZoneHalfWidth)
            && y < (mCenterPoint.y + deadZoneHalfWidth)) {
            return true;
        }
        return false;
    }

    /**
     * Chooses how drawMove paints the area from the drawable's type. A bitmap is used as is, a
     * shape is rendered into a bitmap, a color is drawn as a circle, and a selector is split into
     * two bitmaps with the second child shown first. Any other type, or no attribute, falls back
     * to a gray circle.
     */
    private void getMoveBackground(TypedArray typedArray) {
        Drawable areaBackground = typedArray.getDrawable(R.styleable
                .RockerView_areaBackground);
        if (null != areaBackground) {
            if (areaBackground instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) areaBackground;
                mAreaBitmap = bd.getBitmap();
                mAreaBitmap = bd.getBitmap();
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_PIC;
            } else if (areaBackground instanceof GradientDrawable) {
                mAreaBitmap = drawable2Bitmap(areaBackground);
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_XML;
            } else if (areaBackground instanceof ColorDrawable) {
                mAreaColor = ((ColorDrawable) areaBackground).getColor();
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_COLOR;

            } else if (areaBackground instanceof StateListDrawable) {
                StateListDrawable sd = (StateListDrawable) areaBackground;
                mAreaBitmapArray = getStateListDrawable(sd);
                mAreaBitmap = mAreaBitmapArray[1];
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_XML;
            } else {
                mAreaBackgroundMode = AREA_BACKGROUND_MODE_DEFAULT;
            }
        } else {
            mAreaBackgroundMode = AREA_BACKGROUND_MODE_DEFAULT;
        }
        // A color or no drawable leaves mAreaBitmap null; the reported size then stays 0.
        if (mAreaBitmap != null) {
            mRockerWidth = mAreaBitmap.getWidth();
            mRockerHeight = mAreaBitmap.getHeight();
        }
    }

    /**
     * Reads every custom attribute from one TypedArray; recycle must stay last because each getter
     * before it reads from the array.
     */
    private void initAttribute(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RockerView);
        getMoveBackground(typedArray);
        getRockerBackground(typedArray);
        getRockerRadius(typedArray);
        getDirectionRocker(typedArray);
        typedArray.recycle();
    }

    /**
     * Reads the knob radius as a pixel offset and falls back to 50 px when the attribute is
     * absent. The same radius sizes the drawn knob and shrinks the clamping circle in
     * getRockerPositionPoint.
     */
    private void getRockerRadius(TypedArray typedArray) {
        mRockerRadius = typedArray.getDimensionPixelOffset(R.styleable.RockerView_rockerRadius, DEFAULT_ROCKER_RADIUS);
    }

    /**
     * Decides whether drawDirection draws overlays at all: a left drawable switches them on, and
     * without it they stay off even when the other three are set.
     */
    private void getDirectionRocker(TypedArray typedArray) {
        Drawable directionLeftBackground = typedArray.getDrawable(R.styleable.RockerView_directionLeftBackground);
        Drawable directionRightBackground = typedArray.getDrawable(R.styleable.RockerView_directionRightBackground);
        Drawable directionTopBackground = typedArray.getDrawable(R.styleable.RockerView_directionTopBackground);
        Drawable directionDownBackground = typedArray.getDrawable(R.styleable.RockerView_directionBottomBackground);
        if (null != directionLeftBackground) {
            mDirectionBackgroundMode = DIRECTION_BACKGROUND_YES;
            // Only the left drawable decides whether direction images are used. If it is a
            // BitmapDrawable, the right, top and bottom drawables are read the same way. Any of
            // them that is missing or not a BitmapDrawable stays null and its overlay is not drawn.
            if (directionLeftBackground instanceof BitmapDrawable) {
                BitmapDrawable bdl = (BitmapDrawable) directionLeftBackground;
                mBitmapLeft = bdl.getBitmap();
                mBitmapRight = bitmapOf(directionRightBackground);
                mBitmapTop = bitmapOf(directionTopBackground);
                mBitmapDown = bitmapOf(directionDownBackground);
            }
        } else {
            mDirectionBackgroundMode = DIRECTION_BACKGROUND_NO;
        }
    }

    /** The bitmap of a BitmapDrawable; null for a missing drawable or any other kind. */
    private static Bitmap bitmapOf(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Mirrors getMoveBackground for the knob, except that a selector gets its own SELECTOR mode so
     * drawRocker can swap images on press, and the fallback draws a red circle.
     */
    private void getRockerBackground(TypedArray typedArray) {
        Drawable rockerBackground = typedArray.getDrawable(R.styleable
                .RockerView_rockerBackground);
        if (null != rockerBackground) {
            if (rockerBackground instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) rockerBackground;
                mRockerBitmap = bd.getBitmap();
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_PIC;
            } else if (rockerBackground instanceof GradientDrawable) {
                mRockerBitmap = drawable2Bitmap(rockerBackground);
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_XML;
            } else if (rockerBackground instanceof ColorDrawable) {
                mRockerColor = ((ColorDrawable) rockerBackground).getColor();
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_COLOR;
            } else if (rockerBackground instanceof StateListDrawable) {
                StateListDrawable sd = (StateListDrawable) rockerBackground;
                mRockerBitmapArray = getStateListDrawable(sd);
                mRockerBitmap = mRockerBitmapArray[1];
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_SELECTOR;
            } else {
                mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT;
            }
        } else {
            mRockerBackgroundMode = ROCKER_BACKGROUND_MODE_DEFAULT;
        }
    }

    /**
     * 初始化监听
     */
    public void setOnShakeListener(DirectionMode directionMode, OnShakeListener onShakeListener) {
        // Sets the mode that doOnShakeListener switches on. It must be called, here or through
        // setOnRockerListener, before the first touch, because a switch on a null enum throws
        // NullPointerException.
        mDirectionMode = directionMode;
        mOnShakeListener = onShakeListener;
    }

    public void setOnRockerListener (DirectionMode directionMode, OnRockerListener onRockerListener) {
        // Shares mDirectionMode with setOnShakeListener, so whichever of the two is called later
        // decides the mode for both listeners.
        mDirectionMode = directionMode;
        this.onRockerListener=onRockerListener;
    }


    /**
     * 设置回调角度
     */
    public void setOnAngleChangeListener(OnAngleChangeListener onAngleChangeListener) {
        // The listener gets onStart on ACTION_DOWN, every computed angle, and onFinish on release,
        // cancel or any touch while disabled.
        mOnAngleChangeListener = onAngleChangeListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // mEnabled holds the inverse of the argument, so true means the view ignores touches;
        // isPress and mLongPress take the same value. invalidate only schedules a redraw, so
        // calling it before the assignments still draws the new state.
        invalidate();
        mEnabled = !enabled;
        isPress = !enabled;
        mLongPress = !enabled;
    }

    /**
     * 调整实际应该移动的摇杆偏移位置
     *
     * @param regionRadius
     *            区域半径，摇杆活动时必须限制在此区域内
     * @param rockerRadius
     *            摇杆半径，获取摇杆实际大小
     * @param e
     *            触屏事件
     * @return 返回摇杆实际应该移动的偏移位置
     */
    private Point getRockerPositionPoint(Point centerPoint, float regionRadius, float rockerRadius, MotionEvent e) {
        // 获取摇杆的实际位置，即矫正后的摇杆位置
        float x = e.getX();
        float y = e.getY();

        // Touch coordinates are truncated to whole pixels before the distance and angle are
        // computed. Example: center (200,200), area radius 200, knob radius 50 and a touch at
        // (300,200) give a distance of 100; 100 + 50 fits within 200, so the touch point itself is
        // returned.
        Point rockerPoint = new Point((int) x, (int) y);
        // 获取两圆心间的距离
        float rawRange = (float) Math.sqrt(Math.pow(rockerPoint.x - centerPoint.x, 2)
                                               + Math.pow(rockerPoint.y - centerPoint.y, 2));

        // 计算两圆圆心连线與水平方向的角度，本来求摇杆与水平线之间的夹角，但由于当前状态是手指触碰在摇杆上，所以此角度即为摇杆与水平线之间的夹角。
        double diffX = rockerPoint.x - centerPoint.x;
        //下边的y>centerY表示从centerY作垂直直线与中心点水平线（x轴） 为0度，
        int rotate = rockerPoint.y < centerPoint.y ? -1 : 1;
        // acos of diffX over the distance gives 0 to π, and rotate makes points above the center
        // negative, so the result spans -π to π with y growing downward. Example: a touch straight
        // above the center gives diffX 0, acos π/2 and rotate -1, so -π/2, which radian2Angle
        // turns into 270.
        double cosAngle = Math.acos(diffX / rawRange) * rotate;

        // A touch exactly on the center makes diffX and rawRange both zero, so the angle is NaN;
        // Math.round turns NaN into 0, and radian2Angle returns 0.
        double realAngle = radian2Angle(cosAngle);
        //  动摇杆时，获取角度
        if (e.getAction() != MotionEvent.ACTION_CANCEL || e.getAction() != MotionEvent.ACTION_UP) {
            doOnShakeListener(realAngle);
        }

        // 判断是否超过了操纵杆的活动半径
        if (rawRange + rockerRadius <= regionRadius) {
            // 触点坐标在操纵杆的活动区域内
            return rockerPoint;
        } else {
            // 计算摇杆在此角度时的最大范围点
            int transX = (int) (centerPoint.x + (regionRadius - rockerRadius) * Math.cos(cosAngle));
            // Past the limit, the knob goes on the circle of radius regionRadius minus
            // rockerRadius at the same angle. Example: center (200,200), radii 200 and 50, touch
            // (400,200): 200 + 50 exceeds 200 and the angle is 0, so the point becomes (350,200).
            int transY = (int) (centerPoint.y + (regionRadius - rockerRadius) * Math.sin(cosAngle));
            return new Point(transX, transY);
        }
    }

    private double radian2Angle(double cosAngle) {
        // Converts radians to whole degrees, with Math.round rounding halves up, and shifts
        // negative results by 360, so the value lies in 0 to 359. Example: -π/4 gives -45, then
        // 315.
        double realAngle = Math.round(cosAngle / Math.PI * 180);
        if (!(realAngle >= 0)) {
            realAngle = ANGLE_360 + realAngle; // Y轴左边的坐标转化为右边的角度值
        }
        return realAngle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 计算xml布局中确定宽高的两种模式
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // 确定宽度
        int width;
        int height;

        // Only EXACTLY, from a fixed size or match_parent, takes the parent's size; AT_MOST and
        // UNSPECIFIED both give DEFAULT_SIZE, 400 px, without comparing it with the spec size.
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // 两种模式：分别为wrap_content、具体数值（包括match_parent）
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            width = DEFAULT_SIZE;
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            height = DEFAULT_SIZE;
        }
        // 设置实际的宽高
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e(TAG, "onLayout: " );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Center and area radius are recomputed from the measured size on every draw, and touch
        // handling reads these fields, so a touch before the first draw sees a center of (0,0) and
        // a radius of 0.
        int mWidth = getMeasuredWidth();
        int mHeight = getMeasuredHeight();
        // 初始化摇杆的中心位置
        mCenterPoint.set(mWidth / 2, mHeight / 2);
        // 按比例决定摇杆显示区域的半径，取二者最小值
        mAreaRadius = mWidth > mHeight ? mHeight / 2 : mWidth / 2;
        // Example: a 600x400 view gives center (300,200) and radius 200. A knob position with
        // either coordinate 0 counts as unset and moves to the center, which also covers the
        // initial (0,0).
        if (mRockerPosition.x == 0 || mRockerPosition.y == 0) {
            mRockerPosition.set(mCenterPoint.x, mCenterPoint.y);
        }
        // drawArea
        drawMove(canvas);
        // The area is drawn first, then the knob, then the overlays, so a direction overlay is
        // painted on top of the knob.
        drawRocker(canvas);
        drawDirection(canvas);
    }

    /**
     * 画出移动区域的背景
     */
    private void drawMove(Canvas canvas) {
        // In PIC and XML modes the area image follows mEnabled: when disabled it shows state 0 at
        // alpha 178 of 255, otherwise state 1 at full alpha. With no state images, mAreaBitmap is
        // drawn as it is.
        switch (mAreaBackgroundMode) {
            case AREA_BACKGROUND_MODE_PIC:
            case AREA_BACKGROUND_MODE_XML:
                if (mEnabled && mAreaBitmapArray[0] != null) {
                    mAreaBitmap = mAreaBitmapArray[0];
                    // 70%
                    mAreaBackgroundPaint.setAlpha(178);
                } else if (mAreaBitmapArray[1] != null) {
                    mAreaBitmap = mAreaBitmapArray[1];
                    // 100%
                    mAreaBackgroundPaint.setAlpha(255);
                }
                // The whole bitmap is scaled into the square that bounds the area circle. Example:
                // center (200,200) and radius 200 give a destination of (0,0)-(400,400), whatever
                // the bitmap's own size.
                Rect src = new Rect(0, 0, mAreaBitmap.getWidth(), mAreaBitmap.getHeight());
                Rect dst = new Rect(mCenterPoint.x - mAreaRadius, mCenterPoint.y - mAreaRadius, mCenterPoint.x
                                                                                                    + mAreaRadius, mCenterPoint.y
                                                                                                                       + mAreaRadius);
                canvas.drawBitmap(mAreaBitmap, src, dst, mAreaBackgroundPaint);
                break;
            case AREA_BACKGROUND_MODE_COLOR:
                mAreaBackgroundPaint.setColor(mAreaColor);
                canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mAreaRadius, mAreaBackgroundPaint);
                break;
            default:
                mAreaBackgroundPaint.setColor(Color.GRAY);
                canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mAreaRadius, mAreaBackgroundPaint);
                break;
        }
    }

    /**
     * 默认画出摇杆样式
     */
    private void drawRocker(Canvas canvas) {
        // In image modes the knob shows the pressed-state image while isPress is true and the
        // default one otherwise; when the state array is empty, the single bitmap from
        // getRockerBackground is drawn. The image is scaled into a square of side twice
        // mRockerRadius around mRockerPosition.
        switch (mRockerBackgroundMode) {
            case ROCKER_BACKGROUND_MODE_PIC:
            case ROCKER_BACKGROUND_MODE_XML:
            case ROCKER_BACKGROUND_MODE_SELECTOR:
                if (isPress && mRockerBitmapArray[1] != null) {
                    mRockerBitmap = mRockerBitmapArray[1];
                    // 70%
                    mRockerPaint.setAlpha(178);
                } else if (!isPress && mRockerBitmapArray[0] != null) {
                    mRockerBitmap = mRockerBitmapArray[0];
                    // 100%
                    mRockerPaint.setAlpha(255);
                }
                Rect src = new Rect(0, 0, mRockerBitmap.getWidth(), mRockerBitmap.getHeight());
                Rect dst = new Rect(mRockerPosition.x - mRockerRadius, mRockerPosition.y - mRockerRadius, mRockerPosition.x
                                                                                                          + mRockerRadius, mRockerPosition.y
                                                                                                                           + mRockerRadius);
                canvas.drawBitmap(mRockerBitmap, src, dst, mRockerPaint);
                break;
            case ROCKER_BACKGROUND_MODE_COLOR:
                mRockerPaint.setColor(mRockerColor);
                canvas.drawCircle(mRockerPosition.x, mRockerPosition.y, mRockerRadius, mRockerPaint);
                break;
            default:
                mRockerPaint.setColor(Color.RED);
                canvas.drawCircle(mRockerPosition.x, mRockerPosition.y, mRockerRadius, mRockerPaint);
                break;
        }
    }


    private void drawDirection(Canvas canvas) {
        // Overlays appear only while the view is enabled and pressed outside the dead zone, and
        // only for the four cardinal directions; diagonals, center and stop draw nothing. Each
        // overlay fills the same square as the area image.
        if (mDirectionBackgroundMode == DIRECTION_BACKGROUND_YES) {
            try {
                if (mEnabled) {
                    return;
                }
                Log.d(TAG, "drawDirection: "+isFilter);
                // 方向灵敏度超过一定范围才会响应方向
                if(!isPress || isFilter){
                    return;
                }
                if (mCurrentDirection == Direction.DIRECTION_UP) {
                    Rect src = new Rect(0, 0, mAreaBitmap.getWidth(), mAreaBitmap.getHeight());
                    Rect dst = new Rect(mCenterPoint.x - mAreaRadius, mCenterPoint.y - mAreaRadius, mCenterPoint.x
                                                                                                     + mAreaRadius, mCenterPoint.y
                                                                                                                        + mAreaRadius);
                    canvas.drawBitmap(mBitmapTop, src, dst, mDirectionPoint);
                } else if (mCurrentDirection == Direction.DIRECTION_DOWN) {
                    Rect src = new Rect(0, 0, mAreaBitmap.getWidth(), mAreaBitmap.getHeight());
                    Rect dst = new Rect(mCenterPoint.x - mAreaRadius, mCenterPoint.y - mAreaRadius, mCenterPoint.x
                                                                                                     + mAreaRadius, mCenterPoint.y
                                                                                                                        + mAreaRadius);
                    canvas.drawBitmap(mBitmapDown, src, dst, mDirectionPoint);
                } else if (mCurrentDirection == Direction.DIRECTION_LEFT) {
                    Rect src = new Rect(0, 0, mAreaBitmap.getWidth(), mAreaBitmap.getHeight());
                    Rect dst = new Rect(mCenterPoint.x - mAreaRadius, mCenterPoint.y - mAreaRadius, mCenterPoint.x
                                                                                                     + mAreaRadius, mCenterPoint.y
                                                                                                                        + mAreaRadius);
                    canvas.drawBitmap(mBitmapLeft, src, dst, mDirectionPoint);
                } else if (mCurrentDirection == Direction.DIRECTION_RIGHT) {
                    Rect src = new Rect(0, 0, mAreaBitmap.getWidth(), mAreaBitmap.getHeight());
                    Rect dst = new Rect(mCenterPoint.x - mAreaRadius, mCenterPoint.y - mAreaRadius, mCenterPoint.x
                                                                                                     + mAreaRadius, mCenterPoint.y
                                                                                                                        + mAreaRadius);
                    canvas.drawBitmap(mBitmapRight, src, dst, mDirectionPoint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, each event re-centres the knob and reports finish, and the event is
        // still consumed so no further events go to the parent.
        if (mEnabled) {
            // 设置摇杆位置，使其回到起始位置
            moveRocker(mCenterPoint.x, mCenterPoint.y);
            callBackFinish();
            return true;
        }

        // Order matters here: the detector sees the event with the previous isFilter, then the
        // dead-zone flag is updated, then doAnalogLongPressEvent moves the knob, updates the
        // direction and arms or cancels the long press, and only then do the start and finish
        // callbacks run. On ACTION_UP, the timer that doAnalogLongPressEvent starts is stopped
        // again by callBackFinish in the same call.
        mGestureDetector.onTouchEvent(event);
        this.isFilter = directionFilter(event);
        doAnalogLongPressEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // callBackStart resets mCurrentDirection to center, replacing the sector just
                // computed for the down point until the next event computes a new one.
                isPress = true;
                callBackStart();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 设置摇杆位置，使其回到起始位置
                moveRocker(mCenterPoint.x, mCenterPoint.y);
                callBackFinish();
                // isPress is cleared last so that onSingleTapUp, which ran earlier for this same
                // event, still saw the press.
                isPress = false;
                break;
        }
        return true;
    }

    /**
     * 移动摇杆
     *
     */
    private void moveRocker(float x, float y) {
        // Truncates to int and only schedules a redraw; onDraw draws the knob at this point later.
        mRockerPosition.set((int) x, (int) y);
        invalidate();
    }

    /**
     * 功能：模拟物理遥控长按
     */
    private void doAnalogLongPressEvent(MotionEvent e) {
        // 获取摇杆实际需要偏移的XY值,当前摇杆最大活动区域为一个以监听view中心为圆心的圆
        mRockerPosition = getRockerPositionPoint(mCenterPoint, mAreaRadius, mRockerRadius, e);
        // 设置摇杆位置，使得其可以在最大活动区域内移动
        moveRocker(mRockerPosition.x, mRockerPosition.y);

        // ACTION_DOWN arms the long-press check: if no release arrives within 200 ms,
        // longPressRunnable marks the press as long and starts the timer.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            handler.postDelayed(longPressRunnable, DELAY_MILLIS_LONG);
       }

        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            // Release or cancel disarms the check. The timer started on the next line is stopped
            // again by callBackFinish later in the same onTouchEvent, and its first tick, being
            // only posted to the handler, finds isRunning false and does nothing.
            handler.removeCallbacks(longPressRunnable);
            startTimerInterval();
        }

    }

    /**
     * The angle listener is told before the shake listener; OnRockerListener gets no start event.
     */
    private void callBackStart() {
        mCurrentDirection = Direction.DIRECTION_CENTER;
        OnAngleChangeListener moreListener = this.mOnAngleChangeListener;
        if (moreListener != null) {
            moreListener.onStart();

        }

        OnShakeListener onShakeListener = this.mOnShakeListener;
        if (onShakeListener != null) {
            onShakeListener.onStart();

        }

    }

    private void callBackFinish() {
        // The stop notice must go out before mLongPress is cleared below, because
        // isStopRockerDirection sends it only while the flag is set and the last event was outside
        // the dead zone.
        isStopRockerDirection();
        stopIntervalTimer();
        mCurrentDirection = Direction.DIRECTION_CENTER;
        mLongPress=false;

        OnAngleChangeListener moreListener = this.mOnAngleChangeListener;
        if (moreListener != null) {
            moreListener.onFinish();
        }

        OnShakeListener onShakeListener = this.mOnShakeListener;
        if (onShakeListener != null) {
            onShakeListener.onFinish();
        }
    }

    private void callBackDirection(Direction direction) {
        // Nothing is reported while the dead-zone flag is set. Otherwise OnRockerListener gets the
        // string from getDir, which is empty for diagonals and center, and OnShakeListener gets
        // the enum together with the long-press flag.
        if(isFilter){
            return;
        }
        if (onRockerListener!=null){
            String dir =getDir(direction,mLongPress);
            Log.d(TAG, "callBackDirection: "+dir);
            onRockerListener.onClickPTZDirection(dir);
        }
        if (mOnShakeListener != null) {
            mOnShakeListener.direction(direction, mLongPress);
        }
    }

    private Direction doOnShakeListener(double realAngle) {
        // 获取当前角度
        OnAngleChangeListener listener = this.mOnAngleChangeListener;
        if (listener != null) {
            listener.angle(realAngle);
        }
        // 获取当前方向
        if (CallBackMode.CALL_BACK_MODE_MOVE == mCallBackMode) {
            // Maps the angle to a sector with an inclusive lower bound and an exclusive upper
            // bound. Example in DIRECTION_8: 100 lies in [67.5, 112.5), so DOWN; 350 lies in
            // [337.5, 360), so RIGHT. An angle that fits no branch leaves the previous direction
            // in place.
            switch (mDirectionMode) {
                case DIRECTION_8:
                    if ((ANGLE_0 <= realAngle && ANGLE_8D_OF_0P > realAngle)
                            || (ANGLE_8D_OF_7P <= realAngle && ANGLE_360 > realAngle)) {
                        mCurrentDirection = Direction.DIRECTION_RIGHT;
                    } else if (ANGLE_8D_OF_0P <= realAngle && ANGLE_8D_OF_1P > realAngle) {
                        mCurrentDirection = Direction.DIRECTION_DOWN_RIGHT;
                    } else if (ANGLE_8D_OF_1P <= realAngle && ANGLE_8D_OF_2P > realAngle) {
                        mCurrentDirection = Direction.DIRECTION_DOWN;
                    } else if (ANGLE_8D_OF_2P <= realAngle && ANGLE_8D_OF_3P > realAngle) {
                        mCurrentDirection = Direction.DIRECTION_DOWN_LEFT;
                    } else if (ANGLE_8D_OF_3P <= realAngle && ANGLE_8D_OF_4P > realAngle) {
                        mCurrentDirection = Direction.DIRECTION_LEFT;
                    } else if (ANGLE_8D_OF_4P <= realAngle && ANGLE_8D_OF_5P > realAngle) {
                        mCurrentDirection = Direction.DIRECTION_UP_LEFT;
                    } else if (ANGLE_8D_OF_5P <= realAngle && ANGLE_8D_OF_6P > realAngle) {
                        mCurrentDirection = Direction.DIRECTION_UP;
                    } else if (ANGLE_8D_OF_6P <= realAngle && ANGLE_8D_OF_7P > realAngle) {
                        mCurrentDirection = Direction.DIRECTION_UP_RIGHT;
                    }
                    break;
                case DIRECTION_4_ROTATE_45:
                    // Sectors are 90 degrees wide and centred on the axes. Example: 200 lies in
                    // [135, 225), so LEFT; 30 falls to the last branch and gives RIGHT.
                    if ((ANGLE_ROTATE45_4D_OF_0P <= realAngle && ANGLE_ROTATE45_4D_OF_1P > realAngle)) {
                        mCurrentDirection = Direction.DIRECTION_DOWN;
                    } else if ((ANGLE_ROTATE45_4D_OF_1P <= realAngle && ANGLE_ROTATE45_4D_OF_2P > realAngle)) {
                        mCurrentDirection = Direction.DIRECTION_LEFT;
                    } else if ((ANGLE_ROTATE45_4D_OF_2P <= realAngle && ANGLE_ROTATE45_4D_OF_3P > realAngle)) {
                        mCurrentDirection = Direction.DIRECTION_UP;
                    } else if ((ANGLE_0 <= realAngle && ANGLE_ROTATE45_4D_OF_0P > realAngle)
                            || (ANGLE_ROTATE45_4D_OF_3P <= realAngle && ANGLE_360 > realAngle)) {
                        mCurrentDirection = Direction.DIRECTION_RIGHT;
                    }
                    break;
                case DIRECTION_4_ROTATE_0:
                    // Quadrants map to diagonals only. Example: 100 lies in [90, 180), so
                    // DOWN_LEFT; getDir turns all four of these into an empty string.
                    if ((ANGLE_4D_OF_0P <= realAngle && ANGLE_4D_OF_1P > realAngle)) {
                        mCurrentDirection = Direction.DIRECTION_DOWN_RIGHT;
                    } else if (ANGLE_4D_OF_1P <= realAngle && ANGLE_4D_OF_2P > realAngle) {
                        mCurrentDirection = Direction.DIRECTION_DOWN_LEFT;
                    } else if (ANGLE_4D_OF_2P <= realAngle && ANGLE_4D_OF_3P > realAngle) {
                        mCurrentDirection = Direction.DIRECTION_UP_LEFT;
                    } else if (ANGLE_4D_OF_3P <= realAngle && ANGLE_360 > realAngle) {
                        mCurrentDirection = Direction.DIRECTION_UP_RIGHT;
                    }
                    break;
                default:
                    break;
            }

        } else if (CallBackMode.CALL_BACK_MODE_STATE_CHANGE == mCallBackMode) {
            // For any angle this branch ends with the same direction as the move branch; each
            // assignment is skipped only when the sector is unchanged.
            switch (mDirectionMode) {
                case DIRECTION_8:
                    if ((ANGLE_0 <= realAngle && ANGLE_8D_OF_0P > realAngle)
                            || (ANGLE_8D_OF_7P <= realAngle && ANGLE_360 > realAngle)) {
                        if (mCurrentDirection != Direction.DIRECTION_RIGHT) {
                            mCurrentDirection = Direction.DIRECTION_RIGHT;
                        }
                    } else if (ANGLE_8D_OF_0P <= realAngle && ANGLE_8D_OF_1P > realAngle) {
                        if (mCurrentDirection != Direction.DIRECTION_DOWN_RIGHT) {
                            mCurrentDirection = Direction.DIRECTION_DOWN_RIGHT;
                        }
                    } else if (ANGLE_8D_OF_1P <= realAngle && ANGLE_8D_OF_2P > realAngle) {
                        if (mCurrentDirection != Direction.DIRECTION_DOWN) {
                            mCurrentDirection = Direction.DIRECTION_DOWN;
                        }
                    } else if (ANGLE_8D_OF_2P <= realAngle && ANGLE_8D_OF_3P > realAngle) {
                        if (mCurrentDirection != Direction.DIRECTION_DOWN_LEFT) {
                            mCurrentDirection = Direction.DIRECTION_DOWN_LEFT;
                        }
                    } else if (ANGLE_8D_OF_3P <= realAngle && ANGLE_8D_OF_4P > realAngle) {
                        if (mCurrentDirection != Direction.DIRECTION_LEFT) {
                            mCurrentDirection = Direction.DIRECTION_LEFT;
                        }
                    } else if (ANGLE_8D_OF_4P <= realAngle && ANGLE_8D_OF_5P > realAngle) {
                        if (mCurrentDirection != Direction.DIRECTION_UP_LEFT) {
                            mCurrentDirection = Direction.DIRECTION_UP_LEFT;
                        }
                    } else if (ANGLE_8D_OF_5P <= realAngle && ANGLE_8D_OF_6P > realAngle) {
                        if (mCurrentDirection != Direction.DIRECTION_UP) {
                            mCurrentDirection = Direction.DIRECTION_UP;
                        }
                    } else if (ANGLE_8D_OF_6P <= realAngle && ANGLE_8D_OF_7P > realAngle) {
                        if (mCurrentDirection != Direction.DIRECTION_UP_RIGHT) {
                            mCurrentDirection = Direction.DIRECTION_UP_RIGHT;
                        }
                    }
                    break;
                case DIRECTION_4_ROTATE_45:
                    if ((ANGLE_ROTATE45_4D_OF_0P <= realAngle && ANGLE_ROTATE45_4D_OF_1P > realAngle)) {
                        if (mCurrentDirection != Direction.DIRECTION_DOWN) {
                            mCurrentDirection = Direction.DIRECTION_DOWN;
                        }
                    } else if ((ANGLE_ROTATE45_4D_OF_1P <= realAngle && ANGLE_ROTATE45_4D_OF_2P > realAngle)) {
                        if (mCurrentDirection != Direction.DIRECTION_LEFT) {
                            mCurrentDirection = Direction.DIRECTION_LEFT;
                        }
                    } else if ((ANGLE_ROTATE45_4D_OF_2P <= realAngle && ANGLE_ROTATE45_4D_OF_3P > realAngle)) {
                        if (mCurrentDirection != Direction.DIRECTION_UP) {
                            mCurrentDirection = Direction.DIRECTION_UP;
                        }
                    } else if ((ANGLE_0 <= realAngle && ANGLE_ROTATE45_4D_OF_0P > realAngle)
                            || (ANGLE_ROTATE45_4D_OF_3P <= realAngle && ANGLE_360 > realAngle)) {
                        if (mCurrentDirection != Direction.DIRECTION_RIGHT) {
                            mCurrentDirection = Direction.DIRECTION_RIGHT;
                        }
                    }
                    break;
                case DIRECTION_4_ROTATE_0:
                    if ((ANGLE_4D_OF_0P <= realAngle && ANGLE_4D_OF_1P > realAngle)) {
                        if (mCurrentDirection != Direction.DIRECTION_DOWN_RIGHT) {
                            mCurrentDirection = Direction.DIRECTION_DOWN_RIGHT;
                        }
                    } else if (ANGLE_4D_OF_1P <= realAngle && ANGLE_4D_OF_2P > realAngle) {
                        if (mCurrentDirection != Direction.DIRECTION_DOWN_LEFT) {
                            mCurrentDirection = Direction.DIRECTION_DOWN_LEFT;
                        }
                    } else if (ANGLE_4D_OF_2P <= realAngle && ANGLE_4D_OF_3P > realAngle) {
                        if (mCurrentDirection != Direction.DIRECTION_UP_LEFT) {
                            mCurrentDirection = Direction.DIRECTION_UP_LEFT;
                        }
                    } else if (ANGLE_4D_OF_3P <= realAngle && ANGLE_360 > realAngle) {
                        if (mCurrentDirection != Direction.DIRECTION_UP_RIGHT) {
                            mCurrentDirection = Direction.DIRECTION_UP_RIGHT;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs after every angle update, so a sector change during a long press sends stop before
        // the next tick reports the new direction; mTempDirection then records the new sector.
        stopRockerDirection();
        return mCurrentDirection;
    }

    /**
     * 功能：on filter stop rocker direction
     * you can call this function before every judge which determine
     * that if you stop rocker , you will recall direction control or not .
     */
    public boolean isStopRockerDirection() {
        // Sends stop only during a long press whose last event was outside the dead zone, and
        // returns whether that condition held, even when no OnRockerListener is set.
        if (mLongPress && !isFilter) {
            notifyClickPTZDirection(Direction.DIRECTION_STOP, true);
            return true;
        }
        return false;
    }

    public void stopRockerDirection() {
        // mTempDirection is updated even when nothing is sent, so each call compares against the
        // direction of the call before it.
        if (mTempDirection != null && mCurrentDirection != mTempDirection && mLongPress) {
            notifyClickPTZDirection(Direction.DIRECTION_STOP, true);
        }
        mTempDirection = mCurrentDirection;
    }

    private void notifyClickPTZDirection(Direction dir,boolean longPress) {
        // Only OnRockerListener hears these notices; OnShakeListener is not told about stops.
        if (onRockerListener!=null){
            onRockerListener.onClickPTZDirection(getDir(dir,longPress));
        }
    }

    private String getDir(Direction currentDir,boolean longPress) {
        // Text is produced only for the four cardinal directions and for stop; the long-press form
        // of each cardinal carries the continue_ prefix, and diagonals and center give an empty
        // string.
        String dir = "";
        switch (currentDir) {
            case DIRECTION_DOWN:
                if (longPress) {
                    dir = "continue_down";
                } else {
                    dir = "down";
                }
                break;
            case DIRECTION_LEFT:
                if (longPress) {
                    dir = "continue_left";
                } else {
                    dir = "left";
                }
                break;
            case DIRECTION_RIGHT:
                if (longPress) {
                    dir = "continue_right";
                } else {
                    dir = "right";
                }
                break;
            case DIRECTION_UP:
                if (longPress) {
                    dir = "continue_top";
                } else {
                    dir = "top";
                }
                break;
            case DIRECTION_STOP:
                // 过滤在方向范围外，滑动出范围但是执行停止命令
                if (mTempDirection == null) {
                    // mTempDirection is null until the first angle update, so a stop sent before
                    // any direction was seen comes out as an empty string.
                    dir = "";
                } else {
                    dir = "stop";
                }
                break;
            default:
                break;
        }
        Log.d(TAG, "getDir: "+dir);
        return dir;
    }

    /**
     * start Timer
     */
    private void startTimerInterval() {
        // prevent multiple timers starting
        if (isRunning) {
            return;
        }
        // Set before scheduling; stopIntervalTimer clears it, and each later start creates a new
        // Timer in place of the cancelled one.
        isRunning = true;
        // start timer
        mIntervaTimer = new Timer();
        // java.util.Timer runs the task on its own background thread every 100 ms, with the first
        // run immediately. The task posts to the handler, so callBackDirection and all listeners
        // run on the view's thread, and only while the timer has not been stopped.
        mIntervaTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the handler's thread because ticks may already be
                        // queued when the timer is cancelled.
                        if (isRunning) {
                            callBackDirection(mCurrentDirection);
                        }
                    }
                });
            }
        }, 0, DELAY_MILLIS_INTERVAL);
    }

    /**
     * stop Timer
     */
    public synchronized void stopIntervalTimer() {
        // prevent multiple timer stops
        if (!isRunning) {
            return;
        }
        // Clearing the flag first also neutralises ticks already posted to the handler.
        // Timer.cancel discards scheduled runs without interrupting one in progress.
        isRunning = false;
        Log.e(TAG, "stopTimeOutTimer: ");
        if (null != mIntervaTimer) {
            try {
                mIntervaTimer.cancel();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 回调方式
     */
    public enum CallBackMode {
        // 摇杆移动就回调
        CALL_BACK_MODE_MOVE,
        // 摇杆角度范围改变就回调
        CALL_BACK_MODE_STATE_CHANGE
    }

    /**
     * 方向模式
     */
    public enum DirectionMode {
        /**
         * DIRECTION_4_ROTATE_0 reports the four diagonals by quadrant, DIRECTION_4_ROTATE_45 the
         * four axis directions in 90-degree sectors, and DIRECTION_8 all eight in 45-degree
         * sectors.
         */
        DIRECTION_4_ROTATE_0, DIRECTION_4_ROTATE_45, DIRECTION_8
    }

    /**
     * 摇杆角度变化监听
     */
    public interface OnAngleChangeListener {
        /**
         * onStart comes on ACTION_DOWN; angle gets whole degrees from 0 to 359 with 90 pointing
         * down; onFinish comes on release, cancel or any touch while disabled.
         */
        public abstract void onStart();
        
        public abstract void angle(double angle);

        public abstract void onFinish();

    }

    /**
     * 摇杆方向变化监听
     */
    public interface OnShakeListener {
        /**
         * direction is called once for a tap and on each timer tick; isLongPress tells whether the
         * 200 ms threshold had passed.
         */
        public abstract void onStart();
        
        public abstract void direction(Direction direction, boolean isLongPress);

        public abstract void onFinish();
    }

    public interface OnRockerListener {
        /**
         * Receives the text from getDir: a direction name, its continue form, stop, or an empty
         * string.
         */
        public abstract void onClickPTZDirection(String dir);
    }

    /**
     * 将Drawable转换为Bitmap
     */
    private Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap;
        int intrinsicWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int intrinsicHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        // A drawable that is not fully opaque needs the alpha channel of ARGB_8888; an opaque one
        // fits RGB_565 at half the memory per pixel.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                   : Bitmap.Config.RGB_565;
        // Bitmap.createBitmap rejects non-positive dimensions. A shape without a size reports -1,
        // so DEFAULT_SIZE is used for it instead.
        bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap before draw, otherwise the drawable paints at whatever
        // bounds it had before.
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 将StateListDrawable转换为Bitmap数组，
     * 其中0索引为默认状态index，1索引为press状态
     */
    private Bitmap[] getStateListDrawable(StateListDrawable sd) {
        // Reads the selector's children by calling getChildren through reflection on its constant
        // state; the first two children become entries 0 and 1. If one of the caught reflection
        // exceptions occurs, the array is returned with null entries.
        Bitmap[] bitmapsArray =  new Bitmap[2];
        Drawable.ConstantState state = sd.getConstantState();
        try {
            Method method = state.getClass().getMethod("getChildren");
            method.setAccessible(true);
            Drawable[] children = (Drawable[]) method.invoke(state);
            bitmapsArray[0] = drawable2Bitmap(children[0]);
            bitmapsArray[1] = drawable2Bitmap(children[1]);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return bitmapsArray;
    }

    /**
     * Returns 0 when the area used a color, an unsupported drawable or no drawable at all.
     */
    public int getRockerHeight () {
        return mRockerHeight;
    }

    public int getRockerWidth () {
        return mRockerWidth;
    }

    /**
     * Defaults to CALL_BACK_MODE_MOVE and is read on every angle update, so a change takes effect
     * with the next touch event.
     */
    public void setCallBackMode(CallBackMode callBackMode) {
        mCallBackMode = callBackMode;
    }
}
