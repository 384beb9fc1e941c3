/*
 * Renders the download list of EventItemInfo rows. Each row shows the device name, the formatted
 * event time, a state label, an optional progress bar, a selection circle and a rounded thumbnail
 * loaded through GlideHelper. The numeric state picks the label text, its color and whether the
 * progress bar is visible. Click handling is registered in onCreateViewHolder. A tap on
 * download_content goes to IEventDownloadClickListener.onItemClick. A tap on iv_circle flips the
 * item's isCheck, rebinds that row and then calls onItemSelect.
 */
package com.veldevan.event.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.aliyun.iot.ble.util.Log
import com.veldevan.event.page.eventdownload.TAG
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veldevan.download.model.EventItemInfo
import com.veldevan.event.R
import com.veldevan.event.helper.GlideHelper
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.utils.TimeUtil

class EventDownloadAdapter(eventData: List<EventItemInfo>) :
    BaseQuickAdapter<EventItemInfo, BaseViewHolder>(R.layout.module_event_event_download_item, eventData) {

    private var mEventDownloadClickListener: IEventDownloadClickListener? = null

    override fun convert(holder: BaseViewHolder, eventItemInfo: EventItemInfo) {
        eventItemInfo.deviceName?.let {
            holder.setText(R.id.tv_device_name, it)
        }

        // The date label is written only when millis2String returns a non-null string. Likewise,
        // the device name is set only when deviceName is non-null.
        val eventDate = TimeUtil.millis2String(eventItemInfo.eventTime)
        eventDate?.let { holder.setText(R.id.tv_date, it) }

        // Example: state 2 with percent 42 shows the alarm_download_downloading text followed by
        // "42%", with the bar visible at 42 of 100. State 0 and any value not listed below show
        // the waiting text with the bar hidden.
        when (eventItemInfo.state) {
            0 -> {
                holder.setText(R.id.tv_state, GlobalApp.getString(R.string.imi_download_waiting))
                    .setTextColor(R.id.tv_state, GlobalApp.getColor(R.color.imi_common_bg_button_blue))
                    .setGone(R.id.pb, false)
            }
            2, 3 -> {
                holder.setText(
                    R.id.tv_state,
                    GlobalApp.getString(R.string.alarm_download_downloading) + eventItemInfo.percent + "%"
                )
                    .setGone(R.id.pb, true)
                    .setTextColor(R.id.tv_state, GlobalApp.getColor(R.color.imi_common_bg_button_blue))
                    .setProgress(R.id.pb, eventItemInfo.percent, 100)
            }
            4 -> {
                holder.setText(R.id.tv_state, GlobalApp.getString(R.string.video_pause))
                    .setTextColor(R.id.tv_state, GlobalApp.getColor(R.color.imi_common_bg_button_blue))
                    .setGone(R.id.pb, false)
            }
            5 -> {
                holder.setText(R.id.tv_state, GlobalApp.getString(R.string.imi_download_complete))
                    .setTextColor(R.id.tv_state, GlobalApp.getColor(R.color.imi_common_bg_button_blue))
                    .setGone(R.id.pb, false)
            }
            // The failed state is the only one drawn in the red color; every other state uses the
            // blue one.
            6 -> {
                holder.setText(R.id.tv_state, GlobalApp.getString(R.string.sdcard_video_download_failed))
                    .setTextColor(R.id.tv_state, GlobalApp.getColor(R.color.btn_Red_color))
                    .setGone(R.id.pb, false)
            }
            else -> {
                holder.setText(R.id.tv_state, GlobalApp.getString(R.string.imi_download_waiting))
                    .setTextColor(R.id.tv_state, GlobalApp.getColor(R.color.imi_common_bg_button_blue))
                    .setGone(R.id.pb, false)
            }
        }

        // The circle is visible only while isSelect is true. Its drawable follows isCheck either
        // way, so the image is already correct whenever the circle appears.
        holder.setGone(R.id.iv_circle, eventItemInfo.isSelect)
            .setImageDrawable(
                R.id.iv_circle, if (eventItemInfo.isCheck) {
                    ContextCompat.getDrawable(mContext, R.drawable.imi_icon_select_v2)
                } else {
                    ContextCompat.getDrawable(mContext, R.drawable.unselect_icon)
                }
            )

        GlideHelper.loadRoundPicture(
            GlobalApp.getAppContext(), eventItemInfo.pictureUrl,
            holder.getView<ImageView>(R.id.iv_event)
        )
    }

    fun setEventDownloadListener(listener: IEventDownloadClickListener?) {
        mEventDownloadClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateViewHolder(parent, viewType)
        baseViewHolder.addOnClickListener(R.id.download_content)
        baseViewHolder.addOnClickListener(R.id.iv_circle)

        // A listener is installed each time a holder is created. All of them behave the same and
        // the adapter keeps the latest.
        setOnItemChildClickListener { _, view, position ->
            val id = view.id
            Log.d(TAG, "onItemChildClick position: $position")
            // The clicked item is read from the adapter's own data at the reported position, so
            // the listener receives the same object the row was bound from.
            val info = mData[position] as EventItemInfo
            if (id == R.id.download_content) {
                mEventDownloadClickListener?.onItemClick(position, info)
            } else if (id == R.id.iv_circle) {
                // isCheck is flipped before notifyItemChanged so that convert draws the new icon.
                // It is also flipped before onItemSelect so that the listener sees the updated
                // value.
                info.isCheck = !info.isCheck
                notifyItemChanged(position)
                mEventDownloadClickListener?.onItemSelect(position, info)
            }
        }
        return baseViewHolder
    }

    /**
     * onItemClick reports taps on the row body. onItemSelect reports a circle tap after isCheck
     * has already been toggled and the row rebound.
     */
    interface IEventDownloadClickListener {
        fun onItemClick(position: Int, itemInfo: EventItemInfo?)

        fun onItemSelect(position: Int, itemInfo: EventItemInfo?)
    }
}
