/*
 * Supplies the layout LoadSir inflates for its error state; the class adds nothing beyond the
 * resource.
 */
package com.fentaria.view.load.callback;

import com.kingja.loadsir.callback.Callback;
import com.xiaomi.common.R;

/**
 * LoadSir page shown when loading failed; a tap on it reloads.
 */
public class ErrorCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.imi_load_error;
    }
}
