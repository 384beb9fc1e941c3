package com.melvenex.cameralib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.melvenex.cameralib.view.timebar.ScaleTimeBar;

/**
 * The time bar of the live / SD-card playback page (TimeLineWithDatePickView): a ScaleTimeBar
 * that reports to a TimeLineCallback. Dragging reports onUpdateTime while moving; releasing on a
 * recording selects its time (onSelectTime), releasing at or after "now" goes back to live
 * (onPlayLive).
 */
public class TimeLineControlView extends ScaleTimeBar {

    public interface TimeLineCallback {
        /** The user moved the bar back to now: play live. */
        void onPlayLive();

        /** The user picked {@code time} (ms) on a recording: play back from there. */
        void onSelectTime(long time);

        /** The bar shows {@code time} while being dragged. */
        void onUpdateTime(long time);
    }

    private TimeLineCallback mTimeLineCallback;

    public TimeLineControlView(Context context) {
        this(context, null);
    }

    public TimeLineControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setAutoJumpTime(true);
        setOnBarMoveListener(new OnBarMoveListener() {
            @Override
            public void onBarMove(long time) {
                if (mTimeLineCallback != null) {
                    mTimeLineCallback.onUpdateTime(time);
                }
            }

            @Override
            public void onBarMoveFinish(long time, boolean existData) {
                if (mTimeLineCallback == null) {
                    return;
                }
                if (time >= System.currentTimeMillis() - 1000 || !existData) {
                    mTimeLineCallback.onPlayLive();
                } else {
                    mTimeLineCallback.onSelectTime(time);
                }
            }
        });
    }

    public void setTimeLineCallback(TimeLineCallback callback) {
        mTimeLineCallback = callback;
    }
}
