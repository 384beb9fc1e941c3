/*
 * Wraps each fragment given to the pager in an ItemObject that also keeps the data it was built
 * for. After the data set changes, getItemPosition uses that data to tell whether a page still
 * matches its slot, has moved or is gone. Subclasses supply getItemData, equals and
 * getDataPosition. The other overrides unwrap the ItemObject before calling the base class, which
 * works with Fragments.
 */
package com.veldevan.imihomemodule.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 在ViewPagerAdapter的FragmentStatePagerAdapter的基础之上解决多个Fragment的.
 */
public abstract class FixedPagerAdapter<T> extends FragmentStatePagerAdapter {
    private static final String TAG = FixedPagerAdapter.class.getSimpleName();

    /**
     * Indexed by pager position; a null slot is a page that is not currently instantiated.
     */
    protected List<ItemObject> items = new ArrayList<>();

    public FixedPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract T getItemData(int position);

    public abstract boolean equals(T t0, T t1);

    public abstract int getDataPosition(T t);

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Clears the slot, then passes the unwrapped fragment to the base class.
        items.set(position, null);
        super.destroyItem(container, position, ((ItemObject) object).fragment);
    }

    public Fragment getItemFragment(int position) {
        if (items.size() > position && items.get(position) != null) {
            return items.get(position).fragment;
        }

        return null;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        ItemObject itemObject = (ItemObject) object;
        // Unknown objects are reported unchanged. Equal data at the same index keeps the page;
        // otherwise the data's new index is returned. A negative getDataPosition gives
        // POSITION_NONE, which makes the pager drop the page.
        if (items.contains(itemObject)) {
            T t = itemObject.t;
            if (equals(t, getItemData(items.indexOf(itemObject)))) {
                return POSITION_UNCHANGED;
            }

            int dataPosition = getDataPosition(t);
            if (dataPosition < 0) {
                return POSITION_NONE;
            }
            return dataPosition;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Pads with nulls so that items.set(position) cannot fail for a position past the current
        // size.
        while (items.size() <= position) {
            items.add(null);
        }
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        ItemObject item = new ItemObject(fragment, getItemData(position));
        items.set(position, item);
        return item;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return super.isViewFromObject(view, ((ItemObject) object).fragment);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, ((ItemObject) object).fragment);
    }

    public class ItemObject {
        public Fragment fragment;
        public T t;

        public ItemObject(Fragment fragment, T t) {
            this.fragment = fragment;
            this.t = t;
        }
    }
}
