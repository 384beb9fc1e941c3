/*
 * Shows a two-level expandable list: EventTimeBean group headers with a collapse arrow, and
 * EventItemInfo rows with device name, time, event type and a rounded thumbnail. editEventsData
 * and selectAllEvents walk mData, updating visible events and the sub-items of collapsed groups,
 * then rebind everything through setNewData. Header taps expand or collapse their group, while row
 * taps, long presses and the select, download and delete buttons update item flags and forward to
 * the IEventMainClickListener.
 */
package com.veldevan.event.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.IMIEventManager;
import com.veldevan.event.R;
import com.veldevan.event.helper.GlideHelper;
import com.veldevan.event.model.EventTimeBean;

import java.util.List;

public class EventMainAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int ITEM_FIRST_LEVEL = 1;
    public static final int ITEM_SECOND_LEVEL = 2;

    private IEventMainClickListener mEventMainClickListener;

    /**
     * Entering edit mode shows the select circle on each visited event and clears long-press
     * panels and checks; leaving it hides the circles; visible events also get state reset to 0.
     */
    public void editEventsData(boolean isEdit) {
        for (MultiItemEntity entity : mData) {
            if (entity instanceof EventItemInfo) {
                ((EventItemInfo) entity).setSelect(isEdit);
                ((EventItemInfo) entity).setLongClick(false);
                ((EventItemInfo) entity).setCheck(false);
                ((EventItemInfo) entity).setState(0);
            } else {
                // Any entry that is not an EventItemInfo is cast to EventTimeBean, so another
                // entity type here would throw ClassCastException.
                EventTimeBean listBean = (EventTimeBean) entity;
                boolean isExpanded = listBean.isExpanded();
                // An expanded group's children already sit in mData as separate entries and are
                // handled by the branch above, so only collapsed groups are walked.
                if (isExpanded) {
                    continue;
                }
                List<EventItemInfo> imageBeanList = listBean.getSubItems();
                for (EventItemInfo item : imageBeanList) {
                    item.setSelect(isEdit);
                    item.setLongClick(false);
                    // Hidden sub-items keep their check when entering edit mode and lose it on
                    // leaving; their state is not reset, unlike visible events.
                    if (!isEdit && item.isCheck()) {
                        item.setCheck(false);
                    }
                }
            }
        }
        // Passing the same list back rebinds every row so the new flags show.
        setNewData(mData);
    }

    public void selectAllEvents(boolean isSelect) {
        for (MultiItemEntity entity : mData) {
            if (entity instanceof EventItemInfo) {
                ((EventItemInfo) entity).setCheck(isSelect);
            } else {
                EventTimeBean listBean = (EventTimeBean) entity;
                boolean isExpanded = listBean.isExpanded();
                // Skipped for the same reason as in editEventsData: expanded children are already
                // visited as top-level entries.
                if (isExpanded) {
                    continue;
                }
                List<EventItemInfo> imageBeanList = listBean.getSubItems();
                for (EventItemInfo item : imageBeanList) {
                    item.setCheck(isSelect);
                }
            }
        }
        setNewData(mData);
    }

    public EventMainAdapter(List<MultiItemEntity> data) {
        super(data);
        // EventItemInfo.getItemType returns 2, so every event binds with the row layout; headers
        // need type 1 to get the collapse layout.
        addItemType(ITEM_FIRST_LEVEL, R.layout.imi_comm_item_collapse);
        addItemType(ITEM_SECOND_LEVEL, R.layout.module_event_event_main_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case ITEM_SECOND_LEVEL:
                EventItemInfo eventItemInfo = (EventItemInfo) item;
                helper.setText(R.id.tv_device_name, eventItemInfo.getDeviceName());
                helper.setText(R.id.tv_time, eventItemInfo.getPictureTime());
                helper.setText(R.id.tv_event_type, eventItemInfo.getEventTypeName());

                helper.setGone(R.id.iv_circle, eventItemInfo.isSelect());
                // The panel is visible only while the row's long-click flag is set.
                helper.setGone(R.id.ll_download_delete, eventItemInfo.isLongClick());

                int  drawableView = R.id.iv_circle;
                if (eventItemInfo.isCheck()) {
                    helper.setImageDrawable(drawableView, ContextCompat.getDrawable(mContext, com.xiaomi.common.R.drawable.imi_icon_select_v2));
                } else {
                    helper.setImageDrawable(drawableView, ContextCompat.getDrawable(mContext, com.xiaomi.common.R.drawable.unselect_icon));
                }
                GlideHelper.loadRoundPicture(mContext, eventItemInfo.getPictureUrl(), helper.getView(R.id.iv_event));
                break;

            case ITEM_FIRST_LEVEL:
                // The header's position is looked up at bind time and captured by the click lambda
                // below; a header missing from mData is left unbound.
                int position = mData.indexOf(item);
                if (position < 0) {
                    return;
                }
                EventTimeBean listDataBean = (EventTimeBean) item;
                helper.setText(R.id.tv_title, listDataBean.getTitle());

                // 动态设置箭头方向
                if (listDataBean.isExpanded()) {
                    helper.setImageDrawable(R.id.iv_collapse,ContextCompat.getDrawable(mContext, R.drawable.imi_common_drop_down));
                } else {
                    helper.setImageDrawable(R.id.iv_collapse,ContextCompat.getDrawable(mContext, R.drawable.imi_common_drop_up));
                }
                // The listener is replaced on every bind, and notifyDataSetChanged rebinds all
                // headers so their captured positions follow the rows that expand or collapse
                // inserted or removed.
                helper.itemView.setOnClickListener(v -> {
                    if (listDataBean.isExpanded()) {
                        collapse(position);
                    } else {
                        expand(position);
                    }
                    notifyDataSetChanged();
                });

                break;
        }
    }

    public void setEventMainListener(IEventMainClickListener l) {
        this.mEventMainClickListener = l;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewType == ITEM_SECOND_LEVEL) {
            baseViewHolder.addOnClickListener(R.id.content);
            baseViewHolder.addOnClickListener(R.id.iv_circle);
            baseViewHolder.addOnClickListener(R.id.iv_download);
            baseViewHolder.addOnClickListener(R.id.iv_delete);
            baseViewHolder.addOnClickListener(R.id.ll_download_delete);
            baseViewHolder.addOnLongClickListener(R.id.content);
            // The child-click listener is adapter-wide, so each new event holder replaces it with
            // an identical lambda that routes by view id.
            super.setOnItemChildClickListener((adapter, view, position) -> {
                int id = view.getId();
                Log.d(TAG, "mEventMainAdapter onItemChildClick position: " + position);
                // Fetched once for every branch; the content branch reads the same entry again for
                // its callback.
                EventItemInfo eventItemInfo = (EventItemInfo) mData.get(position);
                if (id == R.id.content) {
                    if (mEventMainClickListener != null) {
                        mEventMainClickListener.onItemClick((EventItemInfo) mData.get(position));
                    }

                    // 收起第一个处于长按状态的条目
                    for (MultiItemEntity entity : mData) {
                        if (entity instanceof EventItemInfo) {
                            EventItemInfo imageItem = (EventItemInfo) entity;
                            if (imageItem.isLongClick()) {
                                imageItem.setLongClick(false);
                                // indexOf matches by deviceId, eventId and fileName, so it can
                                // point at an earlier equal entry instead of this object.
                                int indexPosition = mData.indexOf(entity);
                                if (indexPosition >= 0) {
                                    notifyItemChanged(indexPosition);
                                }
                                return;
                            }
                        }
                    }
                } else if (id == R.id.iv_circle) {
                    // The flag is flipped before the callback, so onItemSelect sees the new check
                    // state.
                    eventItemInfo.setCheck(!eventItemInfo.isCheck());
                    notifyItemChanged(position);
                    if (mEventMainClickListener != null) {
                        mEventMainClickListener.onItemSelect(position, eventItemInfo);
                    }
                } else if (id == R.id.iv_delete) {
                    if (mEventMainClickListener != null) {
                        // The listener is told first, then the long-click panel is toggled and the
                        // row rebound.
                        mEventMainClickListener.onDelete(eventItemInfo);
                    }
                    eventItemInfo.setLongClick(!eventItemInfo.isLongClick());
                    notifyItemChanged(position);
                } else if (id == R.id.iv_download) {
                    if (mEventMainClickListener != null) {
                        mEventMainClickListener.onDownload(eventItemInfo);
                    }
                    eventItemInfo.setLongClick(!eventItemInfo.isLongClick());
                    notifyItemChanged(position);
                } else if (id == R.id.ll_download_delete) {
                    eventItemInfo.setLongClick(false);
                    notifyItemChanged(position);
                }
            });

            super.setOnItemChildLongClickListener((adapter, view, position) -> {
                Log.d(TAG, "onItemLongClick: " + position);
                // Long presses are not consumed and reach no callback when deviceEventType is 1,
                // the value that gives video rows in EventDetailAdapter.
                if (IMIEventManager.getInstance().deviceEventType == 1) {
                    return false;
                }

                EventItemInfo eventItemInfo = (EventItemInfo) mData.get(position);
                if (mEventMainClickListener != null) {
                    mEventMainClickListener.onItemLongClick(eventItemInfo);
                }

                // Returns true so the event is consumed and no click follows on release.
                return true;
            });
        }

        return baseViewHolder;
    }

    public interface IEventMainClickListener {
        void onItemClick(EventItemInfo eventItemInfo);

        void onItemLongClick(EventItemInfo eventItemInfo);

        void onItemSelect(int position, EventItemInfo eventItemInfo);

        void onDelete(EventItemInfo eventItemInfo);

        void onDownload(EventItemInfo info);
    }
}
