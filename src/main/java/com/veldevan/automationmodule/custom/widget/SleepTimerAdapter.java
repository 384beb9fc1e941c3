/*
 * Binds SleepTimerItem rows, each showing the item's key text and a checkbox set from isCheckout.
 * Every checkbox change is forwarded to OnItemClickListener together with the whole list, the item
 * and its position.
 */
package com.veldevan.automationmodule.custom.widget;

import android.content.Context;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.model.bean.SleepTimerItem;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;

import java.util.List;

/**
 * 底部弹出框中可勾选的选项适配器
 */
public class SleepTimerAdapter extends ComRecyclerAdapter<SleepTimerItem> {

    private String TAG = this.getClass().getSimpleName();
    /**
     * Overwritten on every bind, so these hold only the views of the most recently bound row.
     */
    private TextView contentTv;
    private CheckBox itemCheck;

    private OnItemClickListener onSelectItem;//点击事件


    public SleepTimerAdapter(Context context, List<SleepTimerItem> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.imi_dialog_bottom_timer_item;
    }

    public List<SleepTimerItem> getListData() {
        return list;
    }

    public OnItemClickListener getOnSelectItem() {
        return onSelectItem;
    }

    /**
     * Replaces the list that later binds read and that callbacks pass out.
     */
    public void setListData(List<SleepTimerItem> list) {
        this.list = list;
    }

    public void setOnSelectItem(OnItemClickListener onSelectItem) {
        this.onSelectItem = onSelectItem;
    }

    @Override
    public void convert(final BaseRecyclerHolder baseRecyclerHolder, final SleepTimerItem itemData, final int position, boolean isScrolling) {
        contentTv = baseRecyclerHolder.itemView.findViewById(R.id.tv_content);
        itemCheck = baseRecyclerHolder.itemView.findViewById(R.id.item_check);
        // Attached before setChecked, so restoring the stored state on a reused row whose checkbox
        // differs fires this callback with isChecked equal to isCheckout; replacing the listener
        // keeps a reused row from reporting its previous item.
        itemCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (onSelectItem != null) {//将当前的checkbox的状态传出去
                onSelectItem.onSelectItem(list, itemData, position, isChecked);
            }
        });
        contentTv.setText(itemData.key);
        itemCheck.setChecked(itemData.isCheckout);
        Log.i(TAG, "convert: " + itemData.isCheckout);
    }

    //选项勾选状态变化的回调接口
    public interface OnItemClickListener {
        void onSelectItem(List<SleepTimerItem> data, SleepTimerItem itemBean, int position, boolean isChecked);
    }
}
