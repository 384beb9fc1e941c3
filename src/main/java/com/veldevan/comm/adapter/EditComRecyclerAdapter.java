/*
 * Adds checkbox multi-selection to the recycler adapter, storing each item's selected state in a
 * map keyed by the item itself, so equal items share one entry. convert asks the subclass for a
 * checkbox, sets it from the map and installs a listener that writes user taps back, while bulk
 * operations fill the whole map. Changes that can alter the count report getSelectCount to the
 * optional quantity listener. Replacing the data resets every entry to false, and leaving select
 * mode clears the selection first.
 */
package com.veldevan.comm.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.CompoundButton;

import com.telvelia.attach.edit.IEditActionListener;
import com.telvelia.attach.edit.IQuantityChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EditComRecyclerAdapter<V> extends ComRecyclerAdapter<V> implements IEditActionListener<V>, IEditView {
    /**
     * 是否可以多选
     */
    public boolean mIsSelectMode;
    /**
     * 存放条目选中信息
     */
    protected Map<V, Boolean> selectionMap;
    private IQuantityChangeListener mQuantityChangeListener;


    public EditComRecyclerAdapter(Context context, List<V> data) {
        super(context, data);
        selectionMap = new HashMap<>();
        selectionMap.clear();
        for (V nVideoInfo : data) {
            selectionMap.put(nVideoInfo, false);

        }
    }

    /**
     * A removed item leaves the selection too, unless an equal item stays in the list.
     */
    @Override
    public void delete(int pos) {
        // Read before the removal, since afterwards pos names the next item.
        V item = list.get(pos);
        super.delete(pos);
        if (!list.contains(item)) {
            selectionMap.remove(item);
        }
        notifyQuantityChange(getSelectCount());
    }

    /**
     * 填充全部
     */
    private void fill(boolean selected) {
        // Only keys already in the map are rewritten; items without an entry stay absent and still
        // read as unselected.
        if (selectionMap == null) {
            return;
        }
        for (V video : selectionMap.keySet()) {
            selectionMap.put(video, selected);

        }
    }

    private void notifyQuantityChange(int selectCount) {

        if (mQuantityChangeListener != null) {
            mQuantityChangeListener.onQuantityChange(selectCount);
        }
    }

    @Override
    public void convert(BaseRecyclerHolder viewHolder, V item, int position, boolean isScroll) {
        CompoundButton checkBox=getCheckBox(position,viewHolder);

        Log.d("TAG", "convert: "+checkBox+" isSelected(position) "+isSelected(item));
        if (checkBox != null) {
            // This runs while a listener from an earlier bind may still be attached to a reused
            // checkbox.
            checkBox.setChecked(isSelected(item));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only user taps pass: programmatic setChecked, including the call above
                    // reaching a stale listener from a previous item, would otherwise rewrite that
                    // item's state.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    selectToggle(item,position,isChecked);
                    notifyQuantityChange(getSelectCount());
                }
            });
        }
    }

    @Override
    public int getSelectCount() {
        int count = 0;
        if (selectionMap == null) {
            return count;
        }
        // Counts map entries, not list rows, so equal items in the list count once.
        for (V video : selectionMap.keySet()) {
            Boolean selected = selectionMap.get(video);
            if (selected != null && selected) {
                count++;
            }
        }
        return count;
    }


    @Override
    public ArrayList<V> getSelectItems() {
        ArrayList<V> selectedVideoInfoList = new ArrayList<>();
        // Walks the list in order, stopping at the smaller of list size and map size; e.g. 5 rows
        // with two equal items give 4 keys, so only rows 0 to 3 are checked.
        for (int i = 0; i < list.size() && i < selectionMap.size(); i++) {
            V nVideoInfo = list.get(i);
            if (nVideoInfo == null) {
                continue;
            }
            Boolean select = selectionMap.get(nVideoInfo);
            if (select != null && select) {
                selectedVideoInfoList.add(list.get(i));
            }
        }
        return selectedVideoInfoList;
    }

    @Override
    public boolean isAllSelect() {
        // An empty map reads as not all selected; any false entry also makes the result false.
        boolean isHas = selectionMap.size() != 0;
        for (Map.Entry<V, Boolean> entry : selectionMap.entrySet()) {
            if (!entry.getValue()) {
                isHas = false;
            }
        }
        return isHas;
    }


    @Override
    public boolean isSelectMode() {
        Log.d("TAG", "isSelectMode:  mIsMultiSelectMode " + mIsSelectMode);
        return mIsSelectMode;
    }

    @Override
    public boolean isSelected(V video) {
        // Null items, an empty map and items with no entry all read as unselected.
        if (video == null || selectionMap.size() == 0) {
            return false;
        }
        Boolean select = selectionMap.get(video);
        if (select == null) {
            return false;
        }
        return select;
    }

    @Override
    public void refurbishData(List<V> list) {
        super.refurbishData(list);
        selectionMap.clear();
        // Every item of the new list starts unselected; old keys were dropped by the clear above.
        for (V v : list) {
            selectionMap.put(v, false);
        }

    }

    @Override
    public void resetSelectState(boolean lastSelectMode) {
        // Sets every entry to the given value and reports the count, without signalling any item
        // change.
        fill(lastSelectMode);
        notifyQuantityChange(getSelectCount());
    }

    /**
     * <p>全选</p>
     */
    @Override
    public void selectAll() {
        fill(true);

        Log.d("TAG", "selectAll:  selectAll " + selectionMap);
        notifyDataSetChanged();
        notifyQuantityChange(getSelectCount());
    }

    @Override
    public void selectToggle(V video, int position) {
        if (video == null) {
            return;
        }
        Boolean isSelected = selectionMap.get(video);
        // Items absent from the map count as not selected.
        if (isSelected==null){
            isSelected = false;
        }
        selectionMap.put(video, !isSelected);
        // indexOf finds the first equal item, so only that row is redrawn.
        notifyItemChanged(list.indexOf(video));
        notifyQuantityChange(getSelectCount());
    }

    @Override
    public void selectToggle(V video, int position, boolean isSelected) {
        if (video == null) {
            return;
        }
        selectionMap.put(video, isSelected);
        notifyItemChanged(list.indexOf(video));
        notifyQuantityChange(getSelectCount());
    }

    public void setQuantityChangeListener(IQuantityChangeListener quantityChangeListener) {
        mQuantityChangeListener = quantityChangeListener;
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        Log.d("TAG", "setSelectMode:notifyEdieMode " + selectMode);
        if (mIsSelectMode != selectMode) {
            // Leaving select mode clears the selection before the flag changes; a call with the
            // current mode does nothing.
            if (!selectMode) {
                unSelectAll();
            }
            mIsSelectMode = selectMode;
            notifyDataSetChanged();
        }
    }


    @Override
    public void unSelectAll() {
        fill(false);
        notifyDataSetChanged();
        notifyQuantityChange(getSelectCount());
    }




}
