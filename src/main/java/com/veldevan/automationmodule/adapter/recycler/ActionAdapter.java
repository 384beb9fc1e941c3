/*
 * Binds ItemBean<Integer> entries into rows that show each entry's key as text, with a tick image
 * on the one row whose adapter position equals selectPosition. The selection is only a stored
 * index: setSelectPosition does not refresh any row, so the caller must notify the adapter
 * afterwards for the tick to move.
 */
package com.veldevan.automationmodule.adapter.recycler;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.automationmodule.R;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.fentaria.view.CommonBottomPopupWindow;

import java.util.List;

/**
 * The values a device property can be set to (from its specs), one row each; the row picked with
 * setSelectPosition shows a tick.
 */
public class ActionAdapter extends ComRecyclerAdapter<CommonBottomPopupWindow.ItemBean<Integer>> {

    /**
     * -1 means no row is ticked, since no adapter position is negative.
     */
    private int selectPosition = -1;

    public ActionAdapter(Context context, List<CommonBottomPopupWindow.ItemBean<Integer>> list) {
        super(context, list);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_automation_action;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, CommonBottomPopupWindow.ItemBean<Integer> item, int position, boolean isScroll) {
        TextView name = holder.getView(R.id.tv_name);
        ImageView select = holder.getView(R.id.iv_select);
        name.setText(item.key);
        select.setSelected(position == selectPosition);
        // Resource 0 clears the image, so a recycled row that was ticked before loses its tick.
        select.setImageResource(position == selectPosition ? R.drawable.automation_item_selected : 0);
    }
}
