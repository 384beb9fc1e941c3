/*
 * Collects menu items through a Builder. On register, it wraps a new EditLayout holding the given
 * tap listener, together with the builder, in a MenuService, so each register call gets a fresh
 * layout.
 */
package com.telvelia.attach.core;

import android.content.Context;

import com.telvelia.attach.item.ItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * An edit menu: items put on an {@link EditLayout}, their taps going to one listener.
 */
public class ImiMenu {

    private final Builder builder;

    private ImiMenu(Builder builder) {
        this.builder = builder;
    }

    public MenuService register(Context context, ItemView.onRootClickListener listener) {
        return new MenuService(new EditLayout(context, listener), builder);
    }

    public static class Builder {
        private final List<ItemView> items = new ArrayList<>();

        public Builder addItem(ItemView item) {
            items.add(item);
            return this;
        }

        /**
         * Returns the live list, so changes made through it reach every menu built from this
         * builder.
         */
        public List<ItemView> getItems() {
            return items;
        }

        public ImiMenu build() {
            return new ImiMenu(this);
        }
    }
}
