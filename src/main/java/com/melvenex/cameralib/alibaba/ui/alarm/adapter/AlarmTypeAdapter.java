/*
 * Binds each alarm type item to one list row: the row's label and coloured dot are picked from the
 * item's type code, and its checkbox shows the item's selection. convert rebuilds the row on every
 * bind. It writes checkbox changes back to the item and passes them, with the row position, to the
 * listener set through setOnCheckedChangeListener.
 */
package com.melvenex.cameralib.alibaba.ui.alarm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.alarm.adapter.bean.AlarmTypeItemBean;

import java.util.List;

public class AlarmTypeAdapter extends ComRecyclerAdapter<AlarmTypeItemBean> {

    /**
     * Outer listener that receives checkbox changes. While it is null, convert's handler drops
     * changes entirely.
     */
    private OnCheckedChangeListener onCheckedChangeListener;

    public AlarmTypeAdapter(Context context, List<AlarmTypeItemBean> listDate) {
        super(context, listDate);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.alarm_type_item;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void convert(final BaseRecyclerHolder holder, final AlarmTypeItemBean item, final int position, boolean isScrolling) {
        TextView textView = holder.getView(R.id.tv_event_text);

        // Starts as the green dot, which type 1 and any unlisted type keep. For example, type 3
        // gives people_event text with the orange dot, while type 7 falls to default and gives
        // move_event text with the green dot.
        int commn_point_green = R.drawable.commn_point_green;
        int alarmType = item.getAlarmType();
        switch (alarmType) {
            case 0:
                textView.setText(R.string.default_event);
                commn_point_green = R.drawable.commn_point_blue;
                break;
            case 1:
                textView.setText(R.string.move_event);
                break;
            case 3:
                textView.setText(R.string.people_event);
                commn_point_green = R.drawable.commn_point_orange;
                break;
            case 10:
                textView.setText(R.string.alarm_loud_switch);
                commn_point_green = R.drawable.commn_point_loud;
                break;
            case 11:
                textView.setText(R.string.cry_event);
                commn_point_green = R.drawable.commn_point_purple;
                break;
            case 12:
                textView.setText(R.string.alarm_loud_nobodyDetect);
                commn_point_green = R.drawable.commn_point_nobody;
                break;
            default:
                textView.setText(R.string.move_event);
                break;
        }

        Drawable drawable = context.getResources().getDrawable(commn_point_green);
        // The intrinsic-bounds variant sizes the dot from the drawable itself, so no setBounds
        // call is needed here.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        CheckBox cb_alarm_type = holder.getView(R.id.cb_alarm_type);
        // The previous listener is detached before the checkbox is set, so a recycled view does
        // not fire the previous row's listener here.
        cb_alarm_type.setOnCheckedChangeListener(null);
        cb_alarm_type.setChecked(item.isSelect());
        cb_alarm_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a registered listener the change is not written back to the item, so
                // item.isSelect() keeps its old value.
                if (onCheckedChangeListener == null) {
                    return;
                }
                item.setSelect(isChecked);
                onCheckedChangeListener.onCheckedChanged(buttonView, isChecked, position);
            }
        });
    }

    /**
     * Same as the platform checkbox callback, plus the adapter position of the row whose box
     * changed.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
    }
}
