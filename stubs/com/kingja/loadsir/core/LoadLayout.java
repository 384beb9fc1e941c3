// Stand-in for LoadSir: the frame that takes the registered view's place and shows either it
// (success) or one state page over it.
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class LoadLayout extends FrameLayout {

    private final Map<Class<? extends Callback>, Callback> callbacks = new HashMap<>();
    private final Context context;
    private final Callback.OnReloadListener onReloadListener;
    private View successView;
    private Class<? extends Callback> current;
    private View currentView;

    public LoadLayout(Context context, Callback.OnReloadListener onReloadListener) {
        super(context);
        this.context = context;
        this.onReloadListener = onReloadListener;
    }

    void setSuccessView(View view) {
        successView = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void addCallback(Callback callback) {
        if (!callbacks.containsKey(callback.getClass())) {
            callback.setCallback(null, context, onReloadListener);
            callbacks.put(callback.getClass(), callback);
        }
    }

    public Class<? extends Callback> getCurrentCallback() {
        return current;
    }

    /**
     * This stub switches pages on the calling thread, so it must be called on the main thread,
     * while LoadSir posts calls made from other threads to the main thread.
     */
    public void showCallback(Class<? extends Callback> callbackClass) {
        Callback callback = callbacks.get(callbackClass);
        if (callback == null) {
            throw new IllegalArgumentException(String.format("The Callback (%s) is nonexistent.", callbackClass.getSimpleName()));
        }
        if (callbackClass == current) {
            return;
        }
        hideCurrent();
        View view = callback.getRootView();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (successView != null) {
            successView.setVisibility(callback.getSuccessVisible() ? View.VISIBLE : View.INVISIBLE);
        }
        current = callbackClass;
        currentView = view;
        callback.onAttach(context, view);
    }

    public void showSuccess() {
        hideCurrent();
        current = null;
        if (successView != null) {
            successView.setVisibility(View.VISIBLE);
        }
    }

    private void hideCurrent() {
        if (current != null) {
            Callback previous = callbacks.get(current);
            if (currentView != null) {
                removeView(currentView);
            }
            if (previous != null) {
                previous.onDetach();
            }
        }
        currentView = null;
    }
}
