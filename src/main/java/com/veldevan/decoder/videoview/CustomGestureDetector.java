/*
 * Converts a view's raw MotionEvents into drag, fling and pinch callbacks on an OnGestureListener.
 * onTouchEvent gives every event first to a ScaleGestureDetector, whose callbacks forward pinch
 * begin, factor and end. It then passes the event to processTouchEvent, which follows one active
 * finger. That finger's last position, a VelocityTracker and the dragging flag carry over from
 * event to event, so events must arrive in order, starting with ACTION_DOWN. The
 * GlDisPlayOperation passed in is only stored and handed back by getDisplayOperation.
 */
package com.veldevan.decoder.videoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns touch events into drags, flings and pinch scales for an {@link OnGestureListener}. A drag
 * starts once the finger has moved past the touch slop; lifting the finger fast enough after a drag
 * gives a fling. Pinches go through a {@link ScaleGestureDetector}.
 */
public class CustomGestureDetector {
    /**
     * Marks that no finger is followed, after ACTION_UP or ACTION_CANCEL; the index lookup then
     * falls back to pointer id 0.
     */
    private static final int INVALID_POINTER_ID = -1;

    private final OnGestureListener listener;
    private final GlDisPlayOperation displayOperation;
    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    /**
     * Fling threshold in pixels per second, scaled for screen density like touchSlop.
     */
    private final float minimumVelocity;

    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Index of the active finger inside an event. It is looked up after each event and read by
     * getActiveX and getActiveY on the next one.
     */
    private int activePointerIndex = 0;
    /**
     * Obtained on ACTION_DOWN and recycled on ACTION_UP or ACTION_CANCEL, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;
    private boolean isDragging;
    /**
     * Reference point for drag deltas. It moves only while dragging, so until the slop is passed,
     * deltas are measured from the down point.
     */
    private float lastTouchX;
    private float lastTouchY;

    public CustomGestureDetector(Context context, OnGestureListener listener, GlDisPlayOperation displayOperation) {
        this.listener = listener;
        this.displayOperation = displayOperation;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        this.touchSlop = configuration.getScaledTouchSlop();
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Returning false leaves the event unconsumed, so ScaleGestureDetector measures
                // the next factor from the earlier span instead of this unusable one.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (scaleFactor >= 0) {
                    CustomGestureDetector.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                CustomGestureDetector.this.listener.onScaleBegin();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                CustomGestureDetector.this.listener.onScaleEnd();
            }
        });
    }

    public GlDisPlayOperation getDisplayOperation() {
        return displayOperation;
    }

    private float getActiveX(MotionEvent ev) {
        try {
            // The index comes from the previous event and can be out of range for this one; the
            // catch then falls back to the first pointer.
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return isDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // The scale detector sees every event before drag handling, so during a pinch the
            // active finger can still produce drags.
            scaleDetector.onTouchEvent(ev);
            return processTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // a pointer index that went away in a multi-touch sequence
            return true;
        }
    }

    private boolean processTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The first finger down becomes the active one.
                activePointerId = ev.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                // This is the only place the flag is cleared, so isDragging() keeps reporting the
                // last gesture until the next touch starts.
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;
                if (!isDragging) {
                    // Example: touch slop 8, dx 6 and dy 6 give a distance of about 8.49. Dragging
                    // starts, and this first onDrag carries the whole 6, 6.
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                if (isDragging) {
                    listener.onDrag(dx, dy);
                    lastTouchX = x;
                    lastTouchY = y;
                    if (velocityTracker != null) {
                        // Apart from the down event, only moves made while dragging reach the
                        // tracker, so a fling's velocity comes from the drag itself.
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                recycleTracker();
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                // A touch that never passed the slop ends without a fling.
                if (isDragging && velocityTracker != null) {
                    lastTouchX = getActiveX(ev);
                    lastTouchY = getActiveY(ev);
                    velocityTracker.addMovement(ev);
                    // 1000 gives the velocity in pixels per second, the unit of minimumVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vX = velocityTracker.getXVelocity();
                    final float vY = velocityTracker.getYVelocity();
                    // Either axis alone may reach the threshold. Example: vX 30 and vY -200 with
                    // threshold 50 give a fling.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity) {
                        // Velocities are passed negated, so a finger moving right yields a
                        // negative velocityX.
                        listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                    }
                }
                recycleTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // the active finger went up: continue with another one
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // With three or more fingers down, only the first two indices are considered.
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                }
                break;
            }
            default:
                break;
        }
        // Runs after every action so the next event reads the right index; an unknown id gives -1,
        // which becomes 0.
        activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        if (activePointerIndex < 0) {
            activePointerIndex = 0;
        }
        return true;
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            // Nulling after recycle keeps a second UP or CANCEL from recycling the same tracker
            // twice.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
