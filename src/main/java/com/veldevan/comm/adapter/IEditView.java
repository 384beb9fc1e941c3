/*
 * Lets a caller reach each row's selection box and clear every selection at once; rows without a
 * box give null.
 */
package com.veldevan.comm.adapter;

import android.widget.CompoundButton;

/**
 * A list that can be edited: each row shows a selection box in select mode.
 */
public interface IEditView {

    /**
     * The selection box of the row at position; null when the row has none.
     */
    CompoundButton getCheckBox(int position, BaseRecyclerHolder holder);

    void unSelectAll();
}
