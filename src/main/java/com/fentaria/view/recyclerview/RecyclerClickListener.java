/*
 * A pair of callbacks for taps and long presses, each given the view that was touched.
 */
package com.fentaria.view.recyclerview;

import android.view.View;

/**
 * Taps and long presses on list items.
 */
public interface RecyclerClickListener {

    void onRecyclerClick(View view);

    void onRecyclerLongClick(View view);
}
