package com.melvenex.cameralib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.view.timebar.SmallTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time line of the camera's live page (SD-card playback): the date of the time under the cursor
 * above a TimeLineControlView that shows the card's recordings of the last days up to now.
 * The view builds its children itself. Playback moves the cursor with updatePlayTime; going back
 * to live (chaneToLive) puts it at now.
 */
public class TimeLineWithDatePickView extends LinearLayout {

    /** Days before today the bar reaches back. */
    private static final int DAYS_BACK = 7;

    @DrawableRes
    private final int mCommonDrawable = R.drawable.progress_bg_02;
    @DrawableRes
    private final int mPeopleDrawable = R.drawable.progress_bg_orange;
    @DrawableRes
    private final int mMoveDrawable = R.drawable.progress_bg_green;
    @DrawableRes
    private final int mCryDrawable = R.drawable.progress_bg_purple;
    @DrawableRes
    private final int mSoundDrawable = R.drawable.progress_bg_loud;

    private final TextView mDateText;
    private final TimeLineControlView mControlView;
    private final SimpleDateFormat mDateFormat;
    private final List<TimeItem> mTimeItems = new ArrayList<>();
    private TimeLineControlView.TimeLineCallback mExternalCallback;
    private boolean mLive = true;

    public TimeLineWithDatePickView(Context context) {
        this(context, null);
    }

    public TimeLineWithDatePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_yyyy_mm_dd), Locale.getDefault());
        mDateText = new TextView(context);
        mDateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mDateText.setTextColor(Color.parseColor("#7F7F7F"));
        mDateText.setGravity(Gravity.CENTER);
        addView(mDateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mControlView = new TimeLineControlView(context);
        addView(mControlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mControlView.setTimeLineCallback(new TimeLineControlView.TimeLineCallback() {
            @Override
            public void onPlayLive() {
                chaneToLive();
                if (mExternalCallback != null) {
                    mExternalCallback.onPlayLive();
                }
            }

            @Override
            public void onSelectTime(long time) {
                mLive = false;
                showDate(time);
                if (mExternalCallback != null) {
                    mExternalCallback.onSelectTime(time);
                }
            }

            @Override
            public void onUpdateTime(long time) {
                showDate(time);
                if (mExternalCallback != null) {
                    mExternalCallback.onUpdateTime(time);
                }
            }
        });
        synCurrentTime(System.currentTimeMillis());
    }

    public void setTimeLineCallback(TimeLineControlView.TimeLineCallback callback) {
        mExternalCallback = callback;
    }

    public TimeLineControlView getTimeLineControlView() {
        return mControlView;
    }

    /** Whether the user is dragging or zooming the bar. */
    public boolean getIsPress() {
        return mControlView.getMotionModel() == TimeLineControlView.MotionModel.Scroll
                || mControlView.getMotionModel() == TimeLineControlView.MotionModel.Zoom;
    }

    /** The card's recordings to draw. */
    public void setTimeItems(List<TimeItem> timeItems) {
        mTimeItems.clear();
        if (timeItems != null) {
            mTimeItems.addAll(timeItems);
        }
        ArrayList<SmallTime> list = new ArrayList<>();
        for (TimeItem item : mTimeItems) {
            list.add(new SmallTime(item.startTime, item.endTime, drawableOf(item.recordType)));
        }
        mControlView.setSmallTimeList(list);
    }

    public List<TimeItem> getTimeItems() {
        return new ArrayList<>(mTimeItems);
    }

    private int drawableOf(int recordType) {
        switch (recordType) {
            case 11:
                return mCryDrawable;
            case 1:
                return mMoveDrawable;
            case 3:
                return mPeopleDrawable;
            case 10:
                return mSoundDrawable;
            default:
                return mCommonDrawable;
        }
    }

    /** Sets the bar's range to the last days up to {@code now} and puts the cursor at now. */
    public void synCurrentTime(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.add(Calendar.DAY_OF_MONTH, -DAYS_BACK);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        mControlView.setScaleStartValue(c.getTimeInMillis());
        mControlView.setScaleEndValue(now);
        mControlView.setCurrTime(now);
        showDate(now);
    }

    /** Moves the cursor with playback; {@code isLive} extends the bar up to the new now. */
    public void updatePlayTime(long time, boolean isLive) {
        mLive = isLive;
        if (isLive) {
            mControlView.setScaleEndValue(Math.max(time, mControlView.getScaleEndValue()));
        }
        mControlView.setCurrTime(time);
        if (!getIsPress()) {
            showDate(time);
        }
    }

    /** Back to live: the cursor goes to now. */
    public void chaneToLive() {
        mLive = true;
        synCurrentTime(System.currentTimeMillis());
    }

    public boolean isLive() {
        return mLive;
    }

    private void showDate(long time) {
        mDateText.setText(mDateFormat.format(new Date(time)));
    }
}
