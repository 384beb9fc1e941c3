/*
 * Binds SupportCapacityBean entries into single text rows showing getAutomationName(), with the
 * layout and holder lookup supplied through ComRecyclerAdapter's getItemLayoutID and convert
 * hooks.
 */
package com.veldevan.automationmodule.adapter.recycler;

import android.content.Context;
import android.widget.TextView;

import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.model.bean.SupportCapacityBean;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;

import java.util.List;

/**
 * What a device can do (or report) in an automation, one row per capability, by its name.
 */
public class DeviceActionAdapter extends ComRecyclerAdapter<SupportCapacityBean> {

    public DeviceActionAdapter(Context context, List<SupportCapacityBean> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_automation_device_action;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, SupportCapacityBean item, int position, boolean isScroll) {
        TextView name = holder.getView(R.id.tv_name);
        // Only the name is bound, so rows keep no selection state from one binding to the next.
        name.setText(item.getAutomationName());
    }
}
