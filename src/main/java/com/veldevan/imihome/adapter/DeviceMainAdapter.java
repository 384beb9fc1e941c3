/*
 * Binds the home device list in a RecyclerView, handing each row's views to an item layout that is
 * chosen by device type and cached per view type. Row actions (play, enter, delete, deactivate)
 * are forwarded through this adapter to one OnListListener set by the host. The adapter remembers
 * which device is playing and which ViewGroup holds the player. Before every bind it passes both
 * to the item layout in a shared option map. It also exposes camera rows as ListItem entries so
 * scroll visibility code can reach the holders that are on screen.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.adapter.IItemLayout;
import com.veldevan.comm.adapter.visibility.items.ListItem;
import com.veldevan.comm.adapter.visibility.scroll.ItemsProvider;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.bean.DeviceType;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.deviceitem.AbstractDevItemLayout;
import com.veldevan.imihome.adapter.deviceitem.ItemCamera;
import com.veldevan.imihome.adapter.deviceitem.ItemGateWayCamera;
import com.veldevan.imihome.adapter.deviceitem.ItemOtherDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceMainAdapter extends ComRecyclerAdapter<DeviceInfo> implements View.OnClickListener, ItemsProvider, IAdapterEditListener {

    public static final String TAG = "DeviceMainAdapter";
    /**
     * Container of the live player view; it is handed to item layouts on each bind and is null
     * when no player is attached.
     */
    private ViewGroup mPlayerView;
    /**
     * One item layout instance per view type, created lazily and reused for every row of that
     * type.
     */
    private final Map<Integer, IItemLayout> mItemLayoutHashMap = new HashMap<>();
    /**
     * Device whose preview is playing, or null; set by a camera row's play action and cleared by
     * resetPosition.
     */
    private DeviceInfo mPlayingDeviceInfo = null;
    private OnListListener onListListener;
    /**
     * Option map reused for every bind, so its entries always hold the current playing device and
     * player container rather than per-row values.
     */
    private final Map<String, Object> mInfo = new HashMap<>();

    public DeviceMainAdapter(Context context, List<DeviceInfo> data) {
        super(context, data);
    }

    /**
     * 设备类型的样式选择
     */
    private IItemLayout getLayoutConvert(int viewType) {
        // The cached instance is returned if present; otherwise a layout is built for the type and
        // stored, so later binds share it.
        AbstractDevItemLayout layout = (AbstractDevItemLayout) mItemLayoutHashMap.get(viewType);

        if (viewType == DeviceType.GATEWAY_CAMERA.ordinal()) {
            if (layout == null) {
                layout = new ItemGateWayCamera(context);
                mItemLayoutHashMap.put(viewType, layout);
            }
        } else if (viewType == DeviceType.CAMERA.ordinal() || viewType == DeviceType.DOORBELL.ordinal() || viewType == DeviceType.DOOR.ordinal()) {
            if (layout == null) {
                layout = new ItemCamera(context);
                // Only camera-style layouts get this listener, so play and deactivate actions come
                // only from camera, doorbell and door rows.
                layout.setOnListListener(new OnListListener() {
                    @Override
                    public void playItem(BaseRecyclerHolder holder, DeviceInfo info, int position, boolean isSubDev) {
                        mPlayingDeviceInfo = info;
                        notifyPlayItem(holder, info, position);
                        // Rebinds every row so the previous playing row and the new one both see
                        // the changed playing device in the option map.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void enterItem(BaseRecyclerHolder holder, DeviceInfo info, int position) {
                        notifyEnterItem(holder, info, position);
                    }

                    @Override
                    public void delItem(BaseRecyclerHolder holder, DeviceInfo info, int position) {
                        notifyDelItem(holder, info, position);
                    }

                    @Override
                    public void deactivate(View view, int position, DeviceInfo info) {
                        notifyDeactivate(view, position, info);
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

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo request, int position, boolean b) {
        Log.i(TAG, "convert position: " + position);
        // The nickname is shown when set, otherwise the device name; an offline device gets a tab
        // and the offline label appended, e.g. "Cam1" becomes "Cam1\t" plus that label.
        String deviceName = (TextUtils.isEmpty(request.getNickName())) ? request.getName() : request.getNickName();
        deviceName = request.isOnline ? deviceName : deviceName + "\t" + context.getResources().getString(R.string.device_offline);
        holder.setText(R.id.item_device_name, deviceName);
        View rootView = holder.getView(R.id.enter_device_home_root);
        IItemLayout iItemLayout = getLayoutConvert(getItemViewType(position));
        // Filled before convert so the item layout can compare this row with the playing device
        // and attach the player container.
        mInfo.put("Camera_playing_position_key", mPlayingDeviceInfo);
        mInfo.put("Camera_player_view_key", mPlayerView);
        iItemLayout.updateOption(mInfo);
        iItemLayout.convert(holder, request, position, b);
        if (rootView != null){
            rootView.setOnClickListener(v-> notifyEnterItem(holder,request,position));
        }
        if (rootView != null){
            // Long-press triggers the delete callback and returns true, so the event is
            // consumed.
            rootView.setOnLongClickListener(v -> {
                notifyDelItem(holder,request,position);
                return true;
            });
        }
    }

    @Override
    public void enterEditMode(boolean isEdit) {

    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Returns the playing device, not an item at a position.
     */
    public DeviceInfo getItem() {
        return mPlayingDeviceInfo;
    }

    @Override
    public int getItemLayoutID(int position) {
        return getLayoutConvert(position).getLayout();
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-Ali device maps to the Other type whatever its own device type, so a non-Ali
        // camera is bound with ItemOtherDevice.
        if (!list.get(position).isAli()) return DeviceType.Other.ordinal();
        return list.get(position).getDeviceType().ordinal();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void setOnListListener(OnListListener onListListener) {
        this.onListListener = onListListener;
    }

    private void notifyPlayItem(BaseRecyclerHolder holder, DeviceInfo info, int position) {
        if (onListListener != null) {
            onListListener.playItem(holder, info, position, false);
        }
    }

    private void notifyEnterItem(BaseRecyclerHolder holder, DeviceInfo info, int position) {
        if (onListListener != null) {
            onListListener.enterItem(holder, info, position);
        }
    }

    private void notifyDelItem(BaseRecyclerHolder holder, DeviceInfo info, int position) {
        if (onListListener != null) {
            onListListener.delItem(holder, info, position);
        }
    }

    private void notifyDeactivate(View view, int position, DeviceInfo info) {
        if (onListListener != null) {
            onListListener.deactivate(view, position, info);
        }
    }

    @Override
    public void refurbishData(List<DeviceInfo> newData) {
        super.refurbishData(newData);
    }

    /**
     * Stops tracking the playing device, rebinds all rows and drops the player container
     * reference.
     */
    public void resetPosition() {
        mPlayingDeviceInfo = null;
        notifyDataSetChanged();
        resetPlayerContainer();
    }

    public void changePlayerContainer(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        // A view can have only one parent, so the container is detached first; removeAllViews also
        // clears any other children of that old parent.
        ViewParent parent = viewGroup.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }
        mPlayerView = viewGroup;
        // Only the playing device's row is rebound, matched by device ID; with no playing device
        // the loop stops at once and no row is refreshed.
        for (int i = 0; i < list.size(); i++) {
            DeviceInfo deviceInfo = list.get(i);
            if (mPlayingDeviceInfo == null) {
                break;
            }
            if (TextUtils.equals(deviceInfo.getDeviceId(), mPlayingDeviceInfo.getDeviceId())) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void resetPlayerContainer() {
        mPlayerView = null;
    }

    @Override
    public ListItem getListItem(int position) {
        // A negative position, as from RecyclerView.NO_POSITION, yields no item.
        if (position < 0) {
            Log.i(TAG, "getListItem position < 0: ");
            return null;
        }
        ListItem listItem = null;
        int itemViewType = getItemViewType(position);
        // This is null for positions not currently laid out, so off-screen rows also return null.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof ListItem) {
            IItemLayout iItemLayout = getLayoutConvert(itemViewType);
            // Only rows bound by the camera layout are exposed, so gateway and other device rows
            // always return null here.
            if (iItemLayout instanceof ItemCamera) {
                listItem = (ListItem) viewHolder;
            }
        }
        return listItem;
    }

    @Override
    public int listItemSize() {
        return getItemCount();
    }
}
