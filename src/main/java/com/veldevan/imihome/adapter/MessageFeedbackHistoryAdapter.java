package com.veldevan.imihome.adapter;

import android.content.Context;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.bean.FeedbackDialogResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The messages of one feedback thread: each record is the user's message and, once answered,
 * the service's reply. A record with a reply is shown as the service's answer (with the user's
 * text above it), one without as the user's own message.
 */
public class MessageFeedbackHistoryAdapter extends ComRecyclerAdapter<FeedbackDialogResult> {

    public MessageFeedbackHistoryAdapter(Context context, List<FeedbackDialogResult> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_message_feedback_history;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, FeedbackDialogResult item, int position, boolean isScroll) {
        TextView name = holder.getView(R.id.tv_name);
        TextView content = holder.getView(R.id.tv_content);
        TextView time = holder.getView(R.id.tv_time);
        boolean replied = item.getReply() != null && !item.getReply().isEmpty();
        name.setText(replied ? R.string.imi_feedback_service : R.string.imi_feedback_me);
        content.setText(replied ? item.getContent() + "\n\n" + item.getReply() : item.getContent());
        time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(item.getCreateTime())));
    }
}
