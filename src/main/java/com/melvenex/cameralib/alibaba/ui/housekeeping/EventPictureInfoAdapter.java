/*
 * Shows a list of EventPictureInfo in a RecyclerView, with one extra footer position after the
 * last picture, and tracks the selection as a set of pictures kept beside the list. Selection
 * relies on EventPictureInfo equality, so it survives a reload where ids match, and setData keeps
 * only the selected pictures still present. Select-mode changes, toggles and select or unselect
 * all report the new count to the quantity listener. setData and selectToggleChange leave the
 * redraw to the caller.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fentaria.view.recyclerview.RecyclerClickListener;
import com.telvelia.attach.edit.IQuantityChangeListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of the housekeeping (event picture) pages: one cell per EventPictureInfo with its
 * thumbnail, time and a video mark, plus a footer row at the end (the page gives it a whole
 * row). In select mode each cell shows a check box; the selection count goes to the quantity
 * listener.
 */
public class EventPictureInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOT = 1;

    private final Context mContext;
    private final RecyclerClickListener mClickListener;
    /**
     * Copied from the caller. Grid position i is mData.get(i), and position size() is the footer.
     */
    private final List<EventPictureInfo> mData = new ArrayList<>();
    /**
     * Keyed by EventPictureInfo equals and hashCode, so two objects for the same picture count as
     * one selection.
     */
    private final Set<EventPictureInfo> mSelected = new HashSet<>();
    private boolean mSelectMode;
    private IQuantityChangeListener mQuantityChangeListener;

    public EventPictureInfoAdapter(Context context, RecyclerClickListener clickListener) {
        mContext = context;
        mClickListener = clickListener;
    }

    public void setQuantityChangeListener(IQuantityChangeListener listener) {
        mQuantityChangeListener = listener;
    }

    public void setData(List<EventPictureInfo> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Drops selections whose pictures have left the list. Nothing is redrawn or reported here,
        // so the caller notifies.
        mSelected.retainAll(mData);
    }

    /** The picture at {@code position}; null for the footer or a position out of range. */
    public EventPictureInfo getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Number of pictures (without the footer). */
    public int getContentSize() {
        return mData.size();
    }

    public boolean isFoot(int position) {
        // Position size() is the footer. With an empty list this still answers true for 0,
        // although getItemCount then shows no rows.
        return position == mData.size();
    }

    @Override
    public int getItemCount() {
        // A footer only when there are pictures: 10 pictures give 11 positions, and an empty list
        // gives 0.
        return mData.isEmpty() ? 0 : mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isFoot(position) ? TYPE_FOOT : TYPE_ITEM;
    }

    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
        // Leaving select mode clears the selection, and every cell rebinds to show or hide its
        // check box.
        if (!selectMode) {
            mSelected.clear();
        }
        notifyDataSetChanged();
        notifyQuantity();
    }

    public void selectToggleChange(int position) {
        EventPictureInfo item = getItem(position);
        if (item == null) {
            return;
        }
        // remove reports whether the picture was selected; if it was not, it is added, so one call
        // flips the state. The footer and invalid positions do nothing.
        if (!mSelected.remove(item)) {
            mSelected.add(item);
        }
        notifyQuantity();
    }

    public void selectAll() {
        // Set semantics stop pictures that are already selected from counting twice.
        mSelected.addAll(mData);
        notifyDataSetChanged();
        notifyQuantity();
    }

    public void unSelectAll() {
        mSelected.clear();
        notifyDataSetChanged();
        notifyQuantity();
    }

    public int getSelectCount() {
        return mSelected.size();
    }

    /** The selected pictures in list order. */
    public ArrayList<EventPictureInfo> getSelectItems() {
        // Walks the list rather than the set, because the set has no order.
        ArrayList<EventPictureInfo> list = new ArrayList<>();
        for (EventPictureInfo item : mData) {
            if (mSelected.contains(item)) {
                list.add(item);
            }
        }
        return list;
    }

    private void notifyQuantity() {
        if (mQuantityChangeListener != null) {
            mQuantityChangeListener.onQuantityChange(mSelected.size());
        }
    }

    /** Releases image loading (the page is closing). */
    public void destroyDisplayImageOptions() {
        // Only clears the list and the selection; no redraw or count report follows.
        mData.clear();
        mSelected.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = mContext.getResources().getDisplayMetrics().density;
        if (viewType == TYPE_FOOT) {
            View foot = new View(mContext);
            foot.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
            // ViewHolder is abstract, so an empty anonymous subclass wraps the footer, a blank 48
            // dp spacer.
            return new RecyclerView.ViewHolder(foot) {
            };
        }
        FrameLayout cell = new FrameLayout(mContext);
        // Cells are 72 dp tall, which is 216 px at density 3.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (72 * density)));
        ImageView thumb = new ImageView(mContext);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setBackgroundColor(Color.parseColor("#E5E5E5"));
        cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView time = new TextView(mContext);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        time.setTextColor(Color.WHITE);
        time.setShadowLayer(2, 0, 0, Color.BLACK);
        FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        tlp.setMargins((int) (4 * density), 0, 0, (int) (2 * density));
        cell.addView(time, tlp);
        TextView video = new TextView(mContext);
        video.setText("\u25B6");
        video.setTextColor(Color.WHITE);
        cell.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        CheckBox check = new CheckBox(mContext);
        // Not clickable or focusable, so taps fall through to the cell and reach the click
        // listener; the box only mirrors mSelected.
        check.setClickable(false);
        check.setFocusable(false);
        cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new ItemHolder(cell, thumb, time, video, check);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer holder has nothing to bind.
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        ItemHolder h = (ItemHolder) holder;
        EventPictureInfo item = mData.get(position);
        // Prefers the thumbnail and falls back to the full picture. With neither, the image is
        // cleared so that a recycled cell drops the old one.
        String url = TextUtils.isEmpty(item.thumbUrl) ? item.pictureUrl : item.thumbUrl;
        if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext).load(url).into(h.thumb);
        } else {
            h.thumb.setImageDrawable(null);
        }
        String time = item.pictureTime;
        // "yyyy-MM-dd HH:mm:ss": the cell shows the time of day
        h.time.setText(time != null && time.length() >= 16 ? time.substring(11, 16) : time);
        h.video.setVisibility(item.hasVideo() ? View.VISIBLE : View.GONE);
        // The check box's visibility follows the mode and its checked state follows the set, both
        // read again on every bind.
        h.check.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
        h.check.setChecked(mSelected.contains(item));
        h.itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onRecyclerClick(v);
            }
        });
        h.itemView.setOnLongClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onRecyclerLongClick(v);
            }
            // Consuming the long click stops a normal click from following it.
            return true;
        });
    }

    /**
     * Holds the child views so that binding does no lookups.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView time;
        final TextView video;
        final CheckBox check;

        ItemHolder(View itemView, ImageView thumb, TextView time, TextView video, CheckBox check) {
            super(itemView);
            this.thumb = thumb;
            this.time = time;
            this.video = video;
            this.check = check;
        }
    }
}
