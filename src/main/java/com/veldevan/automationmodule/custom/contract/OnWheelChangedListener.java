/*
 * Callback contract a WheelView calls into; every method takes the wheel as its first argument, so
 * one listener can serve several wheels.
 */
package com.veldevan.automationmodule.custom.contract;

import com.veldevan.automationmodule.custom.widget.WheelView;

/**
 * What a WheelView reports: the scroll offset while it moves, its scroll state (idle, dragging,
 * settling), the entry it settles on, and the end of a loop round.
 */
public interface OnWheelChangedListener {

    void onWheelScrolled(WheelView wheel, int offset);

    void onWheelSelected(WheelView wheel, int position);

    void onWheelScrollStateChanged(WheelView wheel, int state);

    void onWheelLoopFinished(WheelView wheel);
}
