/*
 * Feeds attachment tiles to a RecyclerView, all in one layout, by choosing for each item which
 * image to show and whether the play and delete marks appear. getDate hands back the list the
 * adapter holds, or an empty list when it has none.
 */
package com.veldevan.imifeedbackmodule.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.imifeedbackmodule.R;
import com.veldevan.imifeedbackmodule.net.bean.AudioBean;

import java.util.Collections;
import java.util.List;

/**
 * The attachments of a feedback as tiles: type 0 / 1 are the "add image" / "add video" tiles,
 * 2 an image, 3 a video (its first frame with a play mark). With isEdit the real attachments get
 * a delete mark; a tap on it reaches the item click listener with the delete view.
 */
public class FeedbackAudioAdapter extends ComRecyclerAdapter<AudioBean> {

    private final boolean isEdit;

    public FeedbackAudioAdapter(Context context, List<AudioBean> list, boolean isEdit) {
        super(context, list);
        this.isEdit = isEdit;
    }

    /**
     * The tiles shown now (replaced by refurbishData).
     */
    public List<AudioBean> getDate() {
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_feedback_media;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, AudioBean item, int position, boolean isScroll) {
        ImageView media = holder.getView(R.id.iv_media);
        ImageView delete = holder.getView(R.id.iv_delete);
        ImageView play = holder.getView(R.id.iv_play);
        // Any type other than 0 or 1 is drawn as an attachment, and only type 3 gets the play
        // mark.
        if (item.mAudioType == 0) {
            media.setImageResource(R.drawable.imi_feedback_add_image);
            // Both marks are hidden on the add tiles, so a delete listener left over from an
            // earlier bind of a recycled holder cannot be tapped.
            delete.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
        } else if (item.mAudioType == 1) {
            media.setImageResource(R.drawable.imi_feedback_add_video);
            delete.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(item.path).into(media);
            play.setVisibility(item.mAudioType == 3 ? View.VISIBLE : View.GONE);
            delete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            // The position is captured at bind time, so a list change without a rebind leaves the
            // old position in this listener.
            delete.setOnClickListener(v -> itemClick(holder, v, position));
        }
    }
}
