/*
 * An item that is also the container for other items: onItems records the list and moves each
 * item's root view into getItemContainer. Subclasses choose where the views go by overriding that
 * method.
 */
package com.telvelia.attach.item;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed part of an edit menu (a bar at the top or bottom) that holds the menu's items.
 */
public abstract class FixationView extends ItemView {

    private final List<ItemView> items = new ArrayList<>();

    /** Where item views go; the root view when it is a ViewGroup and this is not overridden. */
    protected ViewGroup getItemContainer() {
        View root = getRootView();
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }

    /**
     * Puts the items' views into the container, in order.
     */
    public void onItems(List<ItemView> list) {
        // The caller's list is copied, so later changes to it do not reach this one.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        ViewGroup container = getItemContainer();
        if (container == null) {
            // Without a container, such as when there is no context yet or the root is not a
            // ViewGroup, the items are recorded but not placed.
            return;
        }
        for (ItemView item : items) {
            View view = item.getRootView();
            if (view == null) {
                continue;
            }
            // A view can have only one parent, so it is detached from any earlier one first; items
            // without a view are skipped.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
    }

    public List<ItemView> getItems() {
        return items;
    }
}
