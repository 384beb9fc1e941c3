/*
 * Binds each DeviceInfo to one tile of item_feedback_device, putting its name in the text and
 * loading its icon url with Glide.
 */
package com.veldevan.imifeedbackmodule.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.veldevan.comm.adapter.BaseRecyclerHolder
import com.veldevan.comm.adapter.ComRecyclerAdapter
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imifeedbackmodule.R

/**
 * The user's device kinds on the help page (one tile per model): icon and name; a tap opens that
 * model's FAQ.
 */
class FeedbackDeviceAdapter(mContext: Context?, mData: List<DeviceInfo>?) :
    ComRecyclerAdapter<DeviceInfo>(mContext, mData) {

    override fun convert(holder: BaseRecyclerHolder?, item: DeviceInfo?, position: Int, isScrolling: Boolean) {
        // A null holder or item leaves the recycled view showing whatever it showed before.
        if (holder == null || item == null) {
            return
        }
        holder.getView<TextView>(R.id.tv_name).text = item.name
        val icon = holder.getView<ImageView>(R.id.iv_icon)
        // The placeholder shows until the icon loads, so a recycled tile does not keep the
        // previous device's icon in the meantime.
        Glide.with(context).load(item.iconUrl).placeholder(R.drawable.imi_feedback_device_default).into(icon)
    }

    override fun getItemLayoutID(viewType: Int): Int {
        return R.layout.item_feedback_device
    }
}
