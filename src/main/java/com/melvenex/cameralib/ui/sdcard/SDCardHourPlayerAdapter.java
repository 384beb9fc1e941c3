/*
 * Holds its own copy of the rows for one hour and draws each one as a code-built cell with a
 * title, a status line and a check box. Selection lives on the TimeItemData objects themselves, so
 * the counting and item methods only scan mData; the playing highlight is a separate single index.
 * Clicks are forwarded with the cell view, and the listener gets the row back from the view's tag
 * set at bind time. setSelectMode, selectAll and unSelectAll refresh every cell, while setSelected
 * refreshes only the old and new playing cells.
 */
package com.melvenex.cameralib.ui.sdcard;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentaria.view.recyclerview.RecyclerClickListener;
import com.melvenex.cameralib.manager.DownloadSdCardFileManager;
import com.melvenex.cameralib.model.TimeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the recordings of one hour on the SD-card hour page: each cell shows the time range,
 * the date and whether the clip is in the album or how far its download got. The playing cell
 * (setSelected) is highlighted; in select mode cells show a check box. The cell view's tag is
 * its TimeItemData.
 */
public class SDCardHourPlayerAdapter extends RecyclerView.Adapter<SDCardHourPlayerAdapter.Holder> {

    private final Context mContext;
    private final RecyclerClickListener mClickListener;
    private final List<TimeItemData> mData = new ArrayList<>();
    private boolean mSelectMode;
    /**
     * -1 means no cell is highlighted; any value outside 0 to size-1 highlights nothing, because
     * binding compares positions directly.
     */
    private int mPlayingPosition = -1;

    public SDCardHourPlayerAdapter(Context context, RecyclerClickListener clickListener) {
        mContext = context;
        mClickListener = clickListener;
    }

    public void setData(List<TimeItemData> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // A highlight past the new end of the list is dropped; one still in range stays on the
        // same index even if that index now holds a different clip.
        if (mPlayingPosition >= mData.size()) {
            mPlayingPosition = -1;
        }
        notifyDataSetChanged();
    }

    public TimeItemData getItem(int position) {
        // Returns null for any out-of-range index, -1 included, so callers may pass an unchecked
        // position.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /** Highlights the cell being played. */
    public void setSelected(int position) {
        // Only the previous and new highlighted cells are rebound, and each only if in range;
        // going from 3 to -1 rebinds cell 3 alone and clears the highlight.
        int old = mPlayingPosition;
        mPlayingPosition = position;
        if (old >= 0 && old < mData.size()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < mData.size()) {
            notifyItemChanged(position);
        }
    }

    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
        // Leaving select mode unchecks every row, since the marks are kept on the row objects.
        if (!selectMode) {
            for (TimeItemData d : mData) {
                d.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Changes only the flag; the cell's check box shows it when that cell is next bound.
     */
    public void selectToggle(int position) {
        TimeItemData d = getItem(position);
        if (d != null) {
            d.selected = !d.selected;
        }
    }

    public void selectAll() {
        for (TimeItemData d : mData) {
            d.selected = true;
        }
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        for (TimeItemData d : mData) {
            d.selected = false;
        }
        notifyDataSetChanged();
    }

    public int getSelectCount() {
        int n = 0;
        for (TimeItemData d : mData) {
            if (d.selected) {
                n++;
            }
        }
        return n;
    }

    /** The recordings of the selected cells, in list order. */
    public ArrayList<TimeItem> getSelectItems() {
        ArrayList<TimeItem> list = new ArrayList<>();
        for (TimeItemData d : mData) {
            // A checked row without a recording is skipped, so the result can be shorter than
            // getSelectCount.
            if (d.selected && d.timeItem != null) {
                list.add(d.timeItem);
            }
        }
        return list;
    }

    public void destroyDisplayImageOptions() {
        mData.clear();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Cells fill the column width and are 64 dp high, which is 192 px at density 3.0.
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout cell = new LinearLayout(mContext);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (64 * density)));
        TextView title = new TextView(mContext);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setTextColor(Color.parseColor("#333333"));
        TextView sub = new TextView(mContext);
        sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        sub.setTextColor(Color.parseColor("#999999"));
        CheckBox check = new CheckBox(mContext);
        // The box is display-only, so taps reach the cell's click listener and marks change only
        // through the adapter.
        check.setClickable(false);
        check.setFocusable(false);
        cell.addView(title);
        cell.addView(sub);
        cell.addView(check);
        return new Holder(cell, title, sub, check);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TimeItemData d = mData.get(position);
        // The click listener receives only the view; this tag is how it finds the row.
        holder.itemView.setTag(d);
        holder.title.setText(d.title);
        // Status is appended to the subtitle: a check mark when the clip has an album copy,
        // otherwise the percent while downloading or "!" after a failed download. Progress 42
        // gives "<subtitle> 42%"; other download states add nothing, and an album copy wins over
        // any download state.
        String state = d.subTitle == null ? "" : d.subTitle;
        if (d.localFile != null) {
            state += " \u2713";
        } else if (d.downloadItem != null) {
            if (d.downloadItem.status == DownloadSdCardFileManager.STATUS_DOWNLOADING) {
                state += " " + d.downloadItem.progress + "%";
            } else if (d.downloadItem.status == DownloadSdCardFileManager.STATUS_FAILED) {
                state += " !";
            }
        }
        holder.sub.setText(state);
        // Visibility, check state and background are set on every bind, since a recycled cell may
        // carry another row's values.
        holder.check.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(d.selected);
        // Only the playing position gets the highlight colour; every other cell is reset to
        // transparent.
        holder.itemView.setBackgroundColor(position == mPlayingPosition ? Color.parseColor("#331E88E5") : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onRecyclerClick(v);
            }
        });
        // Returning true consumes the long press, so no ordinary click follows it.
        holder.itemView.setOnLongClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onRecyclerLongClick(v);
            }
            return true;
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView sub;
        final CheckBox check;

        Holder(View itemView, TextView title, TextView sub, CheckBox check) {
            super(itemView);
            this.title = title;
            this.sub = sub;
            this.check = check;
        }
    }
}
