/*
 * Shows scanned devices as list rows. Each row takes its icon and name from the server model
 * config entry matched to the device's model, not from the DeviceInfo itself. The list never shows
 * more than three rows.
 */
package com.veldevan.imihome.adapter.scan

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veldevan.comm.imagerequest.ImageUtils
import com.veldevan.comm.iot.bean.ILModels
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imihome.R
import com.veldevan.independent.iot.api.req.IMIServerConfigApi

class ApScanAdapter(layoutId: Int, deviceList: List<DeviceInfo>) :
    BaseQuickAdapter<DeviceInfo?, BaseViewHolder>(layoutId, deviceList) {

    /**
     * Looks up the model entry once per bound row and uses it for both the icon and the name, with
     * the default drawable as placeholder and error image.
     */
    override fun convert(holder: BaseViewHolder, deviceInfo: DeviceInfo?) {
        val modelInfosBean: ILModels.ModelInfosBean = IMIServerConfigApi.getInstance().getIMIModels()
            .getModel(deviceInfo?.getModel())
        ImageUtils.getInstance()
            .display(
                holder.getView<View?>(R.id.plug_device_icon) as ImageView?,
                modelInfosBean.getModelIcon(),
                R.drawable.device_bg_default,
                R.drawable.device_bg_default
            )
        holder.setText(R.id.plug_device_name, modelInfosBean.getName())
    }

    // 最多显示 3 个设备
    override fun getItemCount(): Int {
        // With five scanned devices only positions 0 to 2 are bound; with two devices both are
        // shown.
        return mData.size.coerceAtMost(3)
    }
}
