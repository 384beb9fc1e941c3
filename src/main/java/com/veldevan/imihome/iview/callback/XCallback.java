/*
 * LoadSir page state that inflates layout_empty, the same layout EmptyCallback uses.
 */
package com.veldevan.imihome.iview.callback;

import com.veldevan.imihome.R;
import com.kingja.loadsir.callback.Callback;

public class XCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_empty;
    }
}
