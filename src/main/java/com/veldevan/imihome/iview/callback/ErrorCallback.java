/*
 * LoadSir page state for failures that only names layout_error to inflate.
 */
package com.veldevan.imihome.iview.callback;

import com.veldevan.imihome.R;
import com.kingja.loadsir.callback.Callback;

public class ErrorCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_error;
    }

}
