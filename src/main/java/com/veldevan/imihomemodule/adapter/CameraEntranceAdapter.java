/*
 * Adapter whose list carries one camera count and shows it as a single entrance row.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.imihomemodule.R;

import java.util.List;

/**
 * The "cameras" entrance row of the all-devices page: one row telling how many cameras the user
 * has; a tap opens the camera list. The list holds the one count.
 */
public class CameraEntranceAdapter extends ComRecyclerAdapter<Integer> {

    public CameraEntranceAdapter(Context context, List<Integer> list) {
        super(context, list);
    }

    @Override
    public int getItemCount() {
        // At most one row is shown whatever the list size, so only the first value is ever used; a
        // null or empty list hides the row.
        return list == null || list.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.view_camera_entrance;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, Integer count, int position, boolean isScrolling) {
        TextView countView = holder.getView(R.id.tv_camera_count);
        // A null count is shown as 0 instead of failing when it is unboxed.
        int value = count == null ? 0 : count;
        countView.setText(context.getResources().getString(R.string.imi_home_camera_count, value));
    }
}
