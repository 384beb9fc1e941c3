/*
 * Supplies the layout LoadSir inflates for an empty list, kept separate from the general empty
 * layout.
 */
package com.fentaria.view.load.callback;

import com.kingja.loadsir.callback.Callback;
import com.xiaomi.common.R;

/**
 * LoadSir page shown when a list has no entries.
 */
public class EmptyListCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.imi_load_empty_list;
    }
}
