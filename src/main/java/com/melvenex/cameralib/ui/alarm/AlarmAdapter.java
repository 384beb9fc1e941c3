/*
 * Adapter for the alarm event list. refurbishData resets the selection map so every item starts
 * unchecked, sets each item's title to its HH:mm time, and rebuilds mDownList from the file names
 * in the device's internal directory. convert binds one row: the selection marker, the edit-mode
 * checkbox, the thumbnail, the type icon and text, and grey colors for alarms whose time is found
 * in the "click_alarm_list" preference. Checkbox taps, selectAllCheck and setEnterEditMode change
 * checkedStates and report the total count and the selected count to the listener.
 */
package com.melvenex.cameralib.ui.alarm;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevan.comm.adapter.ComAdapter;
import com.veldevan.comm.adapter.ViewHolder;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.DeviceSharePreUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILFileNamer;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;
import com.melvenex.cameralib.utils.FilePathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlarmAdapter extends ComAdapter<AlarmItem> {

    /**
     * Picture URL of the selected alarm; in convert it has the last word on the marker, after
     * selectedPos.
     */
    String selectedPicUrl;
    private boolean isEnterEdit;
    /**
     * Disk download list
     */
    private HashSet<String> mDownList = new HashSet<>();
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    private DeviceSharePreUtil mSP;
    private DeviceInfo mDeviceinfo;

    /**
     * -1 matches no position, so the position check alone shows no marker.
     */
    public int selectedPos = -1;
    /**
     * Whether the item is in selected state
     */
    Map<AlarmItem, Boolean> checkedStates = new HashMap<AlarmItem, Boolean>();
    private OnTotalSelectedNumChangeListener mOnTotalSelectedNumChangeListener;

    public AlarmAdapter(Context context, List<AlarmItem> mDatas , DeviceInfo deviceInfo) {
        super(context, mDatas);
        mDeviceinfo=deviceInfo;
        mSP=new DeviceSharePreUtil(context, "housekeping", deviceInfo.getDeviceId());
    }


    /**
     * Get the number of selections
     */
    private int getSelectCount() {
        // Counts the entries whose value is true; values are never null because every key is put
        // with a boolean.
        int checkNum = 0;
        Set<AlarmItem> items = checkedStates.keySet();
        for (AlarmItem item : items) {
            boolean isCheck = checkedStates.get(item);
            if (isCheck) {
                checkNum++;
            }
        }
        return checkNum;
    }

    /**
     * The quantity of the full selection state changes
     */
    private void onTotalSelectedNumChange(int total, int selected) {
        if (mOnTotalSelectedNumChangeListener != null) {
            mOnTotalSelectedNumChangeListener.onTotalSelectedNumChange(total, selected);
        }
    }

    public void addDownSuccess(AlarmItem item) {
        // Records a new download under the name ILFileNamer gives for the item time plus ".mp4",
        // then redraws the rows.
        mDownList.add(ILFileNamer.getInstance().generateName(item.time, true) + ".mp4");
        this.notifyDataSetChanged();
    }

    @Override
    public int getDefaultLayoutID(int viewType) {
        return R.layout.imi_event_list_item;
    }

    public List<AlarmItem> getSelectAlarmItem() {
        // A HashMap is iterated, so the selected items come back in hash order, not list order.
        List<AlarmItem> list = new ArrayList<>();
        Set<AlarmItem> items = checkedStates.keySet();
        for (AlarmItem item : items) {
            boolean isCheck = checkedStates.get(item);
            if (isCheck) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public void refurbishData(List<AlarmItem> mDatas) {
        // Clearing first keeps items of the previous list from staying selected or counted.
        checkedStates.clear();
        for (AlarmItem item : mDatas) {
            item.title = mTimeFormat.format(new Date(item.time));
            // An item equal to one already added keeps the existing entry and is only logged.
            if (!checkedStates.containsKey(item)) {
                checkedStates.put(item, false);
            } else {
                Log.d("", "setData: ");
            }
        }

        // The download names are rebuilt from the directory listing; this is skipped when the path
        // is empty or the directory does not exist.
        String internalDir = FilePathUtils.getInternalDir(mDeviceinfo.getDeviceId(), mDeviceinfo.getModel());
        mDownList.clear();
        if (!TextUtils.isEmpty(internalDir)) {
            File file = new File(internalDir);
            if (file.exists()) {
                String[] files = file.list();
                mDownList.addAll(Arrays.asList(files));
            }
        }
        super.refurbishData(mDatas);
    }

    public void removeAll(List<AlarmItem> list) {
        // Removing from both the list and the map keeps the selection count in step with the rows;
        // the listener is not called here.
        dataList.removeAll(list);
        checkedStates.keySet().removeAll(list);
        notifyDataSetChanged();
    }


    /**
     * select all
     */
    public void selectAllCheck(boolean isSelectAll) {
        // Putting a value for a key that already exists is not a structural change, so updating
        // while iterating keySet raises no ConcurrentModificationException.
        Set<AlarmItem> items = checkedStates.keySet();
        for (AlarmItem item : items) {
            checkedStates.put(item, isSelectAll);
        }
        if (isSelectAll) {
            onTotalSelectedNumChange(checkedStates.size(), checkedStates.size());
        } else {
            onTotalSelectedNumChange(checkedStates.size(), 0);
        }
        notifyDataSetChanged();
    }

    public void setData(List<AlarmItem> mDatas) {
        refurbishData(mDatas);
    }

    /**
     * Set edit mode
     */
    public void setEnterEditMode(boolean enterEditMode) {
        isEnterEdit = enterEditMode;
        // Both entering and leaving edit mode clear every selection and report 0 selected.
        selectAllCheck(false);
    }

    /**
     * Set the listener for the change of the number of selections
     */
    public void setOnTotalSelectedNumChangeListener(OnTotalSelectedNumChangeListener listener) {
        this.mOnTotalSelectedNumChangeListener = listener;
    }

    public void setSelected(String url) {
        this.selectedPicUrl = url;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, final AlarmItem item, int position) {

        CheckBox mCheckBox = holder.getItemView(R.id.edit_select_check);
        TextView timeTv = holder.getItemView(R.id.media_list_item_time);
        TextView contentTv = holder.getItemView(R.id.media_list_item_subtitle);
        ImageView typetv = holder.getItemView(R.id.media_list_item_people);
        ImageView imageView = holder.getItemView(R.id.media_list_items_picture);
        final ImageView selectedImageView = holder.getItemView(R.id.ivSelected);
        LinearLayout itemRoot = holder.getItemView(R.id.normal_item_layout);
        View bottomLine = holder.getItemView(R.id.bottom_line);
        View topLine = holder.getItemView(R.id.top_line);

        // First marker decision by position; the picture URL check below overrides it on every
        // bind.
        if (position == selectedPos) {
            selectedImageView.setVisibility(View.VISIBLE);
        } else {
            selectedImageView.setVisibility(View.GONE);
        }
        if (isEnterEdit) {
            // setChecked runs while the recycled row still holds the listener of the item it
            // showed before.
            mCheckBox.setChecked(checkedStates.get(dataList.get(position)));
            mCheckBox.setVisibility(View.VISIBLE);
        } else {
            mCheckBox.setVisibility(View.GONE);
        }

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a real tap passes; without this guard, the setChecked in binding would let
                // the previous item's listener write this row's state into the other item.
                if (!buttonView.isPressed()) {
                    return;
                }
                checkedStates.put(item, isChecked);
                onTotalSelectedNumChange(checkedStates.size(), getSelectCount());
            }
        });

        timeTv.setText(dataList.get(position).title);
        final String picUrl = item.getPicUrl();

        // This second check replaces the position result, so the marker follows selectedPicUrl.
        if (!TextUtils.isEmpty(selectedPicUrl) && TextUtils.equals(picUrl, selectedPicUrl)) {
            selectedImageView.setVisibility(View.VISIBLE);
        } else {
            selectedImageView.setVisibility(View.GONE);
        }

        // The tag holds the URL last loaded into this ImageView, so a recycled row that shows the
        // same picture is not loaded again.
        if (!picUrl.equals(imageView.getTag())) {
            ImageUtils.getInstance().display(imageView, picUrl, R.drawable.comm_default_image, R.drawable.comm_default_image);
            imageView.setTag(picUrl);
        }

        // 如果用户点击了该消息，修改它的颜色
        String item_time_click = mSP.getStrValue("click_alarm_list");

        // The first row has no visible top divider and the last row hides its bottom divider.
        if (position == 0) {
            topLine.setBackgroundColor(Color.TRANSPARENT);
        } else {
            topLine.setBackgroundColor(context.getResources().getColor(R.color.black_10_transparent));
        }

        // Type 3 gets the people-move text and person icons; any other type gets the generic text
        // and move icons.
        if (item.alarmType == 3) {
            contentTv.setText(R.string.alarm_change_people_move);
        } else {
            contentTv.setText(R.string.alarm_change_string);
        }
        // 当item_time_click 不为空时，且 它包含当前的警报信息的，则需要将点击过的信息颜色置灰
        if (!TextUtils.isEmpty(item_time_click) && item_time_click.indexOf(item.time + "") > 0) {
            if (item.alarmType == 3) {
                typetv.setImageResource(R.drawable.icon_person_grey);
            } else {
                typetv.setImageResource(R.drawable.icon_move_grey);
            }
            contentTv.setTextColor(context.getResources().getColor(R.color.black_30_transparent));
            timeTv.setTextColor(context.getResources().getColor(R.color.black_30_transparent));
        } else {
            if (item.alarmType == 3) {
                typetv.setImageResource(R.drawable.icon_person_black);
            } else {
                typetv.setImageResource(R.drawable.icon_move_black);
            }
            contentTv.setTextColor(context.getResources().getColor(R.color.black_80_transparent));
            timeTv.setTextColor(context.getResources().getColor(R.color.black_80_transparent));
        }

        if (position == dataList.size() - 1) {
            bottomLine.setVisibility(View.INVISIBLE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }
}
