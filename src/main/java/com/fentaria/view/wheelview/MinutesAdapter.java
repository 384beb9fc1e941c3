/*
 * Counting and bounds all come from NumericWheelAdapter; this class only fixes the format, so
 * every minute pads to two digits.
 */
package com.fentaria.view.wheelview;

/**
 * Minutes from min to max, shown with two digits ("05").
 */
public class MinutesAdapter extends NumericWheelAdapter {

    public MinutesAdapter(int minValue, int maxValue) {
        super(minValue, maxValue, "%02d");
    }
}
