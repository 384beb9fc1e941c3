package com.veldevan.comm.listener;

/**
 * Callback for switching the list in or out of edit mode.
 */
public interface IAdapterEditListener {
    void enterEditMode(boolean isEdit);
}
