/*
 * Feeds a RecyclerView from its own list of TimeItemData and draws each cell as layered views
 * built in code, tinted by state. Two pieces of state drive the tint. One is the selected flag on
 * each item, which the select methods change directly on the items. The other is a single playing
 * key, either an event id or a file name, set by setSelected or setSelectedVideo. Clicks and long
 * clicks go to the listener with the row view, from which the caller reads the item.
 */
package com.melvenex.cameralib.alibaba.ui.alarm;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fentaria.view.recyclerview.RecyclerClickListener;
import com.melvenex.cameralib.ui.sdcard.TimeItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the recordings / events of the playback pages (list mode of TimeLineVideoPlayerActivity):
 * each cell shows the thumbnail (when the item has one) and the start time. The playing item is
 * outlined; it is matched by event id (alarm events) or by device file name (SD-card / cloud
 * videos). In multi-select mode a tap toggles a cell. The row view's tag is its TimeItemData.
 */
public class PlaybackVideoPlayerAdapter extends RecyclerView.Adapter<PlaybackVideoPlayerAdapter.Holder> {

    private final Context mContext;
    private final RecyclerClickListener mClickListener;
    /**
     * The list is copied but the items are not, so the selected flags are shared with whoever else
     * holds the items.
     */
    private final List<TimeItemData> mData = new ArrayList<>();
    private String mSelectedEventId;
    private String mSelectedFileName;

    public PlaybackVideoPlayerAdapter(Context context, RecyclerClickListener clickListener) {
        mContext = context;
        mClickListener = clickListener;
    }

    public void setData(List<TimeItemData> data) {
        // Replaces every item, and null gives an empty grid. The selected flags travel with the
        // items, so items that were selected stay selected.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public TimeItemData getItem(int position) {
        // Positions out of range, such as RecyclerView.NO_POSITION (-1), give null instead of
        // throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Marks the item with event id {@code eventId} as playing. */
    public void setSelected(String eventId) {
        mSelectedEventId = eventId;
        // Only one key is kept: clearing the file name makes event-id matching the only rule.
        mSelectedFileName = null;
        notifyDataSetChanged();
    }

    /** Marks the video with device file name {@code fileName} as playing. */
    public void setSelectedVideo(String fileName) {
        mSelectedFileName = fileName;
        // Clears the event id for the same reason, so an earlier event match cannot stay outlined
        // next to a video.
        mSelectedEventId = null;
        notifyDataSetChanged();
    }

    public void selectToggle(int position) {
        TimeItemData item = getItem(position);
        if (item != null) {
            // Flips the flag without notifying, so the caller refreshes that position for the tint
            // to change. An invalid position is ignored.
            item.selected = !item.selected;
        }
    }

    /**
     * Rebinds everything, since the tint of every cell may change.
     */
    public void selectAll(boolean selected) {
        for (TimeItemData item : mData) {
            item.selected = selected;
        }
        notifyDataSetChanged();
    }

    /**
     * Counts by scanning the flags, so it also reflects flags changed elsewhere on the same items.
     */
    public int getSelectCount() {
        int n = 0;
        for (TimeItemData item : mData) {
            if (item.selected) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returned in grid order, as a new list on each call.
     */
    public List<TimeItemData> getSelectItems() {
        List<TimeItemData> list = new ArrayList<>();
        for (TimeItemData item : mData) {
            if (item.selected) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = mContext.getResources().getDisplayMetrics().density;
        FrameLayout cell = new FrameLayout(mContext);
        // Rows are a fixed 64 dp tall and fill the column width, which is 192 px at density 3.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (64 * density)));
        ImageView thumb = new ImageView(mContext);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A flat background behind the image while it loads, or when there is no image.
        thumb.setBackgroundColor(Color.parseColor("#E5E5E5"));
        cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView time = new TextView(mContext);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        time.setTextColor(Color.WHITE);
        time.setShadowLayer(2, 0, 0, Color.BLACK);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        lp.setMargins((int) (4 * density), 0, 0, (int) (2 * density));
        cell.addView(time, lp);
        // Added last, so it draws over the picture and the text and tints the whole cell.
        View mark = new View(mContext);
        cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(cell, thumb, time, mark);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TimeItemData item = mData.get(position);
        // The tag lets the click listener find the item from the view alone.
        holder.itemView.setTag(item);
        holder.time.setText(item.title);
        // An item without timeItem, or with an empty thumbnail address, gets a cleared image so
        // that a recycled cell does not keep the previous picture.
        String thumbUrl = item.timeItem == null ? null : item.timeItem.thumbUrl;
        if (!TextUtils.isEmpty(thumbUrl)) {
            Glide.with(mContext).load(thumbUrl).into(holder.thumb);
        } else {
            holder.thumb.setImageDrawable(null);
        }
        // Playing matches on whichever key is set; an item without timeItem never counts as
        // playing.
        boolean playing = item.timeItem != null
                && ((mSelectedEventId != null && mSelectedEventId.equals(item.timeItem.eventId))
                || (mSelectedFileName != null && mSelectedFileName.equals(item.timeItem.fileName)));
        // Selection outranks playing, so a cell that is both selected and playing shows only the
        // selection tint.
        if (item.selected) {
            holder.mark.setBackgroundColor(Color.parseColor("#661E88E5"));
        } else if (playing) {
            holder.mark.setBackgroundColor(Color.parseColor("#331E88E5"));
        } else {
            holder.mark.setBackgroundColor(Color.TRANSPARENT);
        }
        // Listeners are set again on every bind; the null check allows an adapter built without a
        // listener.
        holder.itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onRecyclerClick(v);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onRecyclerLongClick(v);
            }
            // Consuming the long click keeps a normal click from firing after it.
            return true;
        });
    }

    /**
     * Keeps the three child views so that binding needs no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView time;
        final View mark;

        Holder(View itemView, ImageView thumb, TextView time, View mark) {
            super(itemView);
            this.thumb = thumb;
            this.time = time;
            this.mark = mark;
        }
    }
}
