/*
 * Shows a list of choices in a focusable popup and reports the picked ItemBean to one listener.
 * The constructor keeps the caller's list. create then copies each key into the adapter's strings
 * once and wires up a click that closes the popup and hands back the item at the same position. A
 * listener set after create still works, since the click reads the field only when it fires.
 */
package com.veldevan.imifeedbackmodule;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of choices for the feedback form (type, location, device): each ItemBean shows
 * its key; picking one hands the ItemBean to the listener and closes the list.
 */
public class ImiFeedbackSelectDialog {

    private final Context mContext;
    private final List<ItemBean> mItems;
    private final int mLayoutId;
    private OnItemSelectListener mListener;

    public ImiFeedbackSelectDialog(Context context, List<ItemBean> items, int layoutId) {
        mContext = context;
        // A null list becomes an empty one, so create builds an empty popup instead of failing.
        mItems = items == null ? new ArrayList<>() : items;
        mLayoutId = layoutId;
    }

    public ImiFeedbackSelectDialog setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Builds the popup, as wide as the view it drops down from (showAsDropDown).
     */
    public PopupWindow create() {
        // Inflated with no parent, so the popup's size comes from the PopupWindow arguments, not
        // from the root's layout params.
        View content = LayoutInflater.from(mContext).inflate(mLayoutId, null, false);
        ListView listView = content.findViewById(R.id.dialog_list);
        List<String> names = new ArrayList<>();
        for (ItemBean item : mItems) {
            names.add(item.key);
        }
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true) {
            @Override
            public void showAsDropDown(View anchor) {
                setWidth(anchor.getWidth());
                super.showAsDropDown(anchor);
            }
        };
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // If the layout has no dialog_list view, the popup still shows its content, with no list
        // and no clicks.
        if (listView != null) {
            listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                popupWindow.dismiss();
                if (mListener != null) {
                    // position indexes mItems directly, so the list must not change after create,
                    // because the shown names were copied at that point.
                    mListener.onItemSelect(mItems.get(position));
                }
            });
        }
        return popupWindow;
    }

    public interface OnItemSelectListener {
        void onItemSelect(ItemBean itemBean);
    }

    /**
     * key: the text shown; value: what the choice stands for (a code, a type number, a device);
     * mModel: the device model, when the choice is a device.
     */
    public static class ItemBean {
        public String key;
        public Object value;
        /**
         * Null when the item is built with the two-argument constructor.
         */
        public String mModel;

        public ItemBean(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public ItemBean(String key, Object value, String model) {
            this.key = key;
            this.value = value;
            this.mModel = model;
        }
    }
}
