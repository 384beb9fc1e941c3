/*
 * Hosts a menu's item views in a FrameLayout. Items are collected without duplicates, then
 * initialised on the main thread, by a posted task when called from another thread. Initialising
 * an item detaches its root view, then runs its show callback and onAttach. A fixation view is
 * instead added at full size, given the item list and initialised the same way, and it stays
 * attached.
 */
package com.telvelia.attach.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.telvelia.attach.ImiAttachUtil;
import com.telvelia.attach.item.FixationView;
import com.telvelia.attach.item.ItemView;

import java.util.ArrayList;
import java.util.List;

public class EditLayout extends FrameLayout {
    private final String TAG = getClass().getSimpleName();
    private final List<ItemView> items = new ArrayList<>();
    /**
     * Set only by the two-argument constructor, so with the one-argument constructor the listener
     * setup and onAttach calls receive null.
     */
    private Context context;
    private ItemView.onRootClickListener onRootClickListener;
    private FixationView mFixationView;

    private void onInitFixationView(ItemView item) {
        View view = item.getRootView();
        //如果已經被添加則移除，保證被一次初始化
        removeView(view);
        addView(view);
        item.showWithCallback(item.getSuccessVisible());
        item.onAttach(context, view);
    }

    private void onInitItemView(ItemView item) {
        View view = item.getRootView();
        // Unlike the fixation path, the view is not added back here.
        removeView(view);
        item.showWithCallback(item.getSuccessVisible());
        item.onAttach(context, view);
    }

    private void postToMainThread() {
        post(new Runnable() {
            @Override
            public void run() {
                showCallbackView();
            }
        });
    }

    private void showCallbackView() {
        for (ItemView item : items) {
            onInitItemView(item);
        }
    }

    public EditLayout(@NonNull Context context) {
        super(context);
    }

    public EditLayout(@NonNull Context context, ItemView.onRootClickListener onRootClickListener) {
        this(context);
        this.context = context;
        this.onRootClickListener = onRootClickListener;


    }

    public void addItem(ItemView item) {
        // Uses equals, so adding the same item twice keeps one entry and sets its listener only
        // once.
        if (!items.contains(item)) {
            item.setRootClickListener(context, onRootClickListener);
            items.add(item);
        }
    }

    public void initAllItem() {
        if (ImiAttachUtil.isMainThread()) {
            showCallbackView();
        } else {
            postToMainThread();
        }
    }

    public void setFixationView(FixationView view) {
        mFixationView = view;
        mFixationView.setRootClickListener(context, onRootClickListener);
        View rootView = view.getRootView();
        // With no root view, the fixation view keeps its listener but never receives the items and
        // is never initialised.
        if (rootView == null) {
            return;
        }
        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Passes this layout's own list instance, which holds the items added before this call.
        view.onItems(items);
        onInitFixationView(view);
    }

    public ViewGroup.LayoutParams getFixationViewLayoutParams() {
        return null;
    }
}
