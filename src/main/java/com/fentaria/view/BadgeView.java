/*
 * TextView styled in code as a rounded red badge: setBadgeCount sets its text and visibility,
 * setBadgeMargin offsets it, and setTargetView places it beside a target inside a FrameLayout. The
 * FrameLayout.LayoutParams set in the constructor pin it to the frame's top end.
 */
package com.fentaria.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red count badge laid over a target view: the target is wrapped in a frame that also holds
 * the badge at its top right. A count of 0 hides the badge; above 99 it shows "99+".
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        // A 16 dp minimum size with an 8 dp corner radius makes a one-digit badge a circle; longer
        // text stretches it into a pill.
        setMinWidth((int) (16 * density));
        setMinHeight((int) (16 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * density);
        setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
        setLayoutParams(params);
        // Hidden until setBadgeCount receives a positive count.
        setVisibility(GONE);
    }

    public void setBadgeCount(int count) {
        // A count of 150 shows "99+"; 0 or a negative count leaves the badge GONE.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /** Margins in dp. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        float density = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only FrameLayout parameters take margins here; setting the parameters again makes the
        // view lay out with the new margins.
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).setMargins((int) (left * density), (int) (top * density),
                    (int) (right * density), (int) (bottom * density));
            setLayoutParams(lp);
        }
    }

    /**
     * Puts the badge over the target: a target already in a FrameLayout gets the badge beside it;
     * otherwise the target is wrapped in a new FrameLayout in its place.
     */
    public void setTargetView(View target) {
        // Detaching first lets the same badge be moved to a new target.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            // The badge keeps its own END|TOP parameters, so it sits at the frame's corner, which
            // is not necessarily the target's corner.
            parent.addView(this);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        // The container takes the target's index and layout parameters, so the weights or rules
        // that placed the target now place the frame.
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(this);
    }
}
