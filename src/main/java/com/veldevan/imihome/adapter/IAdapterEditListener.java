/*
 * Lets a host switch a list adapter into or out of edit mode.
 */
package com.veldevan.imihome.adapter;

public interface IAdapterEditListener {
    void enterEditMode(boolean isEdit);
}
