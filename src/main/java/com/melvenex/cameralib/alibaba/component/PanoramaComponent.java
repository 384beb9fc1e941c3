/*
 * Gives the guide overlay its content view and where to place it. The content is a centred white
 * text built in code, anchored to the top of the target, with no horizontal shift and a vertical
 * offset of -10.
 */
package com.melvenex.cameralib.alibaba.component;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentaria.view.guideview.Component;
import com.melvenex.cameralib.R;

/**
 * The one-time hint of the panorama button (ALPanoramaComponent): a note above the highlighted
 * panorama view saying that a tap draws a panorama picture.
 */
public class PanoramaComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        // Built in code rather than inflated, so the inflater is used only for its context.
        TextView tip = new TextView(inflater.getContext());
        tip.setText(R.string.panorama_guide_tip);
        tip.setTextColor(0xFFFFFFFF);
        tip.setGravity(Gravity.CENTER);
        // Padding of 8 dp on each side, for example 24 px at density 3.
        int pad = (int) (8 * inflater.getContext().getResources().getDisplayMetrics().density);
        tip.setPadding(pad, pad, pad, pad);
        return tip;
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_TOP;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return -10;
    }
}
