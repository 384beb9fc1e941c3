/*
 * Shows system messages as a list in which each row has the message text and its send time in the
 * shared date format. The title view is always hidden.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldevan.comm.adapter.ComAdapter;
import com.veldevan.comm.adapter.ViewHolder;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;

import java.util.List;

public class MessageSystemAdapter extends ComAdapter<MessageSystemResult> {

    public MessageSystemAdapter(Context context, List<MessageSystemResult> dataList) {
        super(context, dataList);
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemResult item, int position) {
        TextView title = holder.getItemView(R.id.msg_system_item_title);
        TextView date = holder.getItemView(R.id.msg_system_item_date);
        TextView content = holder.getItemView(R.id.msg_system_item_content);
        // Treats getSendTimestamp as milliseconds and reads the format string from resources on
        // every bind.
        String dateStr = TimeUtils.millis2String(item.getSendTimestamp(), content.getResources().getString(R.string.date_format_yyyy_mm_dd_hh_mm));

        content.setText(item.getMessage());
        // System rows never show a title, whatever the message holds.
        title.setVisibility(View.GONE);
        date.setText(dateStr);
    }

    @Override
    public int getDefaultLayoutID(int viewType) {
        return R.layout.item_view_msg_system;
    }
}
