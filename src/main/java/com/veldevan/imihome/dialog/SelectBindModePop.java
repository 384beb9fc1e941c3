/*
 * Shows a list of key/value items in a popup and reports the item the user taps. The constructor
 * inflates the given layout, which needs a RecyclerView with id imi_dialog_rv, fills it through
 * the inner adapter and prepares a popup builder. The item click handler dismisses the window
 * stored by create, so it relies on create having been called. Each row shows only the item's key,
 * and the listener receives the whole ItemBean so the caller can read its value.
 */
package com.veldevan.imihome.dialog;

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
import com.veldevan.imihome.R;
import com.fentaria.view.wheelview.CustomPopWindow;

import java.util.Collections;
import java.util.List;

public class SelectBindModePop<T> {

    private CustomPopWindow mCustomPopWindow;

    private final CustomPopWindow.PopupWindowBuilder mPopupWindowBuilder;
    private final ImiDialogAdapter mDialogAdapter;

    private OnItemSelectListener<T> mOnItemSelectListener;

    public SelectBindModePop(Activity activity, List<ItemBean<T>> info, int layout) {
        View contentView = LayoutInflater.from(activity).inflate(layout, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.imi_dialog_rv);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity) {
        };
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        mDialogAdapter = new ImiDialogAdapter(activity, info);
        recyclerView.setAdapter(mDialogAdapter);
        mPopupWindowBuilder = new CustomPopWindow.PopupWindowBuilder(activity);
        // These settings stay on the builder and take effect when create runs; getBuilder lets
        // callers adjust them before that.
        mPopupWindowBuilder.size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setView(contentView);
        // position indexes the adapter's current list, so after refurbishData the reported item
        // comes from the new list; the popup is dismissed even when no listener is set.
        mDialogAdapter.setOnItemClickListener((parent, v, position) -> {
            if (mOnItemSelectListener != null)
                mOnItemSelectListener.onItemSelect(mDialogAdapter.list.get(position));
            mCustomPopWindow.dissmiss();
        });
    }

    public CustomPopWindow create() {
        mCustomPopWindow = mPopupWindowBuilder.create();
        return mCustomPopWindow;
    }

    public CustomPopWindow.PopupWindowBuilder getBuilder() {
        return mPopupWindowBuilder;
    }

    public SelectBindModePop<T> setOnItemSelectListener(OnItemSelectListener<T> l) {
        this.mOnItemSelectListener = l;
        return this;
    }

    /**
     * key is the text shown in the row, and value is handed back to the listener unchanged.
     */
    public static class ItemBean<T> {
        public String     key;
        public T          value;

        public ItemBean(String k, T v) {
            this.key = k;
            this.value = v;
        }
    }

    public interface OnItemSelectListener<T> {
        void onItemSelect(ItemBean<T> bean);
    }

    /**
     * Declared as an inner, non-static class so that its row type shares the popup's T.
     */
    public class ImiDialogAdapter extends ComRecyclerAdapter<ItemBean<T>> implements View.OnClickListener {

        public ImiDialogAdapter(Context context, List<ItemBean<T>> list) {
            super(context, list);
        }

        @Override
        public int getItemLayoutID(int viewType) {
            return R.layout.imi_dialog_item;
        }

        @Override
        public int getItemClickID(int viewType) {
            return R.id.item_root;
        }

        @Override
        public void refurbishData(List<ItemBean<T>> newList) {
            // A null list is ignored and the current rows remain; otherwise newList is wrapped
            // rather than copied, so later changes made through newList show up in the adapter.
            if (newList != null) {
                list = Collections.synchronizedList(newList);
                notifyDataSetChanged();
            }
        }

        @Override
        public void convert(BaseRecyclerHolder holder, ItemBean<T> data, int position, boolean isScrolling) {
            // Only the key is displayed; value never reaches the row view.
            TextView textView = holder.getView(R.id.tv_content);
            textView.setText(data.key);
        }

        @Override
        public void onClick(View v) {

        }

    }

}
