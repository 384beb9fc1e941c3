package com.veldevan.imihome.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The user's feedback threads on the message page: title, text and time of each. In multi-select
 * mode every row shows a box; rows are picked by position for deleting.
 */
public class MessageFeedbackDeviceAdapter extends ComRecyclerAdapter<FeedbackModelResult> {

    private final Set<Integer> mSelected = new HashSet<>();
    private boolean mMultiSelectMode;

    public MessageFeedbackDeviceAdapter(Context context, List<FeedbackModelResult> list) {
        super(context, list);
    }

    @Override
    public void refurbishData(List<FeedbackModelResult> list) {
        mSelected.clear();
        super.refurbishData(list);
    }

    public void setMultiSelectMode(boolean multiSelectMode) {
        mMultiSelectMode = multiSelectMode;
        if (!multiSelectMode) {
            mSelected.clear();
        }
        notifyDataSetChanged();
    }

    public void selectToggle(int position) {
        if (mSelected.contains(position)) {
            mSelected.remove(position);
        } else if (position >= 0 && position < getItemCount()) {
            mSelected.add(position);
        }
    }

    public void selectAll() {
        mSelected.clear();
        for (int i = 0; i < getItemCount(); i++) {
            mSelected.add(i);
        }
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        mSelected.clear();
        notifyDataSetChanged();
    }

    public int getSelectCount() {
        return mSelected.size();
    }

    public List<FeedbackModelResult> getSelectItems() {
        List<FeedbackModelResult> items = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (mSelected.contains(i)) {
                items.add(list.get(i));
            }
        }
        return items;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_message_feedback_device;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, FeedbackModelResult item, int position, boolean isScroll) {
        TextView title = holder.getView(R.id.tv_title);
        TextView content = holder.getView(R.id.tv_content);
        TextView time = holder.getView(R.id.tv_time);
        CheckBox select = holder.getView(R.id.cb_select);
        title.setText(item.getTitle());
        content.setText(item.getContent());
        time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(item.getCreateTime())));
        select.setVisibility(mMultiSelectMode ? View.VISIBLE : View.GONE);
        select.setChecked(mSelected.contains(position));
    }
}
