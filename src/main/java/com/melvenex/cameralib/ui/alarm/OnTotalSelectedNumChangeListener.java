/*
 * Callback through which edit lists report their item count and selected count together.
 */
package com.melvenex.cameralib.ui.alarm;

/**
 * Told when the number of items or of selected items in an edit list changes.
 */
public interface OnTotalSelectedNumChangeListener {

    void onTotalSelectedNumChange(int total, int selected);
}
