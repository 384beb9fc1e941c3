/*
 * Shows one row per EventDevice, labelled by nickName or, when that is empty, by deviceName, and
 * draws the checked device's name in the darker color. A tap on a row's content view, registered
 * in onCreateViewHolder, makes that device the checked one. The adapter then rebinds the list
 * through setNewData and reports the tapped position to the IEventTabClickListener.
 */
package com.veldevan.event.adapter

import android.text.TextUtils
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veldevan.common.application.BaseApp
import com.veldevan.event.R
import com.veldevan.event.model.EventDevice

class EventDeviceAdapter(layoutResId: Int, private val mTabInfoList: List<EventDevice>?) :
    BaseQuickAdapter<EventDevice, BaseViewHolder>(layoutResId, mTabInfoList) {

    private var mEventTabClickListener: IEventTabClickListener? = null

    override fun convert(baseViewHolder: BaseViewHolder, deviceInfo: EventDevice) {
        baseViewHolder.setText(
            R.id.tv_device_name,
            if (TextUtils.isEmpty(deviceInfo.nickName)) deviceInfo.deviceName else deviceInfo.nickName
        )
        baseViewHolder.setTextColor(
            R.id.tv_device_name,
            if (deviceInfo.isCheck) {
                ContextCompat.getColor(BaseApp.getContext(), R.color.color_333333)
            } else {
                ContextCompat.getColor(BaseApp.getContext(), R.color.color_999999)
            }
        )

        // Every bind installs this listener again. Each copy behaves the same and the adapter
        // keeps only the latest.
        setOnItemChildClickListener { _, _, position ->
            if (mTabInfoList == null) {
                return@setOnItemChildClickListener
            }
            for (device in mTabInfoList) {
                // Matching is by deviceId, so every entry that shares the tapped device's id ends
                // up checked and all others unchecked.
                device.isCheck = device.deviceId == mTabInfoList[position].deviceId
            }

            setNewData(mTabInfoList)
            mEventTabClickListener?.onItemClick(position)
        }
    }

    fun setEventTabClickListener(listener: IEventTabClickListener?) {
        mEventTabClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateViewHolder(parent, viewType)
        // Registering content here is what lets taps on it reach the item child click listener set
        // in convert.
        baseViewHolder.addOnClickListener(R.id.content)
        return baseViewHolder
    }

    interface IEventTabClickListener {
        fun onItemClick(position: Int)
    }
}
