/*
 * WheelView reads these to draw: an item count, the text for an index, and a width hint in
 * characters used for measuring.
 */
package com.fentaria.view.wheelview;

/**
 * Items of a {@link WheelView}.
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    /** Length of the longest item, in characters. */
    int getMaximumLength();
}
