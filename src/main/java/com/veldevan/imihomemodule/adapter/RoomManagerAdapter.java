/*
 * Lists rooms for management and switches between a browse mode and an edit mode held in the
 * isManage flag. In browse mode, rows show an enter arrow. In edit mode, rows other than the two
 * fixed room ids get a delete button and a drag handle that starts reordering through the
 * inherited touch helper. openItemMenu and closeItemMenu switch the mode and redraw; removeItem
 * deletes a row by room id.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.imihomemodule.R;
import com.veldevan.link.telvelia.model.RoomBean;

import java.util.List;

public class RoomManagerAdapter extends ComRecyclerAdapter<RoomBean> {
    private static final String TAG = "RoomManagerAdapter";

    /**
     * All rows share this flag; setIsManage changes it without a redraw, unlike openItemMenu and
     * closeItemMenu.
     */
    private boolean isManage = false;

    public RoomManagerAdapter(Context context, List<RoomBean> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_view_room_manager;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, RoomBean bean, int position, boolean isScrolling) {
        TextView tvRoomName = (TextView) holder.getView(R.id.tv_room_name);
        TextView tvDeviceCount = (TextView) holder.getView(R.id.tv_device_count);
        tvRoomName.setText(bean.name);
        tvDeviceCount.setText(String.format(context.getResources().getString(R.string.imi_home_room_device_count), String.valueOf(bean.deviceCnt)));
        holder.getView(R.id.iv_default).setVisibility(bean.defaulted ? View.VISIBLE : View.GONE);

        // The arrow is hidden in edit mode, and always for roomForImi and roomForShareDevice,
        // which the check below also keeps out of edit mode.
        holder.getView(R.id.iv_enter).setVisibility(isManage || "roomForImi".equals(bean.roomId) || "roomForShareDevice".equals(bean.roomId) ? View.GONE : View.VISIBLE);

        if (isManage && !"roomForImi".equals(bean.roomId) && !"roomForShareDevice".equals(bean.roomId)) {
            // 编辑
            holder.getView(R.id.rl_delete_room).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_sort).setVisibility(View.GONE);

            holder.getView(R.id.iv_delete_room).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the delete icon's own view together with this row's position.
                    itemClick(holder, v, position);
                }
            });

            View ivSort = holder.getView(R.id.iv_sort);
            ivSort.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On a press, returning true consumes the touch once dragging starts; with no
                    // touch helper, the touch is passed on.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mItemTouchHelper != null) {
                            mItemTouchHelper.startDrag(holder);
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else {
            // Both controls are hidden explicitly so that recycled rows leave edit mode.
            holder.getView(R.id.rl_delete_room).setVisibility(View.GONE);
            holder.getView(R.id.iv_sort).setVisibility(View.GONE);
        }

    }

    /**
     * Finds the first row whose roomId matches and deletes at that index; when no row matches,
     * delete receives -1.
     */
    public void removeItem(String roomId) {
        int position = -1;
        for (int index = 0; index < list.size(); index++) {
            if (list.get(index).roomId.equals(roomId)) {
                position = index;
                break;
            }
        }
        delete(position);
    }

    public void setIsManage(boolean isManage) {
        this.isManage = isManage;
    }

    public void openItemMenu() {
        isManage = true;
        notifyDataSetChanged();
    }

    public void closeItemMenu() {
        isManage = false;
        notifyDataSetChanged();
    }

    public boolean isManage() {
        return isManage;
    }
}
