/*
 * Binds each FeedBackConfigItem to one row of item_feedback_more, showing only a label.
 */
package com.veldevan.imifeedbackmodule.adapter

import android.content.Context
import android.widget.TextView
import com.veldevan.comm.adapter.BaseRecyclerHolder
import com.veldevan.comm.adapter.ComRecyclerAdapter
import com.veldevan.comm.util.CPResourceUtil
import com.veldevan.imifeedbackmodule.R
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem

/**
 * The other feedback categories on the help page (account, device binding, other, ...): the
 * label is the string resource the server names, else the one its code stands for.
 */
class FeedbackMoreAdapter(mContext: Context?, mData: List<FeedBackConfigItem>?) :
    ComRecyclerAdapter<FeedBackConfigItem>(mContext, mData) {

    override fun convert(holder: BaseRecyclerHolder?, item: FeedBackConfigItem?, position: Int, isScrolling: Boolean) {
        if (holder == null || item == null) {
            return
        }
        // Looks up a string resource whose name is item.name; the code treats 0 as meaning there
        // is no such resource.
        var resId = CPResourceUtil.getStringId(context, item.name)
        if (resId == 0) {
            // For example, an item whose name matches no resource and whose code is SBBD gets
            // imi_feedback_device_bind; a code outside the three listed, or a null code, gets
            // imi_feedback_more_ux.
            resId = when (item.code) {
                "QT" -> R.string.imi_feedback_other
                "SBBD" -> R.string.imi_feedback_device_bind
                "ZH" -> R.string.account_name_hint
                else -> R.string.imi_feedback_more_ux
            }
        }
        holder.getView<TextView>(R.id.tv_name).setText(resId)
    }

    override fun getItemLayoutID(viewType: Int): Int {
        return R.layout.item_feedback_more
    }
}
