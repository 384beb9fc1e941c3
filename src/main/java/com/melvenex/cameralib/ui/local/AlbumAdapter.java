/*
 * Keeps one flat list of LocalFileData rows that mixes date titles and file cells, and builds
 * every row's views in code. Selection lives on the row objects. selectToggleChange flips a row,
 * and a flip on a title spreads to every file row whose titlePosition points at it.
 * updateTitleItemToggle recomputes a title from its files. Every bulk change reports the number of
 * selected file rows, never titles, to the quantity listener. Taps and long presses reach the
 * RecyclerClickListener with the row view, so the caller maps views back to positions and calls
 * the toggle methods.
 */
package com.melvenex.cameralib.ui.local;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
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
import java.util.List;

/**
 * Album grid of a camera's local pictures and videos (AlbumActivityCamera): date title rows
 * (type 1, a whole row with a "select the day" check box in select mode) and file cells (type 0)
 * with the thumbnail, the time of day and a mark for videos. Selecting works on file cells;
 * a title toggle follows whether all files of its day are selected.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final RecyclerClickListener mClickListener;
    /**
     * A copy of the caller's list, so later changes to that list do not reach the grid. The row
     * objects themselves are shared, and selection is written onto them.
     */
    private final List<LocalFileData> mData = new ArrayList<>();
    /**
     * In select mode check boxes show and title rows react to taps.
     */
    private boolean mSelectMode;
    /**
     * Told the count of selected file rows after each change to the selection that goes through
     * notifyQuantity.
     */
    private IQuantityChangeListener mQuantityChangeListener;

    public AlbumAdapter(Context context, RecyclerClickListener clickListener) {
        mContext = context;
        mClickListener = clickListener;
    }

    public void setQuantityChangeListener(IQuantityChangeListener listener) {
        mQuantityChangeListener = listener;
    }

    public void setData(List<LocalFileData> data) {
        // A null list just empties the grid.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
        // Reports the rows already marked selected in the new data.
        notifyQuantity();
    }

    /** The file row at {@code position}; null for a title row or a position out of range. */
    public LocalFileData getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        LocalFileData data = mData.get(position);
        // Title rows give null, so a caller opening a file must handle null.
        return data.itemType == LocalFileData.TYPE_FILE ? data : null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /** Number of rows of {@code itemType}. */
    public int getItemCount(int itemType) {
        // Example: with 2 title rows and 5 file rows, getItemCount(LocalFileData.TYPE_TITLE) is 2
        // while getItemCount() is 7.
        int n = 0;
        for (LocalFileData d : mData) {
            if (d.itemType == itemType) {
                n++;
            }
        }
        return n;
    }

    @Override
    public int getItemViewType(int position) {
        // The itemType is used directly as the view type. onCreateViewHolder builds a title row
        // for 1 and a file cell for any other value.
        return mData.get(position).itemType;
    }

    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
        // Leaving select mode clears every row, titles included, so select mode always starts
        // empty.
        if (!selectMode) {
            for (LocalFileData d : mData) {
                d.selected = false;
            }
        }
        notifyDataSetChanged();
        notifyQuantity();
    }

    /**
     * Toggles the row: a file cell toggles itself, a date title selects or clears all files of
     * its day.
     */
    public void selectToggleChange(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        LocalFileData data = mData.get(position);
        // Titles are flipped too, because their own selected flag drives their check box.
        data.selected = !data.selected;
        if (data.itemType == LocalFileData.TYPE_TITLE) {
            for (LocalFileData d : mData) {
                // Matching is by stored adapter index, so titlePosition values must match the
                // current row order whenever rows are added or removed.
                if (d.itemType == LocalFileData.TYPE_FILE && d.titlePosition == position) {
                    d.selected = data.selected;
                }
            }
            // Only a title flip redraws here. A file toggle redraws neither its cell nor its
            // title; updateTitleItemToggle handles the title.
            notifyDataSetChanged();
        }
        notifyQuantity();
    }

    /** Sets the date title of the row's day to "all selected" when every file of the day is. */
    public void updateTitleItemToggle(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        LocalFileData data = mData.get(position);
        // A title row checks itself, and a file row checks the title its titlePosition points at.
        int titlePosition = data.itemType == LocalFileData.TYPE_TITLE ? position : data.titlePosition;
        if (titlePosition < 0 || titlePosition >= mData.size()) {
            return;
        }
        // Example: if files A and B of a day are selected and C is not, the loop stops at C and
        // the title becomes unselected. A day with no file rows stays all true, so its title
        // becomes selected.
        boolean all = true;
        for (LocalFileData d : mData) {
            if (d.itemType == LocalFileData.TYPE_FILE && d.titlePosition == titlePosition && !d.selected) {
                all = false;
                break;
            }
        }
        LocalFileData title = mData.get(titlePosition);
        // Only a real change redraws, and only the title row.
        if (title.selected != all) {
            title.selected = all;
            notifyItemChanged(titlePosition);
        }
    }

    public void selectAll() {
        // Titles are marked too so their check boxes show checked, while getSelectCount still
        // counts only files.
        for (LocalFileData d : mData) {
            d.selected = true;
        }
        notifyDataSetChanged();
        notifyQuantity();
    }

    public void unSelectAll() {
        for (LocalFileData d : mData) {
            d.selected = false;
        }
        notifyDataSetChanged();
        notifyQuantity();
    }

    public int getSelectCount() {
        int n = 0;
        for (LocalFileData d : mData) {
            if (d.itemType == LocalFileData.TYPE_FILE && d.selected) {
                n++;
            }
        }
        return n;
    }

    public ArrayList<LocalFileData> getSelectItems() {
        ArrayList<LocalFileData> list = new ArrayList<>();
        for (LocalFileData d : mData) {
            if (d.itemType == LocalFileData.TYPE_FILE && d.selected) {
                list.add(d);
            }
        }
        return list;
    }

    private void notifyQuantity() {
        if (mQuantityChangeListener != null) {
            mQuantityChangeListener.onQuantityChange(getSelectCount());
        }
    }

    /** Releases image loading (the page is closing). */
    public void destroyDisplayImageOptions() {
        // Empties the rows without notifying the RecyclerView; getItemCount returns 0 from then
        // on.
        mData.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sizes below are dp multiplied by density: title rows are 40 dp tall and file cells 72
        // dp, so at density 3 a cell is 216 px.
        float density = mContext.getResources().getDisplayMetrics().density;
        if (viewType == LocalFileData.TYPE_TITLE) {
            FrameLayout row = new FrameLayout(mContext);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
            TextView text = new TextView(mContext);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setTextColor(Color.parseColor("#333333"));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START);
            lp.leftMargin = (int) (12 * density);
            row.addView(text, lp);
            CheckBox check = new CheckBox(mContext);
            // Not clickable or focusable, so a tap goes to the row, whose listener decides what
            // toggles.
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.END));
            return new TitleHolder(row, text, check);
        }
        FrameLayout cell = new FrameLayout(mContext);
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
        // A play mark drawn as text over the thumbnail; bind shows it only for videos.
        video.setText("\u25B6");
        video.setTextColor(Color.WHITE);
        cell.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        CheckBox check = new CheckBox(mContext);
        check.setClickable(false);
        check.setFocusable(false);
        cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new FileHolder(cell, thumb, time, video, check);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LocalFileData data = mData.get(position);
        if (holder instanceof TitleHolder) {
            TitleHolder h = (TitleHolder) holder;
            h.text.setText(data.dateTitle);
            h.check.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
            h.check.setChecked(data.selected);
            // Title taps are forwarded only in select mode; outside it a title does nothing.
            h.itemView.setOnClickListener(v -> {
                if (mSelectMode && mClickListener != null) {
                    mClickListener.onRecyclerClick(v);
                }
            });
            return;
        }
        FileHolder h = (FileHolder) holder;
        // Glide loads from the local file. A missing item or file clears the image so a recycled
        // cell does not keep another row's thumbnail.
        if (data.item != null && data.item.file != null) {
            Glide.with(mContext).load(Uri.fromFile(data.item.file)).into(h.thumb);
        } else {
            h.thumb.setImageDrawable(null);
        }
        h.time.setText(data.title);
        h.video.setVisibility(data.item != null && data.item.isVideo ? View.VISIBLE : View.GONE);
        h.check.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
        h.check.setChecked(data.selected);
        // Fresh listeners are set on every bind, replacing those of the row the holder showed
        // before.
        h.itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onRecyclerClick(v);
            }
        });
        h.itemView.setOnLongClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onRecyclerLongClick(v);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final CheckBox check;

        TitleHolder(View itemView, TextView text, CheckBox check) {
            super(itemView);
            this.text = text;
            this.check = check;
        }
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView time;
        final TextView video;
        final CheckBox check;

        FileHolder(View itemView, ImageView thumb, TextView time, TextView video, CheckBox check) {
            super(itemView);
            this.thumb = thumb;
            this.time = time;
            this.video = video;
            this.check = check;
        }
    }
}
