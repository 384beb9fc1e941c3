/*
 * Binds scene DTOs into rows with a name and a switch, and turns a user flip of the switch into an
 * update of the DTO's enable flag followed by a call to the OnItemCheckStateListener with the DTO
 * and its bound position. The listener is optional and is read when the flip happens, so it may be
 * set after the adapter is attached.
 */
package com.veldevan.automationmodule.adapter.recycler;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.model.bean.SceneBean;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;

import java.util.List;

/**
 * The home's scenes, one row each: name and an on/off switch. Flipping the switch flips the
 * scene's enable flag first and then tells the check-state listener, which saves it (and flips
 * it back if saving fails).
 */
public class SceneListAdapter extends ComRecyclerAdapter<SceneBean.ScenesDTO> {

    private OnItemCheckStateListener onItemCheckStateListener;

    public SceneListAdapter(Context context, List<SceneBean.ScenesDTO> list) {
        super(context, list);
    }

    public void setOnItemCheckStateListener(OnItemCheckStateListener listener) {
        this.onItemCheckStateListener = listener;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_automation_scene;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, SceneBean.ScenesDTO item, int position, boolean isScroll) {
        TextView name = holder.getView(R.id.tv_scene_name);
        CompoundButton enable = holder.getView(R.id.scene_switch);
        name.setText(item.getName());
        // Cleared before setChecked so binding a recycled row reports nothing.
        enable.setOnCheckedChangeListener(null);
        enable.setChecked(item.isEnable());
        enable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A change that already matches the flag is ignored, so setting the switch to the
            // current value never reaches the listener.
            if (isChecked == item.isEnable()) {
                return;
            }
            item.setEnable(isChecked);
            // Without a listener the flag still changes locally, but nothing else learns of it.
            if (onItemCheckStateListener != null) {
                // position is the value captured when this row was bound.
                onItemCheckStateListener.onItemCheckState(item, position);
            }
        });
    }

    public interface OnItemCheckStateListener {
        void onItemCheckState(SceneBean.ScenesDTO scenesDTO, int position);
    }
}
