/*
 * Base for menu entries whose view is created lazily. setRootClickListener supplies the context,
 * and getRootView then inflates the layout from onCreateView once and keeps it. Visibility has two
 * paths: setSuccessVisible only records the flag, while showWithCallback also shows or hides the
 * view and calls onVisibleChange.
 */
package com.telvelia.attach.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One entry of an edit menu: a view inflated from {@link #onCreateView()}, shown or hidden, whose
 * taps go to the menu's root click listener.
 */
public abstract class ItemView {

    private View rootView;
    private Context context;
    /**
     * Starts true and is changed only by the two visibility setters.
     */
    private boolean successVisible = true;
    private onRootClickListener rootClickListener;

    /**
     * Told when the root view of an item is tapped.
     */
    public interface onRootClickListener {
        void onRootClick(ItemView item, View view);
    }

    /** Layout of the item. */
    protected abstract int onCreateView();

    /** Called when the item is put in place; bind its views here. */
    public void onAttach(Context context, View view) {
    }

    /** Called after the item is shown or hidden. */
    protected void onVisibleChange(boolean visible) {
    }

    /**
     * Keeps the context (the root view is inflated with it) and sends taps on the root view to
     * the listener.
     */
    public void setRootClickListener(Context context, onRootClickListener listener) {
        // A null context keeps the earlier one, so the listener can be swapped without losing the
        // context.
        if (context != null) {
            this.context = context;
        }
        this.rootClickListener = listener;
        View view = getRootView();
        if (view != null) {
            // The lambda reads the field at tap time, so a later listener takes effect. If no view
            // can be inflated yet, no click handler is set.
            view.setOnClickListener(v -> {
                if (rootClickListener != null) {
                    rootClickListener.onRootClick(ItemView.this, v);
                }
            });
        }
    }

    /** The item's view, inflated on first use; null before a context is known. */
    public View getRootView() {
        if (rootView == null && context != null) {
            int layout = onCreateView();
            // Layout 0 leaves the view null, and inflation is tried again on each call.
            if (layout != 0) {
                rootView = LayoutInflater.from(context).inflate(layout, null, false);
            }
        }
        return rootView;
    }

    public Context getContext() {
        return context;
    }

    public boolean getSuccessVisible() {
        return successVisible;
    }

    public void setSuccessVisible(boolean visible) {
        this.successVisible = visible;
    }

    public void showWithCallback(boolean visible) {
        this.successVisible = visible;
        View view = getRootView();
        if (view != null) {
            // Hidden items use GONE, so they take no space in their container.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        onVisibleChange(visible);
    }
}
