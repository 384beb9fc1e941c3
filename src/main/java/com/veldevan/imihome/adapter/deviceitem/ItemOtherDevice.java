/*
 * Binds a generic device row by loading the device's icon URL into an image marked for the shared
 * transition. It stores the playing device from the option map only so that deactivate can report
 * it together with the last bound position.
 */
package com.veldevan.imihome.adapter.deviceitem;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.imihome.R;

import java.util.Map;

public class ItemOtherDevice extends AbstractDevItemLayout {
    private static final String TAG = "ItemCamera";


    /**
     * Position from the most recent convert call, reported by deactivate.
     */
    private int mPosition;
    private DeviceInfo mPlayingDevInfo = null;


    public ItemOtherDevice(Context context) {
        super(context);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position, boolean needAnimation) {
        mPosition = position;
        DeviceInfo info = deviceInfo;
        ImageView itemImage = holder.getView(R.id.plug_device_icon);
        ViewCompat.setTransitionName(itemImage, "share_element_picture");
        ImageUtils.getInstance().display(itemImage, info.getIconUrl());
    }

    @Override
    public void updateOption(Map<String, Object> saveSparseArrayOfCurrentList) {
        // Only the playing-device key is read, because this row type hosts no player view.
        mPlayingDevInfo = (DeviceInfo) saveSparseArrayOfCurrentList.get(Constant.Camera_playing_item_key);
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_device_other;
    }

    @Override
    public void setActive(View view, int position) {
        Log.i(TAG, "setActive: newActiveViewPosition " + position);
    }


    @Override
    public void deactivate(View currentView, int position) {
        Log.i(TAG, "deactivate: mPosition " + mPosition);
        notifyDeactivate(currentView, mPosition, mPlayingDevInfo);
    }
}
