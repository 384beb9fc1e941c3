/*
 * Turns a list of DeviceInfo into device cards for an adapter base that supports multi-select.
 * convert fills the shared parts of each card: room label, name, icon, a default online or offline
 * status, and dimming when offline. The rest of the card is handed to the cached item layout for
 * the row's view type. A badge is shown for ids found in a shared-preferences string, and for
 * cameras, doorbells and isSubset devices renderStatusView replaces the status with sleep or
 * battery data parsed from JSON. Select mode hides the status views, shows the layout's checkbox
 * and makes taps toggle selection instead of opening the device.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.EditComRecyclerAdapter;
import com.veldevan.comm.adapter.IItemLayout;
import com.veldevan.comm.adapter.visibility.items.ListItem;
import com.veldevan.comm.adapter.visibility.scroll.ItemsProvider;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.imihome.adapter.IAdapterEditListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodule.deviceitem.AbstractDevItemLayout;
import com.veldevan.imihomemodule.deviceitem.ItemBleDevice;
import com.veldevan.imihomemodule.deviceitem.ItemCamera;
import com.veldevan.imihomemodule.deviceitem.ItemCommonDevice;
import com.veldevan.imihomemodulebase.listener.OnListListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceMainAdapterV2 extends EditComRecyclerAdapter<DeviceInfo> implements IAdapterEditListener, View.OnClickListener, ItemsProvider {

    public static final String TAG = "DeviceMainAdapterV2";
    private OnListListener onListListener;
    /**
     * Holds one layout object per view type, created on first use and shared by all rows of that
     * type.
     */
    private final Map<Integer, IItemLayout> mItemLayoutHashMap = new HashMap<>();
    /**
     * A private preferences file, read on every bind to find the ids that get the new-device
     * badge.
     */
    private final SharedPreferences mSharedPreferences;

    public DeviceMainAdapterV2(Context context, List<DeviceInfo> list) {
        super(context, list);
        mSharedPreferences = context.getSharedPreferences("IMI_sp_key_Name", Context.MODE_PRIVATE);
    }

    /**
     * Every view type gets its own ItemCommonDevice; the type only picks which cached instance is
     * used.
     */
    private IItemLayout getLayoutConvert(int viewType) {
        AbstractDevItemLayout layout = (AbstractDevItemLayout) mItemLayoutHashMap.get(viewType);
        if (layout == null) {
            layout = new ItemCommonDevice(context);
            mItemLayoutHashMap.put(viewType, layout);
        }
        return layout;
    }

    private void notifyEnterItem(BaseRecyclerHolder holder, DeviceInfo data, int position) {
        if (onListListener != null) {
            onListListener.enterItem(holder, data, position);
        }
    }

    /**
     * Overrides convert's defaults from the property objects in data.deviceModel, checked in
     * order. An offline device keeps the offline text, and SleepStatus value 0 shows the sleep
     * dot. Otherwise a BatteryLevel object sets the percentage text. Parse errors are caught and
     * printed, which leaves the defaults in place.
     */
    private void renderStatusView(DeviceInfo data, View rootView) {
        try {
            JSONObject propertiesObject = new JSONObject(data.deviceModel);
            JSONObject batteryLevelJSONObject = propertiesObject.optJSONObject("BatteryLevel");
            JSONObject batteryStatus2JSONObject = propertiesObject.optJSONObject("BatteryStatus2");
            JSONObject sleepStatusJsonObject = propertiesObject.optJSONObject("SleepStatus");
            // Parsing runs before this check, so bad JSON is caught even in select mode. convert
            // hides both status views in select mode anyway, so nothing is drawn here.
            if (rootView == null || isSelectMode()) {
                return;
            }
            TextView tv_device_status = rootView.findViewById(R.id.item_tv_device_status);
            ImageView iv_device_status = rootView.findViewById(R.id.item_iv_device_status);

            // 没有电量信息时按低电量处理
            boolean isLowPower = true;
            if (!ItemCamera.isSubDeviceOnline(data)) {
                iv_device_status.setVisibility(View.GONE);
                tv_device_status.setVisibility(View.VISIBLE);
                return;
            } else if (sleepStatusJsonObject != null && sleepStatusJsonObject.optInt("value") == 0) {
                //睡眠状态
                iv_device_status.setVisibility(View.VISIBLE);
                tv_device_status.setVisibility(View.GONE);
                iv_device_status.setImageResource(R.drawable.main_device_sleep_point);
                return;
            } else if (batteryLevelJSONObject != null) {
                //在线并且有电池
                int level = batteryLevelJSONObject.optInt("value", -1);
                // 设备都有可能不返回电量
                if (level >= 0) {
                    iv_device_status.setVisibility(View.GONE);
                    tv_device_status.setVisibility(View.VISIBLE);
                    tv_device_status.setText(level + "%");
                }
                // A missing value reads as -1: the text is left unchanged but still gets the
                // danger colour, and isLowPower stays true. For example, 15 shows "15%" in the
                // danger colour, while 80 shows "80%" in the enable colour and clears isLowPower.
                if (level <= 20) {
                    tv_device_status.setTextColor(context.getResources().getColor(R.color.imi_item_text_color_danger));
                } else {
                    isLowPower = false;
                    tv_device_status.setTextColor(context.getResources().getColor(R.color.imi_item_text_color_enable));
                }
            }

            // A charging status of 0, 1 or 2 adds the battery icon. It uses the danger form when
            // the level was 20 or less, missing, or had no BatteryLevel object, because isLowPower
            // starts true.
            if (batteryStatus2JSONObject != null) {
                int chargingStatus = batteryStatus2JSONObject.optInt("value", -1);
                if (chargingStatus == 0 || chargingStatus == 1 || chargingStatus == 2) {
                    if (isLowPower) {
                        iv_device_status.setImageResource(R.drawable.imi_app_device_power_danger);
                    } else {
                        iv_device_status.setImageResource(R.drawable.imi_app_device_power_full);
                    }
                    iv_device_status.setVisibility(View.VISIBLE);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return getLayoutConvert(viewType).getLayout();
    }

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
     * Only isAli devices use their device type's ordinal; all the rest share Other.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.get(position).isAli()) {
            return list.get(position).getDeviceType().ordinal();
        }
        return DeviceType.Other.ordinal();
    }

    /**
     * This only rebinds all rows; the adapter keeps no playing state to clear.
     */
    public void resetPosition() {

        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference without notifying, so the caller must trigger a rebind
     * afterwards.
     */
    public void setData(List<DeviceInfo> list){
        this.list =list;
    }

    public void setOnListListener(OnListListener onListListener) {
        this.onListListener = onListListener;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo data, int position, boolean isEditMode) {
        super.convert(holder, data, position, isEditMode);
        // 绑定数据
        Log.i(TAG, "convert position: " + position);
        AbstractDevItemLayout layoutConvert = (AbstractDevItemLayout) getLayoutConvert(getItemViewType(position));
        // 房间名
        String itemRoomName = TextUtils.isEmpty(data.getRoomName()) ? (data.isShare ? context.getResources().getString(R.string.imi_app_share_device) : "") : data.getRoomName();
        // The room label falls back to the shared-device string for shared devices that have no
        // room, and to empty text otherwise.
        holder.getView(R.id.item_device_room_name).setVisibility(View.VISIBLE);
        holder.setText(R.id.item_device_room_name, itemRoomName);

        // 设备名
        String itemName = data.getNickName();
        holder.setText(R.id.item_device_name, itemName);
        // 设备图标
        ImageView imageView = holder.getView(R.id.plug_device_icon);
        ImageUtils.getInstance().display(imageView, data.getIconUrl());

        TextView tv_device_status = holder.getView(R.id.item_tv_device_status);
        ImageView iv_device_status = holder.getView(R.id.item_iv_device_status);
        // Defaults are set before the layout binds: online rows show the status image with the
        // online dot, and offline rows show the offline text in the offline colour.
        // renderStatusView may replace these later.
        boolean isDeviceOnline = ItemCamera.isSubDeviceOnline(data);

        tv_device_status.setVisibility(isDeviceOnline ? View.GONE : View.VISIBLE);
        iv_device_status.setVisibility(isDeviceOnline ? View.VISIBLE : View.GONE);

        //都先给默认离线
        iv_device_status.setImageResource(R.drawable.main_device_online_point);
        tv_device_status.setTextColor(context.getResources().getColor(R.color.imi_item_text_color_offline));
        tv_device_status.setText(R.string.device_offline_tip);

        //整个设备点击区域
        View iv_enter_device_home_root = holder.getView(R.id.enter_device_home_root);
        // Offline cards are dimmed to 60% opacity.
        iv_enter_device_home_root.setAlpha(isDeviceOnline ? 1 : 0.6f);

        //条目的其他视图
        layoutConvert.convert(holder, data, position, isEditMode);

        // 处理新设备标识
        if (mSharedPreferences.getString("sp_key_room_device_new_bind", "").contains(data.getDeviceId())) {
            holder.getView(R.id.item_iv_device_new).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.item_iv_device_new).setVisibility(View.GONE);
        }

        // 休眠和低电量 判断
        if (DeviceType.CAMERA == data.getDeviceType() || data.isSubset() || DeviceType.DOORBELL == data.getDeviceType()) {
            renderStatusView(data, holder.getView(R.id.root_device_item));
        }

        // 处理多选状态
        if (isSelectMode()) {
            tv_device_status.setVisibility(View.GONE);
            iv_device_status.setVisibility(View.GONE);
            // 隐藏门锁的状态布局
            if (layoutConvert instanceof ItemBleDevice) {
                holder.getView(R.id.item_door_status_wrap).setVisibility(View.GONE);
            }
            // 处理选择框
            CheckBox cb = layoutConvert.getCheckBox(position , holder);
            cb.setVisibility(View.VISIBLE);
        } else {
            CheckBox cb = layoutConvert.getCheckBox(position, holder);
            cb.setVisibility(View.GONE);
        }

        // Select mode is checked at tap time, not at bind time, so a mode switch without a rebind
        // still toggles selection.
        iv_enter_device_home_root.setOnClickListener(v -> {
            if (isSelectMode()) {
                selectToggle(data, position);
            } else {
                notifyEnterItem(holder, data, position);
            }
        });
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemClickID(int position) {
        return R.id.enter_device_home_root;
    }

    /**
     * The checkbox comes from the cached layout for the row's view type, the same layout convert
     * binds with.
     */
    @Override
    public CheckBox getCheckBox(int position,BaseRecyclerHolder holder) {
        IItemLayout layoutConvert = getLayoutConvert(getItemViewType(position));
        return ((AbstractDevItemLayout)layoutConvert).getCheckBox(position,holder);
    }
}
