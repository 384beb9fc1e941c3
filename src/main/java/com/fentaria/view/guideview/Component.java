/*
 * Describes one view that Guide adds to its mask and places around the highlighted rectangle,
 * using these anchor and fit values plus the offsets.
 */
package com.fentaria.view.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view a guide shows next to its highlighted target.
 */
public interface Component {

    int FIT_START = 32;
    int FIT_END = 48;
    int FIT_CENTER = 16;

    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    /**
     * Guide skips a component whose view is null.
     */
    View getView(LayoutInflater inflater);

    /** Side of the target the view goes to: one of the ANCHOR_ constants. */
    int getAnchor();

    /** Alignment along that side: one of the FIT_ constants. */
    int getFitPosition();

    /** Offsets in dp. */
    int getXOffset();

    /**
     * Guide multiplies both offsets by the screen density and adds them after the anchor
     * placement.
     */
    int getYOffset();
}
