/*
 * Draws a four-way pan/tilt pad from bitmap resources and turns touches on it into direction
 * strings for an OnRockerListener. A touch-down picks one of four triangular sectors of the
 * background square and stores it in isPress and direction. draw() then overlays that side's
 * arrow, and the GestureDetector reads the same fields to report a tap as "top", "down", "left" or
 * "right", or a long press with a "long_" prefix. Lifting the finger clears the stored direction,
 * and when mDisable is false touches set no direction and only the plain image is drawn.
 */
package com.veldevan.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.veldevan.camera.R;

public class MyRocker extends View {

    private static int RIGHT = 1;               //定义右方向

    private static int LEFT = 0;                //定义左方向

    private static int DOWN = 2;                //定义下方向

    private static int UP = 3;                  //定义上方向

    /**
     * Width of the background bitmap in pixels; touch sectors and arrow offsets assume the pad is
     * drawn at this size from the view's top-left corner.
     */
    private int mBgWidth;

    private int mDiameter;                      //摇动摇杆直径

    private Paint mPaint;                       //定义画笔

    private Bitmap bitmap;                      //摇杆背景

    private int mRadius;                        //摇杆圆形背景的半径

    private OnRockerListener mOnRockerListener;     //接口回调

    private GestureDetector mGesture;

    private boolean isPress = false;

    private int direction = -1;

    private int mArrowW;
    private int mArrowH;
    private Bitmap mPtzLeft;
    private Bitmap mPtzRight;
    private Bitmap mPtzButtom;
    private Bitmap mPtzTop;

    private Bitmap mBitmapRockerDisable;

    /**
     * True means the pad is active: it handles touches and draws the normal background with
     * arrows.
     */
    private boolean mDisable = true;

    public MyRocker(Context context) {
        super(context);
        init();
    }

    public MyRocker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setAntiAlias(true);
        setBackgroundColor(Color.TRANSPARENT);

        //摇杆背景
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_bg);
        mBgWidth = bitmap.getWidth();
        mDiameter = mBgWidth;
        // With a 200 px background, mRadius is 100 and the pad's centre sits at (100, 100).
        mRadius = mDiameter / 2;

        mPtzTop = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_top);
        mArrowW = mPtzTop.getWidth();
        mArrowH = mPtzTop.getHeight();
        mPtzButtom = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_buttom);
        mPtzLeft = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_left);
        mPtzRight = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_right);

        mBitmapRockerDisable = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_bg);

        mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press fires while the finger is still down, so direction is still the one
                // set on ACTION_DOWN.
                if (isPress) {
                    if (direction == UP) {
                        if (null != mOnRockerListener)
                            mOnRockerListener.onClickPTZDirection("long_top");
                    } else if (direction == DOWN) {
                        if (null != mOnRockerListener)
                            mOnRockerListener.onClickPTZDirection("long_down");
                    } else if (direction == LEFT) {
                        if (null != mOnRockerListener)
                            mOnRockerListener.onClickPTZDirection("long_left");
                    } else if (direction == RIGHT) {
                        if (null != mOnRockerListener)
                            mOnRockerListener.onClickPTZDirection("long_right");
                    }
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (isPress) {
                    if (direction == UP) {
                        if (null != mOnRockerListener)
                            mOnRockerListener.onClickPTZDirection("top");
                    } else if (direction == DOWN) {
                        if (null != mOnRockerListener)
                            mOnRockerListener.onClickPTZDirection("down");
                    } else if (direction == LEFT) {
                        if (null != mOnRockerListener)
                            mOnRockerListener.onClickPTZDirection("left");
                    } else if (direction == RIGHT) {
                        if (null != mOnRockerListener)
                            mOnRockerListener.onClickPTZDirection("right");
                    }
                }
                return true;
            }


        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event before the switch below, so on ACTION_UP onSingleTapUp
        // still finds isPress and direction from the touch-down before they are cleared.
        mGesture.onTouchEvent(event);
        // Returning true while inactive still claims the gesture, so the touch is not passed to
        // views underneath.
        if (!mDisable) return true;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();                             //触摸坐标X
                float y = event.getY();                             //触摸坐标Y

                // The diagonals y = x and y = mDiameter - x split the square into four triangles.
                // With mDiameter 200, a touch at (30, 100) has 30 < 100, 100 > 30 and 100 < 170,
                // so it is LEFT.
                if (x < mRadius && y > x && y < mDiameter - x) {
                    isPress = true;
                    direction = LEFT;
                    invalidate();
                } else if (y < mRadius && x < mRadius ? y < x : y < mDiameter - x) {
                    isPress = true;
                    direction = UP;
                    invalidate();
                } else if (x > mRadius && y < mRadius ? y > mDiameter - x : y < x) {
                    isPress = true;
                    direction = RIGHT;
                    invalidate();
                } else if (y > mRadius && x < mRadius ? y > mDiameter - x : y > x) {
                    isPress = true;
                    direction = DOWN;
                    invalidate();
                }
                // A touch-down matching no branch leaves isPress false, so a later tap or long
                // press reports nothing.
                break;

            case MotionEvent.ACTION_UP:                             //手指抬起
                isPress = false;
                direction = -1;
                invalidate();
                break;
        }
        // Always consuming the event keeps later events such as ACTION_UP coming to this view,
        // which the reset below depends on.
        return true;
    }


    public int getRocherWidth() {
        return mBgWidth;
    }

    public void setOnRockerListener(OnRockerListener mOnRockerListener) {       //点击回调函数实现上下左右的点击动作
        this.mOnRockerListener = mOnRockerListener;
    }

    public interface OnRockerListener {
        void onClickPTZDirection(String direction);
    }

    @Override
    public void draw(Canvas canvas) {
        // Overriding draw rather than onDraw paints the pad over the background and anything else
        // super.draw renders.
        super.draw(canvas);
        canvasOk(canvas);
    }

    private void canvasOk(Canvas canvas) {
        try {
            if (mDisable) {
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
                if (isPress) {
                    if (direction == UP) {
                        // (mBgWidth - mArrowW) / 2 centres the arrow horizontally, e.g. (200 - 60)
                        // / 2 = 70.
                        canvas.drawBitmap(mPtzTop, (mBgWidth - mArrowW) / 2, 0, mPaint);
                    } else if (direction == DOWN) {
                        canvas.drawBitmap(mPtzButtom, (mBgWidth - mArrowW) / 2, mBgWidth - mArrowH, mPaint);
                    } else if (direction == LEFT) {
                        // The side arrows reuse the top arrow's width and height with the axes
                        // swapped.
                        canvas.drawBitmap(mPtzLeft, 0, (mBgWidth - mArrowW) / 2, mPaint);
                    } else if (direction == RIGHT) {
                        canvas.drawBitmap(mPtzRight, mBgWidth - mArrowH, (mBgWidth - mArrowW) / 2, mPaint);
                    }
                }
            } else {
                canvas.drawBitmap(mBitmapRockerDisable, 0, 0, mPaint);
            }

        } catch (Exception e) {
            // Any drawing failure is printed and swallowed, so the frame keeps whatever was drawn
            // before it.
            e.printStackTrace();
        }
    }

    public void setDisable(boolean mDisable) {
        this.mDisable = mDisable;
        invalidate();
    }
}
