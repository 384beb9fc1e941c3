/*
 * Draws a four-way pan-tilt pad from bitmaps and turns touches into direction commands.
 * ACTION_DOWN picks one of four triangular sectors of the square pad and stores it in direction
 * and isPress. A GestureDetector fed the same events then reports a tap or long press in that
 * direction to OnRockerListener as a string such as top or long_left, and ACTION_UP clears the
 * state. Drawing shows the pad plus the arrow of the pressed sector. When mDisable is false,
 * touches are consumed without recording a direction and only mBitmapRockerDisable is drawn.
 */
package com.veldevan.cameraipc009.view;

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

import com.veldevan.cameraipc009.R;

public class MyRocker extends View {
    private Bitmap bitmap;
    /**
     * Half the pad size; it marks the centre lines that split the pad into quarters during hit
     * testing.
     */
    private int mRadius;
    private int mDiameter;

    private boolean isPress = false;
    private Paint mPaint;
    /**
     * -1 means no sector is pressed; otherwise it holds one of LEFT, RIGHT, DOWN or UP.
     */
    private int direction = -1;
    private static int LEFT = 0;
    private static int RIGHT = 1;
    private static int DOWN = 2;
    private static int UP = 3;
    private int mBgWidth;
    private int mArrowW;
    private int mArrowH;
    private Bitmap mPtzTop;
    private Bitmap mPtzButtom;
    private Bitmap mPtzLeft;
    private Bitmap mPtzRight;
    //！ 不可用时显示的图片
    private Bitmap mBitmapRockerDisable;
    /**
     * True means the pad is active: touches are tracked and the normal pad with arrows is drawn.
     */
    private boolean mDisable = true;
    private GestureDetector mGesture;


    public MyRocker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRocker(Context context) {
        super(context);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event before the switch below resets state, so on ACTION_UP
        // onSingleTapUp still finds isPress and direction set.
        mGesture.onTouchEvent(event);
        // With mDisable false the event is consumed but no direction is recorded, so a touch that
        // starts now triggers no direction callback.
        if (!mDisable){
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float event_x = event.getX();
                float event_y = event.getY();
                // Left sector is the triangle between both diagonals on the left half: x < r, y >
                // x and y < D - x. With D = 200, (20, 100) passes because 20 < 100, 100 > 20 and
                // 100 < 180.
                if (event_x < mRadius && (event_y > event_x) && (event_y < mDiameter - event_x)) {
                    // left
                    isPress = true;
                    direction = LEFT;
                    invalidate();
                } else if (event_y < mRadius && event_x < mRadius ? event_y < event_x : event_y < mDiameter - event_x) {
                    // up
                    isPress = true;
                    // In the test above, && binds tighter than ?:, so it reads (a && b) ? c : d.
                    // With D = 200, (50, 20) lies in the top-left quarter and needs y < x, 20 <
                    // 50; (150, 20) falls to y < D - x, 20 < 50, so both give UP.
                    direction = UP;
                    invalidate();
                } else if (event_x > mRadius && event_y < mRadius ? event_y > mDiameter - event_x : event_y < event_x) {
                    // right
                    isPress = true;
                    // Right example with D = 200: (180, 100) is not in the top-right quarter
                    // because y is not below 100, so it tests y < x, 100 < 180.
                    direction = RIGHT;
                    invalidate();
                } else if (event_y > mRadius && event_x < mRadius ? event_y > mDiameter - event_x : event_y > event_x) {
                    // down
                    isPress = true;
                    // Down example with D = 200: (50, 160) fails the earlier tests, then in the
                    // bottom-left quarter needs y > D - x, 160 > 150. A touch exactly on a
                    // diagonal, such as (50, 150), matches no sector and leaves direction
                    // unchanged.
                    direction = DOWN;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing clears the pressed state only after the gesture detector has used it
                // for the tap callback.
                isPress = false;
                direction = -1;
                invalidate();

                break;
            default:
                break;
        }
        return true;
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setAntiAlias(true);
        setBackgroundColor(Color.TRANSPARENT);
        // 摇杆图片
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_bg);
        // The background bitmap's width sets the pad diameter; its height is never read, so both
        // axes use this one size.
        mBgWidth = bitmap.getWidth();
        mDiameter = mBgWidth;
        mRadius = mDiameter / 2;
        // 上下左右箭头
        mPtzTop = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_top);
        // Arrow size is read only from the top arrow, and the side arrows are placed with these
        // two values swapped.
        mArrowW = mPtzTop.getWidth();
        mArrowH = mPtzTop.getHeight();
        mPtzButtom = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_buttom);
        mPtzLeft = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_left);
        mPtzRight = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_right);

        mBitmapRockerDisable = BitmapFactory.decodeResource(getResources(), R.drawable.home_ptz_bg);

        mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                // A tap reports only when ACTION_DOWN landed in a sector, sending top, down, left
                // or right to the listener if one is set.
                if (isPress) {
                    if (direction == UP) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("top");
                        }
                    } else if (direction == DOWN) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("down");
                        }
                    } else if (direction == LEFT) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("left");
                        }
                    } else if (direction == RIGHT) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("right");
                        }
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Fires while the finger is still down, before ACTION_UP clears the state, and
                // reports the long_ form of the same direction.
                if (isPress) {
                    if (direction == UP) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("long_top");
                        }
                    } else if (direction == DOWN) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("long_down");
                        }
                    } else if (direction == LEFT) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("long_left");
                        }
                    } else if (direction == RIGHT) {
                        if (mOnRockerListener != null) {
                            mOnRockerListener.onClickPTZDirection("long_right");
                        }
                    }
                }
            }
        });
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Painted after super.draw so the bitmaps sit above the transparent background.
        canvasOk(canvas);
    }

    private void canvasOk(Canvas canvas) {
        try {
            if (mDisable) {
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
                if (isPress) {
                    if (direction == UP) {
                        // Arrow offsets, e.g. with a pad 200 wide and a top arrow 60 by 30: top at
                        // (70, 0), bottom at (70, 170), left at (0, 70) and right at (170, 70),
                        // each centred on its edge.
                        canvas.drawBitmap(mPtzTop, ((mBgWidth - mArrowW) / 2), 0, mPaint);
                    } else if (direction == DOWN) {
                        canvas.drawBitmap(mPtzButtom, ((mBgWidth - mArrowW) / 2), (mBgWidth - mArrowH), mPaint);
                    } else if (direction == LEFT) {
                        canvas.drawBitmap(mPtzLeft, 0, ((mBgWidth - mArrowW) / 2), mPaint);
                    } else if (direction == RIGHT) {
                        canvas.drawBitmap(mPtzRight, (mBgWidth - mArrowH), ((mBgWidth - mArrowW) / 2), mPaint);
                    }
                }
            } else {
                canvas.drawBitmap(mBitmapRockerDisable, 0, 0, mPaint);
            }
        }catch (Exception e){
            // Any exception while drawing is printed and swallowed, so a failed frame does not
            // stop the view.
            e.printStackTrace();
        }
    }

    /**
     *! 是否可用
     */
    public void setDisable(boolean disable) {
        // Passing true enables touch handling and the normal pad, and the redraw shows the change
        // at once.
        mDisable = disable;
        invalidate();
    }

    public int getRocherWidth() {
        // Same value as the pad diameter: the width of the background bitmap.
        return mBgWidth;
    }

    private OnRockerListener mOnRockerListener;

    public void setOnRockerListener(OnRockerListener onRockerListener) {
        this.mOnRockerListener = onRockerListener;
    }

    public interface OnRockerListener {
        void onClickPTZDirection(String direction);
    }
}
