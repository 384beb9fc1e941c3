/*
 * Keeps a copy of the day list and, in step with it, one 24-entry selection array per day, so
 * index i of mSelected always belongs to index i of mDays; setDays rebuilds both together. getView
 * builds each row in code once, caches its views in a Row tag, and on every bind hands the day,
 * its position and its selection array to the row's HourOfDayView. The count and item methods walk
 * the same arrays and count an hour only when it is marked and the day has recordings for it.
 */
package com.melvenex.cameralib.ui.sdcard;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeItemDay;
import com.melvenex.cameralib.model.TimeItemHour;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * List of the SD-card overview (SDCardActivityCamera): one row per day (newest first) with its
 * date and an HourOfDayView of its 24 hours. In select mode whole hours are selected; the
 * selected recordings are those of the selected hours.
 */
public class SDCardAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Filled by copying the caller's entries, so later adds or removes on the caller's list reach
     * the adapter only through refurbishData.
     */
    private final List<TimeItemDay> mDays = new ArrayList<>();
    /**
     * Parallel to mDays and indexed by hour 0 to 23; entry i is the same array object passed to
     * row i's HourOfDayView, so any change the view makes to it is what the counting methods read.
     */
    private final List<boolean[]> mSelected = new ArrayList<>();
    private final SimpleDateFormat mDateFormat;
    private HourOfDayView.HourOfDayViewListener mListener;
    private boolean mMultiSelectMode;

    public SDCardAdapter(Context context, List<TimeItemDay> days) {
        mContext = context;
        // One formatter, with its pattern from a string resource, is reused for every row; getView
        // runs on the UI thread, so it is not shared across threads.
        mDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_yyyy_mm_dd), Locale.getDefault());
        setDays(days);
    }

    /**
     * A null list gives an empty adapter, and every day gets a fresh all-false array, so any
     * earlier marks are dropped.
     */
    private void setDays(List<TimeItemDay> days) {
        mDays.clear();
        mSelected.clear();
        if (days != null) {
            mDays.addAll(days);
        }
        for (int i = 0; i < mDays.size(); i++) {
            mSelected.add(new boolean[24]);
        }
    }

    public void setHourOfDayViewListener(HourOfDayView.HourOfDayViewListener listener) {
        mListener = listener;
    }

    /** New day list (selection is cleared). */
    public void refurbishData(List<TimeItemDay> days) {
        setDays(days);
        notifyDataSetChanged();
    }

    /**
     * Leaving select mode clears every mark, so entering it again starts empty; entering keeps
     * whatever marks exist.
     */
    public void setMultiSelectMode(boolean multiSelectMode) {
        mMultiSelectMode = multiSelectMode;
        if (!multiSelectMode) {
            for (boolean[] s : mSelected) {
                java.util.Arrays.fill(s, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Marks exactly the hours that have recordings and unmarks the rest; for a day with recordings
     * at 8 and 9, only indexes 8 and 9 become true.
     */
    public void selectAll() {
        for (int i = 0; i < mDays.size(); i++) {
            for (int h = 0; h < 24; h++) {
                mSelected.get(i)[h] = mDays.get(i).getTimeItemHour(h) != null;
            }
        }
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        for (boolean[] s : mSelected) {
            java.util.Arrays.fill(s, false);
        }
        notifyDataSetChanged();
    }

    /** Number of hours with recordings. */
    public int getTotalCount() {
        int n = 0;
        for (TimeItemDay day : mDays) {
            n += day.timeItemHourList.size();
        }
        return n;
    }

    /** Number of selected hours. */
    public int getSelectCount() {
        int n = 0;
        for (int i = 0; i < mDays.size(); i++) {
            for (int h = 0; h < 24; h++) {
                // Both checks are needed: a mark on an hour that has no recordings is not counted.
                if (mSelected.get(i)[h] && mDays.get(i).getTimeItemHour(h) != null) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The recordings of all selected hours. */
    public List<TimeItem> getSelectItems() {
        List<TimeItem> list = new ArrayList<>();
        for (int i = 0; i < mDays.size(); i++) {
            for (int h = 0; h < 24; h++) {
                TimeItemHour hour = mDays.get(i).getTimeItemHour(h);
                // Order is day by day in list order, then hour 0 to 23, and each hour's recordings
                // are appended as stored.
                if (mSelected.get(i)[h] && hour != null) {
                    list.addAll(hour.timeItemList);
                }
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return mDays.size();
    }

    @Override
    public TimeItemDay getItem(int position) {
        return mDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across refurbishData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        // A row is built only when no recycled view is offered: a vertical layout with the date
        // text above a full-width HourOfDayView. Padding is 12 dp at the sides and 6 dp at the top
        // and bottom, which is 24 px and 12 px at density 2.0.
        if (convertView == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (12 * density);
            layout.setPadding(pad, pad / 2, pad, pad / 2);
            TextView date = new TextView(mContext);
            date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            date.setTextColor(Color.parseColor("#333333"));
            layout.addView(date);
            HourOfDayView hours = new HourOfDayView(mContext);
            layout.addView(hours, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // The Row is stored as the view's tag, so reused views skip building and lookup.
            row = new Row(date, hours);
            layout.setTag(row);
            convertView = layout;
        } else {
            row = (Row) convertView.getTag();
        }
        TimeItemDay day = mDays.get(position);
        row.date.setText(mDateFormat.format(new Date(day.startTime)));
        // Listener, mode and data are set on every bind because a recycled view may still hold
        // another day's state; the selection array is passed by reference.
        row.hours.setListener(mListener);
        row.hours.setSelectMode(mMultiSelectMode);
        row.hours.setTimeItemDay(position, day, mSelected.get(position));
        return convertView;
    }

    private static class Row {
        final TextView date;
        final HourOfDayView hours;

        Row(TextView date, HourOfDayView hours) {
            this.date = date;
            this.hours = hours;
        }
    }
}
