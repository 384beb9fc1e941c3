/*
 * Binds CuriseBean rows through ComRecyclerAdapter, which makes the holder from the layout named
 * in getItemLayoutID and calls convert for each row. Only the switch is wired here, and it reports
 * to the page's check listener with the row position.
 */
package com.melvenex.cameralib.ui.setting.Adapter;

import android.content.Context;
import android.widget.CompoundButton;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.ui.alarm.bean.CuriseBean;

import java.util.List;

/**
 * The cruise plans of a camera (CruiseSettingsActivity): each row shows the plan's start time
 * and its frequency text with an on/off switch; toggling the switch goes to the item check
 * listener, tapping the row to the item click listener (edit).
 */
public class CustomListAdapter extends ComRecyclerAdapter<CuriseBean> {

    public interface onItemCheckListener {
        void onItemCheckChange(int position, boolean isChecked);
    }

    private onItemCheckListener mCheckListener;

    public CustomListAdapter(Context context, List<CuriseBean> list) {
        super(context, list);
    }

    public void setonItemCheckListener(onItemCheckListener listener) {
        mCheckListener = listener;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_cruise_list;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, CuriseBean item, final int position, boolean isScroll) {
        // Hour and minute are joined as they are stored, with no padding added here; 8 and 5 would
        // show as "8:5".
        holder.setText(R.id.tv_cruise_time, item.getCruiseHour() + ":" + item.getCruiseMin());
        holder.setText(R.id.tv_cruise_frequency, item.getFrqStr() == null ? "" : item.getFrqStr());
        CompoundButton check = holder.getView(R.id.cb_cruise);
        if (check != null) {
            // The old listener is removed before setChecked, so setting a recycled switch's state
            // does not report a change for this row.
            check.setOnCheckedChangeListener(null);
            // "0" is off; the page stores "2" for a plan switched on here (older plans may say "1")
            check.setChecked(item.getOnOff() != null && !"0".equals(item.getOnOff()));
            check.setOnCheckedChangeListener((button, isChecked) -> {
                // isPressed passes only changes made by touch, so setting the state in code
                // reports nothing; the position is the one captured when the row was bound.
                if (button.isPressed() && mCheckListener != null) {
                    mCheckListener.onItemCheckChange(position, isChecked);
                }
            });
        }
    }
}
