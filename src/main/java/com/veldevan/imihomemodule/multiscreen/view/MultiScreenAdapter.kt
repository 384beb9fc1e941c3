/*
 * Shows pages of up to four camera slots each, marking the selected camera, flagging offline
 * devices and moving live video views into the slots of the current page. The host registers a
 * video view for a device with changePlayerContainer, then calls notifyItemPageChanged with a page
 * position and the selected camera. The rebind that follows runs convert, which reads curPos, the
 * pagePos set in onBindViewHolder, mSelectCamera and videoViewMap. Taps on a slot go through the
 * item-child click listener, which moves the selection mark on that page and reports the slot to
 * ItemCameraSelectedListener.
 */
package com.veldevan.imihomemodule.multiscreen.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imihomemodule.R
import com.veldevan.imihomemodule.multiscreen.bean.CameraItemInfo
import com.veldevan.media.videoviewImpl.CommCameraVideoView
import java.lang.ref.WeakReference

class MultiScreenAdapter(cameraList: List<CameraItemInfo>) :
    BaseQuickAdapter<CameraItemInfo, BaseViewHolder>(R.layout.view_multiscreen_item, cameraList) {

    // 当前选中镜头
    private var mSelectCamera: DeviceInfo? = null

    /**
     * Position last passed to notifyItemPageChanged; only the page whose pagePos equals it gets
     * the registered video views attached.
     */
    private var curPos = 0
    /**
     * Position of the item being bound, minus header count; set in onBindViewHolder just before
     * convert reads it.
     */
    private var pagePos = 0

    /**
     * Maps slot index 0–3 to a weakly held video view, so this map does not keep views alive; keys
     * carry no page, so every page looks up the same four entries.
     */
    private val videoViewMap: HashMap<Int, WeakReference<ViewGroup?>?> = HashMap();
    private var itemSelectListener: ItemCameraSelectedListener? = null


    /**
     * position here is the slot index 0–3 within the page, not the adapter position.
     */
    interface ItemCameraSelectedListener {
        fun onItemCameraSelected(position: Int, camera: DeviceInfo?)
    }

    /**
     * Binds one page by walking slots 0–3: filled slots get selection and offline marks and
     * possibly a video view, empty slots are cleared.
     */
    override fun convert(holder: BaseViewHolder, item: CameraItemInfo?) {
        holder.addOnClickListener(
            R.id.view_camera_0,
            R.id.view_camera_1,
            R.id.view_camera_2,
            R.id.view_camera_3
        )
        // This listener is set again on every bind; the marks toggled are those of the page that
        // holds the clicked view, and position is taken from the click.
        setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
            val holder = recyclerView.findContainingViewHolder(view!!) as BaseViewHolder
            // The page is looked up from the clicked position, so the device reported belongs to
            // the page that was tapped.
            val cameraInfo = getItem(position)
            when (view?.id) {
                R.id.view_camera_0 -> {
                    // A tap on an empty slot finds no device, so no marks change and the listener
                    // is not called.
                    val deviceInfo: DeviceInfo? = cameraInfo?.map?.get(0)
                    deviceInfo?.let {
                            holder.getView<ConstraintLayout>(R.id.view_camera_0)
                                .findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.VISIBLE
                        holder.getView<ConstraintLayout>(R.id.view_camera_1).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.GONE
                        holder.getView<ConstraintLayout>(R.id.view_camera_2).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.GONE
                        holder.getView<ConstraintLayout>(R.id.view_camera_3).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.GONE
                        itemSelectListener?.onItemCameraSelected(0, deviceInfo)
                    }
                }
                R.id.view_camera_1 -> {
                    val deviceInfo: DeviceInfo? = cameraInfo?.map?.get(1)
                    deviceInfo?.let {
                            holder.getView<ConstraintLayout>(R.id.view_camera_0).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.GONE
                        holder.getView<ConstraintLayout>(R.id.view_camera_1).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.VISIBLE
                        holder.getView<ConstraintLayout>(R.id.view_camera_2).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.GONE
                        holder.getView<ConstraintLayout>(R.id.view_camera_3).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.GONE
                        itemSelectListener?.onItemCameraSelected(1, deviceInfo)
                    }
                }
                R.id.view_camera_2 -> {
                    val deviceInfo: DeviceInfo? = cameraInfo?.map?.get(2)
                    deviceInfo?.let {
                        holder.getView<ConstraintLayout>(R.id.view_camera_0).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.GONE
                        holder.getView<ConstraintLayout>(R.id.view_camera_1).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.GONE
                        holder.getView<ConstraintLayout>(R.id.view_camera_2).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.VISIBLE
                        holder.getView<ConstraintLayout>(R.id.view_camera_3).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.GONE
                        itemSelectListener?.onItemCameraSelected(2,deviceInfo)
                    }
                }
                R.id.view_camera_3 -> {
                    val deviceInfo: DeviceInfo? = cameraInfo?.map?.get(3)
                    deviceInfo?.let {
                        holder.getView<ConstraintLayout>(R.id.view_camera_0).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.GONE
                        holder.getView<ConstraintLayout>(R.id.view_camera_1).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.GONE
                        holder.getView<ConstraintLayout>(R.id.view_camera_2).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.GONE
                        holder.getView<ConstraintLayout>(R.id.view_camera_3).findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = View.VISIBLE
                        itemSelectListener?.onItemCameraSelected(3, deviceInfo)
                    }
                }
                else -> {
                }
            }
        })

        val cameraInfo = item
        cameraInfo?.let {
            for (i in 0..3){
                // Resolves the ids view_camera_0 to view_camera_3 by name at run time, so slot i
                // maps to the matching child view.
                val viewRes = mContext.resources.getIdentifier("view_camera_$i", "id", mContext.packageName)
                if (cameraInfo.map.get(i) != null) {
                    // The mark shows when the selected camera's deviceId equals the slot's
                    // mDeviceId. With no selection the mark is hidden unless the slot's mDeviceId
                    // is itself null.
                    holder.getView<ConstraintLayout>(viewRes).
                        findViewById<ImageView>(R.id.iv_camera_selected)!!.visibility = if(mSelectCamera?.deviceId == cameraInfo.map.get(i)?.mDeviceId) View.VISIBLE else View.GONE

                    holder.getView<ViewGroup>(viewRes).findViewById<View>(R.id.camera_device_offline_image)!!
                        .setVisibility(if (cameraInfo.map.get(i)?.isOnline == false) View.VISIBLE else View.GONE)
                    val existV: WeakReference<ViewGroup?>? = videoViewMap.get(i)
                    val existView = existV?.get()
                    if (existView != null) {
                        val container =  holder.getView<ViewGroup>(viewRes).findViewById<ViewGroup>(R.id.player_container)!!
                        // The container is cleared even when this is not the current page, so a
                        // video view is shown only in the slots of page curPos.
                        container.removeAllViews()
                        if (curPos == pagePos) {
                            // A view can have only one parent, and addView throws if the child
                            // still has one, so it is first detached from the slot of any other
                            // page.
                            if (existView.parent != null) {
                                (existView.parent as ViewGroup).removeView(existView)
                            }
                            container.addView(existView)
                            existView as CommCameraVideoView
                        }
                    } else {
                        // Drops an entry whose view has been collected, so later binds skip the
                        // lookup.
                        videoViewMap.remove(i)
                    }
                } else {
                    // Empty slot: clears any video view left by an earlier bind of this recycled
                    // holder.
                    holder.getView<ViewGroup>(viewRes).findViewById<ViewGroup>(R.id.player_container)!!.removeAllViews()
                    holder.getView<ViewGroup>(viewRes).findViewById<View>(R.id.camera_device_offline_image)!!.setVisibility(View.GONE)
                }

            }

        }
    }

    fun changePlayerContainer(position: Int, deviceInfo: DeviceInfo, cameraVideoView: ViewGroup) {
        val cameraInfo = getItem(position)
        // A negative index means the device is not on this page, and nothing is stored; otherwise
        // the view replaces the one registered for that slot.
        val index = cameraInfo!!.getItemIndex(deviceInfo)
        if (index >= 0){
            videoViewMap[index] = WeakReference(cameraVideoView);
        }
    }

    fun notifyItemPageChanged(position: Int, selectCamera: DeviceInfo?) {
        // State is set before notifyItemChanged so that the rebind's convert reads the new
        // selection and current page.
        mSelectCamera = selectCamera
        curPos = position
        notifyItemChanged(position)
    }


    fun setItemCameraSelectedListener(listener: ItemCameraSelectedListener) {
        itemSelectListener = listener
    }

    /**
     * 添加input方法获得selectCamera, 并先更新selectCamera, 再调用super setNewData
     * @param data
     * @param selectCamera
     */
    fun setNewData(data: List<CameraItemInfo>?, selectCamera: DeviceInfo?) {
        mSelectCamera = selectCamera
        super.setNewData(data);
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // For example, with one header and adapter position 3, pagePos is 2. It is set before
        // super because super leads to convert, which compares it with curPos.
        pagePos = position - headerLayoutCount
        super.onBindViewHolder(holder, position)
    }

}
