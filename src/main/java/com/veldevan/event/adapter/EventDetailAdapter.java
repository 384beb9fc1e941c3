/*
 * Binds event detail pages as either image or video rows, picking the type for all positions from
 * IMIEventManager's deviceEventType. Image rows load the picture URL through GlideHelper; video
 * rows share the camera view from IMIEventVideoView, moved into whichever row has isPageSelect
 * set. A tap on the pause button clears that item's isStop, rebinds the row and asks the
 * IEventItemClickListener to start playback.
 */
package com.veldevan.event.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.IMIEventManager;
import com.veldevan.event.R;
import com.veldevan.event.helper.GlideHelper;
import com.veldevan.event.player.IMIEventVideoView;

import java.util.List;

public class EventDetailAdapter extends BaseMultiItemQuickAdapter<EventItemInfo, BaseViewHolder> {
    private static final int ITEM_TYPE_IMG = 0;
    private static final int ITEM_TYPE_VIDEO = 1;
    private IEventItemClickListener mEventItemClickListener;

    public EventDetailAdapter(@Nullable List<EventItemInfo> data) {
        super(data);
        addItemType(ITEM_TYPE_IMG, R.layout.module_event_detail_item_img);
        addItemType(ITEM_TYPE_VIDEO, R.layout.module_event_detail_item_video);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, EventItemInfo item) {
        int type = helper.getItemViewType();
        if (type == ITEM_TYPE_IMG) {
            GlideHelper.loadRoundPicture(mContext, item.getPictureUrl(), helper.getView(R.id.iv_event));
        } else {
            FrameLayout flCamera = helper.getView(R.id.fl_camera);
            // Every video row asks the same singleton for this view, so it is moved between rows
            // rather than created per row.
            View surface = IMIEventVideoView.getInstance().getCameraVideoView();
            if (item.isPageSelect()) {
                if (surface != null) {
                    //先判断surfaceView是否已经被加载到其他的父布局中,先清除
                    if (surface.getParent() != null) {
                        ((ViewGroup) surface.getParent()).removeView(surface);
                    }
                    flCamera.addView(surface);
                }
            } else {
                // removeView does nothing when the view is not a child of this frame, so rows that
                // never hosted it are unaffected.
                flCamera.removeView(surface);
            }
            // setGone shows fl_pause while isStop is true and hides it otherwise.
            helper.setGone(R.id.fl_pause, item.isStop());
        }
    }

    /**
     * 事件类型（0：图片、1：视频）
     */
    @Override
    public int getItemViewType(int position) {
        // 0 gives image rows; every other value, including 1, gives video rows, for all positions
        // alike.
        int eventVideoType = IMIEventManager.getInstance().deviceEventType;
        if (eventVideoType == 0) {
            return ITEM_TYPE_IMG;//图片
        } else {
            return ITEM_TYPE_VIDEO;//视频
        }
    }

    public void setOnItemClickListener(IEventItemClickListener l) {
        this.mEventItemClickListener = l;
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewType == ITEM_TYPE_VIDEO) {
            baseViewHolder.addOnClickListener(R.id.iv_pause);
            // The child-click listener is adapter-wide, so each new video holder replaces it with
            // an identical lambda.
            super.setOnItemChildClickListener((adapter, view, position) -> {
                if (view.getId() == R.id.iv_pause) {
                    EventItemInfo eventItemInfo = mData.get(position);
                    eventItemInfo.setStop(false);
                    notifyItemChanged(position);
                    if (mEventItemClickListener != null) {
                        mEventItemClickListener.onStartPlay();
                    }
                }
            });
        }
        return baseViewHolder;
    }

    public interface IEventItemClickListener {
        void onStartPlay();
    }

}
