/*
 * Shows a one-day timeline of recorded segments on a ScaleTimeBar, with a single date label above
 * it. The child views are looked up in onFinishInflate, so any method that touches the bar, the
 * inflater or the date container needs inflation to have finished first. setTimeItems replaces the
 * segments and sets the scale range from an origin item, while updateTimeListUI only adds
 * segments. Both go through updateSmallTimeList, which turns TimeItems into colored SmallTimes and
 * also records them in smallTimes, the list that getViewTimes hands out. The playback position is
 * pushed in with updatePlayTime.
 */
package com.melvenex.cameralib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.utils.TimeUtils;
import com.melvenex.cameralib.view.timebar.ScaleModel;
import com.melvenex.cameralib.view.timebar.ScaleTimeBar;
import com.melvenex.cameralib.view.timebar.SmallTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class TimeLineWithDatePickViewAL extends LinearLayout {

    private static final String TAG = "TimeLineWithDatePickViewAL";

    private LayoutInflater mLayoutInflater;
    private LinearLayout mDatePick;
    private ScaleTimeBar mScaleTimeBar;

    /**
     * One entry is appended for each call to setCurrentTimeItem(long), including the empty one
     * that clearTimeItems adds.
     */
    private ArrayList<DateItem> mDateItems = new ArrayList<>();
    /**
     * Created by the first setCurrentTimeItem call and reused afterwards, so this class adds at
     * most one label to the date container.
     */
    private TextView mDateTextView;

    /**
     * Segment backgrounds that updateSmallTimeList picks from each item's recordType; commonColor
     * is the fallback.
     */
    @DrawableRes
    private int commonColor = R.drawable.progress_bg_02;

    @DrawableRes
    private int peopleColor = R.drawable.progress_bg_orange;

    @DrawableRes
    private int moveColor = R.drawable.progress_bg_green;

    @DrawableRes
    private int cryColor = R.drawable.progress_bg_purple;
    @DrawableRes
    private int soundColor = R.drawable.progress_bg_loud;

    /**
     * Holds every TimeItem passed to updateSmallTimeList, in call order; setTimeItems and
     * clearTimeItems empty it.
     */
    private ArrayList<TimeItem> smallTimes = new ArrayList<>();
    private View mScrollView;
    private boolean isAutoJump;

    public TimeLineWithDatePickViewAL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Blanks the date label, because timestamp 0 gives empty text, then removes all segments from
     * the bar and drops the stored items.
     */
    public void clearTimeItems() {
        setCurrentTimeItem(0L);
        mScaleTimeBar.clearTimeList();
        smallTimes.clear();
    }

    public String getDateStr() {
        if (mDateTextView != null) {
            return mDateTextView.getText().toString();
        }
        return "";
    }

    /**
     * None and SyncScroll count as not pressed; any other motion model counts as a press.
     */
    public boolean getIsPress() {
        return mScaleTimeBar.getMotionModel() != ScaleTimeBar.MotionModel.None && mScaleTimeBar.getMotionModel() != ScaleTimeBar.MotionModel.SyncScroll;
    }

    public ScaleTimeBar getScaleTimeBar() {
        return mScaleTimeBar;
    }

    /**
     * Returns the internal list itself rather than a copy, so changes made by the caller show up
     * in later calls.
     */
    public ArrayList<TimeItem> getViewTimes() {
        if (smallTimes == null) {
            return new ArrayList<>();
        }
        return smallTimes;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLayoutInflater = LayoutInflater.from(getContext());
        mDatePick = (LinearLayout) findViewById(R.id.date_pick);
        mScaleTimeBar = (ScaleTimeBar) findViewById(R.id.time_line_control);
        mScrollView = findViewById(R.id.date_pick_scroll);
        // The bar starts at the 5-minute unit.
        mScaleTimeBar.setModel(ScaleModel.UnitModel.UNITVALUE_5_MIN);
    }

    public void setAutoJumpTime(boolean isAutoJump) {
        this.isAutoJump = isAutoJump;
        mScaleTimeBar.setAutoJumpTime(isAutoJump);
    }

    public void setCurrentTimeItem(LocalDate currentDate) {
        // Same label setup as the long overload, but formats a LocalDate with the resource pattern
        // in the default locale and records no DateItem.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(getResources().getString(R.string.date_format_yyyy_mm_dd), Locale.getDefault());
        if (mDateTextView != null) {
            mDateTextView.setText(currentDate.format(formatter));
        } else {
            // First call only: inflates one date item without a parent, sets it to 12dip gray text
            // and adds it to the date container.
            View view = mLayoutInflater.inflate(R.layout.time_line_date_pick_item, null);
            mDateTextView = (TextView) view.findViewById(R.id.date_txt);
            mDateTextView.setText(currentDate.format(formatter));
            mDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mDateTextView.setTextColor(Color.parseColor("#7F7F7F"));
            mDatePick.addView(view);
        }
    }

    public void setCurrentTimeItem(long timeStamp) {
        DateItem dateItem = new DateItem();
        dateItem.timeMillis = timeStamp;
        // Zero is treated as no date, so clearTimeItems leaves the label empty instead of showing
        // the epoch.
        dateItem.displayText = timeStamp == 0L ? "" : TimeUtils.millis2String(timeStamp, getResources().getString(R.string.date_format_yyyy_mm_dd));
        mDateItems.add(dateItem);

        if (mDateTextView != null) {
            mDateTextView.setText(dateItem.displayText);
        } else {
            View view = mLayoutInflater.inflate(R.layout.time_line_date_pick_item, null);
            mDateTextView = (TextView) view.findViewById(R.id.date_txt);
            mDateTextView.setText(dateItem.displayText);
            mDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mDateTextView.setTextColor(Color.parseColor("#7F7F7F"));
            mDatePick.addView(view);
        }
    }

    public void setScrollViewVisibility(int visistablity) {
        if (mScrollView != null) {
            mScrollView.setVisibility(visistablity);
        }
    }


    /**
     * If either argument is null, the bar is left unchanged. Otherwise the old items are dropped
     * and the scale start and end are both computed from originItem.startTime by the comm
     * TimeUtils helpers, so the visible range depends only on the origin item. The cursor is
     * placed at that same start time.
     */
    public void setTimeItems(List<TimeItem> timeItems, TimeItem originItem) {
        if (timeItems == null || originItem == null) {
            return;
        }
        smallTimes.clear();
        ArrayList<SmallTime> newList = updateSmallTimeList(timeItems);
        TimeItem currentItem = originItem;

        long currTime = currentItem.startTime;
        long scaleStart = com.veldevan.comm.util.TimeUtils.get0Hours(currTime);
        long scaleEnd = com.veldevan.comm.util.TimeUtils.get24Hours(currTime);
        mScaleTimeBar.setScaleStartValue(scaleStart);
        mScaleTimeBar.setScaleEndValue(scaleEnd);
        mScaleTimeBar.setSmallTimeList(newList);
        mScaleTimeBar.setCurrTime(currTime);

    }

    public void updatePlayTime(long time) {
        mScaleTimeBar.setCurrTime(time);
    }


    /**
     * Appends every input item to smallTimes before converting it. Each item keeps its start and
     * end values. recordType 11, 1, 3 and 10 select the cry, move, people and sound drawables, and
     * any other value selects the common one; for example, an item with recordType 3 is drawn with
     * progress_bg_orange. Empty input returns an empty list.
     */
    public ArrayList<SmallTime> updateSmallTimeList(List<TimeItem> iTimeList) {
        smallTimes.addAll(iTimeList);
        ArrayList<SmallTime> newList = new ArrayList<>();
        for (int i = 0; i < iTimeList.size(); i++) {
            TimeItem item = iTimeList.get(i);
            SmallTime smallTime = new SmallTime();
            smallTime.setStartValue(item.startTime);
            smallTime.setEndValue(item.endTime);
            smallTime.setDrawableID(commonColor);
            int recordType = item.recordType;
            if (recordType == 11) {
                smallTime.setDrawableID(cryColor);
            } else if (recordType == 1) {
                smallTime.setDrawableID(moveColor);
            } else if (recordType == 3) {
                smallTime.setDrawableID(peopleColor);
            } else if (recordType == 10) {
                smallTime.setDrawableID(soundColor);
            } else {
                smallTime.setDrawableID(commonColor);
            }
            newList.add(smallTime);
        }

        return newList;
    }

    /**
     * Unlike setTimeItems, this keeps the existing entries in smallTimes and leaves the scale
     * range and cursor alone; only the converted list goes to the bar's update method.
     */
    public void updateTimeListUI(List<TimeItem> iTimeList) {
        ArrayList<SmallTime> newList = updateSmallTimeList(iTimeList);
        mScaleTimeBar.updateSmallTimeList(newList);
    }

    /**
     * Pairs the raw milliseconds with the text shown for them.
     */
    static class DateItem {
        String displayText;
        long timeMillis;
    }
}
