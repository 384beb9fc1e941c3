/*
 * Supplies the layout LoadSir inflates for its empty state; only the layout resource is defined
 * here.
 */
package com.fentaria.view.load.callback;

import com.kingja.loadsir.callback.Callback;
import com.xiaomi.common.R;

/**
 * LoadSir page shown when there is nothing to show.
 */
public class EmptyCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.imi_load_empty;
    }
}
