/*
 * Binds each device in a room to a recycler row, using a cached row layout for each view type.
 * Each row shows the device's online state, a new-device badge, the latest door-lock unlock record
 * and, for live devices, a play or pause icon. A row click either toggles selection in select mode
 * or goes to an OnRoomListListener. A click on the status dot asks the same listener to start or
 * stop playback. The playing device is kept in two fields that convert reads; playPosition,
 * stopPosition and resetPosition change them from outside and redraw every row.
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
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodule.deviceitem.AbstractDevItemLayout;
import com.veldevan.imihomemodule.deviceitem.ItemBleDevice;
import com.veldevan.imihomemodule.deviceitem.ItemCamera;
import com.veldevan.imihomemodule.deviceitem.ItemCommonDevice;
import com.veldevan.imihomemodulebase.player.ListDevVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As an ItemsProvider, it lets a scroll helper ask for ListItem rows by adapter position and for
 * the item count.
 */
public class DeviceRoomAdapter extends EditComRecyclerAdapter<DeviceInfo> implements IAdapterEditListener, View.OnClickListener, ItemsProvider {
    public static final String TAG = "DeviceRoomAdapter";


    /**
     * Holds one layout helper per view type, created on first use by getLayoutConvert; the same
     * helper instance then serves every row of that type.
     */
    private final Map<Integer, IItemLayout> mItemLayoutHashMap = new HashMap<>();

    private OnRoomListListener onListListener;

    /**
     * The device whose play/pause icon is tracked; null means no device is tracked. With
     * mIsPlaying it decides which icon each live row shows.
     */
    private DeviceInfo mPlayingDeviceInfo = null;

    private boolean mIsPlaying = false;

    private final SharedPreferences mSharedPreferences;

    public DeviceRoomAdapter(Context context, List<DeviceInfo> list) {
        super(context, list);
        // Read on every bind to find out which devices get the new-device badge.
        mSharedPreferences = context.getSharedPreferences("IMI_sp_key_Name", Context.MODE_PRIVATE);
    }

    @Override
    public void enterEditMode(boolean isEditMode) {

    }

    /**
     * Returns the cached helper for viewType, creating it on first use. Door-lock types get an
     * ItemBleDevice and every other type an ItemCommonDevice. The type comes from getItemViewType,
     * so a door device for which isAli() is false gets the common helper.
     */
    private IItemLayout getLayoutConvert(int viewType) {
        AbstractDevItemLayout itemLayout = (AbstractDevItemLayout) mItemLayoutHashMap.get(viewType);
        // 对门锁特殊处理
        if (viewType == DeviceType.DOOR.ordinal()) {
            if (itemLayout == null) {
                itemLayout = new ItemBleDevice(context);
                mItemLayoutHashMap.put(viewType, itemLayout);
            }
        } else {
            if (itemLayout == null) {
                itemLayout = new ItemCommonDevice(context);
                mItemLayoutHashMap.put(viewType, itemLayout);
            }
        }
        return itemLayout;
    }

    @Override
    public ListItem getListItem(int pos) {
        // A negative position returns null without asking the RecyclerView.
        if (pos < 0) {
            Log.i(TAG, "getListItem position < 0: ");
            return null;
        }
        // 去指定类型中获取视频
        int viewType = getItemViewType(pos);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
        if (holder instanceof ListItem) {
            ListItem listItem = (ListItem) holder;
            // Returns the holder only when a holder is currently bound at pos, implements ListItem
            // and the helper for its type is an ItemCamera; in every other case it returns null.
            IItemLayout itemLayout = getLayoutConvert(viewType);
            if (itemLayout instanceof ItemCamera) {
                return listItem;
            }
        }
        return null;
    }

    @Override
    public int listItemSize() {
        return getItemCount();
    }

    @Override
    public void refurbishData(List<DeviceInfo> datas) {
        super.refurbishData(datas);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return getLayoutConvert(viewType).getLayout();
    }

    @Override
    public int getItemClickID(int position) {
        return R.id.enter_device_home_root;
    }

    @Override
    public int getItemViewType(int position) {
        // Every device for which isAli() is false shares the Other view type whatever
        // getDeviceType says; all other devices use the ordinal of their own device type.
        if (!list.get(position).isAli()) {
            return DeviceType.Other.ordinal();
        }
        return list.get(position).getDeviceType().ordinal();
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo data, int position, boolean isScrolling) {
        super.convert(holder, data, position, isScrolling);

        Log.i(TAG, "convert position: " + position);


        // This is the same helper whose layout getItemLayoutID inflated for this row, because both
        // derive from getItemViewType(position).
        AbstractDevItemLayout itemLayout = (AbstractDevItemLayout) getLayoutConvert(getItemViewType(position));

        String deviceName = data.getNickName();
        holder.setText(R.id.item_device_name, deviceName);

        // 设置设备图标
        ImageView iv = (ImageView) holder.getView(R.id.plug_device_icon);
        ImageUtils.getInstance().display(iv, data.getIconUrl());
        /* 更新设备状态 */
        TextView status = (TextView) holder.getView(R.id.item_tv_device_status);
        ImageView dot = (ImageView) holder.getView(R.id.item_iv_device_status);

        // The status text is always set to the offline tip. Online rows hide that text and show
        // the dot, and offline rows are dimmed to 60% opacity below.
        boolean online = ItemCamera.isSubDeviceOnline(data);
        status.setVisibility(online ? View.GONE : View.VISIBLE);
        dot.setVisibility(online ? View.VISIBLE : View.GONE);
        dot.setImageResource(R.drawable.main_device_online_point);
        status.setTextColor(context.getResources().getColor(R.color.imi_item_text_color_offline));
        status.setText(R.string.device_offline_tip);

        View rootDeviceItem = holder.getView(R.id.enter_device_home_root);
        rootDeviceItem.setAlpha(online ? 1.0f : 0.6f);

        // Type-specific binding runs after the shared fields, so anything the helper sets on the
        // same views takes effect.
        itemLayout.convert(holder, data, position, isScrolling);
        // The stored preference is one string checked with contains, so any occurrence of the
        // device ID inside it shows the badge. A missing preference reads as empty and hides the
        // badge. Rows are recycled, so the else branch hides the badge explicitly.
        if( mSharedPreferences.getString("sp_key_room_device_new_bind","").contains(data.getDeviceId())){
            // 设置新设备标签
            holder.getView(R.id.item_iv_device_new).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.item_iv_device_new).setVisibility(View.GONE);
        }


        // This check uses the raw device type, not getItemViewType, so the Ali flag does not
        // affect it.
        if (DeviceType.DOOR == data.getDeviceType()) {
            renderDoorView(data, holder.getView(R.id.root_device_item));
        }

        /* 更新播放/暂停状态 */
        if (DeviceInfo.DisplayType.LIVE == data.getDisplay()) {
            // The tracked device shows pause while mIsPlaying is true and play otherwise; every
            // other live row shows play. These fields change only in the dot click handler or in
            // playPosition, stopPosition and resetPosition.
            if (mPlayingDeviceInfo != null && TextUtils.equals(mPlayingDeviceInfo.getDeviceId(), data.getDeviceId())) {
                if (TextUtils.equals(mPlayingDeviceInfo.getDeviceId(), data.getDeviceId()) && !mIsPlaying) {
                    dot.setImageResource(R.drawable.imi_app_icon_device_play);
                } else if (TextUtils.equals(mPlayingDeviceInfo.getDeviceId(), data.getDeviceId()) && mIsPlaying) {
                    dot.setImageResource(R.drawable.imi_app_icon_device_pause);
                }
            } else {
                dot.setImageResource(R.drawable.imi_app_icon_device_play);
            }

            // Each bind sets a new listener that replaces the old one, so it captures this bind's
            // data and position. Taps on types other than doorbell, camera or door do nothing.
            dot.setOnClickListener(v -> {
                // 只有门铃和摄像头，门锁有播放视频的
                if (DeviceType.DOORBELL != data.getDeviceType() && DeviceType.CAMERA != data.getDeviceType() && DeviceType.DOOR != data.getDeviceType()) {
                    return;
                }
                // The decision uses the player's actual state, not mIsPlaying. Example: X is
                // tracked and its stream has stopped, so a tap sets mIsPlaying to true and calls
                // playItem. The handler does not redraw the row; icons change only when
                // notifyDataSetChanged runs.
                boolean isPlaying = ListDevVideoView.get().isPlaying();
                if (mPlayingDeviceInfo != null && TextUtils.equals(mPlayingDeviceInfo.getDeviceId(), data.getDeviceId())) {
                    if (TextUtils.equals(mPlayingDeviceInfo.getDeviceId(), data.getDeviceId()) && isPlaying) {
                        // 正在播放时点击则暂停
                        mPlayingDeviceInfo = data;
                        mIsPlaying = false;
                        notifyStopItem(holder, data, position);
                    } else if (TextUtils.equals(mPlayingDeviceInfo.getDeviceId(), data.getDeviceId()) && !isPlaying) {
                        // 未播放时点击则开始播放
                        mPlayingDeviceInfo = data;
                        mIsPlaying = true;
                        notifyPlayItem(holder, data, position);
                    }
                } else {
                    // A tap on a different device replaces the tracked one and asks for playback
                    // at once; no stopItem call is made here for the previous device.
                    mPlayingDeviceInfo = data;
                    mIsPlaying = true;
                    notifyPlayItem(holder, data, position);
                }
            });
        }

        /* 判定是否编辑模式 */
        if (isSelectMode()) {
            // Select mode hides the status text and dot, and on door rows also the door status and
            // event views, then shows the row helper's checkbox. Outside select mode the checkbox
            // is hidden again, because rows are recycled.
            status.setVisibility(View.GONE);
            dot.setVisibility(View.GONE);

            if (itemLayout instanceof ItemBleDevice) {
                holder.getView(R.id.item_door_status_wrap).setVisibility(View.GONE);
                holder.getView(R.id.item_iv_door_event_1).setVisibility(View.GONE);
                holder.getView(R.id.item_iv_door_event_2).setVisibility(View.GONE);
            }

            CheckBox checkBox = itemLayout.getCheckBox(position, holder);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            itemLayout.getCheckBox(position, holder).setVisibility(View.GONE);
        }

        // 设置条目点击事件
        rootDeviceItem.setOnClickListener(v -> {
            // The mode is read at click time, not at bind time.
            if (isSelectMode()) {
                selectToggle(data, position);
            } else {
                notifyEnterItem(holder, data, position);
            }
        });
    }

    @Override
    public CheckBox getCheckBox(int position, BaseRecyclerHolder holder) {
        return ((AbstractDevItemLayout) getLayoutConvert(getItemViewType(position))).getCheckBox(position, holder);
    }

    @Override
    @NonNull
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * 渲染门锁事件
     */
    private void renderDoorView(DeviceInfo data, View view) {
        // Exceptions from parsing deviceModel or reading the record are caught and printed. A
        // parse failure happens before any text is set, so the view keeps what it showed before.
        try {
            JSONObject jsonModel = new JSONObject(data.deviceModel);
            JSONObject unLockRecordModel = jsonModel.optJSONObject("UnlockRecordList");
            if (view == null) {
                return;
            }

            // In select mode the door text is left as it is; convert hides the door status views
            // in that mode.
            if (isSelectMode()) {
                return;
            }
            TextView doorEvents = view.findViewById(R.id.item_device_door_status);
            // This default stays when there is no UnlockRecordList or its value array has no first
            // entry.
            doorEvents.setText(R.string.imi_door_is_no_record);
            if (unLockRecordModel != null) {

                JSONArray array = unLockRecordModel.optJSONArray("value");
                // Only the first entry of value is shown.
                if (array != null && array.opt(0) != null) {
                    JSONObject obj = array.optJSONObject(0);

                    long OpenTime = obj.optLong("OpenTime");
                    int OpenType = obj.optInt("OpenType");
                    String userName = obj.optString("UserName");
                    String showText = TimeUtils.millis2String(OpenTime);
                    String resultOpenType = "";
                    // OpenType picks a string resource. Values outside the listed cases leave the
                    // label empty, and 11/12, 13/14, 17/20, 18/21 and 19/22 each share one label.
                    switch (OpenType) {
                        case 1:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_fp_lock);
                            break;
                        case 2:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_once_pwd_lock);
                            break;
                        case 3:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_double_pwd_lock);
                            break;
                        case 4:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_fp_pwd_lock);
                            break;
                        case 5:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_double_fp_lock);
                            break;
                        case 6:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_app_lock);
                            break;
                        case 7:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_open_lock);
                            break;
                        case 8:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_close_lock);
                            break;
                        case 9:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_close_lock_out);
                            break;
                        case 10:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_nfc_lock);
                            break;
                        case 11:
                        case 12:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_nfc_fp_lock);
                            break;
                        case 13:
                        case 14:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_nfc_pwd_lock);
                            break;
                        case 15:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_double_nfc_lock);
                            break;
                        case 16:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_face_lock);
                            break;
                        case 17:
                        case 20:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_face_fp_lock);
                            break;
                        case 18:
                        case 21:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_face_pwd_lock);
                            break;
                        case 19:
                        case 22:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_face_nfc_lock);
                            break;
                        case 23:
                            resultOpenType = context.getResources().getString(R.string.imi_door_is_no_user_double_face_lock);
                            break;

                        default:
                    }

                    // Example: with OpenTime t, UserName "A" and OpenType 13, the text is
                    // millis2String(t), then " A ", then the nfc_pwd label. A missing UserName
                    // becomes optString's empty string, which leaves two adjacent spaces.
                    showText = showText + " " + userName + " " + resultOpenType;
                    doorEvents.setText(showText);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* ======== 点击事件处理 ======== */

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Returns the tracked device even after stopPosition; only resetPosition or playPosition(null)
     * clears it.
     */
    public DeviceInfo getItem() {
        return mPlayingDeviceInfo;
    }

    /**
     * 指定播放某个 Position
     */
    public void playPosition(DeviceInfo playingDeviceInfo) {
        // A null argument clears tracking through resetPosition.
        if (playingDeviceInfo == null) {
            resetPosition();
            return;
        }
        // Each of these three methods calls notifyDataSetChanged, which rebinds every row and so
        // recomputes every play/pause icon.
        mIsPlaying = true;
        this.mPlayingDeviceInfo = playingDeviceInfo;
        notifyDataSetChanged();
    }

    /**
     * 停止把某个Position播放
     */
    public void stopPosition() {
        // mPlayingDeviceInfo is kept, so only that device's row switches to the play icon.
        mIsPlaying = false;
        notifyDataSetChanged();
    }

    /**
     * 跟新全部的时候给初始化
     */
    public void resetPosition() {
        mIsPlaying = false;
        mPlayingDeviceInfo = null;
        notifyDataSetChanged();
    }

    /* ========= 点击事件 ========= */

    public void setOnListListener(OnRoomListListener listener) {
        this.onListListener = listener;
    }

    /**
     * These three methods forward to the listener only when one is set; with no listener the click
     * has no effect. playItem and stopItem always receive false as their last argument.
     */
    private void notifyEnterItem(BaseRecyclerHolder holder, DeviceInfo data, int position) {
        if (onListListener != null) {
            onListListener.enterItem(holder, data, position);
        }
    }

    private void notifyPlayItem(BaseRecyclerHolder holder, DeviceInfo data, int position) {
        if (onListListener != null) {
            onListListener.playItem(holder, data, position, false);
        }
    }

    private void notifyStopItem(BaseRecyclerHolder holder, DeviceInfo data, int position) {
        if (onListListener != null) {
            onListListener.stopItem(holder, data, position, false);
        }
    }
}
