/*
 * Shows the rooms a device can be moved to and marks one room at a time as current. convert styles
 * each row from the bean's defaulted and isCurrent flags. toggleCurrent rewrites isCurrent across
 * the shared list and redraws, and getCurrent reads the choice back from that same list.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.imihomemodule.R;
import com.veldevan.link.telvelia.model.RoomBean;

import java.util.List;

public class MoveDeviceAdapter extends ComRecyclerAdapter<RoomBean> {

    private static final String TAG = "MoveDeviceAdapter";

    public MoveDeviceAdapter(Context context, List<RoomBean> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_view_move_device;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, RoomBean bean, int position, boolean isScrolling) {
        ImageView ivDefault = (ImageView) holder.getView(R.id.iv_default);
        TextView tvRoomName = (TextView) holder.getView(R.id.tv_room_name);
        TextView tvDeviceCount= (TextView) holder.getView(R.id.tv_device_count);
        CheckBox checkBox= (CheckBox) holder.getView(R.id.settings_item_select);
        // The default marker is set in both branches so that a recycled row never keeps the icon
        // from an earlier bean.
        if(bean.defaulted){
            ivDefault.setVisibility(View.VISIBLE);
        }else{
            ivDefault.setVisibility(View.GONE);
        }

        tvRoomName.setText(bean.name);
        tvDeviceCount.setText(String.format(context.getResources().getString(R.string.imi_home_room_device_count), String.valueOf(bean.deviceCnt)));

        // The check box only displays the state, so tapping it does not toggle it; the choice
        // changes only through toggleCurrent.
        checkBox.setClickable(false);
        if(bean.isCurrent){
            checkBox.setChecked(true);
            checkBox.setVisibility(View.VISIBLE);
            tvRoomName.setTextColor(context.getResources().getColor(R.color.new_main_color));
            tvDeviceCount.setTextColor(context.getResources().getColor(R.color.new_main_color));
        }else{
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
            tvRoomName.setTextColor(context.getResources().getColor(R.color.settings_title_text_color_v2));
            tvDeviceCount.setTextColor(context.getResources().getColor(R.color.settings_subtitle_text_color_v2));
        }
    }

    /**
     * Returns the first bean flagged as current, or null when the list is null or no bean is
     * flagged; after toggleCurrent, at most one bean is flagged.
     */
    public RoomBean getCurrent(){
        if(list != null){
            for(RoomBean bean:list){
                if(bean.isCurrent){
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Marks only the bean at position as current, clears the flag on every other bean, then
     * redraws all rows; a position outside the list clears them all.
     */
    public void toggleCurrent(int position){
        if(list != null){
            for(int i = 0;i<list.size();i++){
                if(position == i){
                    list.get(i).isCurrent = true;
                }else{
                    list.get(i).isCurrent = false;
                }
            }
            notifyDataSetChanged();
        }
    }
}
