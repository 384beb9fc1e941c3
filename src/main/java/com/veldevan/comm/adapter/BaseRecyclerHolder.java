/*
 * getView searches itemView once per id and caches each view it finds, so later calls for that id
 * skip findViewById. The setText helpers go through the same cache, skip missing views and return
 * the holder for chaining. The visibility calls are forwarded to listItem, so an adapter can
 * change a row's active behaviour without making a new holder.
 */
package com.veldevan.comm.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.visibility.items.ListItem;

/**
 * RecyclerView holder that caches the child views it has looked up. It is also a ListItem: the
 * active/deactivate calls go to the ListItem set for the row, if any.
 */
public class BaseRecyclerHolder extends RecyclerView.ViewHolder implements ListItem {

    /**
     * Only views that were found are cached, so an id that is missing is searched again on every
     * call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final Context context;
    private ListItem listItem;

    public BaseRecyclerHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
    }

    public static BaseRecyclerHolder getRecyclerHolder(Context context, View itemView) {
        return new BaseRecyclerHolder(context, itemView);
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        // An unchecked cast: asking for the wrong view type fails with ClassCastException where
        // the caller assigns the result.
        return (T) view;
    }

    /**
     * The child views looked up so far, by id.
     */
    public SparseArray<View> getViews() {
        return views;
    }

    public BaseRecyclerHolder setText(int viewId, CharSequence text) {
        // Missing ids are skipped. An id whose view is not a TextView makes the cast fail.
        TextView textView = getView(viewId);
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }

    public BaseRecyclerHolder setText(int viewId, int resId) {
        TextView textView = getView(viewId);
        if (textView != null) {
            textView.setText(resId);
        }
        return this;
    }

    public void setListItem(ListItem listItem) {
        this.listItem = listItem;
    }

    @Override
    public void setActive(View view, int position) {
        // With no listItem set, both visibility calls do nothing.
        if (listItem != null) {
            listItem.setActive(view, position);
        }
    }

    @Override
    public void deactivate(View view, int newActiveViewPosition) {
        if (listItem != null) {
            listItem.deactivate(view, newActiveViewPosition);
        }
    }
}
