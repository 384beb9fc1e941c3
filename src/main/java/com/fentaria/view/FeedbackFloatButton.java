/*
 * A floating feedback button that follows the finger inside its parent and, on release, slides to
 * the nearer side edge. ACTION_DOWN records the touch start and the parent's size and window top,
 * ACTION_MOVE shifts the view by the finger's change and clamps it to the parent, and ACTION_UP
 * animates the snap. isDrug, set once travel reaches 2 pixels, decides whether the gesture is a
 * drag or passed on as a normal click. Dragging and snapping come from XML attributes and both
 * default to on.
 */
package com.fentaria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.xiaomi.common.R;

/**
 * 可拖动、可靠边的反馈悬浮按钮
 */
public class FeedbackFloatButton extends RelativeLayout {

    private final String TAG = "FeedbackFloatButton";

    /**
     * Raw screen coordinates of the previous event, used to compute each move's delta.
     */
    private float mLastRawX;
    private float mLastRawY;
    /**
     * Raw coordinates at ACTION_DOWN, used only to measure total travel against the drag
     * threshold.
     */
    private float mDownRawX;
    private float mDownRawY;
    private boolean isDrug = false;

    private boolean customIsDrag;// 是否可拖动
    private boolean customIsAttach;// 是否粘附选项

    /**
     * 父布局的大小
     */
    private int mRootMeasuredWidth = 0;
    /**
     * Refreshed from the parent on each ACTION_DOWN; zero before the first touch.
     */
    private int mRootMeasuredHeight = 0;
    // 父布局在窗口中的纵坐标
    private int mRootTopY = 0;

    public FeedbackFloatButton(Context context) {
        this(context, null);
    }

    public FeedbackFloatButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public FeedbackFloatButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Being clickable makes this view's touch handling take the rest of the gesture after
        // ACTION_DOWN.
        setClickable(true);
        initAttrs(context, attrs);
    }

    /**
     * 初始化属性
     * @param context 上下文背景
     * @param attrs   属性
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedbackFloat);
        customIsAttach = typedArray.getBoolean(R.styleable.FeedbackFloat_customIsAttach, true);
        customIsDrag = typedArray.getBoolean(R.styleable.FeedbackFloat_customIsDrag, true);
        typedArray.recycle();
        // Inflates the button content into this layout once the attributes are read.
        inflate(context, R.layout.layout_float_button_feedback, this);
        findViewById(R.id.iv_close_feedback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon hides the whole button, not just itself.
                setVisibility(GONE);
            }
        });
    }

    /**
     * 分发到子view，并始终消费事件
     * @param event {@link MotionEvent}
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true even when nothing consumed the event keeps the parent sending the rest of
        // the gesture here.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 可拖动时才处理拖动
        if (customIsDrag) {
            // 获取到手指处的横坐标和纵坐标
            float x = event.getRawX();
            float y = event.getRawY();
            switch (event.getAction()) {
                // 手指按下屏幕
                case MotionEvent.ACTION_DOWN: {
                    isDrug = false;
                    mLastRawX = x;
                    mLastRawY = y;
                    mDownRawX = x;
                    mDownRawY = y;
                    //获取根布局大小
                    ViewGroup group = (ViewGroup) getParent();
                    if (group != null) {
                        int[] parentLocation = new int[2];
                        group.getLocationInWindow(parentLocation);
                        mRootMeasuredHeight = group.getMeasuredHeight();
                        mRootMeasuredWidth = group.getMeasuredWidth();
                        mRootTopY = parentLocation[1];
                    }
                    break;
                }
                // 手指滑动
                case MotionEvent.ACTION_MOVE: {
                    //判断手指的坐标是否在控件可移动范围内
                    if (x < 0 || x > mRootMeasuredWidth || y < mRootTopY || y > mRootTopY + mRootMeasuredHeight) {
                        break;
                    }
                    //计算手指移动了多少
                    float dx = x - mLastRawX;
                    float dy = y - mLastRawY;
                    //判断偏移量，过滤掉抖动
                    if (!isDrug) {
                        //移动距离小于2像素时不视为拖动
                        float totalDx = x - mDownRawX;
                        float totalDy = y - mDownRawY;
                        // Example: total travel (3,4) gives distance 5, so the gesture becomes a
                        // drag; once true it stays true until the next ACTION_DOWN.
                        if (Math.sqrt((totalDx * totalDx + totalDy * totalDy)) < 2) {
                            isDrug = false;
                        } else {
                            isDrug = true;
                        }
                    }
                    // The view moves even before the threshold is met; isDrug only affects click
                    // handling and the snap.
                    float viewX = getX() + dx;
                    float viewY = getY() + dy;
                    //检测是否到达边缘 左上右下
                    viewX = viewX < 0 ? 0 : viewX > mRootMeasuredWidth - getWidth() ? mRootMeasuredWidth - getWidth() : viewX;
                    viewY = viewY < 0 ? 0 : viewY > mRootMeasuredHeight - getHeight() ? mRootMeasuredHeight - getHeight() : viewY;
                    setX(viewX);
                    setY(viewY);
                    mLastRawX = x;
                    mLastRawY = y;
                    break;
                }
                // 手指离开屏幕
                case MotionEvent.ACTION_UP: {
                    if (customIsAttach) {
                        //松开手后靠边
                        if (isDrug) {
                            //判断最近的左边还是右边
                            float parentWith = mRootMeasuredWidth / 2;
                            // Picks the side from the last raw finger x, not the view's center.
                            if (mLastRawX  <= parentWith) {
                                //在左侧，靠左
                                animate().setInterpolator(new LinearInterpolator()).setDuration(200).x(0).start();
                            } else {
                                //在右侧，靠右
                                animate().setInterpolator(new LinearInterpolator()).setDuration(200).x(mRootMeasuredWidth - getWidth()).start();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Gestures that never became a drag go to RelativeLayout's handling so taps still click; a
        // drag returns true and the click is not delivered.
        if (!isDrug) {
            return super.onTouchEvent(event);
        }
        return isDrug;
    }

    /**
     * Places the view's Y directly, with none of the clamping that dragging applies.
     */
    public void setLocationY(int y) {
        setY(y);
    }
}
