// Stand-in for LoadSir (kingja, not served by any registry): a state page (loading, empty,
// error...) shown over a registered view, inflated from onCreateView()'s layout.
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class Callback {

    public interface OnReloadListener {
        void onReload(View v);
    }

    private View rootView;
    private Context context;
    private OnReloadListener onReloadListener;
    private boolean successViewVisible;

    public Callback() {
    }

    public Callback setCallback(View view, Context context, OnReloadListener onReloadListener) {
        this.rootView = view;
        this.context = context;
        this.onReloadListener = onReloadListener;
        return this;
    }

    /** The page's view, made on first use; a tap on it reloads unless onReloadEvent takes it. */
    public View getRootView() {
        if (rootView == null) {
            int layout = onCreateView();
            // A layout of 0 gives a null view in this stub, while LoadSir then takes the view from
            // onBuildView.
            if (layout == 0) {
                return null;
            }
            rootView = LayoutInflater.from(context).inflate(layout, null, false);
            rootView.setOnClickListener(v -> {
                if (onReloadEvent(context, rootView)) {
                    return;
                }
                if (onReloadListener != null) {
                    onReloadListener.onReload(v);
                }
            });
            onViewCreate(context, rootView);
        }
        return rootView;
    }

    public boolean getSuccessVisible() {
        return successViewVisible;
    }

    public void setSuccessVisible(boolean visible) {
        this.successViewVisible = visible;
    }

    protected abstract int onCreateView();

    protected void onViewCreate(Context context, View view) {
    }

    public void onAttach(Context context, View view) {
    }

    public void onDetach() {
    }

    /** Return true to handle the tap here instead of reloading. */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }
}
