/*
 * LoadSir page state for empty content that only names layout_empty to inflate.
 */
package com.veldevan.imihome.iview.callback;

import com.veldevan.imihome.R;
import com.kingja.loadsir.callback.Callback;

public class EmptyCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_empty;
    }
}
