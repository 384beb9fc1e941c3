/*
 * Shows TransDevice rows with a check mark in a RecyclerView, wrapping each device in a DeviceItem
 * that carries its checked and loading flags. An empty list is shown as one DeviceItem with no
 * device, drawn with the no-data layout through view type 1. Taps toggle a row's check and report
 * it to an OnItemCheckListener. setLoading puts checked rows into a loading image, and while any
 * row loads, taps are ignored. After a non-null setDevices, setDevices and removeItem keep at
 * least the placeholder row.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DeviceItem> items;
    private LayoutInflater inflater;
    private OnItemCheckListener listener;

    public TransDeviceAdapter(@NonNull Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * A null list is ignored and the current rows stay; a non-null list replaces every row,
     * discarding the old DeviceItem objects with their flags.
     */
    public void setDevices(@Nullable List<TransDevice> devices) {
        if (devices == null) {
            return;
        }
        items.clear();
        for (TransDevice d : devices) {
            items.add(new DeviceItem(d));
        }
        if (items.size() == 0){
            DeviceItem item = new DeviceItem(null);
            items.add(item);
        }
        notifyDataSetChanged();
    }

    protected void dispatchItemCheck(DeviceItem item, int position){
        if (listener != null){
            listener.onItemCheck(item, position);
        }
    }

    public boolean isAnyLoading(){
        for (DeviceItem item : items){
            if (item.isLoading()){
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // a single item without a device stands for the empty list
        if (position == 0){
           // Only row 0 is tested, as the placeholder only exists as the sole row.
           TransDevice device = items.get(0).getDevice();
           if (device == null){
               return 1;
           }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DeviceViewHolder) {
            final DeviceViewHolder vh = (DeviceViewHolder) holder;
            final DeviceItem item = items.get(position);
            // A loading row shows the loading image in place of its check state.
            if (!item.isLoading()){
                vh.checkView.setImageResource(R.drawable.trans_device_check);
                vh.checkView.setSelected(item.isChecked());

            }else{
                vh.checkView.setImageResource(R.drawable.trans_device_loading);
            }
            TransDevice transDevice = item.getDevice();
            // Falls back to the device name when the nickname is empty.
            vh.nameView.setText(TextUtils.isEmpty(transDevice.getNickName()) ? transDevice.getDeviceName() : transDevice.getNickName());
            // Without an icon URL the placeholder is set directly, which also replaces any image
            // left from a recycled holder.
            if (!TextUtils.isEmpty(transDevice.getIconUrl())){
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.trans_item_placeholder);
                Glide.with(vh.itemView.getContext()).load((Object) transDevice.getIconUrl()).apply(options).into(vh.icon);
            }else{
                vh.icon.setImageResource(R.drawable.trans_item_placeholder);
            }

            // The listener reads the current adapter position at click time, so removals made
            // without rebinding do not shift it to a different row.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No row can be toggled while any row is loading.
                    if (isAnyLoading()){
                        return;
                    }
                    int current = vh.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION){
                        return;
                    }
                    item.setChecked(!item.isChecked());
                    notifyItemChanged(current);
                    dispatchItemCheck(item, current);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is a device row; the other type, which getItemViewType returns as 1 only for the
        // placeholder, gets the empty layout.
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.item_trans_device, parent, false);
            return new DeviceViewHolder(v);
        }else {
            View v = inflater.inflate(R.layout.item_no_data, parent, false);
            return new EmptyViewHolder(v);
        }
    }

    public List<DeviceItem> getItems(){
        // A read-only view of the live list: later changes show through, but callers cannot modify
        // it.
        return Collections.unmodifiableList(items);
    }

    /**
     * Only checked rows with a device change; the placeholder and unchecked rows keep their flag,
     * and every row is rebound.
     */
    public void setLoading(boolean loading){
        for (DeviceItem item : items){
            if (item.isChecked() && item.getDevice() != null){
                item.setLoading(loading);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only rows whose state actually changes are notified and reported, one listener call each
     * with its row index; the placeholder is included, since no device check is made here.
     */
    public void setAllChecked(boolean checked){
        for (int i = 0; i < items.size(); i++){
            DeviceItem item = items.get(i);
            if (item != null){
                if (item.isChecked() != checked){
                    item.setChecked(checked);
                    notifyItemChanged(i);
                    dispatchItemCheck(item, i);
                }
            }
        }
    }

    public void setItemCheckListener(OnItemCheckListener listener){
        this.listener = listener;
    }

    /**
     * Placeholder rows are skipped even if checked.
     */
    public List<TransDevice> getCheckedDevices(){
        List<TransDevice> ret = new ArrayList<>();
        for (DeviceItem item : items){
            if (item.isChecked() && item.getDevice() != null){
                ret.add(item.getDevice());
            }
        }
        return ret;
    }

    public void removeItem(DeviceItem item){
        // The index is taken before removal because notifyItemRemoved needs the old position; an
        // item not in the list gives -1 and no notice.
        int index = items.indexOf(item);
        boolean mod = items.remove(item);
        if (mod){
            notifyItemRemoved(index);
        }
        // Removing the last device inserts the placeholder and refreshes all rows so the empty
        // layout appears.
        if (items.size() == 0){
            items.add(new DeviceItem(null));
            notifyDataSetChanged();
        }
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        ImageView checkView;
        ImageView icon;
        TextView nameView;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder{

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnItemCheckListener{
        void onItemCheck(DeviceItem item, int position);
    }
}
