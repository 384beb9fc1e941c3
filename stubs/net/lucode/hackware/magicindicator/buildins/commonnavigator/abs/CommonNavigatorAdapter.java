// Stand-in for MagicIndicator's CommonNavigatorAdapter, written from its callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Supplies the tabs of a CommonNavigator: how many, each one's title view and the indicator
 * (null for none).
 */
public abstract class CommonNavigatorAdapter {

    private Runnable observer;

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    public float getTitleWeight(Context context, int index) {
        return 1;
    }

    /**
     * MagicIndicator's CommonNavigatorAdapter keeps a set of DataSetObservers through
     * registerDataSetObserver. This stub holds a single Runnable, and setting another one replaces
     * it.
     */
    public final void setObserver(Runnable observer) {
        this.observer = observer;
    }

    public final void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }
}
