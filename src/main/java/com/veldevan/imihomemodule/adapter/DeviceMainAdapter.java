/*
 * Turns a list of DeviceInfo into RecyclerView rows and tracks which row owns the player container
 * view. getItemViewType picks a view type for each row. getLayoutConvert maps that type to a
 * cached item layout, which supplies the layout id and binds the row. Before each bind, convert
 * puts the playing device and the container into the shared mInfo map and passes it to that
 * layout. Camera-type layouts forward their events to the outer listener, and a play event records
 * the playing device and rebinds every row; changePlayerContainer and resetPosition move or clear
 * the player.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.adapter.IItemLayout;
import com.veldevan.comm.adapter.visibility.items.ListItem;
import com.veldevan.comm.adapter.visibility.scroll.ItemsProvider;
import com.veldevan.imihome.adapter.IAdapterEditListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodule.deviceitem.AbstractDevItemLayout;
import com.veldevan.imihomemodule.deviceitem.ItemCamera;
import com.veldevan.imihomemodule.deviceitem.ItemGateWayCamera;
import com.veldevan.imihomemodule.deviceitem.ItemOtherDevice;
import com.veldevan.imihomemodulebase.listener.OnListListener;
import com.veldevan.independent.utils.CameraUtils;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceMainAdapter extends ComRecyclerAdapter<DeviceInfo> implements IAdapterEditListener, View.OnClickListener, ItemsProvider {

    public static final String TAG = "DeviceMainAdapter";
    private OnListListener onListListener;
    /**
     * Holds one layout object per view type, created on first use and shared by every row of that
     * type, so per-row data has to come from the convert arguments or mInfo.
     */
    private final Map<Integer, IItemLayout> mItemLayoutHashMap = new HashMap<>();
    /**
     * The device whose row holds the player, or null. The camera layout's play event sets it and
     * resetPosition clears it.
     */
    private DeviceInfo mPlayingDeviceInfo = null;
    private ViewGroup mPlayerView;
    /**
     * This map is reused on every bind, and both entries are overwritten just before updateOption
     * hands it to the layout.
     */
    private final Map<String, Object> mInfo = new HashMap<>();


    public DeviceMainAdapter(Context cx, List<DeviceInfo> list) {
        super(cx, list);
    }

    /**
     * Gateway cameras get ItemGateWayCamera, while cameras, doorbells and doors share one
     * ItemCamera. Every other type, Other included, gets ItemOtherDevice.
     */
    private IItemLayout getLayoutConvert(int viewType) {
        AbstractDevItemLayout layout =(AbstractDevItemLayout) mItemLayoutHashMap.get(viewType);
        if (viewType == DeviceType.GATEWAY_CAMERA.ordinal()) {
            if (layout == null) {
                layout = new ItemGateWayCamera(context);
                mItemLayoutHashMap.put(viewType, layout);
            }
        } else if (viewType == DeviceType.CAMERA.ordinal() ||
                viewType == DeviceType.DOORBELL.ordinal() ||
                viewType == DeviceType.DOOR.ordinal()) {
            if (layout == null) {
                layout = new ItemCamera(context);
                // Only camera-type layouts get a listener. Its callbacks go through the notify
                // helpers, which do nothing while no outer listener is set.
                layout.setOnListListener(new OnListListener() {
                    @Override
                    public void deactivate(View view, int position, DeviceInfo data) {
                        notifyDeactivate(view, position, data);
                    }

                    @Override
                    public void delItem(BaseRecyclerHolder holder, DeviceInfo data, int position) {
                        notifyDelItem(holder, data, position);
                    }

                    @Override
                    public void enterItem(BaseRecyclerHolder holder, DeviceInfo data, int position) {
                        notifyEnterItem(holder, data, position);
                    }

                    @Override
                    public void playItem(BaseRecyclerHolder holder, DeviceInfo data, int position,boolean isVoice) {
                        // The device is stored before the listener is notified, so a call to
                        // getItem already returns it. All rows are then rebound so that each
                        // layout sees the new playing device through mInfo.
                        mPlayingDeviceInfo = data;
                        notifyPlayItem(holder, data, position);
                        notifyDataSetChanged();
                    }
                });
            }
            mItemLayoutHashMap.put(viewType, layout);
        } else {
            if (layout == null) {
                layout = new ItemOtherDevice(context);
                mItemLayoutHashMap.put(viewType, layout);
            }
        }
        return layout;
    }

    private void notifyDeactivate(View view, int position, DeviceInfo data) {
        if (onListListener != null) {
            onListListener.deactivate(view, position, data);
        }
    }

    private void notifyDelItem(BaseRecyclerHolder holder, DeviceInfo data, int position) {
        if (onListListener != null) {
            onListListener.delItem(holder, data, position);
        }
    }

    private void notifyEnterItem(BaseRecyclerHolder holder, DeviceInfo data, int position) {
        if (onListListener != null) {
            onListListener.enterItem(holder, data, position);
        }
    }

    private void notifyPlayItem(BaseRecyclerHolder holder, DeviceInfo data, int position) {
        if (onListListener != null) {
            onListListener.playItem(holder, data, position,false);
        }
    }

    /**
     * v is detached by clearing every child of its current parent, so any siblings are removed
     * too. Then only the row whose device id matches the playing device is rebound. With no
     * playing device the loop returns on its first pass, and nothing is rebound.
     */
    public void changePlayerContainer(ViewGroup v){
        if(v ==null)return;
        ViewGroup parentViewGroup = (ViewGroup) v.getParent();
        if (parentViewGroup != null) {
            parentViewGroup.removeAllViews();
        }
        mPlayerView= v;
        for (int i = 0; i < list.size(); i++) {
            DeviceInfo item = list.get(i);
            if(mPlayingDeviceInfo ==null)return;
            if(TextUtils.equals(item.getDeviceId(), mPlayingDeviceInfo.getDeviceId())){
                notifyItemChanged(i);
                break;
            }
        }
    }

    public DeviceInfo getItem(){
        return mPlayingDeviceInfo;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return getLayoutConvert(viewType).getLayout();
    }

    /**
     * Returns the attached holder only when it is a ListItem and the row's layout is ItemCamera.
     * Negative positions, rows not laid out, and other layouts give null.
     */
    @Override
    public ListItem getListItem(int position) {

        if (position < 0) {
            Log.i(TAG, "getListItem position < 0: ");
            return null;
        }
        int itemViewType = getItemViewType(position);
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof ListItem) {
            if (getLayoutConvert(itemViewType) instanceof ItemCamera) {
                return (ListItem) viewHolder;
            }
        }
        return null;
    }

    @Override
    public int listItemSize() {
        return getItemCount();
    }

    /**
     * Posting waits until the view has been laid out, so the parent's width is known. The height
     * is width*9/16, or width*18/16 for binocular cameras; with integer math a 1080-pixel parent
     * gives 607, or 1215.
     */
    public void notifyPlayerVideoSizeChange(ViewGroup videoRootLayout, DeviceInfo deviceInfo) {
        if (videoRootLayout == null) {
            return;
        }
        videoRootLayout.post(() -> {
            ViewGroup parent = (ViewGroup) videoRootLayout.getParent();
            if (parent != null) {
                ViewGroup.LayoutParams layoutParams = videoRootLayout.getLayoutParams();
                layoutParams.width = parent.getWidth();
                layoutParams.height = layoutParams.width * (CameraUtils.isBinocularCamera(deviceInfo) ? 18 : 9) / 16;
                videoRootLayout.setLayoutParams(layoutParams);
                videoRootLayout.setClipChildren(true);
                Ilog.d(TAG, "initPlayerView  width:" + layoutParams.width + "  height:" + layoutParams.height);
            }
        });
    }


    @Override
    public void enterEditMode(boolean isEditMode) {

    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void refurbishData(List<DeviceInfo> list) {
        super.refurbishData(list);

    }

    /**
     * Rows that are isAli or locally connected use their device type's ordinal. Every other row
     * uses Other, so it binds with ItemOtherDevice whatever its real type.
     */
    @Override
    public int getItemViewType(int position) {
        if(list.get(position).isAli()|| list.get(position).getIsLocalConnect()){
            return list.get(position).getDeviceType().ordinal();
        }
        return DeviceType.Other.ordinal();
    }

    public void resetPlayerContainer() {
        mPlayerView = null;
    }

    /**
     * notifyDataSetChanged only schedules the rebind, so the container cleared right after it is
     * already null when the rows bind again.
     */
    public void resetPosition(){
        mPlayingDeviceInfo = null;
        notifyDataSetChanged();
        resetPlayerContainer();
    }

    public void setOnListListener(OnListListener onListListener) {
        this.onListListener = onListListener;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo data, final int position, boolean isEditMode) {
        // 绑定数据
        Log.i(TAG, "convert position: " + position);
        String itemName = data.getNickName();
        holder.setText(R.id.item_device_name, itemName);
        //整个设备点击区域
        View iv_enter_device_home_root = holder.getView(R.id.enter_device_home_root);
        // updateOption must run before convert so the layout binds with the current playing device
        // and container. The video area is resized from this row's device on every bind.
        IItemLayout layoutConvert = getLayoutConvert(getItemViewType(position));
        mInfo.put("Camera_playing_position_key", mPlayingDeviceInfo);
        mInfo.put("Camera_player_view_key", mPlayerView);
        ViewGroup viewGroup = holder.getView(R.id.video_player_layout_root);
        notifyPlayerVideoSizeChange(viewGroup,data);
        layoutConvert.updateOption(mInfo);
        layoutConvert.convert(holder, data, position, isEditMode);
        if (iv_enter_device_home_root != null)
            iv_enter_device_home_root.setOnClickListener(v -> {
                notifyEnterItem(holder, data, position);
            });
        if (iv_enter_device_home_root != null)
            iv_enter_device_home_root.setOnLongClickListener(v -> {
                notifyDelItem(holder, data, position);
                // Returning true consumes the long press.
                return true;
            });
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseRecyclerHolder view= super.onCreateViewHolder(parent, viewType);
        return view;
    }
}
