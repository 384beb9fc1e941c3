/*
 * Adds a builder's item views to an EditLayout and initialises them when constructed, then exposes
 * that layout and forwards fixation views to it.
 */
package com.telvelia.attach.core;

import com.telvelia.attach.item.FixationView;
import com.telvelia.attach.item.ItemView;

import java.util.List;

public class MenuService {
    private final EditLayout editLayout;
    private final String TAG = getClass().getSimpleName();

    MenuService(EditLayout editLayout, ImiMenu.Builder builder) {
        this.editLayout = editLayout;
        initCallback(builder);
    }

    private void initCallback(ImiMenu.Builder builder) {
        List<ItemView> items = builder.getItems();
        // A null or empty list skips adding, but initAllItem below still runs.
        if (items != null && items.size() > 0) {
            for (ItemView item : items) {
                editLayout.addItem(item);
            }
        }
        editLayout.initAllItem();
    }

    public EditLayout getLoadLayout() {
        return editLayout;
    }

    public void setFixationView(FixationView view){
        getLoadLayout().setFixationView(view);
    }

}
