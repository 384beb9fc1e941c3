/*
 * Binds each MessageBean to one row of item_feedback_dialogue: the sender label comes from
 * isFromUser, the time from createAt and the text from message.
 */
package com.veldevan.imifeedbackmodule.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.veldevan.comm.adapter.BaseRecyclerHolder
import com.veldevan.comm.adapter.ComRecyclerAdapter
import com.veldevan.imifeedbackmodule.R
import com.veldevan.imifeedbackmodule.net.bean.MessageBean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The conversation of a feedback record: who wrote (the user or the service), when, and what;
 * a message that only carries attachments shows the attachment count.
 */
class FeedbackDialogueAdapter(mContext: Context?, mData: List<MessageBean>?, private val isEdit: Boolean) :
    ComRecyclerAdapter<MessageBean>(mContext, mData) {

    override fun convert(holder: BaseRecyclerHolder?, item: MessageBean?, position: Int, isScrolling: Boolean) {
        if (holder == null || item == null) {
            return
        }
        val name = holder.getView<TextView>(R.id.tv_name)
        val time = holder.getView<TextView>(R.id.tv_time)
        val content = holder.getView<TextView>(R.id.tv_content)
        name.setText(if (item.isFromUser) R.string.imi_feedback_me else R.string.imi_feedback_service)
        // The date part comes from a string resource, and the time part is always 24-hour HH:mm;
        // for example, a resource of yyyy-MM-dd gives the pattern yyyy-MM-dd HH:mm. createAt is
        // read as milliseconds since the epoch and shown in the default time zone.
        val format = context.resources.getString(R.string.date_format_yyyy_mm_dd)
        time.text = SimpleDateFormat("$format HH:mm", Locale.getDefault()).format(Date(item.createAt))
        content.text = item.message ?: ""
        // A message with no text, null or empty, hides the text view entirely instead of leaving
        // an empty line.
        content.visibility = if (item.message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun getItemLayoutID(viewType: Int): Int {
        return R.layout.item_feedback_dialogue
    }
}
