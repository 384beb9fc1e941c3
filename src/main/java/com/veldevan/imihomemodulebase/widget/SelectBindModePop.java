/*
 * Shows a pop-up list of key/value items and reports the one the user taps. The constructor
 * inflates the given layout, which must contain a RecyclerView with id imi_dialog_rv, fills it
 * through ImiDialogAdapter (one row per item, showing its key), and prepares a CustomPopWindow
 * builder sized to wrap content, focusable and dismissed by outside touches. Callers may tune the
 * builder through getBuilder, then must call create() before any row can be tapped, because the
 * click handler dismisses mCustomPopWindow, which stays null until create() runs. A tap hands that
 * row's ItemBean to the listener, if one is set, and then closes the window.
 */
package com.veldevan.imihomemodulebase.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.independent.R;
import com.fentaria.view.wheelview.CustomPopWindow;

import java.util.Collections;
import java.util.List;

public class SelectBindModePop<T> {
    private final CustomPopWindow.PopupWindowBuilder mPopupWindowBuilder;
    private CustomPopWindow mCustomPopWindow;
    private final ImiDialogAdapter mDialogAdapter;
    private OnItemSelectListener<T> mOnItemSelectListener;

    public SelectBindModePop(Activity activity, List<ItemBean<T>> itemList, int layoutId) {
        View rootView = LayoutInflater.from(activity).inflate(layoutId, null);
        RecyclerView rvDialog = rootView.findViewById(R.id.imi_dialog_rv);
        LinearLayoutManager manager = new LinearLayoutManager(activity){};
        manager.setOrientation(RecyclerView.VERTICAL);
        rvDialog.setLayoutManager(manager);
        mDialogAdapter = new ImiDialogAdapter(activity, itemList);
        rvDialog.setAdapter(mDialogAdapter);
        mPopupWindowBuilder = new CustomPopWindow.PopupWindowBuilder(activity);
        mPopupWindowBuilder.size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)//是否获取焦点
                .setOutsideTouchable(true)//是否PopupWindow 以外触摸dissmiss
                .setView(rootView);//设置 PopupWindow 布局;
        // The item is read from the adapter's current list at the tapped position, so after
        // refurbishData a tap returns an item from the new list, not from the list given to the
        // constructor.
        mDialogAdapter.setOnItemClickListener((parent, view, position) -> {
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onItemSelect(mDialogAdapter.list.get(position));
            }
            // Runs whether or not a listener is registered, so every tap closes the pop-up.
            mCustomPopWindow.dissmiss();
        });
    }

    /**
     * Each call builds a new window and replaces the stored one; the click handler always
     * dismisses the most recently created window.
     */
    public CustomPopWindow create() {
        mCustomPopWindow = mPopupWindowBuilder.create();
        return mCustomPopWindow;
    }

    public CustomPopWindow.PopupWindowBuilder getBuilder() {
        return mPopupWindowBuilder;
    }

    public SelectBindModePop<T> setOnItemSelectListener(OnItemSelectListener<T> listener) {
        this.mOnItemSelectListener = listener;
        return this;
    }

    public interface OnItemSelectListener<T> {
        void onItemSelect(ItemBean<T> item);
    }

    public static class ItemBean<T> {
        public String key;
        public T value;

        public ItemBean(String keyValue, T valueStatus) {
            key = keyValue;
            value = valueStatus;
        }
    }


    /**
     * Declared as an inner (non-static) class so it shares the outer class's type parameter T.
     */
    public class ImiDialogAdapter extends ComRecyclerAdapter<ItemBean<T>> implements View.OnClickListener {
        public ImiDialogAdapter(Context context, List<ItemBean<T>> data) {
            super(context, data);
        }

        @Override
        public void refurbishData(List<ItemBean<T>> list) {
            // A null list is ignored and the old rows stay; a non-null list is wrapped in a
            // synchronized view, replaces the adapter's data and redraws every row.
            if (list != null) {
                list = Collections.synchronizedList(list);
                this.list = list;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemLayoutID(int viewType) {
            return R.layout.imi_dialog_item;
        }

        @Override
        public void convert(BaseRecyclerHolder holder, ItemBean<T> body, int position, boolean flag) {
            TextView tv_content = (TextView) holder.getView(R.id.tv_content);
            // Only the key is displayed; the value is carried along unseen and returned to the
            // listener.
            tv_content.setText(body.key);
        }

        @Override
        public int getItemClickID(int position) {
            return R.id.item_root;
        }


        @Override
        public void onClick(View view) {

        }
    }
}
