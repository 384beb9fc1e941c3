/*
 * Shows device models as a searchable RecyclerView list: each row has the model's name and icon,
 * and is bound from the base class's mDataList. Names longer than MAX_SINGLE_LINE characters are
 * split onto two lines before display. The icon is loaded through ImageUtils with
 * device_bg_default passed for both drawable arguments. The RecyclerView is held only between
 * attach and detach, so it can be handed to the click listener with the clicked view and its
 * current position.
 */
package com.veldevan.imihome.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.fuzzy.FuzzySearchBaseAdapter;
import com.veldevan.comm.adapter.fuzzy.IFuzzySearchRule;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.imihome.R;
import com.veldevan.imihome.bean.DeviceModelBean;

import java.util.List;

public class ShowDeviceSearchAdapter extends FuzzySearchBaseAdapter<DeviceModelBean, ShowDeviceSearchAdapter.ItemHolder> {
    public final static int MAX_SINGLE_LINE = 6;

    private BaseRecyclerAdapter.OnItemClickListener itemClickListener;

    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView; the click
     * listener receives whatever this holds at tap time.
     */
    private RecyclerView recyclerView;

    public ShowDeviceSearchAdapter(List<DeviceModelBean> datas) {
        // Passes null as the fuzzy search rule to the base class.
        super(null, datas);
    }

    public ShowDeviceSearchAdapter(IFuzzySearchRule rule, List<DeviceModelBean> datas) {
        super(rule, datas);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
        // The listener field and the position are both read when the tap happens, so a listener
        // set after binding still fires, and a row that has moved reports its current adapter
        // position rather than the bound one.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(recyclerView, view, holder.getAdapterPosition());
            }
        });
        String nickName = mDataList.get(position).getModelInfosBean().getModelName();
        // Example: "Doorbell" (8 chars) becomes "Doorbe\nll", while a 6-char name is left as is.
        // The check also keeps StringBuilder.insert at index 6 from throwing on names shorter than
        // 6 characters.
        if (nickName.length() > MAX_SINGLE_LINE) {
            nickName = maxAutoText(nickName);
        }
        holder.modelNameView.setText(nickName);
        String iconUrl = mDataList.get(position).getModelInfosBean().getModelIcon();
        holder.iconView.setVisibility(View.VISIBLE);
        ImageUtils.getInstance().display(holder.iconView, iconUrl, R.drawable.device_bg_default, R.drawable.device_bg_default);
    }

    // Breaks long model names onto a second line after MAX_SINGLE_LINE characters
    private String maxAutoText(String msg) {
        StringBuilder stringBuilder = new StringBuilder(msg);
        stringBuilder.insert(MAX_SINGLE_LINE, "\n");
        return stringBuilder.toString();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_about, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Looks up the icon and name views once for each inflated row, so binding can skip
     * findViewById.
     */
    static class ItemHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView modelNameView;

        ItemHolder(View itemView) {
            super(itemView);
            modelNameView = (TextView) itemView.findViewById(R.id.about_text);
            iconView = (ImageView) itemView.findViewById(R.id.about_icon);
        }
    }
}
